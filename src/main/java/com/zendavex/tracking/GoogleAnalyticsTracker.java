package com.zendavex.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {

    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    /**
     * Must run before any other method, since the static fields stay null until then.
     */
    public static void init(Context context, String trackingId) {
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(trackingId);
    }

    public static void setDispatchInterval(int dispatchPeriod) {
        analytics.a(dispatchPeriod);
    }

    public static void dispatch() {
        analytics.f();
    }

    public static void trackScreen(String screenName) {
        tracker.a(screenName);
        tracker.a(new HitBuilders.c_2().a());

        // reset the value set above
        tracker.a((String) null);
    }

    public static void trackEvent(String category, String action, String label) {
        tracker.a(category);
        tracker.a(new HitBuilders.a()
                .a(action)
                .b(label)
                .a());
        tracker.a((String) null);
    }
}
