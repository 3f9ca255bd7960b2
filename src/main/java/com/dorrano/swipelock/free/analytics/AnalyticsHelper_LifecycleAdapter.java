/*
 * Routes ON_START, ON_STOP and ON_DESTROY to AnalyticsHelper's onStarted, onStopped and
 * onDestroyed, passing the LifecycleOwner through so onDestroyed can unregister from that owner's
 * lifecycle; other events do nothing.
 */
package com.dorrano.swipelock.free.analytics;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AnalyticsHelper_LifecycleAdapter implements GeneratedAdapter {
    final AnalyticsHelper helper;

    AnalyticsHelper_LifecycleAdapter(AnalyticsHelper helper) {
        this.helper = helper;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // Here approveCall gets 2 with each name, for callbacks that take the owner, whereas
            // the Banner and RewardedVideo adapters pass 1 for no-argument ones. A null logger
            // skips the check.
            if (!hasLogger || logger.approveCall("onStarted", 2)) {
                helper.onStarted(owner);
            }
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStopped", 2)) {
                helper.onStopped(owner);
            }
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroyed", 2)) {
                helper.onDestroyed(owner);
            }
            return;
        }
    }
}
