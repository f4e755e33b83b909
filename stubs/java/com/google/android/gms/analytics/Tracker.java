/*
 * Stand-in for Tracker of the analytics client (com.google.android.gms.analytics), which no
 * package registry serves. Written from this app's callers. There is no analytics server: each
 * hit sent, with the current screen name added, is logged.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** The screen name added to every hit sent after this call. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        if (mScreenName != null) {
            sent.put(HitBuilders.SCREEN_NAME, mScreenName);
        }
        Log.i(TAG, mTrackingId + " " + sent);
    }
}
