/*
 * Turns touch events into swipe callbacks. onTouch feeds a GestureDetector whose listener
 * classifies each fling and calls an onSwipe method, which subclasses override.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener
{
	public final GestureDetector gestureDetector;
	public SwipeListener(final Context ctx)
	{
		gestureDetector = new GestureDetector(ctx, new GestureListener());
	}
	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}
	public final class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * The larger axis wins, and on it both distance and speed must exceed 100. dx 150, dy 40
		 * and vx 300 call onSwipeRight, while dx 80 calls nothing but still returns true.
		 */
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
		{
			boolean result = false;
			try
			{
				final float diffY = e2.getY() - e1.getY();
				final float diffX = e2.getX() - e1.getX();
				if (Math.abs(diffX) > Math.abs(diffY))
				{
					if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100)
					{
						if (diffX > 0)
							onSwipeRight();
						else
							onSwipeLeft();
					}
				}
				else
				{
					if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100)
					{
						if (diffY > 0)
							onSwipeDown();
						else
							onSwipeUp();
					}
				}
				result = true;
			}
			catch (final Exception exception)
			{
				exception.printStackTrace();
			}
			return result;
		}
		/**
		 * Returning true claims the gesture, so the detector keeps delivering events through to
		 * onFling.
		 */
		@Override
		public boolean onDown(final MotionEvent e)
		{
			return true;
		}
	}
	/**
	 * This base version throws a NullPointerException, which onFling catches and turns into false.
	 * Override it to handle the swipe, as with onSwipeLeft.
	 */
	public void onSwipeRight()
	{
		throw null;
	}
	public void onSwipeLeft()
	{
		throw null;
	}
	public void onSwipeUp()
	{
	}
	public void onSwipeDown()
	{
	}
}
