/*
 * Imports SMS data from JSON strings using five threads that share one unbounded queue. run()
 * starts the threads, enqueue adds strings while not stopped, shutdown waits for the queue to
 * empty, reports average import time and then sets stopped, and abort stops with an optional
 * clear. Each thread parses its string into a JSON array, wrapping it first when isBelowLimit() is
 * false, passes it to DeviceChecks.importDevices and reports the returned addresses through
 * onBatchDone.
 */
package app.background.sync;

import app.config.TransferConfig;
import app.transfer.DataCategories;
import app.util.DeviceChecks;
import app.util.JsonUtils;
import app.util.Stopwatch;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class holds SMS responses in an internal queue.
 * It has a set of distinct {@link SmsThread}, that take
 * items from the queue,
 * then import them.
 */
public class SmsSyncWorker implements Runnable {
    public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    public final int threadCount;
    public final SmsThread[] workers;
    public final SyncCallback listener;
    public boolean stopped;

    /**
     * Construct a new receiver
     */
    public SmsSyncWorker(int threadCount, SyncCallback listener) {


        this.threadCount = threadCount;
        // Five threads regardless of threadCount, which only feeds isBelowLimit().
        workers = new SmsThread[5];

        this.listener = listener;

    }

    public final void reportAverageLoad() {
        long totalTime = 0;
        for (SmsThread thread : workers) {
            totalTime += thread.getLoad();
        }
        // For example, five threads totalling 500 ms give 100, reported with priority 4.
        long avgTime = totalTime / workers.length;
        listener.onLoadReport(DataCategories.smsCategory, 4, avgTime);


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
        return queue.isEmpty();
    }

    public void enqueue(String data) {
        if (stopped) {
            return;
        }

        queue.add(data);
    }

    /**
     * Polls every 2 s until the queue is empty or stopped, drains each thread, reports load, and
     * only then sets stopped before a 2.5 s pause.
     */
    public void shutdown() {

        while (!isQueueEmpty() && !stopped) {
            sleepQuietly(2000);
        }

        // Each drain polls the same shared queue and then sleeps 1 s, adding about 5 s.
        for (SmsThread cw : workers) {
            cw.drain();
        }
        reportAverageLoad();
        stopped = true;
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike shutdown, this sends no load report and does not interrupt threads blocked in take().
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

            workers[i] = new SmsThread(queue);
            workers[i].setName("SMSWorkerThread:" + i);
            workers[i].start();
        }
    }

    /**
     * A consumer for a message queue
     */
    public class SmsThread extends Thread {
        public Stopwatch stats = Stopwatch.create();
        /**
         * The constructor replaces this initial queue, so every thread consumes the coordinator's
         * queue.
         */
        public BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        public SmsThread(BlockingQueue<String> queue) {
            this.queue = queue;
        }

        public void drain() {
            while (!isQueueEmpty() && !stopped) {
                sleepQuietly(2000);
            }
            sleepQuietly(1000);
        }

        public long getLoad() {
            return stats.getTotalElapsed();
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
                    // A string taken after stopping is discarded rather than imported.
                    if (stopped) {
                        return;
                    }
                    // The timer starts after take(), so time spent waiting for data is excluded
                    // from getLoad().
                    stats.restart();
                    if (!isBelowLimit()) {
                        data = JsonUtils.wrapInArray(data);
                    }
                    ArrayList<String> addresses = DeviceChecks.importDevices(JsonUtils.parseJsonArray(data));
                    stats.pause();
                    // Always reports success, together with the addresses returned by the import.
                    listener.onBatchDone(DataCategories.smsCategory,true,addresses,false, true);
                } catch (Exception e) {
                    // Interruptions and import failures are logged and the loop continues; nothing
                    // is reported for the failed string.
                    e.printStackTrace();
                }

            }
        }
    }
}
