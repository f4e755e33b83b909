/*
 * Handles push messages from the GCM library. On registration it marks the device as registered on
 * the server only when a user access token is stored. For a logged-in user, onMessage parses the
 * message type and posts a notification, and for type "5" it adds a row to the local stack table.
 * It then fetches every notification newer than the stored last_id and writes them into the local
 * notification table. openLokalZWdb and closeLokalZWdb share the mydb field, so each open has to
 * be closed before the next open.
 */
package mobi.minoto.zonawifi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.gcm.CommonUtilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMService";
	
	static String id_temp="";
	/**
	 * onMessage assigns these, and getLastID and the fetch callback read notif and mPrefs, so
	 * those two must only run after onMessage has set them.
	 */
	SharedPreferences product, notif, banner,mPrefs, stackcs;
	Notification myNotication;
	NotificationManager manager;
	SQLiteDatabase mydb, db;
	Context _context;
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		_context = context;
      	SharedPreferences sp = getSharedPreferences("mobi.zonawifi", Context.MODE_PRIVATE);

		  Log.d("GCMIntentService", " >> onRegistered: ");
		  // An empty token means no signed-in user, so the server registration flag is left as it
		  // is.
		  if (!sp.getString("user_access_token","").equalsIgnoreCase(""))
			  GCMRegistrar.setRegisteredOnServer(context,true);
	}

	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		_context = context;
	    GCMRegistrar.setRegisteredOnServer(context, false);
	}
	
    @Override
    protected void onMessage(Context context, Intent intent) {
    	_context=context;
    	Bundle b = intent.getExtras();
    	String message = b.getString("message");
    	   		
        product   = context.getSharedPreferences(SERVICEConstant._PRODUCT,  Context.MODE_PRIVATE);
        notif     = context.getSharedPreferences(SERVICEConstant._NOTIF,    Context.MODE_PRIVATE);
        banner    = context.getSharedPreferences(SERVICEConstant._BANNER,   Context.MODE_PRIVATE);
        mPrefs    = getSharedPreferences(SERVICEConstant._USER_CREDIT,      Context.MODE_PRIVATE);
        stackcs   = context.getSharedPreferences(SERVICEConstant._STACKCS, Context.MODE_PRIVATE);
        
        // Messages are dropped silently when no userid is stored, so neither a notification nor a
        // sync happens.
        if(!mPrefs.getString("userid","").equalsIgnoreCase("")){
	        try {
				// The payload is a JSON string in the "message" extra, such as {"type":"5"}; bad
				// JSON or a missing type skips the notification and the badge row, but the sync
				// below still runs.
				JSONObject jdata =new JSONObject(b.getString("message"));
				String tipe = jdata.getString("type");
				
				notif(context, tipe);
				if(tipe.equalsIgnoreCase("5")){
					addbadges();
				}
			} catch (JSONException e) {}
	        // This runs whatever the parse result, starting from last_id, which is "0" before any
	        // notification has been stored.
	        getFullNotif(context,getLastID());
	        CommonUtilities.displayMessage(context, "");
        }
    }

    String getLastID(){
		// The value moves forward in getFullNotif each time a row is inserted.
		return notif.getString("last_id", "0");
	}
    
    void addbadges(){
    	this.openLokalZWdb();
		// Each type "5" message adds one row with cs set to 1.
		mydb.execSQL("insert into stack (cs) values (1)");
		this.closeLokalZWdb();
    }
    
    void getFullNotif(final Context context,String last_id){
    	// The URL is the notification base, then last_id, then "/no"; for example, last_id "42"
    	// gives _NOTIF + "42/no".
    	new ApiPostTask(context, URLConstant._NOTIF + last_id + "/no", new HashMap<String, String>(), false,  1) {

			@Override
			protected void onProgressUpdate(String content) throws Exception {
				// The response needs code, result and data keys; a missing key throws
				// JSONException out of this callback.
				JSONObject jdata = new JSONObject(content);
				// The context is this service, so the alert goes to the Home screen while it is alive.
				if(jdata.getString("code").equalsIgnoreCase("451") && HomeActivity.mThis!=null){
					SERVICEConstant.inactiveAlert(HomeActivity.mThis, mPrefs);
				}
                if(jdata.getString("result").equalsIgnoreCase("OK")) {
                	JSONArray jarray = jdata.getJSONArray("data"); 
                	if(jarray instanceof JSONArray) {
                		// An empty array skips opening the database entirely.
                		if(jarray.length()>0){
                			GCMIntentService.this.openLokalZWdb();
                			for(int i=0; i<jarray.length(); i++) {
                				JSONObject jjobj = jarray.getJSONObject(i);
                				
                				ContentValues myCv = new ContentValues();
                				myCv.put("idnotif", jjobj.getString("id"));
                				// The server id is written to both the idnotif and the id columns.
                				myCv.put("id", jjobj.getString("id"));
                				myCv.put("status", jjobj.getString("status"));
                				myCv.put("message", jjobj.getString("message"));
                				myCv.put("created_date", jjobj.getString("created_date"));
                				myCv.put("id_kepageapa", jjobj.getString("type"));
                				myCv.put("id_spot", jjobj.getString("spot_id"));
                				myCv.put("id_user", mPrefs.getString("userid", ""));

                                mydb.insert(MyDB_ZonaWifiHelper.TABEL_NOTIF, null, myCv);
                                // last_id is saved row by row, so the id of the last row in the
                                // array is where the next fetch starts.
                                notif.edit().putString("last_id", jjobj.getString("id")).commit();
                			}
                			GCMIntentService.this.closeLokalZWdb();
                			// The home screen is refreshed only while an instance of it is alive.
                			if(HomeActivity.mThis!=null){
	    	            		HomeActivity.mThis.checkNotif();
	    	            	}
                		}
                	}
                }
			}
		}.execute();
    }
    
    void openLokalZWdb(){
        // The file is opened straight from its path, and each call replaces mydb, so a call
        // without a matching close leaves the old handle open.
        mydb = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH),null);
   }
    void closeLokalZWdb(){
   		mydb.close();
	}
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void notif(Context context, String tipe) {
    	
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, LandingActivity.class);
		intent.putExtra("gcm", tipe);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means each new notification rewrites the "gcm"
		// extra of the earlier pending intent, so tapping always delivers the latest type.
		PendingIntent penIntent = PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification.Builder myNotif = new Notification.Builder(context);
		myNotif.setAutoCancel(true);
		myNotif.setContentTitle("ZonaWiFi Reseller");
		// Type "2" reports a product content change, type "5" a new Customer Service message, and
		// any other type gets the generic text.
		if(tipe.equalsIgnoreCase("2")){
			myNotif.setContentText("Terdapat perubahan konten produk.");
		}else if(tipe.equalsIgnoreCase("5")){
			myNotif.setContentText("Pesan baru dari Customer Service.");
		}else{
			myNotif.setContentText("Anda mendapatkan notifikasi baru.");
		}
		myNotif.setSmallIcon(R.drawable.ic_launcher);
		myNotif.setContentIntent(penIntent);
		myNotif.setOngoing(false);
		myNotif.setDefaults(Notification.FLAG_AUTO_CANCEL | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		myNotif.build();
		
		Random rn = new Random();
	    int range = -99;
	    int randomNum =  rn.nextInt()%range;
	    
	    myNotication = myNotif.getNotification();
	    // The fixed id 0 makes each new notification replace the previous one instead of stacking.
	    manager.notify(0, myNotication);
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        String message = "deleted " + total;
        // The text carries the count, for example "deleted 3"; the title, page type and URL are
        // left empty.
        generateNotification(context, "", message, "", "");
    }

    @Override
    public void onError(Context context, String errorId) {
        CommonUtilities.displayMessage(context, "error " + errorId);
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context, String title, String message, String pageType, String urldetail) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification from this app is cleared before the new one is posted.
        notificationManager.cancelAll();
        
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("pagetype", pageType);
        notificationIntent.putExtra("urldetail", urldetail);
        
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The legacy constructor uses the message as ticker text, shown with the launcher icon and
        // the current time.
        Notification notification = new Notification(icon, message, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        Random rn = new Random();
        int randomNum =  rn.nextInt(8999) + 1000;
        // This uses the same id 0 as notif, so it replaces any notification posted there.
        notificationManager.notify(0, notification);
    }

}
