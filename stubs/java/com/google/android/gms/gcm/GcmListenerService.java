/*
 * Stand-in for GcmListenerService of the push client (com.google.android.gms.gcm), which no
 * package registry serves. Written from this app's callers: a service that hands each message
 * intent it is started with to onMessageReceived(from, data) on its worker thread. The sender is
 * the intent's "from" extra, the data all of its extras.
 */
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService {

    public GcmListenerService() {
        super("GcmListenerService");
    }

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
    }
}
