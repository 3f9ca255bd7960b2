/*
 * Besides the swipe handling, the view shows a highlight child while TouchService's enabled
 * LiveData is true. It takes the size of its trigger zone from the trigger-length LiveData, and
 * both observers stay registered until release. setScreenSize must run before a drag, because it
 * creates the ScreenOverlay widget and supplies the sizes that raw coordinates are divided by.
 * pause drops the widget and reset re-arms the area; TouchOverlay calls them in that order. When
 * the widget's Trigger fires, the listener learns whether the swipe expanded.
 */
package com.dorrano.swipelock.free.touch;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.widget.BaseWidget;
import com.dorrano.swipelock.free.widget.Trigger;
import com.dorrano.swipelock.free.overlay.ScreenOverlay;

/**
 * Touch-sensitive view inside the overlay window. A swipe starts on ACTION_DOWN if the area is
 * armed and the listener allows it, follows the finger, and on ACTION_UP is judged by where it was
 * released; a cancelled swipe springs back.
 */
public class TouchArea extends FrameLayout implements View.OnTouchListener
{
    /**
     * canActivate is asked on each armed ACTION_DOWN, and TouchOverlay's implementation calls
     * setScreenSize inside it. onStateChanged receives the opposite of the last springBack.
     */
    public interface Listener
    {
        boolean canActivate();
        void onStateChanged(boolean expanded);
    }

    public TouchArea(Context context, int edge, Listener listener)
    {
        super(context);

        this.context = context;
        this.edge = edge;
        this.swipeListener = listener;

        setOnTouchListener(this);

        // Starts armed and not dragging, so the first touch can begin a swipe.
        reset();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so that the enabled observer decides when it joins the view
        // tree.
        highlightView = inflater.inflate(R.layout.highlight_area, null);

        enabledObserver = enabled -> {
            if (enabled) {
                // A view that already has a parent cannot be added again, so the check makes a
                // repeated true value harmless.
                if (indexOfChild(highlightView) == -1)
                    addView(highlightView);
            } else
                removeView(highlightView);
        };
        // observeForever is not tied to any lifecycle, so release must remove this observer. If
        // the LiveData already holds a value, the observer runs right away.
        TouchService.getEnabledData().observeForever(enabledObserver);

        // A percent of 25 gives an edgeRatio of 0.25. Until a value arrives, edgeRatio stays 0,
        // which is a zone of zero width, so only a cancel springs back.
        triggerLengthObserver = percent -> edgeRatio = percent / 100f;
        TouchService.getTriggerLengthData().observeForever(triggerLengthObserver);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        boolean consumed = false;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // DOWN is consumed even when no drag starts, because a view that declines DOWN
                // gets no further MOVE or UP events from that gesture.
                if (armed) {
                    if (swipeListener != null) {
                        if (swipeListener.canActivate()) {
                            // Clearing armed stops a second touch from starting a new drag until
                            // reset re-arms the area.
                            armed = false;
                            dragging = true;
                        }
                    } else if ("productPlay".equals("productPlay"))
                        AnalyticsHelper.peekInstance().sendLog(getClass().toString() + ".onTouch(); listener = null");
                }
                consumed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (animation != null) {
                        // Coordinates are turned into screen fractions. For example, rawX 540 on a
                        // width of 1080 gives 0.5.
                        animation.setPosition(event.getRawX() / screenWidth,
                                              event.getRawY() / screenHeight);
                    } else if ("productPlay".equals("productPlay"))
                    {
                        AnalyticsHelper.peekInstance().sendLog(getClass().toString() + ".onTouch(); animation = null");
                    }
                    consumed = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging)
                {
                    float xRatio = event.getRawX() / screenWidth;
                    float yRatio = event.getRawY() / screenHeight;

                    // the swipe springs back when it ends in the trigger zone on the strip's edge
                    boolean springBack = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    // Example with edgeRatio 0.25: edge 0 springs back when yRatio > 0.75, edge 1
                    // when xRatio > 0.75, edge 2 when xRatio < 0.25, and edge 3 when yRatio < 0.25.
                    // Any other edge never springs back. A cancel keeps springBack true.
                    switch (springBack ? -1 : edge)
                    {
                        case 0: springBack = yRatio > (1 - edgeRatio); break;
                        case 1: springBack = xRatio > (1 - edgeRatio); break;
                        case 2: springBack = xRatio < edgeRatio; break;
                        case 3: springBack = yRatio < edgeRatio; break;
                    }

                    dragging = false;
                    // Read by animationCallback, which reports expanded as the opposite of
                    // springBack.
                    this.springBack = springBack;
                    animation.setPositionAnimated(xRatio, yRatio, springBack);
                    consumed = true;
                }
                break;
        }
        return consumed;
    }

    /**
     * Drops the widget first, then detaches both observers, because the static LiveData objects
     * outlive this view. Then it clears the references.
     */
    public void release()
    {
        removeAnimation();

        TouchService.getEnabledData().removeObserver(enabledObserver);
        enabledObserver = null;

        TouchService.getTriggerLengthData().removeObserver(triggerLengthObserver);
        triggerLengthObserver = null;

        highlightView = null;
        swipeListener = null;
        context = null;
    }

    /**
     * A new widget is made on each call; between re-armings, the restore step's pause removes the
     * previous one.
     */
    public void setScreenSize(int width, int height)
    {
        this.screenWidth = width;
        this.screenHeight = height;

        animation = new ScreenOverlay(context, edge, animationCallback);
        addView(animation.getView());
    }

    public void pause()
    {
        removeAnimation();
    }
    /**
     * Safe to call when no widget exists, so pause and release can both call it.
     */
    private void removeAnimation()
    {
        if (animation != null)
        {
            removeView(animation.getView());
            animation.release();
            animation = null;
        }
    }

    /**
     * Called from the constructor and after TouchOverlay's restore step.
     */
    public void reset()
    {
        armed = true;
        dragging = false;
    }

    protected int screenWidth;
    protected int screenHeight;

    private Context context;
    private int edge;
    private boolean armed;
    private boolean dragging;
    /**
     * Written on release before the widget's callback reads it in animationCallback.
     */
    private boolean springBack;
    private float edgeRatio;

    private BaseWidget animation;
    private Listener swipeListener;
    private View highlightView;
    private Observer<Boolean> enabledObserver;
    private Observer<Integer> triggerLengthObserver;

    /**
     * The widget reports the end of its animation through this, and the listener is told the swipe
     * expanded unless it sprang back.
     */
    private final Trigger animationCallback = new Trigger() {
        @Override
        public void onTriggered()
        {
            swipeListener.onStateChanged(!springBack);
        }
    };
}
