/*
 * Stand-in for InstanceIDListenerService of the push client (com.google.android.gms.iid), which
 * no package registry serves. Written from this app's callers: a service that calls
 * onTokenRefresh() each time it is started (the system starts it when tokens must be renewed).
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
