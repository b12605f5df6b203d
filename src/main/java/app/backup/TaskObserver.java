package app.backup;

/**
 * Notified when a paused task goes on and when a task is paused.
 */
public interface TaskObserver {
    void onFeedbackResult();

    void onCancel2();
}
