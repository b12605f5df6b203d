/*
 * Configures one float ValueAnimator through chained calls and hands it out from build. The
 * constructor creates the animator running from 0 to 1, or from 1 to 0 when inverse. Delay,
 * duration, interpolator, repeat count and update listeners are applied to it right away. The end
 * listener is only stored, and it is attached when build runs.
 */
package app.ui.tour;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class ValueAnimatorBuilder {

    public interface AnimationUpdateListener {
        /**
         * @param currentValue the animation's current value
         */
        void onUpdate(float currentValue);
    }

    public interface AnimationEndListener {
        void onEnd();
    }

    public final ValueAnimator animator;
    public AnimationEndListener endListener;

    public ValueAnimatorBuilder() {
        this(false);
    }

    // default case is value animation between 0 and 1
    // inverse case is value animation between 1 and 0
    public ValueAnimatorBuilder(boolean inverse) {
        if (inverse) {
            animator = ValueAnimator.ofFloat(1, 0);
        } else {
            animator = ValueAnimator.ofFloat(0,1);
        }
    }

    public ValueAnimator build() {
        // Because the end listener is attached here, only the one set last before build is used.
        // Each build call adds another adapter, so onEnd runs once per build call.
        if (endListener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endListener.onEnd();
                }
            });
        }

        return animator;
    }

    public ValueAnimatorBuilder withStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
        return this;
    }

    public ValueAnimatorBuilder withDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ValueAnimatorBuilder withInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ValueAnimatorBuilder withEndListener(AnimationEndListener endListener) {
        this.endListener = endListener;
        return this;
    }

    public ValueAnimatorBuilder withUpdateListener(final AnimationUpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For an ofFloat animator, getAnimatedValue returns a boxed Float, so the cast
                // unboxes it. The values follow the range chosen in the constructor.
                listener.onUpdate((float) animation.getAnimatedValue());
            }
        });

        return this;
    }

    public ValueAnimatorBuilder withRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
        return this;
    }
}
