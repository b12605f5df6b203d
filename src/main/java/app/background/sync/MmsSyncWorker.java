/*
 * Inserts MMS messages from JSON strings using five threads that share one unbounded queue. run()
 * starts the threads, enqueue adds strings while not stopped, shutdown waits for the queue to
 * empty and then sets stopped, and abort stops with an optional clear. Each thread parses its
 * string into a JSON array, wrapping it first when isBelowLimit() is false, passes it to
 * MmsHelper.insertMessages and reports the returned addresses through onBatchDone. No load timing
 * is kept here.
 */
package app.background.sync;

import app.config.TransferConfig;
import app.transfer.DataCategories;
import app.util.JsonUtils;
import app.util.MmsHelper;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class holds messages in an internal taskStore.
 * It has a set of distinct {@link MmsThread}, that take
 * items from the taskStore,
 * then insert them into storage.
 */
public class MmsSyncWorker implements Runnable {
    public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    public final int threadCount;
    public final MmsThread[] workers;
    public final SyncCallback listener;
    public boolean stopped;

    /**
     * Construct a new MMS Datasource
     */
    public MmsSyncWorker(int threadCount, SyncCallback listener) {


        this.threadCount = threadCount;
        // Five threads regardless of threadCount, which only feeds isBelowLimit().
        workers = new MmsThread[5];

        this.listener = listener;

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

    public boolean isQueueEmpty() {
        return queue.size() == 0;
    }

    public void enqueue(String data) {
        if (stopped) {
            return;
        }

        queue.add(data);
    }

    /**
     * Each drain polls the same queue and then sleeps 1 s, adding about 5 s before stopped is set;
     * unlike the other workers, no load is reported.
     */
    public void shutdown() {

        while (!isQueueEmpty() && !stopped) {
            sleepQuietly(2000);
        }

        for (MmsThread cw : workers) {
            cw.drain();
        }

        stopped = true;
        sleepQuietly(2500);
    }

    /**
     * Does not interrupt the threads, so one blocked in take() stays there until a string arrives
     * or interruptWorkers runs.
     */
    public void abort(boolean clearTasks) {
        stopped = true;
        if (clearTasks) {
            try {
                queue.clear();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void run() {
        for (int i = 0; i < workers.length; i++) {

            workers[i] = new MmsThread(queue);
            workers[i].setName("MMSWorkerThread: " + i);
            workers[i].start();
        }
    }

    /**
     * A consumer for a message queue
     */
    public class MmsThread extends Thread {
        /**
         * The constructor replaces this initial queue, so every thread consumes the coordinator's
         * queue.
         */
        public BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        public MmsThread(BlockingQueue<String> queue) {

            this.queue = queue;
        }

        public void drain() {
            while (!isQueueEmpty() && !stopped) {
                sleepQuietly(2000);
            }
            sleepQuietly(1000);
        }

        public boolean isQueueEmpty() {
            return queue.size() == 0;
        }

        public final boolean isBelowLimit() {
            return threadCount >= TransferConfig.code10;
        }

        @Override
        public void run() {


            while (!stopped) {
                try {
                    String data = queue.take();
                    // Rechecked after take(), so a string taken after stopping is discarded rather
                    // than inserted.
                    if (stopped) {
                        return;
                    }
                    if (data != null) {
                        if (!isBelowLimit()) {
                            data = JsonUtils.wrapInArray(data);
                        }
                        ArrayList<String> addresses = MmsHelper.insertMessages(JsonUtils.parseJsonArray(data));
                        listener.onBatchDone(DataCategories.mmsCategory, true, addresses, false, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }
}
