package app.ui.tour;

import android.os.Build;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

public class ViewUtils {

    /**
     * Check if the view has been laid out and measured such that the view has been given a spot
     *
     * @return true if the view has been laid out, false otherwise
     */
    public static boolean isViewReady(View view) {
        // A view that is laid out but has zero width or height still counts as not ready, and
        // whenLaidOut keeps waiting for it.
        return ViewCompat.isLaidOut(view)
                && view.getWidth() > 0
                && view.getHeight() > 0;
    }

    /**
     * Runs the runnable after the view has been laid out and thus is ready to be used.
     *
     * See: {@link #isViewReady(View)}
     *
     * @param v The view to watch, and if it's not laid out yet do the magic
     * @param onDone Called once the view is laid out, called immediately if the view is laid out
     */
    public static void whenLaidOut(final View v, final Runnable onDone) {
        if (isViewReady(v)) {
            onDone.run();
        } else {
            // This observer can die if the view later attaches to a different window. A dead
            // observer throws IllegalStateException, so liveness is checked before removing the
            // listener.
            final ViewTreeObserver observer = v.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver trueObserver;
                    if (observer.isAlive()) {
                        trueObserver = observer;
                    } else {
                        trueObserver = v.getViewTreeObserver();
                    }

                    // Removed before onDone runs, so the callback fires once, even if onDone
                    // triggers another layout. This path does not check isViewReady again, so the
                    // view can still have zero size here.
                    removeLayoutListener(trueObserver, this);
                    onDone.run();
                }
            });
        }
    }

    /**
     * Remove the on global layout callback in a backwards compatible way.
     *
     * @param observer The view tree observer to use.
     * @param victim The callback to remove
     */
    @SuppressWarnings("deprecation")
    public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
        // removeOnGlobalLayoutListener exists only from API 16. Older versions only have the
        // deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(victim);
        } else {
            observer.removeGlobalOnLayoutListener(victim);
        }
    }

    /**
     * Safely removes a view
     *
     * @param parent The view parent that should have the view as a child
     * @param child The child view
     */
    public static void removeViewSafely(ViewManager parent, View child) {
        // A null parent or child makes this a no-op. Any exception thrown by removeView is
        // swallowed.
        if (child != null && parent != null) {
            try {
                parent.removeView(child);
            } catch (Exception ignored) {
                // removal failures are ignored
            }
        }
    }
}
