/*
 * Dispatches lifecycle events to Banner's callbacks: ON_RESUME, ON_PAUSE and ON_DESTROY go to
 * onResume, onPause and onDestroy, and any other event does nothing. It shares Banner's package
 * because those callbacks are package-private.
 */
package com.dorrano.swipelock.free.ad;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class Banner_LifecycleAdapter implements GeneratedAdapter {
    final Banner banner;

    Banner_LifecycleAdapter(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Banner has no ON_ANY callback, so that pass has nothing to call.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            // A non-null logger can veto the call via approveCall.
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                banner.onResume();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                banner.onPause();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                banner.onDestroy();
            }
            return;
        }
    }
}
