package mobi.minoto.zonawifi.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the GCM constants and the broadcast helper shared by the gcm package.
 */
public final class CommonUtilities {
	
	// Zona Wifi
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";
 
    public static final String DISPLAY_MESSAGE_ACTION =
            " mobi.minoto.gcmtester.DISPLAY_MESSAGE";
 
    public static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_MESSAGE_COUNT = "count";
    
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers read the text under EXTRA_MESSAGE. The count extra is always 1 for each call.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE_COUNT, 1);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
