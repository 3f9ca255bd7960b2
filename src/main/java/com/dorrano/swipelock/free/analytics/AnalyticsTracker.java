/*
 * Forwards session start and end, and plain or parameterised events, straight to FirebaseTracker
 * without adding anything.
 */
package com.dorrano.swipelock.free.analytics;

import com.zendavex.tracking.FirebaseTracker;

import java.util.Map;

/**
 * Simple static facade over the event tracker.
 */

public class AnalyticsTracker {

    public static void startSession() {
        FirebaseTracker.trackStartSession();
    }

    public static void endSession() {
        FirebaseTracker.trackEndSession();
    }

    public static void track(String what) {
        FirebaseTracker.trackEvent(what);
    }

    /**
     * The params map is handed over unchanged; AnalyticsHelper builds a new one on each call.
     */
    public static void trackWithParams(String what, Map<String, Object> params) {
        FirebaseTracker.trackEventWithData(what, params);
    }
}
