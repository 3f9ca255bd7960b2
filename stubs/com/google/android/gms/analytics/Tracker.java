// Stand-in for Google Analytics' Tracker (the SDK is not served here): send() adds the tracking id
// and the screen name to the hit and queues it in GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        // Queues the hit in GoogleAnalytics inside this process, whereas the real Tracker
        // dispatches hits to Analytics servers.
        analytics.queueHit(hit);
    }
}
