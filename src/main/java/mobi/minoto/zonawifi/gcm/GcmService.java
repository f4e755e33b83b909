/*
 * Runs when the instance ID token is refreshed. On IntentService's worker thread, it requests a
 * new token for the configured sender id and stores it in default shared preferences. It then
 * subscribes the token to the news topic and posts it to the server. An IOException from getting
 * the token or subscribing stops the chain and records the token as not sent. Server replies with
 * code 451 or 901 are shown as toasts.
 */
package mobi.minoto.zonawifi.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.api.URLConstant;

import org.json.JSONObject;

/**
 * {@link IntentService} that handles the GCM token refresh event.
 * It is started from {@link ZWResellerInstanceIDListenerService}.
 */
public class GcmService extends IntentService {

    private static final String TAG = "GcmService";

    /**
     * GcmMessageHandler also checks for this prefix to tell topic broadcasts from direct messages.
     */
    public static final String GCM_PUB_TOPIC = "/topics/news";

    /**
     * This key and the next are the shared-preference names for the stored token and its sent
     * flag.
     */
    public static final String GCM_TOKEN = "gcmToken";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";


    public GcmService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
        Log.d(TAG, " >>> Instantiate GcmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getResources().getString(R.string.gcm_defaultSenderId);
        String token = null;

        try {
            // A refresh means the cached token is stale, so a new one is always requested.
            Log.d(TAG, " >>>> GCM Registering new Token");
            token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);

            Log.d(TAG, " >>>>> GCM Registration Token obtained");

            // The token is saved before subscribing, so it stays stored even if the subscribe step
            // throws.
            sharedPreferences.edit().putString(GCM_TOKEN,token).apply();

            GcmPubSub pubSub = GcmPubSub.getInstance(this);

            pubSub.subscribe(token, GCM_PUB_TOPIC, null);

            sendRegistrationToServer(token);

        } catch (IOException e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            // Reached only when getToken or subscribe throws. In that case nothing was sent to the
            // server.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    /**
     * Sends the registration token to the server and marks it as sent.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        doSendGCMRegistrationToServer(token, this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag is set as soon as the request is started, not when the server replies, and also
        // when there is no connection.
        sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
    }

    /**
     * Public and static so that other code can register a token with any context. With no
     * connection it only logs and sends nothing.
     */
    public static void doSendGCMRegistrationToServer(String gcmId, Context context){
        Log.i(TAG, "doSendGCMRegistrationToServer()");

        if (!new ConnectionDetector(context).isConnectingToInternet()) {
            Log.d("APICall", "No Connection");
        }else{
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("gcm_id", gcmId);
            new ApiPostTask(context, URLConstant._ADDGCM, params, false, 2) {
                @Override
                protected void onProgressUpdate(String result) throws Exception {

                    // The reply must contain "result" and "code". A missing key throws
                    // JSONException out of onProgressUpdate.
                    final JSONObject resultJson = new JSONObject(result);
                    final String status = resultJson.getString("result");
                    final String code = resultJson.getString("code");
                    // CHECK IF AGENT INACTIVE
                    if (code.equalsIgnoreCase("451")) {
                        // Code 451 marks the account as inactive.
                        inactiveAlert("Status Non-Aktif",
                                "Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.");
                    }

                    // CHECK IF SESSION HAS EXPIRED
                    if (code.equalsIgnoreCase("901")) {
                        // Code 901 means the session expired, and the server's "msg" text is
                        // shown.
                        expireAlert("Session Expired", resultJson.getString("msg"));
                    }
                }
            }.execute();
        }
    }

    /**
     * The title is only logged, and the toast shows just the message. Both alerts use the
     * application context, so they do not need an activity.
     */
    static void inactiveAlert(String title, String message){
        Log.i(TAG,"[inactiveAlert] Title: "+title+", Message: "+message);
        Toast.makeText(ResellerMainApplication.getInstance().getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }
    static void expireAlert(String title, String message){
        Log.i(TAG,"[expireAlert] Title: "+title+", Message: "+message);
        Toast.makeText(ResellerMainApplication.getInstance().getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }
}
