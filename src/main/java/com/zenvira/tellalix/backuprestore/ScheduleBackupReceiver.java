/*
 * Holds static helpers for the auto backup preference and for backup and restore notifications;
 * the receiver itself only posts a notification when its broadcast fires. Notifications with ids 1
 * and 2 replace each other through postNotification, and each one opens CloudBackupRestoreActivity
 * with a "from_notification" extra. State lives in App's preferences under "autoBackupEnabled" and
 * "scheduled_id".
 */
package com.zenvira.tellalix.backuprestore;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zenvira.tellalix.App;
import com.zenvira.tellalix.R;
import com.zenvira.tellalix.activities.CloudBackupRestoreActivity;

import androidx.core.app.NotificationCompat;

public class ScheduleBackupReceiver extends BroadcastReceiver {
	
	/**
	 * Rebuilds a broadcast PendingIntent with request code 2222 aimed at this receiver.
	 * AlarmManager.cancel only removes an alarm whose PendingIntent matches it, meaning the same
	 * request code and an equivalent intent. The preference is then switched off whether or not
	 * any alarm existed.
	 */
	public static void cancelSchedule() {
		Intent serviceIntent = new Intent(App.getContext(),
				ScheduleBackupReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(App.getContext(), 2222,
				serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) App.getContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
		setAutoBackupEnabled(false);
	}
	
	public static void cancelBackupNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) App
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
	}
	
	public static void cancelRestoreNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) App
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}
	
	public static Long getScheduledId() {
		// Returns 0 when no id has ever been stored.
		return App.getInstance().preferences.getLong("scheduled_id", 0L);
	}
	
	public static Notification buildNotification(Context context,
			int mainText, int mainMessage, int subMessage) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setSmallIcon(getSmallIcon());
		mBuilder.setAutoCancel(true);
		mBuilder.setOngoing(false);

		mBuilder.setContentTitle(App.getContext().getString(mainText));
		mBuilder.setContentText(App.getContext().getString(mainMessage));
		mBuilder.setTicker(App.getInstance().getString(subMessage));

		Intent resultIntent = new Intent(context, CloudBackupRestoreActivity.class);
		resultIntent.putExtra("from_notification", true);

		// Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
		// PendingIntent whose extras are refreshed on each build.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		return mBuilder.build();
	}
	
	public static int getSmallIcon() {
		// Lollipop and later get the transparent drawable; older releases use the launcher icon.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 
				R.drawable.ic_transparent : R.drawable.ic_launcher;
	}
	
	public static boolean isAutoBackupEnabled() { 
		return App.getInstance().preferences.getBoolean("autoBackupEnabled", false);
	}
	
	public static void postNotification(Context context, int id, int mainText, int mainMessage, int subMessage) {
		NotificationManager notificationManager = (NotificationManager) App
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting id 1 removes id 2, and posting id 2 removes id 1, so at most one of the two is
		// shown at a time. Any other id leaves both in place.
		if (id==1)
			notificationManager.cancel(2);
		else if (id==2)
			notificationManager.cancel(1);
		
		// notificationID allows you to update the notification later on.
		notificationManager.notify(id,
				buildNotification(context, mainText, mainMessage, subMessage));
	}
	
	public static void showNotification(Context context, int mainText, int mainMessage, int subMessage) {
		postNotification(context, 1, mainText, mainMessage, subMessage);
	}
	
	public static void setAutoBackupEnabled(boolean value) { 
		SharedPreferences.Editor editor = App.getInstance().preferences.edit();
		editor.putBoolean("autoBackupEnabled", value);
		// commit writes synchronously and returns a success flag, so the value is on disk before
		// this returns.
		editor.commit();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Always posts under id 1, which also removes any id 2 notification.
		showNotification(context, R.string.cloud_backup_scheduled, R.string.cloud_backup_scheduledDescription, R.string.startCloudBackupTitle);
	}
}
