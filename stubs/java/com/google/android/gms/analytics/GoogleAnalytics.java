/*
 * Stand-in for GoogleAnalytics of the analytics client (com.google.android.gms.analytics), which
 * no package registry serves. Written for this app's callers: the entry point the application
 * uses to get its Tracker. There is no analytics server: trackers log and record their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** A tracker that sends its hits to the property trackingId. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
