/*
 * Imports calendar events from JSON strings through a fixed pool of six threads that share one
 * queue. run() starts the threads, enqueue adds strings, shutdown waits for the queue to drain and
 * then sets stop and reports average time, and abort stops with an optional clear. Each thread
 * parses its string into a JSON array, wrapping it first when isBelowLimit() is false, passes that
 * array to CalendarHelper.importEvents and reports the returned list through onBatchDone.
 */
package app.background.sync;

import app.config.TransferConfig;
import app.transfer.DataCategories;
import app.util.CalendarHelper;
import app.util.JsonUtils;
import app.util.Stopwatch;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CalendarSyncWorker implements Runnable {
    public final int threadCount;
    public final CalendarThread[] workers;
    public final BlockingQueue<String> queue;
    public boolean stop;
    public final SyncCallback listener;

    public CalendarSyncWorker(int threadCount, SyncCallback listener) {

        this.threadCount = threadCount;
        // The pool is fixed at six threads whatever threadCount holds; threadCount only feeds
        // isBelowLimit().
        workers = new CalendarThread[6];


        queue = new LinkedBlockingQueue<>();
        this.listener = listener;
    }

    public final void reportAverageLoad() {
        long totalTime = 0;
        for (CalendarThread thread : workers) {
            totalTime += thread.getLoad();
        }
        // For example, six threads totalling 1200 ms give 200, reported with priority 8.
        long avgTime = totalTime / workers.length;
        listener.onLoadReport(DataCategories.calendarsCategory, 8, avgTime);


    }


    public final void sleepQuietly(long period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void interruptWorkers() {
        if (!stop) {
            this.stop = true;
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

    /**
     * When this is false, each thread wraps the string with JsonUtils.wrapInArray before parsing.
     */
    public boolean isBelowLimit() {
        return threadCount >= TransferConfig.code10;
    }

    /**
     * Accepts strings even after stop is set; the queue is unbounded.
     */
    public void enqueue(String batch) {
        queue.add(batch);
    }

    /**
     * Polls every 2 s until the queue is empty or stopped, then runs each thread's drain, sets
     * stop, reports load and pauses 2.5 s.
     */
    public void shutdown() {

        while (!isQueueEmpty() && !stop) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Each drain polls the same shared queue and then sleeps 1 s, so six threads add at least
        // 6 s.
        for (CalendarThread cw : workers) {
            cw.drain();
        }
        // Set only after draining, so the threads can finish queued work; threads blocked in
        // take() are not interrupted and exit only after another task or interruptWorkers.
        stop = true;
        reportAverageLoad();
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void abort(boolean shouldClear) {
        stop = true;
        if (shouldClear) {
            try {
                queue.clear();
                reportAverageLoad();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void run() {
        for (int i = 0; i < workers.length; i++) {

            workers[i] = new CalendarThread(queue);
            workers[i].setName("CalendarWorker:" + i);
            workers[i].start();
        }


    }

    /**
     * A thread that pulls tasks from the shared queue and imports the
     * calendar events.
     */
    public class CalendarThread extends Thread {
        public final BlockingQueue<String> queue;
        public Stopwatch stats = Stopwatch.create();


        public CalendarThread(BlockingQueue<String> taskStore) {

            this.queue = taskStore;


        }

        public void drain() {
            while (!isQueueEmpty() && !stop) {
                sleepQuietly(2000);
            }
            sleepQuietly(1000);
        }

        public long getLoad() {
            return stats.getTotalElapsed();
        }

        @Override
        public void run() {

            while (true) {

                if (stop) {
                    break;
                }

                try {
                    // The timer restarts before take(), so the load includes time spent blocked
                    // waiting for a batch.
                    stats.restart();
                    String rawData = queue.take();

                    if (!isBelowLimit()) {
                        rawData = JsonUtils.wrapInArray(rawData);
                    }
                    ArrayList<String> stored = CalendarHelper.importEvents(JsonUtils.parseJsonArray(rawData));
                    stats.pause();
                    // Always reports success, together with the list returned by the import.
                    listener.onBatchDone(DataCategories.calendarsCategory, true, stored, false, true);


                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
        }
    }
}
