package mobi.minoto.zonawifi.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Receives the {@link #onTokenRefresh()} event, raised whenever the current/cached InstanceId
 * changes (which then brings up a new token).
 *
 * Once this event is received, {@link GcmService} is started.
 */
public class ZWResellerInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated. Will start {@link GcmService}
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Log.d("ZWRIdList", ">>>> onTokenRefresh()");

        // GcmService asks for a new token in place of any cached one.
        Intent intent = new Intent(this, GcmService.class);
        startService(intent);
    }
}
