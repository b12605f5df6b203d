package app.util;

import app.listeners.IndexListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TimeoutManager.
 * This class represents monitoring of the specific event arriving in a
 * some amount of time, from the moment the manager is started.
 * In most cases used as a 'watch-dog'
 */
public class TimeoutManager {
    public Timer timer;
    public TimerTask timerTask;
    public long delay;
    public IndexListener listener; // calling this listener when timeout expired
    public int eventCode;

    /**
     * Constructor with the event code parameter.
     *
     * @param eventCode specific event-code to monitor by
     * @param delay in milliseconds to wait before the listener is notified
     * @param listener the listener which will be triggered within the timeout
     * @see IndexListener
     */
    public TimeoutManager(int eventCode, long delay, IndexListener listener){
        // The delay must be at least 1 ms. Both zero and negative values throw
        // IllegalArgumentException.
        if (delay > 0) {
            this.eventCode = eventCode;
            this.delay = delay;
            this.listener = listener;
        }
        else {
            if (delay == 0) {
                throw new IllegalArgumentException("Non-positive period, update logic for period of schedule");
            } else {
                throw new IllegalArgumentException("Negative delay of timer in TimeOutManager");
            }
        }
    }

    /**
     * Constructor without the event code parameter.
     *
     * @param delay in milliseconds to wait before the listener is notified
     * @param listener when the timeout reason requires subscriber's logic
     */
    public TimeoutManager(long delay, IndexListener listener){
        // Event code -1 stands for a manager built without a code, and that is the value the
        // listener receives.
        this(-1,delay,listener);
    }

    public static IndexListener getListener(TimeoutManager manager){
        return manager.listener;
    }

    public static int getEventCode(TimeoutManager manager){
        return manager.eventCode;
    }

    /**
     * Start the watch-dog logic
     * IndexListener.onIndexChanged is called with the event code
     * after the delay, unless the monitoring is stopped before.
     */
    public void start(){
        // Cancelling first makes a repeated start() restart the countdown instead of adding a
        // second pending task.
        cancelTasks();
        timerTask = new TimerTask() {
            public void run() {
                // The listener is read when the task fires, so a listener set to null before then
                // is skipped.
                if(null != getListener(TimeoutManager.this)) {
                    getListener(TimeoutManager.this).onIndexChanged(getEventCode(TimeoutManager.this));
                }
            }
        };
        // A new Timer is created each time because a cancelled Timer cannot schedule again.
        timer = new Timer();
        try {
            timer.schedule(timerTask, delay);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the watch-dog of the specific event
     */
    public void cancelTasks(){
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if(null != timer){
            timer.cancel();
        }
    }


    /**
     * The delay and event code survive release. start() notifies no one until a listener is set
     * again.
     */
    public void release(){
        cancelTasks();
        timer = null;
        listener = null;
    }


}
