/*
 * Stand-in for GcmPubSub of the push client (com.google.android.gms.gcm), which no package
 * registry serves. Written from this app's callers. Push is a service of its maker, so there is
 * no server: subscribe() records the topic for the token in the app's preferences and logs it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static final String TAG = "GcmPubSub";
    private static final String PREFERENCES = "gcm_pubsub";

    private static GcmPubSub sInstance;

    private final SharedPreferences mPreferences;

    private GcmPubSub(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Subscribes the token to topic (extras are not used here). */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Set<String> topics = new HashSet<>(mPreferences.getStringSet(registrationToken, new HashSet<String>()));
        topics.add(topic);
        mPreferences.edit().putStringSet(registrationToken, topics).commit();
        Log.d(TAG, "subscribed to " + topic);
    }
}
