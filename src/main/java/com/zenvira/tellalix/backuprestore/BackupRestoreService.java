/*
 * Runs cloud backup and restore on their own threads and lets bound clients pause, resume, cancel
 * or release them. A client binds, gets this instance from LocalBinder, and then calls startBackup
 * or startRestore. The control methods read the running, completed and finished flags of the
 * CloudBackup and CloudRestorer singletons, and read or clear App's connected and loading flags.
 * Every control method synchronizes on this service, so pause can park a caller in wait() until
 * resume or signal calls notifyAll on the same instance. A local "stop_operation" broadcast,
 * registered in onCreate and unregistered in onDestroy, triggers releaseOperations.
 */
package com.zenvira.tellalix.backuprestore;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.zenvira.tellalix.App;

import app.backup.CloudBackup;
import app.backup.CloudRestorer;
import app.backup.OperationManager;
import app.backup.TaskObserver;

import java.util.List;

public class BackupRestoreService extends Service {
	
    /**
     * The broadcast arrives on the main thread, so the synchronized releaseOperations runs on a
     * new thread and the main thread does not block waiting for the service monitor.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context outerContext, Intent intent) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					stopOnReceive(BackupRestoreService.this);	
				}
			}).start();
		}
	};  
	
	synchronized public boolean isRunning() {
		return operationManager.isActive();
	}
	
	/**
	 * Acts only while an operation is running and not yet done, and backup is checked before
	 * restore. The callback is told first, and then the calling thread waits on this service's
	 * monitor. The wait releases the monitor, so resume or signal can enter and wake it. An
	 * interrupt also ends the wait because every exception is swallowed.
	 */
	synchronized public void pause() {
		if (CloudBackup.getInstance().isRunning()) {
			if (!CloudBackup.getInstance().completed) {
				if (callback != null) 
					callback.onCancel2();
				try {
					wait();
				} catch (Exception e) {
				}
			} 
		} else if (CloudRestorer.getInstance().isRunning()) {
			if (!CloudRestorer.getInstance().finished) {
				if (callback != null) 
					callback.onCancel2();
				try {
					wait();
				} catch (Exception e) {
				}
			} 
		}
    }
    
    /**
     * Mirrors pause: it reports through the callback and then wakes every thread waiting on this
     * service. The same running-and-unfinished check picks backup or restore.
     */
    synchronized public void resume() {
		if (CloudBackup.getInstance().isRunning()) {
			if (!CloudBackup.getInstance().completed) {
				if (callback != null) 
					callback.onFeedbackResult();
				try {
					notifyAll();
				} catch (Exception e) {
				}
			} 
		} else if (CloudRestorer.getInstance().isRunning()) {
			if (!CloudRestorer.getInstance().finished) {
				if (callback != null) 
					callback.onFeedbackResult();
				try {
					notifyAll();
				} catch (Exception e) {
				}
			} 
		}
    }
    
    /**
     * The flag chooses which operation to wake for, with no callback: true means backup and false
     * means restore. If b is true but no backup is running, restore is not checked and nothing
     * happens.
     */
    synchronized public void signal(boolean b) {
    	if (b) {
    		if (CloudBackup.getInstance().isRunning()) {
        		if (!CloudBackup.getInstance().completed) {
    				try {
    					notifyAll();
    				} catch (Exception e) {
    				}
    			} 
        	}
    	} else if (CloudRestorer.getInstance().isRunning()) {
			if (!CloudRestorer.getInstance().finished) {
				try {
					notifyAll();
				} catch (Exception e) {
				}
			} 
		}
	}
	
	/**
	 * Each call starts a new thread and overwrites backupThread, so a later cancel interrupts only
	 * the most recent one. The running flag is set on the worker thread, so isRunning checks made
	 * right after this returns may still see false.
	 */
	synchronized public void startBackup(final List<String> types) {
		backupThread = new Thread(new Runnable() {

			@Override
			public void run() {
				CloudBackup.getInstance().setRunning(true);
				CloudBackup.getInstance().start(types);
			}
		});
		backupThread.start();
	}
	
	synchronized public void startRestore(final List<String> types) {
		restoreThread = new Thread(new Runnable() {

			@Override
			public void run() {
				CloudRestorer.getInstance().setRunning(true);
				CloudRestorer.getInstance().start(types);
			}
		});
		restoreThread.start();
	}
	
	/**
	 * App.connected is cleared even when no backup is running. If startBackup was never called,
	 * backupThread is null and the interrupt's exception is swallowed. The service then stops
	 * itself only when a backup was running.
	 */
	synchronized public void cancelBackup() {
		App.getInstance().connected = false;
		if (CloudBackup.getInstance().isRunning()) {
			CloudBackup.getInstance().stopBackup();
			CloudBackup.getInstance().completed = false;
			try {
				backupThread.interrupt();
			} catch (Exception e) {}
			CloudBackup.getInstance().reset();
			stopSelf();
		}
	}
	
	/**
	 * Restore cancellation clears the running flag directly instead of calling a stop method, then
	 * interrupts, resets and stops the service as cancelBackup does.
	 */
	synchronized public void cancelRestore() {
		App.getInstance().loading = false;
		if (CloudRestorer.getInstance().isRunning()) {
			CloudRestorer.getInstance().finished = false;
			CloudRestorer.getInstance().setRunning(false);
			try {
				restoreThread.interrupt();
			} catch (Exception e) {}
			CloudRestorer.getInstance().reset();
			stopSelf();
		}
	}
	
	/**
	 * Unlike the cancel methods, this acts only while App's flag is still set and the operation is
	 * unfinished. It handles backup and restore in one call and does not stop the service.
	 */
	public final synchronized void releaseOperations() {
		if (App.getInstance().connected && !CloudBackup.getInstance().completed) {
			App.getInstance().connected = false;
			if (CloudBackup.getInstance().isRunning()) {
				CloudBackup.getInstance().stopBackup();
				CloudBackup.getInstance().completed = false;
				try {
					backupThread.interrupt();
				} catch (Exception e) {}
				CloudBackup.getInstance().reset();
			}
		}
		if (App.getInstance().loading && !CloudRestorer.getInstance().finished) {
			App.getInstance().loading = false;
			if (CloudRestorer.getInstance().isRunning()) {
				CloudRestorer.getInstance().finished = false;
				CloudRestorer.getInstance().setRunning(false);
				try {
					restoreThread.interrupt();
				} catch (Exception e) {}
				CloudRestorer.getInstance().reset();
			}
		}
	}
	
	// Binder given to clients
    public final IBinder mBinder = new LocalBinder();
    /**
     * Created in onCreate and released in onDestroy; isRunning delegates to it.
     */
    public OperationManager operationManager;
    
    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
    	public BackupRestoreService getService() {
            // Return this instance so clients can call public methods
            return BackupRestoreService.this;
        }
    }
    
    public Thread backupThread, restoreThread;
    public TaskObserver callback;
	
	public static void stopOnReceive(BackupRestoreService s) {
		s.releaseOperations();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Starting the service as well as binding keeps it alive after clients unbind, until a
		// cancel calls stopSelf.
		startService(new Intent(this, BackupRestoreService.class));
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		operationManager = new OperationManager(this, true);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("stop_operation"));
	}
	
	@Override
	public void onDestroy() {
		operationManager.release();
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return START_STICKY;
	}
	
}
