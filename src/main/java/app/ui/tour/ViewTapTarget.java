package app.ui.tour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Special case of {@link TapTarget} where the target is represented
 * by a {@link View}. This view will have it's x,y, width and height
 * pulled directly from the views values.
 *
 * @see #ViewTapTarget(View, CharSequence, CharSequence)
 * for more information.
 */
public class ViewTapTarget extends TapTarget {

    public final View view;

    /**
     * Specifies a target that will draw a tap target around the
     * provided {@link View}.
     *
     * @param view The view to draw the TapTargetView around
     * @param title The title of this target
     * @param description The description for this target
     */
    public ViewTapTarget(View view, CharSequence title, CharSequence description) {
        super(title, description);
        if (view == null) {
            throw new IllegalArgumentException("Given null view to target");
        }
        this.view = view;
    }

    @Override
    public void prepare(final Runnable onReady) {
        // The bounds and the snapshot need a measured view, so this work waits until layout.
        ViewUtils.whenLaidOut(view, new Runnable() {
            @Override
            public void run() {
                final int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                // Screen coordinates: a 200x50 view at (40, 100) gives Rect(40, 100, 240, 150).
                targetBounds = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
                // A drawable the caller has already set is kept. A view with zero size is not
                // snapshotted, because createBitmap rejects a zero width or height.
                if (drawable == null && view.getWidth() > 0 && view.getHeight() > 0) {
                    final Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    final Canvas c = new Canvas(b);
                    view.draw(c);
                    drawable = new BitmapDrawable(view.getContext().getResources(), b);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                // Runs even when no snapshot was taken, so the drawable may still be null here.
                onReady.run();
            }
        });
    }
}
