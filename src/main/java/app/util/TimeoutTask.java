package app.util;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

    @Override
    public void run() {
        onTimeout();
    }


    /**
     * The subscriber should implement this method.
     * The method will be called after the TimeOut period expired.
     */
    public void onTimeout() {
        // Subclasses must override this method. The base version throws a NullPointerException
        // when the timer fires.
        throw null;
    }
}
