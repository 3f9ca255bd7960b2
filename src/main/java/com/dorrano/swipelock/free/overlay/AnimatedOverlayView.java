/*
 * Shows a BaseDrawer on a plain view that redraws on every animation frame. A TimeAnimator started
 * in the constructor calls invalidate on each tick, and onDraw hands the canvas to the drawer.
 * dispose stops the ticks and drops the drawer, after which nothing is drawn.
 */
package com.dorrano.swipelock.free.overlay;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.dorrano.swipelock.free.widget.Action;
import com.dorrano.swipelock.free.widget.BaseDrawer;

public class AnimatedOverlayView extends View implements TimeAnimator.TimeListener, Action {

    private TimeAnimator animator;
    private BaseDrawer overlayContent;

    public AnimatedOverlayView(Context context, BaseDrawer baseDrawer) {
        super(context);

        overlayContent = baseDrawer;
        animator = new TimeAnimator();
        animator.setTimeListener(this);
        // The animator starts as soon as the view exists and runs until dispose, whether or not
        // the view is attached.
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (overlayContent != null) {
            overlayContent.draw(canvas);
        }
    }

    @Override
    public void onTimeUpdate(TimeAnimator timeAnimator, long totalTime, long deltaTime) {
        invalidate();
    }

    @Override
    public void dispose() {

        // The animator is cancelled before the references are cleared, so no further tick calls
        // invalidate. onDraw then skips drawing because the content is null.
        animator.cancel();
        animator.removeAllListeners();
        animator = null;
        overlayContent = null;
    }
}
