package app.backup;

/**
 * Notified when a task starts and when it is cancelled.
 */
public interface TaskObserver {
    void onStart();

    void onCancel2();
}
