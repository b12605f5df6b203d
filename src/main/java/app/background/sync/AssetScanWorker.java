/*
 * Runs a pool of threads that export media items from a shared blocking queue to storage, then
 * hand the saved file paths to the Android media scanner. A caller constructs the worker, calls
 * run() to start the threads, feeds ScanTask objects through enqueue(), and ends with shutdown()
 * or abort(). Each AssetScanThread takes a task, exports it through MediaCollection, reports the
 * outcome to the SyncCallback, and keeps saved paths until more than 50 are pending before
 * scanning them. The stop field is shared by the coordinator and every thread loop.
 */
package app.background.sync;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.zenvira.tellalix.App;

import app.util.BuildFlags;
import app.util.MediaCollection;
import app.util.Stopwatch;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AssetScanWorker implements Runnable {
    public final Context context;
    /**
     * Set by stopWorkers and abort; once true, enqueue drops new tasks and each worker loop exits
     * at its next check.
     */
    public boolean stop;
    /**
     * Sized to threadCount in the constructor but filled only by run(), so its entries are null
     * until then.
     */
    public final AssetScanThread[] workers;
    public final int threadCount;
    public BlockingQueue<ScanTask> taskQueue;
    public final String statName;
    public final SyncCallback listener;
    /**
     * Coordinator-level path list that flushScannedFiles scans and clears; each worker thread
     * keeps its own separate list.
     */
    public final ArrayList<String> pendingPaths;

    /**
     * Defaults to three worker threads.
     */
    public AssetScanWorker(Context context, String statName, SyncCallback listener) {
        this(context, 3, statName, listener);
    }

    public AssetScanWorker(Context context, int threadCount, String statName, SyncCallback listener) {
        pendingPaths = new ArrayList<>();
        Stopwatch.create();
        taskQueue = new LinkedBlockingQueue<>();

        this.context = context;
        this.threadCount = threadCount;
        this.statName = statName;

        workers = new AssetScanThread[threadCount];
        this.listener = listener;
    }


    public final void reportAverageLoad() {
        long totalTime = 0;
        for (AssetScanThread thread : workers) {
            totalTime += thread.getLoad();
        }
        // The total is divided by threadCount + 1; for example, three threads with 300 ms each
        // give 900 / 4 = 225, reported with priority 8.
        long avgTime = totalTime / (threadCount + 1);
        listener.onLoadReport(statName, 8, avgTime);

    }


    /**
     * Passes all paths in one MediaScannerConnection.scanFile call with no callback; clearing
     * afterwards means each path is submitted once.
     */
    public final void flushScannedFiles() {
        if (pendingPaths.size() > 0) {
            MediaScannerConnection.scanFile(context, pendingPaths.toArray(new String[pendingPaths.size()]), null, null);
            pendingPaths.clear();
        }

    }

    /**
     * Swallows an interruption after printing it, so callers carry on as if the full period had
     * passed.
     */
    public final void sleepQuietly(long period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupting wakes threads blocked in queue.take() so they can see the flag; a failure on
     * one thread, such as a null entry before run(), is caught so the rest are still interrupted.
     */
    public void stopWorkers() {
        if (!stop) {
            this.stop = true;
        }

        for (Thread w : workers) {

            try {
                w.interrupt();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    public boolean isQueueEmpty() {
        return taskQueue.isEmpty();
    }

    public void enqueue(ScanTask task) {
        if (stop) {
            return;
        }
        // Light back-pressure: with more than 300 waiting tasks the caller is delayed 20 ms once,
        // but the unbounded queue still always takes the task.
        if (taskQueue.size() > 300) {
            sleepQuietly(20);
        }
        taskQueue.add(task);
    }

    /**
     * Polls every second until the queue is empty or stop is set, allows 1.5 s for tasks in
     * progress, then flushes coordinator and per-thread paths and reports load; it does not set
     * stop itself.
     */
    public void shutdown() {

        while (!isQueueEmpty() && !stop) {
            sleepQuietly(1000);
        }

        sleepQuietly(1500);


        flushScannedFiles();


        try {

            // If run() was never called, the entries are null and the resulting exception is
            // caught here.
            if (workers != null) {
                for (AssetScanThread assetScanThread : workers) {
                    assetScanThread.flushAll();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        reportAverageLoad();


    }

    /**
     * Sets stop so no new tasks are accepted; threads already blocked in take() are not
     * interrupted here.
     */
    public void abort(boolean shouldClear) {
        stop = true;
        if (shouldClear) {
            try {
                taskQueue.clear();
                reportAverageLoad();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void run() {
        // Only creates and starts the threads, then returns; every thread shares taskQueue.
        for (int i = 0; i < workers.length; i++) {

            workers[i] = new AssetScanThread(taskQueue);
            workers[i].setName("assetWorker:" + i);
            workers[i].start();
        }


    }

    /**
     * Parameters for one export: name, items, data, kind and tag go to MediaCollection.exportFile,
     * while altName or fallback go to the callback depending on BuildFlags.useName().
     */
    public static class ScanTask {
        public String altName;
        public String name;
        public String[] items;
        public String data;
        public MediaCollection.MediaType kind;
        public String fallback;
        public String tag;

        public ScanTask(String altName, String name, String[] items, String data, MediaCollection.MediaType kind, String fallback, String tag) {
            this.altName = altName;
            this.name = name;

            this.items = items;
            this.data = data;
            this.kind = kind;
            this.fallback = fallback;
            this.tag = tag;
        }
    }

    /**
     * A thread that pulls tasks from the shared queue and performs the actual
     * write operations to local storage.
     */
    public class AssetScanThread extends Thread {
        public final ArrayList<String> pendingPaths;
        public Stopwatch stats;
        public BlockingQueue<ScanTask> queue;

        public AssetScanThread(BlockingQueue<ScanTask> queue) {
            stats = Stopwatch.create();
            pendingPaths = new ArrayList<String>();
            this.queue = queue;


        }

        public void flushAll() {
            flushPaths(0);
        }

        public long getLoad() {
            return stats.getTotalElapsed();
        }

        /**
         * Scans only when the count exceeds min: flushPaths(50) waits for 51 paths, while flushAll
         * passes 0 so a single path is flushed.
         */
        public final void flushPaths(int min) {
            if (pendingPaths.size() > min) {
                MediaScannerConnection.scanFile(context, pendingPaths.toArray(new String[pendingPaths.size()]), null, null);
                pendingPaths.clear();
            }

        }

        @Override
        public void run() {
            while (true) {
                // Checked only before each take(), so a blocked thread stays blocked until a task
                // arrives or it is interrupted.
                if (stop) {
                    break;
                }
                try {
                    ScanTask task = queue.take();
                    // Timing starts after take(), so time spent waiting on the queue is not
                    // counted in getLoad().
                    stats.restart();
                    String savedPath = MediaCollection.exportFile(task.name, task.items, task.data, task.kind, task.tag);
                    App.getInstance().permissionStore.log("saving status: " + savedPath);
                    // A null or empty path counts as a failure and is not queued for scanning.
                    boolean saved = !TextUtils.isEmpty(savedPath);
                    if (saved) {
                        pendingPaths.add(savedPath);
                    }
                    // When useName() is true the callback gets task.name and the saved path; when
                    // false it gets altName and fallback.
                    String result = !BuildFlags.useName() ? task.altName : task.name;
                    String status = BuildFlags.useName() ? savedPath : task.fallback;
                    listener.onItemDone(result, saved, status, false);

                    flushPaths(50);
                    stats.pause();


                } catch (InterruptedException e) {
                    // The interruption is logged and the loop rechecks stop; if stop is still
                    // false the thread goes back to take().
                    e.printStackTrace();

                }
            }
        }


    }
}
