/*
 * Screen overlay widget whose view is an AnimatedOverlayView drawing the drawer it inherits from
 * BaseWidget.
 */
package com.dorrano.swipelock.free.overlay;

import android.content.Context;

import com.dorrano.swipelock.free.widget.BaseWidget;
import com.dorrano.swipelock.free.widget.Trigger;

public class ScreenOverlay extends BaseWidget {

    public ScreenOverlay(Context context,int edge, Trigger listener) {
        super(context, edge,  listener);
        // The view is built after the superclass constructor and takes the inherited drawer as it
        // stands at that point.
        this.view = new AnimatedOverlayView(context, drawer);
    }
}
