/*
 * Imports Contact records into Android's contacts provider using five threads that share a queue
 * of SecureSession tasks. Each ContactThread takes a task, reports repository duplicates as done,
 * indexes the rest and tracks their keys in inFlightNames. It then inserts a contact at once when
 * ContactManager.fileExists reports its buffer file, or otherwise adds the contact's provider
 * operations to its own batch. A batch of 10 names or 300 operations is copied into a ContactBatch
 * and applied on the same thread by applyBatch2, which falls back to inserting one by one, reports
 * the batch and clears its names from inFlightNames. drainAndStop, reached through stop() or
 * cancel(), waits for the queue, flushes partial batches, sets stopped and reports average load.
 */
package app.background.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import com.zenvira.tellalix.App;

import app.config.TransferConfig;
import app.model.Contact;
import app.stream.buffer.TempFileWriter;
import app.transfer.DataCategories;
import app.util.ContactManager;
import app.util.SecureSession;
import app.util.Stopwatch;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * contacts are written in a batch every so often.
 * This DataSource manages the control flow and worker threads
 * that interact with the {@link SyncCallback} in the process.
 */
public class ContactSyncWorker implements Runnable {
    public final Context context;
    /**
     * drainAndStop waits while this is above zero, unless closing is set.
     */
    public int activeBatches;
    /**
     * internal tracking of in-flight contact names.
     */
    public final ArrayList<String> inFlightNames = new ArrayList<>();
    /**
     * Ends the thread loops, makes enqueueTask drop tasks, and cuts short the waits in
     * drainAndStop and waitForTasks.
     */
    public boolean stopped;
    /**
     * Set only by cancel; submitBatch then drops batches unapplied, and drainAndStop skips its
     * activeBatches wait.
     */
    public boolean closing;
    /**
     * Five threads regardless of threadCount, which only feeds isBelowLimit().
     */
    public final ContactThread[] workers = new ContactThread[5];
    /**
     * Coordinator-level batch lists flushed by flushPending at the end of drainAndStop; each
     * thread batches in its own lists.
     */
    public final ArrayList<ContentProviderOperation> pendingOps = new ArrayList<>();
    public final ArrayList<String> pendingNames = new ArrayList<>();
    public final ArrayList<Contact> pendingRecords = new ArrayList<>();
    public final int threadCount;
    /**
     * shared store for deserialized contacts
     */
    public final BlockingQueue<SecureSession> taskQueue = new LinkedBlockingQueue<>();
    /**
     * drainAndStop waits while this holds entries and stopped is false.
     */
    public final BlockingQueue<ContactBatch> batchQueue = new LinkedBlockingQueue<>();
    public final SyncCallback listener;

    /**
     * create a contact worker
     *
     * @param context the android context.
     * @param workers the value checked in {@link #isBelowLimit()}.
     * @param listener callbacks for processed contacts.
     */
    public ContactSyncWorker(Context context, int workers, SyncCallback listener) {
        this.context = context;
        threadCount = workers;
        this.listener = listener;
    }

    /**
     * Once closing is set the batch is discarded, and its names stay in inFlightNames because
     * applyBatch2 never runs.
     */
    public void submitBatch(ContactBatch batch) {
        if (closing) {
            return;
        }
        applyBatch2(batch.ops, batch.names, batch.records);
    }

    public void queueBatch(ContactBatch batch) {
        submitBatch(batch);
    }

    public void reportAverageLoad() {
        long totalTime = 0;
        for (ContactThread thread : workers) {
            totalTime += thread.getLoad();
        }
        // For example, five threads totalling 1000 ms give 200, reported with priority 8.
        long avgTime = totalTime / workers.length;
        listener.onLoadReport(DataCategories.contactsCategory, 8, avgTime);


    }

    public void flushPending() {
        if (pendingNames.size() > 0) {
            // The batch is applied synchronously and holds copies, so clearing the lists
            // afterwards does not affect it.
            queueBatch(new ContactBatch(pendingOps, pendingNames, pendingRecords));
            synchronized (pendingOps) {
                pendingOps.clear();
            }
            synchronized (pendingNames) {
                pendingNames.clear();
            }
            synchronized (pendingRecords) {
                pendingRecords.clear();
            }
        }
    }

    public void clearInFlight() {
        synchronized (inFlightNames) {
            inFlightNames.clear();
        }
    }

    public void clearPendingOps() {
        synchronized (pendingOps) {
            pendingOps.clear();
        }
    }

    public void clearPendingRecords() {
        synchronized (pendingRecords) {
            pendingRecords.clear();
        }
    }


    public final void sleepQuietly(long period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException e) {
            e.printStackTrace();

        }
    }

    public void interruptWorkers() {
        if (!stopped) {
            this.stopped = true;
        }

        for (Thread cw : workers) {

            try {
                cw.interrupt();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Returns the live list; this class guards every change with synchronized (inFlightNames).
     */
    public ArrayList<String> getInFlightNames() {
        return inFlightNames;
    }

    public boolean isQueueEmpty() {
        return taskQueue.isEmpty();
    }

    /**
     * When true, each task's open() is called before its sink and store are read.
     */
    public boolean isBelowLimit() {
        return threadCount >= TransferConfig.code10;
    }

    public void enqueueTask(SecureSession task) {
        if (!stopped) {
            taskQueue.add(task);
        }
    }

    public void stop() {
        // Graceful path: keeps queued tasks and includes the settling pauses.
        drainAndStop(false);
    }

    @Override
    public void run() {
        for (int i = 0; i < workers.length; i++) {

            // Threads are named "ContactWorker: 1" through "ContactWorker: 5" by the ContactThread
            // constructor.
            workers[i] = new ContactThread(i + 1, taskQueue);
            workers[i].start();
        }


    }

    public void drainAndStop(boolean shouldCancel) {
        // Cancelling drops queued tasks so the following wait ends at once.
        if (shouldCancel) {
            taskQueue.clear();
        }
        while (!isQueueEmpty() && !stopped) {
            sleepQuietly(2000);
        }

        /*
        wait for the contactThreads to finish their current tasks
         */
        for (ContactThread w : workers) {
            // Each call polls the same shared queue every 2 s until it is empty or stopped is set.
            w.waitForTasks();
        }

        /*
         * next, drain the workers' final pending contacts.
         */
        for (ContactThread w : workers) {
            // Each flushBatch sleeps 1 s first, so five threads add about 5 s, and each batch is
            // applied on this calling thread.
            w.flushBatch();
        }

        /*
         * next, wait for pending batches to finish.
         */
        while (batchQueue.size() > 0 && !stopped) {
            sleepQuietly(1500);
        }
        while (activeBatches > 0 && !closing) {
            sleepQuietly(1500);
        }
        // The thread loops exit at their next check; threads blocked in take() are not interrupted
        // here.
        stopped = true;
        if (!shouldCancel) {
            sleepQuietly(1000);
        }
        // Flushes the coordinator-level lists last.
        flushPending();
        if (!shouldCancel) {
            sleepQuietly(2000);
        }


        reportAverageLoad();


    }

    /**
     * Applies a batch of contacts, falling back to inserting them one by one.
     *
     * @param ops    the batch of operations.
     * @param names  the keys of the contacts in the batch.
     * @param altOps the contacts of the batch.
     */
    public final void applyBatch2(ArrayList<ContentProviderOperation> ops, ArrayList<String> names, ArrayList<Contact> altOps) {

        // With no operations nothing happens: there is no callback and no removal from
        // inFlightNames.
        if (ops.size() > 0) {
            boolean stored = true;
            try {
                ContentResolver resolver = context.getContentResolver();
                // Applies every operation of the batch in one provider call.
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                // After a failed batch, stored is true only if every single insert succeeded.
                // With no records it stays true.
                stored = true;
            } catch (Exception e) {
                e.printStackTrace();

                // insert contacts one by one
                for (int i = 0; i < altOps.size(); i++) {
                    // The &= still calls insertContact for each record, and any failure makes the
                    // whole batch false; for example, with three records where the second fails,
                    // stored goes true, false, false while the third is still inserted.
                    stored &= ContactManager.insertContact(altOps.get(i), null);
                }
            }

            listener.onBatchDone(DataCategories.contactsCategory, stored, names, false, true);
            // clear names from pending list.
            synchronized (inFlightNames) {
                // removeAll drops every occurrence of each batch name.
                inFlightNames.removeAll(names);
            }
        }
    }

    public void cancel(boolean shouldClear) {
        // Both flags are set before draining, so the waits in drainAndStop end at once apart from
        // the per-thread flush delays, and flushed batches are discarded by submitBatch.
        stopped = true;
        closing = true;
        if (shouldClear) {
            try {
                taskQueue.clear();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        drainAndStop(true);
    }

    /**
     * A worker thread that pulls tasks from the queue and performs the actual
     * write operations to contacts provider.
     */
    public class ContactThread extends Thread {
        public final BlockingQueue<SecureSession> queue;
        /**
         * Added to only by this thread's loop, but flushBatch may clear them from the draining
         * thread; the synchronized blocks guard those changes.
         */
        public final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        public final ArrayList<Contact> records = new ArrayList<>();
        public final ArrayList<String> names = new ArrayList<>();
        public final Stopwatch stats = Stopwatch.create();

        public ContactThread(int taskId, BlockingQueue<SecureSession> taskStore) {
            super("ContactWorker: " + taskId);
            queue = taskStore;

        }

        public void flushBatch() {
            sleepQuietly(1000);
            if (names.size() > 0) {
                queueBatch(new ContactBatch(ops, names, records));
                synchronized (ops) {
                    ops.clear();
                }
                synchronized (names) {
                    names.clear();
                }
                synchronized (records) {
                    records.clear();
                }
            }
        }

        public void waitForTasks() {
            while (!isQueueEmpty() && !stopped) {
                sleepQuietly(2000);
            }
        }

        public long getLoad() {
            return stats.getTotalElapsed();
        }

        /**
         * Checks the coordinator's shared queue, not a per-thread one.
         */
        public boolean isQueueEmpty() {
            return queue.size() == 0;
        }

        @Override
        public void run() {
            while (!stopped) {
                SecureSession task = null;
                try {
                    // On interruption the task stays null and the loop rechecks stopped.
                    task = queue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
                if (task != null) {

                    if (isBelowLimit()) {
                        task.open();
                    }

                    TempFileWriter buffer = task.sink;
                    Contact contact = task.store;
                    stats.restart();
                    // A duplicate is reported with its elapsed time at priority 2 and as done with
                    // shouldBreak true, and it is neither indexed nor imported.
                    boolean duplicate = App.getInstance().contactsRepository.isDuplicate(contact);
                    boolean shouldScanMore = !duplicate;
                    if (duplicate) {
                        long taskTime = stats.getElapsed();
                        listener.onLoadReport(DataCategories.contactsCategory, 2, taskTime);
                        // already imported: report it as done
                        listener.onItemDone(DataCategories.contactsCategory, true, contact.getKey(), true);
                    }

                    if (shouldScanMore) {

                        // record contact in db
                        App.getInstance().contactsRepository.indexContact(contact);
                        synchronized (inFlightNames) {
                            inFlightNames.add(contact.getKey());
                        }


                        String filePath = buffer.getFilePath();
                        // check if we can do this in bulk
                        boolean canBulk = !ContactManager.fileExists(filePath);
                        if (canBulk) {
                            // fine, add ops to batch.
                            ContactManager.addContactOps(ops, contact);
                            synchronized (names) {
                                names.add(contact.getKey());
                            }
                            synchronized (records) {
                                records.add(contact);
                            }

                        } else {
                            // Inserted directly with its file and reported alone through
                            // onItemDone, so its key never joins the batch names.
                            boolean stored = ContactManager.insertContact(contact, filePath);
                            listener.onItemDone(DataCategories.contactsCategory,stored,contact.getKey(),false);


                        }
                        // store once batch size gets large enough.
                        if (names.size() >= 10 || ops.size() >= 300) {
                            queueBatch(new ContactBatch(ops, names, records));
                            synchronized (ops) {
                                ops.clear();
                            }
                            synchronized (names) {
                                names.clear();
                            }
                            synchronized (records) {
                                records.clear();
                            }
                        }
                        stats.pause();
                    }


                }
            }
        }

    }

    /**
     * The constructor copies the given lists into fresh ones, so callers can clear theirs right
     * after building a batch.
     */
    public static class ContactBatch {
        public ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        public ArrayList<String> names = new ArrayList<>();
        public ArrayList<Contact> records = new ArrayList<>();

        public ContactBatch(ArrayList<ContentProviderOperation> ops, ArrayList<String> names, ArrayList<Contact> records) {
            this.ops.addAll(ops);
            this.names.addAll(names);
            this.records.addAll(records);
        }
    }


}
