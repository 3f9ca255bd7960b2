/*
 * Hides the system bars for the activity's first content view, driven by the lifecycle of the
 * activity it registers with. enterFullscreen cancels a pending restore and schedules hideRunnable
 * 300 ms later on the Handler. hideRunnable saves the current visibility flags before applying the
 * immersive ones, so that restoreRunnable can put them back. ON_STOP and ON_DESTROY cancel
 * whatever is pending, and destroy also drops the view.
 */
package com.zendavex;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

public class Fullscreen implements LifecycleObserver {

    private boolean fullscreenOnStart = true;
    private View contentView;
    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so the object must
     * be created on a thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            // Saving happens first so that restoreRunnable can put these flags back; a second hide
            // with no restore in between saves the immersive flags instead.
            savedVisibility = contentView.getSystemUiVisibility();
            contentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    };

    private int savedVisibility;

    private final Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            contentView.setSystemUiVisibility(savedVisibility);
        }
    };

    public Fullscreen(AppCompatActivity activity, boolean fullscreenOnStart) {
        activity.getLifecycle().addObserver(this);

        // The constructor must run after setContentView, because it takes child 0 of the content
        // frame as the view to control.
        ViewGroup container = activity.findViewById(android.R.id.content);
        contentView = container.getChildAt(0);
        this.fullscreenOnStart = fullscreenOnStart;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start() {
        if (fullscreenOnStart) {
            enterFullscreen();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stop() {
        // Cancelling here keeps a delayed hide from changing the UI flags while the activity is
        // not visible.
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(restoreRunnable);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(restoreRunnable);
        // Callbacks are removed before the view is cleared, because a runnable that ran afterwards
        // would dereference null.
        contentView = null;
    }


    public void enterFullscreen() {
        // A pending restore is removed so that it cannot undo the hide that follows.
        handler.removeCallbacks(restoreRunnable);
        handler.postDelayed(hideRunnable, 300);
    }
}
