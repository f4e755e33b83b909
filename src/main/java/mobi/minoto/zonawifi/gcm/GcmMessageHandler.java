/*
 * Turns each incoming push message into a system notification that opens DetailActivity on a
 * screen chosen by the message type. onMessageReceived works out the body text and the type, then
 * passes both to createNotification. That method maps the type to an "id" extra, builds the
 * notification and posts it. For product updates it also fetches the product's details and hands
 * each record to ProductRemoteCoordinator. Every notification shares one id, so a new message
 * replaces the one already shown.
 */
package mobi.minoto.zonawifi.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.utils.ProductRemoteCoordinator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends GcmListenerService {

    static final String TAG = "GcmMessageHandler";
    /**
     * Passed to every notify call, so only the latest message stays in the notification tray.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 17;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("message");
        // Topic messages, and bodies that are not valid JSON, keep this type and are shown as raw
        // text.
        int typeOfReceiver = GcmNotificationType.PUBLIC_BROADCAST_NEWS;
        JSONObject jsonObject = null;
        // Senders whose id starts with "/topics/news" are treated as topic broadcasts. For these,
        // jsonObject stays null, so no product fetch can happen.
        if (from.startsWith(GcmService.GCM_PUB_TOPIC)) {
            // message received from some topic.
            Log.d(TAG, "Got broadcast message");

        } else {
            // normal downstream message.
            try {
                Log.d(TAG, "message(): "+message);

                // this is generic format
                jsonObject = new JSONObject(message);
                // Example: the body {"message":"Hi","type":1} gives the text "Hi" and type 1,
                // which opens history. If "type" is missing, the text is already replaced but the
                // type stays 0, and jsonObject stays set.
                message = jsonObject.getString("message");
                typeOfReceiver = jsonObject.getInt("type");

            } catch (Exception e) {
                // process with default one
            }
        }

        // The title is always the app name, and only the body varies per message.
        createNotification(getString(R.string.app_name),message,typeOfReceiver,jsonObject);
    }

    private void createNotification(String messageTitle,String messageBody,int notificationType, JSONObject jsonObject){
        Context context = getBaseContext();
        // Type 0 and any unmatched type, such as 4, fall back to the "notif" screen.
        String _fragmentId = "notif";

        Intent intent = new Intent(this, DetailActivity.class);

        switch (notificationType){

            case GcmNotificationType.TX_UPDATE :

                _fragmentId = "history";
                break;
            case GcmNotificationType.PRODUCT_UPDATE : // tarik data

                _fragmentId = "products";

                // The product fetch needs the parsed payload. Without it, no product_id extra is
                // added.
                if(jsonObject!=null) {
                    try {
                        String _productId = jsonObject.getString("product_id");
                        intent.putExtra("product_id", _productId);
                        // The handler is captured here because inside the anonymous task below,
                        // this refers to the task.
                        GcmMessageHandler handler = this;
                        new ApiPostTask(context, URLConstant._PRODUCT_DETAIL +"/"+_productId,new HashMap<String, String>(), false,1) {


                            @Override
                            protected void onProgressUpdate(String result) throws Exception {

                                try{
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    // The shared product count is set to the number of returned
                                    // records before any are processed, including when that number
                                    // is 0.
                                    SERVICEConstant._TOTAL_PRODUCT = data.length();
                                    if(data instanceof JSONArray && data.length() > 0){
                                        for(int index = 0;  index < data.length(); index++){
                                            JSONObject product = data.getJSONObject(index);
                                            // Each record goes through the coordinator with the
                                            // same fixed flags, true then false.
                                            ProductRemoteCoordinator.processProductRecord(context, handler, product, true, false);
                                        }

                                    }

                                }catch (Exception e){
                                    // Failures while reading the response are logged and not
                                    // rethrown.
                                    Log.e(TAG, "Error while processing GcmHandler: "+e.getMessage(),e);
                                }
                            }
                        }.execute();
                    }catch (JSONException jex){
                        // A payload without "product_id" still opens the products screen, with the
                        // extra set to the integer 0.
                        Log.d(TAG,"Not a proper JSON format. Set product_id to 0");
                        intent.putExtra("product_id", 0);
                    }
                }

                break;
            case GcmNotificationType.DM :

                _fragmentId = "notif";
                break;
            case GcmNotificationType.CS :

                _fragmentId = "cs";
                break;
        }

        intent.putExtra("id", _fragmentId);
        intent.putExtra("gcm_trigger", "yes");


        // A time-based request code keeps pending intents for separate messages from matching each
        // other. FLAG_CANCEL_CURRENT replaces any matching one so that its extras are current.
        int requestID = (int) System.currentTimeMillis();
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        PendingIntent pIntent = PendingIntent.getActivity(this, requestID, intent, flags);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
    }
}
