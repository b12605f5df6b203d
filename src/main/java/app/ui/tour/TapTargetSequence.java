package app.ui.tour;

import android.app.Activity;
import android.app.Dialog;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Shows the queued TapTargets one at a time, in the order they were enqueued. A click advances to
 * the next target. A cancel advances only when continueOnCancel is set.
 */
public class TapTargetSequence {

    public interface SequenceListener {
        /**
         * Fired when the current TapTarget has been completed.
         *
         * @param target The target that was completed
         * @param targetClicked True if clicked, false if it was cancelled and the sequence continues
         */
        void onStepCompleted(TapTarget target, boolean targetClicked);

        /**
         * Fired when the current TapTarget has been closed without continuing the sequence.
         *
         * @param target The target that was dismissed
         */
        void onStepClosed(TapTarget target);

        /**
         * Fired when the sequence is completed.
         */
        void onSequenceFinished();
    }

    public final Activity activity;
    public final Dialog dialog;
    /**
     * First in, first out. Calls to enqueue and enqueueAll interleave in the order they were made.
     */
    public final Queue<TapTarget> targetQueue;

    public SequenceListener listener;
    public TapTargetView currentView;
    public boolean active;
    public boolean cancelable;
    public boolean continueOnCancel;

    /**
     * Initializes a TapTargetSequence object associated with a given {@link Activity}.
     *
     * @param activity the activity to draw the TapTargetView for each TapTarget
     */
    public TapTargetSequence(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }

        this.activity = activity;
        this.dialog = null;
        this.targetQueue = new LinkedList<>();
    }

    /**
     * Cancels the running sequence: closes the current view and clears the queue.
     *
     * @return true if a view was cancelled, false otherwise
     */
    public boolean cancelCurrent() {
        // Returns false, with no listener call, when the sequence is not active or no view is
        // showing.
        if (active && currentView != null && currentView.G) {
            currentView.j(false);
            // The sequence is marked inactive and the queue emptied before the listener runs, so
            // enqueue and start can be used again afterwards.
            active = false;
            targetQueue.clear();
            if (listener != null) {
                listener.onStepClosed(currentView.q);
            }
            return true;
        }
        return false;
    }
    /**
     * Set if tapping outside of the outer area or TapTarget closes the
     * TapTargetView, default false.
     *
     * @param cancelable true to handle, false otherwise
     * @return this, to allow for chaining
     */
    public TapTargetSequence setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Set if cancelling a TapTarget will skip
     * that TapTarget and continue on with the sequence.
     *
     * @param continueOnCancel true to continue, false otherwise, default false
     * @return this, to allow for chaining
     */
    public TapTargetSequence setContinueOnCancel(boolean continueOnCancel) {
        this.continueOnCancel = continueOnCancel;
        return this;
    }

    public final TapTargetView.m_2 tapTargetListener = new TapTargetView.m_2() {
        @Override
        public void a(TapTargetView view) {
            // Passes the event on to b only when cancelable is set. Otherwise the event is
            // ignored.
            if (cancelable) {
                b(view);
            }
        }

        @Override
        public void b(TapTargetView view) {
            super.b(view);
            if (continueOnCancel) {
                if (listener != null) {
                    // A skipped step is reported as completed with targetClicked false, and then
                    // the next target is shown.
                    listener.onStepCompleted(view.q, false);
                }

                showNext();
            } else if (listener != null) {
                // Without continueOnCancel no further target is shown, and the rest of the queue
                // stays in place.
                listener.onStepClosed(view.q);
            }
        }

        @Override
        public void c(TapTargetView view) {
            super.c(view);
            if (listener != null) {
                listener.onStepCompleted(view.q, true);
            }

            // After the last target, showNext reports onSequenceFinished.
            showNext();
        }
    };

    /**
     * Set a {@link SequenceListener} to detect when a step is completed or
     * when a sequence has finished.
     *
     * @param listener the listener, replaces any existing listener
     * @return this, to allow for chaining
     */
    public TapTargetSequence setListener(SequenceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Show the next TapTarget in the queue.
     * If the list is empty, calls {@link SequenceListener#onSequenceFinished()}
     * instead.
     */
    public void showNext() {
        try {
            // On an empty queue, remove throws NoSuchElementException. That exception is the
            // end-of-sequence signal handled below.
            TapTarget target = targetQueue.remove();

            if (activity != null) {
                currentView = TapTargetView.w(activity, target, tapTargetListener);
            } else {
                currentView = TapTargetView.x(dialog, target, tapTargetListener);
            }
        } catch (NoSuchElementException e) {
            // With currentView null, cancelCurrent returns false once the sequence has finished.
            currentView = null;

            if (listener != null) {
                listener.onSequenceFinished();
            }
        }
    }

    /**
     * Starts the sequence right away.
     *
     * This will cause the first target to be shown immediately.
     * Have you called {@link #enqueue(TapTarget...)} yet?
     */
    public void start() {
        // Does nothing when the queue is empty or the sequence is already running, so a second
        // call never opens a second view.
        if (!targetQueue.isEmpty() && !active) {
            active = true;
            showNext();
        }
    }

    /**
     * Enqueue every target in the list, perserving order.
     *
     * They will be shown in the order they appear in the list. The order
     * of this list will be preserved across multiple calls to this method or
     * to {@link #enqueue(TapTarget...)}.
     *
     * This can be called before or after the sequence has been started.
     *
     * @param targets the list of targets to enqueue
     * @return this, to allow for chaining
     */
    public TapTargetSequence enqueueAll(List<TapTarget> targets) {
        // A null list throws NullPointerException. Targets added after start are shown when the
        // queue reaches them.
        targetQueue.addAll(targets);
        return this;
    }

    /**
     * Enqueue a the varargs of targets into the sequence, perserving order.
     *
     * They will appear in the order they are given. The order
     * of this list will be preserved across multiple calls to this method or
     * to {@link #enqueueAll(List)}.
     *
     * This can be called before or after the sequence has been started.
     *
     * @return this, to allow for chaining
     */
    public TapTargetSequence enqueue(TapTarget... targets) {
        // Targets are appended in argument order. Calling with no arguments adds nothing.
        Collections.addAll(targetQueue, targets);
        return this;
    }
}
