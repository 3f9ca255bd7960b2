// Stand-in for Google Analytics' GoogleAnalytics (the SDK is not served here and no analytics
// service is reachable): hits wait here until they are dispatched, then go to the log, one line a
// hit, tag "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = new ArrayList<>();
    private int dispatchPeriodSeconds = 1800;
    private long lastDispatch = SystemClock.elapsedRealtime();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        dispatchPeriodSeconds = dispatchPeriodInSeconds;
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : hits) {
            Log.i(TAG, hit.toString());
        }
        hits.clear();
        lastDispatch = SystemClock.elapsedRealtime();
    }

    synchronized void queueHit(Map<String, String> hit) {
        hits.add(hit);
        // Dispatch is checked only when a hit arrives, because no timer runs here; the SDK
        // dispatches on its own schedule.
        if (SystemClock.elapsedRealtime() - lastDispatch >= dispatchPeriodSeconds * 1000L) {
            dispatchLocalHits();
        }
    }
}
