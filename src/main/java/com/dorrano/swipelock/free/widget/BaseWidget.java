package com.dorrano.swipelock.free.widget;

import android.content.Context;
import android.view.View;

import com.dorrano.swipelock.free.overlay.FadeTransition;

/**
 * Places a drawer on the given screen edge and routes the drawer's finish callback to a
 * Trigger.
 */
public abstract class BaseWidget {

    protected Context context;
    private Trigger listener;
    protected BaseDrawer drawer;
    protected View view;

    public View getView() {
        return view;
    }

    public BaseWidget(Context context, int edge, Trigger listener) {
        this.context = context;
        this.listener = listener;
        // The lambda reads the listener field when it fires, not when it is built.
        drawer = new FadeTransition(()->this.listener.onTriggered());
        drawer.setMode(edge);
        // Edges 0 to 3 each map to a fixed offset pair. Other values keep the drawer's offsets
        // at 0,0.
        switch (edge) {
            case 0:
                setPosition(0.5f, 1);
                break;
            case 1:
                setPosition(1, 0.5f);
                break;
            case 2:
                setPosition(0, 0.5f);
                break;
            case 3:
                setPosition(0.5f, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The view must implement Action. Call at most once, since every field is null afterwards.
     */
    public void release() {
        ((Action)view).dispose();
        view = null;

        drawer.clear();
        drawer = null;

        listener = null;
        context = null;
    }

    public void setPosition(float offsetX, float offsetY) {
        drawer.setOffset(offsetX, offsetY);
    }

    public void setPositionAnimated(float offsetX, float offsetY, boolean show) {
        drawer.setOffsetAnimated(offsetX, offsetY, show);
    }

}
