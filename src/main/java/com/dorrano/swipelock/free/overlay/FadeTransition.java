/*
 * Draws a black layer whose opacity follows the inherited mode and offsets. A FloatAnimation moves
 * offsetY for modes 0 and 3, or offsetX for modes 1 and 2, toward 0 or 1. For every mode,
 * animate(true) drives the opacity toward 0 and animate(false) toward full black. When the
 * animation ends, the drawer's callback is notified.
 */
package com.dorrano.swipelock.free.overlay;

import android.graphics.Canvas;
import android.graphics.Color;

import com.dorrano.swipelock.free.widget.BaseDrawer;
import com.zendavex.animation.FloatAnimation;

public class FadeTransition extends BaseDrawer {

    /**
     * The listener writes only the axis that the current mode uses, so the other offset keeps its
     * previous value.
     */
    private FloatAnimation animation = new FloatAnimation(400,
            new FloatAnimation.Listener() {

                @Override
                public void onUpdate(float val) {

                    switch (mode) {
                        case 0:
                        case 3:
                            offsetY = val;
                            break;
                        case 1:
                        case 2:
                            offsetX = val;
                            break;
                    }
                }

                @Override
                public void onEnd() {

                    notifyCallback();
                }
            }
    );


    public FadeTransition(Callback callback) {
        super(callback);
    }

    @Override
    public void draw(Canvas canvas) {

        float v = 0f;
        switch (mode) {
            case 0:
                // Opacity is 1.5 times the offset term times 255, clamped at 255 below. For
                // example, mode 0 with offsetY 0.5 gives 191.25, drawn as alpha 191. Any offsetY
                // up to one third gives full black.
                v = 1.5f * (1f - offsetY) * 255f;
                break;
            case 1:
                v = 1.5f * (1f - offsetX) * 255f ;
                break;
            case 2:
                v = 1.5f * offsetX * 255f;
                break;
            case 3:
                v = 1.5f * offsetY * 255f;
                break;
        }

        canvas.drawColor(Color.argb((int) (v > 255f ? 255 : v), 0, 0, 0));
    }

    @Override
    protected void animate(boolean show) {

        // Each start begins from the current offset, so reversing mid-animation continues from
        // where the layer is. For example, mode 2 with show goes from offsetX to 0, giving alpha
        // 0.
        if (show) {
            switch (mode) {
                case 0:
                    animation.start(offsetY, 1.0f);
                    break;
                case 1:
                    animation.start(offsetX, 1.0f);
                    break;
                case 2:
                    animation.start(offsetX, 0.0f);
                    break;
                case 3:
                    animation.start(offsetY, 0.0f);
                    break;
            }
        } else {
            switch (mode) {
                case 0:
                    animation.start(offsetY, 0.0f);
                    break;
                case 1:
                    animation.start(offsetX, 0.0f);
                    break;
                case 2:
                    animation.start(offsetX, 1.0f);
                    break;
                case 3:
                    animation.start(offsetY, 1.0f);
                    break;
            }
        }
    }

    @Override
    public void clear() {

        super.clear();
        // The animation is released and set to null once, and the null check makes a repeated
        // clear harmless.
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }
}
