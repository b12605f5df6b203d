/*
 * Measures wall-clock milliseconds from a start time, taken from the clock or given by the caller,
 * and adds the time since that start to a running total on each pause.
 */
package app.util;

/**
 * Stopwatch is a class that has a start time that was created by the system with System.currentTimeMillis()
 */
public class Stopwatch {
    public long startTime;
    public long totalElapsed;

    public Stopwatch() {
        this.startTime = System.currentTimeMillis();
    }

    public Stopwatch(long startTime) {
        this.startTime = startTime;
    }

    public static Stopwatch create() {
        return new Stopwatch();
    }

    public static Stopwatch createFrom(long startTime) {
        return new Stopwatch(startTime);
    }


    public long getStartTime() {
        return startTime;
    }

    public long getElapsed() {
        long now = System.currentTimeMillis();
        return now - startTime;
    }

    public long getTotalElapsed() {
        return totalElapsed;
    }

    public void restart() {
        this.startTime = System.currentTimeMillis();
    }

    public void pause() {
        long now = System.currentTimeMillis();
        // startTime is left unchanged, e.g. start 1000, pauses at 3000 and 5000 add 2000 then
        // 4000, total 6000.
        long elapsed = getElapsed();
        totalElapsed += elapsed;
    }
}
