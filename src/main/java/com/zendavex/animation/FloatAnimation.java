/*
 * Wraps a ValueAnimator so callers get plain float callbacks. start builds a fresh animator for
 * each run, wiring every frame's value to onUpdate and the end to onEnd. Before that, stop
 * detaches and cancels the previous animator. The duration is fixed at construction, and release
 * clears the listener.
 */
package com.zendavex.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Animates one float over a fixed duration on the calling (main) thread. A new start() replaces a
 * running animation without reporting its end; after release() nothing is reported.
 */
public class FloatAnimation {

    public interface Listener {
        void onUpdate(float value);

        void onEnd();
    }

    private final long duration;
    private Listener listener;
    private ValueAnimator animator;

    public FloatAnimation(long duration, Listener listener) {
        this.duration = duration;
        this.listener = listener;
    }

    /**
     * Calls onUpdate with each frame's value from from to to, then onEnd once.
     */
    public void start(float from, float to) {
        // Stopping first keeps at most one animator alive and silences the old one, so the
        // previous run reports neither further frames nor its end.
        stop();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // ofFloat produces Float values, so the cast unboxes. The listener field is read on each
        // frame rather than captured here.
        animator.addUpdateListener(animation -> listener.onUpdate((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android reports onAnimationEnd after a cancel as well. So a cancel from anywhere
                // other than stop, which detaches the listeners first, still reaches onEnd.
                listener.onEnd();
            }
        });
        animator.start();
    }

    public void release() {
        stop();
        listener = null;
    }

    /**
     * The listeners are removed before cancel, which would otherwise report the end.
     */
    private void stop() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }
}
