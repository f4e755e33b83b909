/*
 * Runs on each alarm broadcast. It only does work for the custom alarm action, and only when a
 * session id is stored in preferences. When the connection detector reports online, it pulls
 * notifications. If this user's local table is empty it pulls at once; otherwise it first asks the
 * server how many notifications are newer than the stored last_id. After that it starts the sync
 * manager when autosync is "1", then compares server product and banner versions with the stored
 * ones to set update flags. New notifications are inserted into the notification table without
 * duplicates, last_id is advanced, and the home screen is told to refresh. With a session present,
 * the always-on service is restarted even when offline. The preference fields are assigned in
 * onReceive and read by the helper methods and async callbacks, so onReceive must run before any
 * of them.
 */
package mobi.minoto.zonawifi.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "AlarmBroadcastReceiver";
    public final static String ACTION_CUSTOM_ALARM = "alwayson.alarm.action";
    /**
     * Reassigned on every onReceive; helpers such as getLastID and checkVersion dereference these,
     * so they fail with null fields if called earlier.
     */
    SharedPreferences mPrefs,version, banner, kotareseller, kotabank, product,imageBanner,bank;
    SQLiteDatabase mydb;
    NotificationManager manager;
    Notification myNotication;
    SharedPreferences notif;

    public void registerForListener(setOnEventService listener) {
        this.listener = listener;
    }

    setOnEventService listener;

    public interface setOnEventService {
        public void onEventService(int jumlah);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "Get it onReceive(), action: " + intent.getAction());

        mPrefs = context.getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        version = context.getSharedPreferences(SERVICEConstant._VERSION, Context.MODE_PRIVATE);
        banner = context.getSharedPreferences(SERVICEConstant._BANNER, Context.MODE_PRIVATE);
        kotareseller = context.getSharedPreferences(SERVICEConstant._KOTARESELLER, Context.MODE_PRIVATE);
        kotabank = context.getSharedPreferences(SERVICEConstant._KOTABANK, Context.MODE_PRIVATE);
        bank= context.getSharedPreferences(SERVICEConstant._BANK, Context.MODE_PRIVATE);
        imageBanner= context.getSharedPreferences(SERVICEConstant._IMAGEBANNER, Context.MODE_PRIVATE);
        product= context.getSharedPreferences(SERVICEConstant._PRODUCT, Context.MODE_PRIVATE);
        notif= context.getSharedPreferences(SERVICEConstant._NOTIF, Context.MODE_PRIVATE);

        // Broadcasts with any other action are ignored entirely.
        if (intent.getAction().equals(ACTION_CUSTOM_ALARM)) {
            String action = intent.getStringExtra("alwayson_startup_action_zonawifi");

            // When the startup extra is missing or empty, the alarm action string itself is passed
            // on to Bootstrap.
            if (action == null || action.length() == 0) {
                action = intent.getAction();
            }


            Log.d(TAG,"User sessionID: "+mPrefs.getString("sessid",""));
            Log.d(TAG,"AutoSync: "+mPrefs.getString("autosync",""));

            // The flag reflects only the ConnectionDetector result; no request is made here.
            boolean isGoogleOnline = true;

            ConnectionDetector cd = new ConnectionDetector(context);
            if (!cd.isConnectingToInternet()) {
                isGoogleOnline = false;
            }

            // An empty sessid means nothing runs, not even the service restart.
            if(mPrefs.getString("sessid","").length() > 0){
                if (isGoogleOnline){

                    // An empty table triggers a full pull; otherwise the server is asked first.
                    // For example, with last_id "42" the count request ends in "42/total", and a
                    // total of 3 leads to a pull ending in "42/no".
                    if(isEmtyDbNotif()){
                        pullNotifikasiIfEmty(context, getLastID());
                    }else{
                        new ApiPostTask(context, URLConstant._NOTIF+getLastID()+"/total", new HashMap<String, String>(), false, 1) {

                            @Override
                            protected void onProgressUpdate(String result) throws Exception {

                                JSONObject jobj = new JSONObject(result);
                                JSONObject data = jobj.getJSONObject("data");

                                // The total arrives as a string; "0" skips the pull.
                                int total = Integer.parseInt(data.getString("total"));
                                if(total>0){

                                    // getLastID is read again at callback time, so it sees any
                                    // last_id written since the request was sent.
                                    pullNotifikasiIfEmty(context, getLastID());
                                }

                            }
                        }.execute();
                    }

                    // Matches "1" case-insensitively; any other value, including the empty
                    // default, skips sync.
                    if(mPrefs.getString("autosync", "").equalsIgnoreCase("1") && isGoogleOnline){
                        SaveSpotSynchronizeManager.getInstance().doSync(context);
                    }

                    checkVersion(context);
                }

                // Runs whenever a session exists, whatever the connectivity.
                Bootstrap.startAlwaysOnService(context, action);
            }

        }

    }

    /**
     * A version mismatch sets an update flag through notifProduk, and the flag stays true until
     * the stored version equals the server's. Example: stored versiproduk "3", server "4" sets
     * isUpdateProduct; later runs keep it true until "4" is stored, and then the next run clears
     * it.
     */
    void checkVersion(final Context context){
        new ApiPostTask(context, URLConstant._CHECKUPDATE + "?_ref=abr", new HashMap<String, String>(), false, 1) {

            @Override
            protected void onProgressUpdate(String result) throws Exception {
                JSONObject jobj = new JSONObject(result);
                // Any result other than "OK" leaves both flags untouched.
                if(jobj.getString("result").equalsIgnoreCase("OK")) {
                    JSONObject data = jobj.getJSONObject("data");

                    // When the flag is false and the versions match, writing false again leaves it
                    // unchanged.
                    if (!product.getBoolean("isUpdateProduct", false)) {
                        if (!version.getString("versiproduk","").equalsIgnoreCase(data.getString("product"))) {
                            notifProduk(context, "produk");
                        } else {
                            product.edit().putBoolean("isUpdateProduct", false).commit();
                        }
                    } else {
                        if (product.getBoolean("isUpdateProduct", false) && version.getString("versiproduk","").equalsIgnoreCase(data.getString("product"))) {
                            product.edit().putBoolean("isUpdateProduct", false).commit();
                        }
                    }


                    if (!banner.getBoolean("isUpdateBanner", false)) {
                        if (!version.getString("versibanner","").equalsIgnoreCase(data.getString("banner"))) {
                            notifProduk(context, "banner");
                        } else {
                            banner.edit().putBoolean("isUpdateBanner", false).commit();
                        }
                    } else {
                        if (banner.getBoolean("isUpdateBanner", false) && version.getString("versibanner","").equalsIgnoreCase(data.getString("banner"))) {
                            banner.edit().putBoolean("isUpdateBanner", false).commit();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Counts rows for the stored userid, so an empty userid counts rows whose id_user is the empty
     * string. The cursor is closed before the database is handed back to the manager.
     */
    boolean isEmtyDbNotif(){
        int icount = 0;


        SQLiteDatabase dB = SaveSpotSynchronizeManager.openGetDatabase();
        String myQuery = "SELECT count(*) FROM tbl_notif WHERE id_user=?";
        Cursor mcursor = dB.rawQuery(myQuery, new String[]{mPrefs.getString("userid","")});
        mcursor.moveToFirst();
        icount = mcursor.getInt(0);
        mcursor.close();
        SaveSpotSynchronizeManager.closeDatabase(dB);
        // Returns true only when the count is 0.
        return icount <= 0;
    }

    /**
     * Fetches notifications after lastid and inserts each one not yet stored, tagged with the
     * current userid.
     */
    void pullNotifikasiIfEmty(final Context context, final String lastid){

        new ApiPostTask(context, URLConstant._NOTIF+lastid+"/no", new HashMap<String, String>(), false, 1) {

            @Override
            protected void onProgressUpdate(String result) throws Exception {

                JSONObject jobj = new JSONObject(result);
                if(jobj.getString("result").equalsIgnoreCase("OK")){
                    Log.d(TAG,"Done getting result [pullNotifikasiIfEmty]");
                    JSONArray jarray = jobj.getJSONArray("data");
                    if(jarray instanceof JSONArray) {
                        if (jarray.length() > 0) {
                            // The database is opened only when the array is non-empty and is
                            // closed after the loop.
                            SQLiteDatabase db = SaveSpotSynchronizeManager.openGetDatabase();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jjobj = jarray.getJSONObject(i);
                                ContentValues myCv = new ContentValues();

                                String _id = jjobj.getString("id");
                                // Deduplicates on the id column, so a notification received twice
                                // is stored once and does not move last_id.
                                Cursor crs = db.rawQuery("SELECT * FROM " + MyDB_ZonaWifiHelper.TABEL_NOTIF + " WHERE id=?", new String[]{_id});
                                // Only store notifications not yet in the local table
                                if (crs.getCount() < 1) {
                                    // The server id fills both idnotif and id; type goes to
                                    // id_kepageapa and spot_id to id_spot.
                                    myCv.put("idnotif", jjobj.getString("id"));
                                    myCv.put("id", jjobj.getString("id"));
                                    myCv.put("status", jjobj.getString("status"));
                                    myCv.put("message", jjobj.getString("message"));
                                    myCv.put("created_date", jjobj.getString("created_date"));
                                    myCv.put("id_kepageapa", jjobj.getString("type"));
                                    myCv.put("id_spot", jjobj.getString("spot_id"));
                                    myCv.put("id_user", mPrefs.getString("userid", ""));
                                    db.insert(MyDB_ZonaWifiHelper.TABEL_NOTIF, null, myCv);

                                    // Updated after each insert, so it ends at the id of the last
                                    // new item in array order; apply updates memory at once, so
                                    // getLastID sees it immediately.
                                    notif.edit().putString("last_id", jjobj.getString("id")).apply();
                                }
                                crs.close();

                            }
                            SaveSpotSynchronizeManager.closeDatabase(db);
                            // The static home-screen reference may be null when that screen is not
                            // alive, and then no refresh happens.
                            if(HomeActivity.mThis != null){
                                HomeActivity.mThis.checkNotif();
                            }
                        }
                    }
                }

            }
        }.execute();
    }

    String getLastID(){
        // Defaults to "0" when no id has been stored, so the first request ends in "0/no" or
        // "0/total".
        return notif.getString("last_id","0");
    }

    /**
     * Builds an auto-cancelling notification that opens HomeActivity and reuses an existing
     * instance at the top of the stack.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notif(Context context,int total) {

        manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent myIntent=new Intent(context, HomeActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder myBuilder = new Notification.Builder(context);

        myBuilder.setAutoCancel(true);
        myBuilder.setContentTitle(context.getString(R.string.app_name));
        myBuilder.setContentText("Anda mendapatkan notifikasi baru. Tap untuk membuka aplikasi.");
        myBuilder.setSmallIcon(R.drawable.ic_launcher);

        myBuilder.setContentIntent(pendingIntent);

        myBuilder.setOngoing(false);
        myBuilder.setDefaults(19);
        myBuilder.build();
        Random rn = new Random();
        // Java's remainder takes the sign of the dividend, so ids fall in -98..98; for example,
        // 250 gives 52 and -250 gives -52.
        int randomNum = rn.nextInt()%-99 + 0;

        myNotication = myBuilder.getNotification();

        manager.notify(randomNum, myNotication);
    }

    /**
     * Only flips a preference flag: "produk" sets isUpdateProduct, and any other type sets
     * isUpdateBanner.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void notifProduk(Context context, String type) {
        if(type.equalsIgnoreCase("produk")){
            product.edit().putBoolean("isUpdateProduct",true).commit();
        }else {
            banner.edit().putBoolean("isUpdateBanner",true).commit();
        }
    }

    /**
     * Opens or creates the file at DBOFFLINEFILEPATH into mydb; closeLokalZWdb must only run after
     * this has assigned mydb.
     */
    void openLokalZWdb(){
        mydb = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
    }

     void closeLokalZWdb(){
        mydb.close();
    }

     void syncData(Context context){

    }



     void getSinkronData(Context context){

    }


}
