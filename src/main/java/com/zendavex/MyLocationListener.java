/*
 * Logs the ON_START, ON_STOP and ON_DESTROY events of whatever lifecycle it is added to. The tag
 * is the class's toString value, for example "class com.zendavex.MyLocationListener".
 */
package com.zendavex;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

public class MyLocationListener implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void start() {
        Log.d(getClass().toString(), "ON_START");

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void stop() {
        Log.d(getClass().toString(), "ON_STOP");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        Log.d(getClass().toString(), "ON_DESTROY");
    }
}
