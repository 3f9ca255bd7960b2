/*
 * Wraps one static Google Analytics Tracker. init must run before the other methods, because they
 * dereference the static fields. trackScreen and trackEvent set the screen name for a single hit
 * and then clear it, so that later hits do not carry it.
 */
package com.zendavex.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {

    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    public static void init(Context context, String trackingId) {
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(trackingId);
    }

    /**
     * The local dispatch period is given in seconds.
     */
    public static void setDispatchInterval(int dispatchPeriod) {
        analytics.setLocalDispatchPeriod(dispatchPeriod);
    }

    public static void dispatch() {
        // Sends the queued hits now instead of waiting for the dispatch period.
        analytics.dispatchLocalHits();
    }

    public static void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // reset the value set above
        tracker.setScreenName(null);
    }

    public static void trackEvent(String category, String action, String label) {
        // The category argument is sent as the hit's screen name; the event itself carries only
        // the action and the label.
        tracker.setScreenName(category);
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setLabel(label)
                .build());
        tracker.setScreenName(null);
    }
}
