/*
 * Base for drawers that hold an edge mode and an offset pair, set directly or with an animation
 * the subclass defines. draw does nothing unless overridden. notifyCallback hands completion to
 * the Callback, so it must not run after clear.
 */
package com.dorrano.swipelock.free.widget;

import android.content.Context;
import android.graphics.Canvas;

public abstract class BaseDrawer {
    protected float offsetX = 0;
    protected float offsetY = 0;
    protected int mode;
    protected Context context;
    private Callback callback;

    public BaseDrawer(Callback callback) {
        this.callback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setOffsetAnimated(float x, float y, boolean show) {
        // Offsets are stored before animate runs, so the subclass animates toward the new values.
        this.offsetX = x;
        this.offsetY = y;
        animate(show);
    }

    protected abstract void animate(boolean show);

    public void draw(Canvas canvas) {}

    public void clear() {
        callback  = null;
        context = null;
    }

    public void notifyCallback() {
        callback.onFinished();
    }

    public interface Callback {
        void onFinished();
    }

}
