/*
 * Runs the main screen shown after login. On creation it copies the bundled offline SQLite
 * database from assets if the file is missing, opens the app's shared-preference stores, builds
 * the right-side drawer menu and the action bar, installs HomeFragment into the container through
 * FragmentMaster, starts the always-on service and registers for GCM push. The unread-notification
 * badge is recomputed from the local notification table in onCreate, in onResume, and after new
 * notifications are pulled from the server. Server calls are ApiPostTask subclasses whose
 * onProgressUpdate parses the JSON reply; in addgcm and getDataSyncBaru, codes "451" and "901"
 * open the inactive-account and session-expired dialogs. The field mydb is shared by
 * openLokalZWdb, closeLokalZWdb and the queries run between them.
 */
package mobi.minoto.zonawifi.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fragmentmaster.app.FragmentMaster;
import com.fragmentmaster.app.IMasterFragment;
import com.fragmentmaster.app.MasterActivity;
import com.fragmentmaster.app.Request;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.adapter.SideBarAdapter;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.fragments.HomeFragment;
import mobi.minoto.zonawifi.gcm.WakeLocker;
import mobi.minoto.zonawifi.model.HomeItem;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.service.Bootstrap;
import mobi.minoto.zonawifi.utils.CommonDialog;
import mobi.minoto.zonawifi.utils.ProductRemoteCoordinator;
import mobi.minoto.zonawifi.utils.WordUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the sidebar click interface so that taps on drawer rows arrive in onClickSidebar as
 * an int id.
 */
public class HomeActivity extends MasterActivity implements SideBarAdapter.setOnClickSidebar {
    public static final String TAG = "HomeActivity";

    FrameLayout container;
    public DrawerLayout drawerLayout;
    TextView badge;
    RelativeLayout badgeLayout;
    TextView logout;
    TextView iconLogout;
    ImageView quit;
    SQLiteDatabase mydb;
    RecyclerView rv;
    SideBarAdapter sideBarAdapter;
    LinearLayoutManager llm;
    LinearLayout lytQuit;
    String imgUrl = "";
    /**
     * Static pointer to the most recently resumed instance. It is set in onResume and is null
     * until then. The notification-pull callback uses it to refresh the badge on whichever
     * instance is current.
     */
    public static HomeActivity mThis = null;
    private ImageLoader imageLoader;

    /** Shared Preferences. */
    SharedPreferences mPrefs;
    /**
     * Each preference field below is bound in onCreate to its own named store from
     * SERVICEConstant, so none may be read before onCreate runs.
     */
    SharedPreferences gcmId;
    SharedPreferences version;
    SharedPreferences banner;
    SharedPreferences kotabank;
    SharedPreferences kotareseller;
    SharedPreferences bank;
    SharedPreferences imageBanner;
    SharedPreferences shprNotif;
    SharedPreferences product;
    SharedPreferences firstTime;
    SharedPreferences stackcs;

    public boolean isUpdateKotaReseller = false;
    public boolean isUpdateKotaBank = false;
    public boolean isUpdateBank = false;
    public boolean isUpdateBanner = false;
    public boolean isUpdateProduct = false;
    /**
     * Read by getDataLokal: the product sync from the server is only requested when this is
     * neither null nor empty.
     */
    public static String versionProduct = "";

    private DisplayImageOptions options;

    /**
     * Drawer entries, built in onCreate from the parallel icon and title arrays. The switch in
     * onClickSidebar handles ids 0 to 6 in the same order as these seven entries.
     */
    ArrayList<HomeItem> data = new ArrayList<HomeItem>();
    /**
     * Filled by getDataLokal from the local tbl_product table and cleared at the start of each
     * fill, so it only holds the latest read.
     */
    ArrayList<ProductModel> productModels = new ArrayList<ProductModel>();

    /** Handle gcm. */
    AsyncTask<Void, Void, Void> mRegisterTask;

    IMasterFragment masterFragment;

    /**
     * Registered with the FragmentMaster in onCreate before HomeFragment is installed; every
     * callback body here is empty.
     */
    private FragmentMaster.FragmentLifecycleCallbacks mLifecycleCallbacks = new FragmentMaster.SimpleFragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivated (IMasterFragment fragment ) { }

        @Override
        public void onFragmentDeactivated (IMasterFragment f ) { }

        @Override
        public void onFragmentResumed(IMasterFragment fragment) {
        }

        @Override
        public void onFragmentPaused(IMasterFragment fragment) {
        }
    };

    /**
     * Refreshes the badge when its broadcast arrives. Any failure from checkNotif, such as the
     * badge views not yet being bound, is swallowed.
     */
    private final BroadcastReceiver mFinishPost = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                checkNotif();
            } catch(Exception e) {

            }
        }
    };

    /**
     * Registered in prepareGCM for the display-message action. It reads the "message" extra,
     * prints it, and then acquires and immediately releases a wake lock through WakeLocker.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String newMessage = intent.getExtras().getString("message");
            System.out.println("Messagedihome = " + newMessage);
            WakeLocker.acquire(getApplicationContext());
            WakeLocker.release();
        }
    };

    /**
     * Holds the "gcm" extra from the launching intent, or "" when the activity was started without
     * one.
     */
    String callFromGCM = "";

    final int _LATEST = 0;
    final int _NEEDUPDATE = 1;
    final int _DOWNLOADNOW = 2;
    final int _NOTEXIST = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundled database is copied only when the file is absent. The copy runs before any
        // query so that checkNotif and later reads find the file with its tables.
        File adagak = new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH);
        if (!adagak.exists()) {
            CopyAssets(MyDB_ZonaWifiHelper.DBOFLINEFILENAME);
        }

        /** Get shared preferences. */
        mPrefs = getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        gcmId = getSharedPreferences(SERVICEConstant._GCMID, Context.MODE_PRIVATE);
        shprNotif = getSharedPreferences(SERVICEConstant._NOTIF, Context.MODE_PRIVATE);
        version = getSharedPreferences(SERVICEConstant._VERSION, Context.MODE_PRIVATE);
        banner = getSharedPreferences(SERVICEConstant._BANNER, Context.MODE_PRIVATE);
        kotareseller = getSharedPreferences(SERVICEConstant._KOTARESELLER, Context.MODE_PRIVATE);
        kotabank = getSharedPreferences(SERVICEConstant._KOTABANK, Context.MODE_PRIVATE);
        bank = getSharedPreferences(SERVICEConstant._BANK, Context.MODE_PRIVATE);
        imageBanner = getSharedPreferences(SERVICEConstant._IMAGEBANNER, Context.MODE_PRIVATE);
        product = getSharedPreferences(SERVICEConstant._PRODUCT, Context.MODE_PRIVATE);
        firstTime = getSharedPreferences(SERVICEConstant._FIRST, Context.MODE_PRIVATE);
        stackcs = getSharedPreferences(SERVICEConstant._STACKCS, Context.MODE_PRIVATE);

        // A missing key reads as 0 here, so this writes an explicit 0 in that case and leaves any
        // non-zero count untouched.
        if (stackcs.getInt("stackcs", 0) == 0) { stackcs.edit().putInt("stackcs", 0).commit(); }

        Bundle extras = getIntent().getExtras();

        // A "gcm" extra opens the matching detail screen at once, before the layout is set. That
        // screen starts on top, and this activity still finishes its own setup underneath.
        if(extras != null) {
            if(extras.getString("gcm") != null) {
                callFromGCM = extras.getString("gcm");

                startCalledFragment(callFromGCM);
            }
        }

        /** Handle offline */
        ConnectionDetector cd = new ConnectionDetector(this);
        // The no-internet alert only warns; setup continues offline.
        if(!cd.isConnectingToInternet()) {
            CommonDialog.showNoInternetAlert(this);
        }

        // Uses the system alert icon both as the loading stub and for an empty URI. Images are
        // cached in memory and on disk, decoded as RGB_565 and drawn with rounded corners of
        // radius 10.
        options = new DisplayImageOptions.Builder()
                .showStubImage(android.R.drawable.ic_dialog_alert)
                .showImageForEmptyUri(android.R.drawable.ic_dialog_alert)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10, 0))
                .build();

        // The singleton must be configured before initActionBar calls displayImage on it, so this
        // call has to stay ahead of initActionBar.
        initImageLoader();
        imgUrl = mPrefs.getString("profile_image_small", "");
        imageLoader = ImageLoader.getInstance();

        /** Icons and titles of the side drawer items */
        String[] icon = {
                getString(R.string.icon_home_icon),
                getString(R.string.icon_tutorial_icon),
                getString(R.string.icon_product_icon),
                getString(R.string.icon_sync_icon),
                getString(R.string.icon_history_icon),
                getString(R.string.icon_notif_icon),
                getString(R.string.icon_cs_icon),
        };
        String[] title = {
                "Halaman Utama",
                "Cara Penggunaan Aplikasi",
                "Produk",
                "Sinkronisasi Data Transaksi",
                "Riwayat Penjualan",
                "Notifikasi",
                "Customer Service"
        };

        for (int i = 0; i < icon.length; i++) {
            HomeItem model = new HomeItem();
            model.setIcon(icon[i]);
            model.setTitle(title[i]);
            data.add(model);
        }

        // The layout must be set before any findViewById below. The badge views are looked up
        // before checkNotif because checkNotif changes their visibility and text.
        setContentView(R.layout.container);

        badgeLayout = (RelativeLayout) findViewById(R.id.home_action_bar_notif_badge_layout);
        badge = (TextView) findViewById(R.id.home_action_bar_notif_badge);
        // A failed badge query is only logged, so a missing table or database does not stop the
        // screen from opening.
        try {
            checkNotif();
        } catch (Exception e) {
            e.printStackTrace();
        }

        container = (FrameLayout) findViewById(R.id.container);

        // The lifecycle callbacks are registered before install, so HomeFragment's first
        // activation is already reported to them.
        FragmentMaster fragmentMaster = getFragmentMaster();
        fragmentMaster.registerFragmentLifecycleCallbacks(mLifecycleCallbacks);

        initDrawer();
        initActionBar();

        Request request = new Request(HomeFragment.class);
        fragmentMaster.install(R.id.container, request, true);

        // The background service is started with the tag "Main", and GCM setup follows once the UI
        // is in place.
        Bootstrap.startAlwaysOnService(this, "Main");
        prepareGCM();
    }

    /**
     * Maps a push code to a DetailActivity "id" extra: "0", "2" and "3" open "notif", "1" opens
     * "history" and "5" opens "cs". Any other code, including "4", does nothing.
     */
    void startCalledFragment(String code) {
        switch (code) {
            case "0":
                Intent i = new Intent(this, DetailActivity.class);
                i.putExtra("id", "notif");
                startActivity(i);
                break;
            case "1":
                Intent iReport = new Intent(this, DetailActivity.class);
                iReport.putExtra("id", "history");
                startActivity(iReport);
                break;
            case "2":
                Intent iBanner = new Intent(this, DetailActivity.class);
                iBanner.putExtra("id", "notif");
                startActivity(iBanner);
                break;
            case "3":
                Intent iMessage = new Intent(this, DetailActivity.class);
                iMessage.putExtra("id", "notif");
                startActivity(iMessage);
                break;
            case "5":
                startActivity(new Intent(this, DetailActivity.class).putExtra("id", "cs"));
                break;
        }
    }

    /**
     * Recounts unread notifications on every return to this screen and records this instance in
     * mThis for the background callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            checkNotif();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mThis = this;
    }

    /** GCM */
    public void prepareGCM() {
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            // checkDevice and checkManifest throw when push is unsupported or misconfigured. The
            // error is logged and the method goes on to read the registration id anyway.
            registerReceiver(mHandleMessageReceiver, new IntentFilter(" mobi.minoto.gcmtester.DISPLAY_MESSAGE"));
        } catch(Exception e) {
            Log.e("HA", "Error while registering GCM: " + e.getMessage(), e);
        }

        final String regId = GCMRegistrar.getRegistrationId(this);

        // The id is only persisted when it is non-empty, so an earlier stored value is never
        // overwritten with "".
        if(regId != null && !regId.equalsIgnoreCase("")) {
            SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("regId", regId);
            editor.commit();
        }
        Log.d("HA", " >>>>> GCM Registation ID: " + regId);
        final Context context = getApplicationContext();

        TelephonyManager telephonyManager =
                ((TelephonyManager) getApplicationContext().
                        getApplicationContext().
                        getSystemService(Context.TELEPHONY_SERVICE));

        // GCMRegistrar.register works asynchronously, so the new id is not available on this path.
        // addgcm and the notification pull only run on a later call, once getRegistrationId
        // returns the id.
        if(regId.equals("")) {

            Log.d("HA", "Going to register Google Cloud Messaging...");

            final String projId = "YOUR_GCM_SENDER_ID";

            GCMRegistrar.register(this, projId);
        } else {

            Log.d("HA", "Already registered to Google Cloud Messaging...");

            // In both branches the registered-on-server flag is set to true on a background
            // thread. mRegisterTask is cleared in onPostExecute so it is non-null only while that
            // work is pending.
            if(GCMRegistrar.isRegisteredOnServer(this)) {

                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        GCMRegistrar.setRegisteredOnServer(HomeActivity.this, true);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };

                mRegisterTask.execute(null, null, null);

            } else {

                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        GCMRegistrar.setRegisteredOnServer(HomeActivity.this, true);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };

                mRegisterTask.execute(null, null, null);
            }

            // These two requests are started without waiting for the registration task above to
            // finish.
            addgcm(regId);
            pullNotifikasiIfEmty(this, getLastID());
        }
    }

    /**
     * Returns "0" until a notification has been stored, so the first pull puts 0 in the URL.
     */
    String getLastID() {
        return shprNotif.getString("last_id", "0");
    }

    /**
     * Sends the registration id as "gcm_id". The reply's "code" is checked first: "451" opens the
     * inactive-account dialog and "901" the session-expired dialog. A "result" of OK stores the id
     * under "gcmid" in the gcmId preferences. org.json's getString throws when "result" or "code"
     * is missing.
     */
    public void addgcm(final String gcmid) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("gcm_id", gcmid);

        new ApiPostTask(HomeActivity.this, URLConstant._ADDGCM, params, false, 2) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);

                String result = jsonObject.getString("result");
                String code = jsonObject.getString("code");

                if(code.equalsIgnoreCase("451")) {
                    inactiveAlert("Status Non-Aktif", "Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.");
                }

                if(code.equalsIgnoreCase("901")) {
                    expireAlert("Session Expired", jsonObject.getString("msg"));
                }

                if(result.equalsIgnoreCase("OK")) {
                    gcmId.edit().putString("gcmid", gcmid).commit();
                }
            }
        }.execute();

    }


    /**
     * Requests notifications after lastId, so for lastId "57" the URL is _NOTIF + "57/no". Each
     * returned item becomes one row of the local notification table tagged with the logged-in user
     * id. Afterwards the badge of the current instance is refreshed.
     */
    void pullNotifikasiIfEmty(Context context, final String lastId) {
        new ApiPostTask(context, URLConstant._NOTIF + lastId + "/no", new HashMap<String, String>(), false, 1) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {

                JSONObject jsonObject = new JSONObject(response);

                if(jsonObject.getString("result").equalsIgnoreCase("OK")) {

                    JSONArray jarray = jsonObject.getJSONArray("data");

                    // An empty "data" array leaves the database unopened and the badge unchanged.
                    if(jarray instanceof JSONArray && jarray.length() > 0) {

                        openLokalZWdb();
                        for(int i = 0; i < jarray.length(); i++) {
                            JSONObject jjobj = jarray.getJSONObject(i);

                            ContentValues myCv = new ContentValues();
                            // The server "id" fills both idnotif and id. The server "type" is
                            // stored as id_kepageapa and "spot_id" as id_spot.
                            myCv.put("idnotif", jjobj.getString("id"));
                            myCv.put("id", jjobj.getString("id"));
                            myCv.put("status", jjobj.getString("status"));
                            myCv.put("message", jjobj.getString("message"));
                            myCv.put("created_date", jjobj.getString("created_date"));
                            myCv.put("id_kepageapa", jjobj.getString("type"));
                            myCv.put("id_spot", jjobj.getString("spot_id"));
                            myCv.put("id_user", mPrefs.getString("userid", ""));
                            mydb.insert(MyDB_ZonaWifiHelper.TABEL_NOTIF, null, myCv);

                            // last_id is written after each insert, so after the loop it holds the
                            // id of the last array element. The next pull starts from there.
                            shprNotif.edit().putString("last_id", jjobj.getString("id")).commit();
                        }
                        closeLokalZWdb();

                        // Uses mThis rather than the captured instance, so the badge update
                        // reaches whichever HomeActivity was resumed last.
                        if(mThis != null) mThis.checkNotif();

                    }

                }
            }
        }.execute();

    }

    /**
     * Counts rows with status 0 for the stored userid. Zero hides the badge layout. Otherwise the
     * count is shown and cached in notif, so 3 unread rows display "3". The database is opened and
     * closed around the query, and the method throws if the badge views are not yet bound.
     */
    public void checkNotif() throws Exception {
        openLokalZWdb();
        Cursor d = mydb.rawQuery("SELECT status" +
                " FROM " + MyDB_ZonaWifiHelper.TABEL_NOTIF +
                " WHERE status = 0" +
                " and id_user=?", new String[]{String.valueOf(mPrefs.getString("userid", ""))});
        if(d.getCount() == 0){
            badgeLayout.setVisibility(View.GONE);
        } else {
            badgeLayout.setVisibility(View.VISIBLE);
            notif = "" + d.getCount();
            badge.setText("" + d.getCount());
        }
        d.close();
        closeLokalZWdb();
    }

    /**
     * Reads every tbl_product row from the offline database through its own local handle, which
     * shadows the mydb field. With 0 products it fetches the list from the server when
     * versionProduct is set. With exactly 1 it opens that product's detail. With more it opens the
     * product list, passing the first id as "pid".
     */
    void getDataLokal() {
        ProductModel model;
        File offlineFile = new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH);
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(offlineFile, null);
        Cursor crs = mydb.rawQuery("SELECT * from tbl_product", null);

        int x = 0;
        productModels.clear();
        while(crs.moveToNext()) {
            model = new ProductModel();
            model.setId(crs.getString(crs.getColumnIndex("id")));
            model.setName(crs.getString(crs.getColumnIndex("name")));
            model.setImage_small_url(crs.getString(crs.getColumnIndex("imageurl")));
            model.setImgpath(crs.getString(crs.getColumnIndex("imagepath")));
            productModels.add(model);
            x++;
        }
        crs.close();
        mydb.close();

        // The product count is published to SERVICEConstant before branching, so other screens see
        // 0 while a server fetch is still running.
        SERVICEConstant._TOTAL_PRODUCT = productModels.size();
        if(productModels.size() == 0) {
            if(versionProduct != null && !versionProduct.equalsIgnoreCase("")) {
                getDataSyncBaru(versionProduct);
            }
        } else if(productModels.size() == 1) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("id", "detailproduct");
            intent.putExtra("pid", productModels.get(0).getId());
            startActivity(intent);
        } else if(productModels.size() > 1) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("id", "products");
            intent.putExtra("pid", productModels.get(0).getId());
            startActivity(intent);
        }
    }

    /** For update notif (badge number) */
    String notif = "";

    /**
     * Runs the same unread count as checkNotif but for the given user and without touching views.
     * It returns "" for zero and the count as text otherwise, so 4 rows yield "4".
     */
    public String getNotif(final String userid) {
        openLokalZWdb();
        Cursor d =
                mydb.rawQuery("select status" +
                        " from tbl_notif" +
                        " where status = 0" +
                        " and id_user=?", new String[]{String.valueOf(userid)});
        String theNotif = "";
        if(d.getCount() == 0)
            theNotif = "";
        else
            theNotif = (d.getCount()) + "";

        d.close();
        closeLokalZWdb();
        return theNotif;
    }

    /** For update customer service counter */
    public String getCSCounter() {
        openLokalZWdb();
        Cursor d =
                mydb.rawQuery("SELECT * FROM stack", null);

        String theNotif = "";
        if(d.getCount() == 0)
            theNotif = "";
        else
            theNotif = (d.getCount()) + "";

        d.close();
        closeLokalZWdb();
        return theNotif;
    }

    /**
     * Returns the last non-zero unread count cached by checkNotif, or "" if none has been shown
     * yet.
     */
    public String notif() {
        return notif;
    }

    /**
     * Opens a fresh handle on each call and overwrites mydb. Calls must not be nested, and each
     * must be paired with closeLokalZWdb.
     */
    void openLokalZWdb() { mydb = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null); }

    void closeLokalZWdb() { mydb.close(); }

    /**
     * Shows a non-cancelable dialog. OK only dismisses it, while "Panggil" starts ACTION_CALL to
     * the support number, which needs the CALL_PHONE permission at run time.
     */
    void inactiveAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Panggil", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0215550100"));
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Shows a non-cancelable dialog whose OK logs the user out locally. It clears the user-credit
     * and notification preference stores and deletes all local records before returning to
     * LandingActivity with CLEAR_TOP and finishing this activity.
     */
    void expireAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mPrefs.edit().clear().commit();
                        // This is the same store as shprNotif, so clearing it also resets last_id
                        // and the next pull after login starts from "0".
                        getSharedPreferences(SERVICEConstant._NOTIF, Context.MODE_PRIVATE).edit().clear().commit();
                        MyDB_ZonaWifiHelper.DELETEALLRECORDS();
                        Intent loginIntent = new Intent(HomeActivity.this, LandingActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Binds the drawer views, sets the icon and text fonts from assets and wires the logout row.
     * It fills the RecyclerView with the drawer entries from data, registers this activity as the
     * click listener and adds a slide listener.
     */
    void initDrawer() {

        final Typeface iconface = Typeface.createFromAsset(this.getAssets(), "zwapp.ttf");
        final Typeface textface = Typeface.createFromAsset(this.getAssets(), "TitilliumWeb-Regular.ttf");

        drawerLayout = (DrawerLayout) findViewById(R.id.dummy_fragment);
        iconLogout = (TextView) findViewById(R.id.home_drw_item_icon);
        logout = (TextView) findViewById(R.id.home_drw_item_text);
        quit = (ImageView) findViewById(R.id.sidebar_selector);
        lytQuit = (LinearLayout) findViewById(R.id.home_drw_list_item_lyt);
        lytQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log out
                SERVICEConstant.LOGOUT(HomeActivity.this, mPrefs, drawerLayout, HomeActivity.this);
                quit.setPressed(true);
            }
        });

        iconLogout.setTypeface(iconface);
        logout.setTypeface(textface);
        rv = (RecyclerView) findViewById(R.id.drawer_content);
        // The drawer list never changes size after setup, which lets the RecyclerView skip
        // re-measuring itself when rows change.
        rv.setHasFixedSize(true);

        // Use a linear layout manager
        llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // Specify an adapter
        sideBarAdapter = new SideBarAdapter(data, this);
        sideBarAdapter.registerForListener(this);
        rv.setAdapter(sideBarAdapter);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Hides any open keyboard while the drawer slides and rebinds every row on each
                // slide step.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);

                sideBarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Loads the profile image from imgUrl, which was read from preferences in onCreate; an empty
     * URL shows the alert icon set for empty URIs. The stored name is shown capitalized. The
     * notification icon opens the notification list, and the settings icon opens the drawer from
     * the right.
     */
    void initActionBar() {
        Typeface nameface = Typeface.createFromAsset(this.getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface iconface = Typeface.createFromAsset(this.getAssets(), "zwapp.ttf");
        TextView name = (TextView) findViewById(R.id.home_action_bar_name);
        TextView icon = (TextView) findViewById(R.id.home_action_bar_settings);
        // This local TextView shadows the notif String field for the rest of the method.
        TextView notif = (TextView) findViewById(R.id.home_action_bar_notif);
        ImageView photoImg = (ImageView) findViewById(R.id.home_action_bar_profile);

        imageLoader.displayImage(imgUrl, photoImg, options);

        name.setTypeface(nameface);
        name.setText(WordUtils.capitalize(mPrefs.getString("name", "")));
        notif.setTypeface(iconface);
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, DetailActivity.class);
                i.putExtra("id", "notif");
                startActivity(i);
            }
        });

        icon.setTypeface(iconface);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    /**
     * Handles drawer ids 0 to 6 in the order of the data entries, plus id 10 for the "detail"
     * screen. Id 0 only closes the drawer, id 1 replays the tutorial with first=false, and id 2
     * routes through getDataLokal. Any other id is ignored and leaves the drawer open.
     */
    @Override
    public void onClickSidebar(int id) {
        switch (id) {
            case 0:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case 1:
                Intent intent = new Intent(this, FirstTimeSimulatorActivity.class);
                intent.putExtra("first", false);
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case 2:
                getDataLokal();
                drawerLayout.closeDrawers();
                break;
            case 3:
                Intent intent2 = new Intent(this, DetailActivity.class);
                intent2.putExtra("id", "sinkronisasi");
                startActivity(intent2);
                drawerLayout.closeDrawers();
                break;
            case 4:
                Intent intent4 = new Intent(this, DetailActivity.class);
                intent4.putExtra("id", "history");
                startActivity(intent4);
                drawerLayout.closeDrawers();
                break;
            case 5:
                Intent intent5 = new Intent(this, DetailActivity.class);
                intent5.putExtra("id", "notif");
                startActivity(intent5);
                drawerLayout.closeDrawers();
                break;
            case 6:
                Intent intent6 = new Intent(this, DetailActivity.class);
                intent6.putExtra("id", "cs");
                startActivity(intent6);
                drawerLayout.closeDrawers();
                break;
            case 10:
                Intent intent10 = new Intent(this, DetailActivity.class);
                intent10.putExtra("id", "detail");
                startActivity(intent10);
                drawerLayout.closeDrawers();
                break;
        }

    }

    /**
     * Shows a cancelable error dialog whose OK only dismisses it. getDataSyncBaru uses it when a
     * product update fails.
     */
    void gagalUpdate(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sizes the memory cache from the memory class using integer division: a 64 MB class gives 8
     * MB, or 8,388,608 bytes. The FIFO cache gets that figure minus 1,000,000, which is 7,388,608.
     * Below Eclair the size is a fixed 2,097,152 bytes, leaving 1,097,152. Five loader threads run
     * at priority NORM_PRIORITY - 2, which is 3.
     */
    private void initImageLoader() {
        // Memory cache sized to an eighth of the app's memory class
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Copies each named asset to MyDB_ZonaWifiHelper.DBPATH plus its file name; here the array
     * holds only the one database name.
     */
    private void CopyAssets(String namaFile) {

        AssetManager assetManager = getAssets();

        String[] files = {namaFile};

        for(String filename : files) {
            System.out.println("File name => "+filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                out = new FileOutputStream(MyDB_ZonaWifiHelper.DBPATH + filename);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch(Exception e) {
                // A failed copy leaves no partial database behind, so the next start copies it again.
                try {
                    if(in != null) in.close();
                    if(out != null) out.close();
                } catch(IOException ignored) {
                }
                new File(MyDB_ZonaWifiHelper.DBPATH + filename).delete();
            }
        }
    }

    /**
     * Copies in 1 KB chunks and writes only the bytes actually read, so the final partial chunk is
     * not padded. The caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Posts to the products endpoint with no parameters. "451" and "901" open the account dialogs.
     * Otherwise the "data" array sets the total product count and each record goes to
     * ProductRemoteCoordinator. Any exception, including a missing "data" key or malformed JSON,
     * shows the update-failed dialog.
     */
    public void getDataSyncBaru(final String Version) {

        HashMap<String, String> parameter = new HashMap<String, String>();

        Log.d(TAG, "getDataSyncBaru()");

        // Captured before the anonymous task is created, because inside the task "this" refers to
        // the task and not to the activity.
        final ContextWrapper activity = this;

        new ApiPostTask(this, URLConstant._PRODUCTS, parameter, true, 1) {

            @Override
            protected void onProgressUpdate (String response ) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String code = jsonObject.getString("code");

                    if (code.equalsIgnoreCase("451")) {
                        inactiveAlert("Status Non-Aktif", "Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.");
                    } else if (code.equalsIgnoreCase("901")) {
                        expireAlert("Session Expired", jsonObject.getString("msg"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        SERVICEConstant._TOTAL_PRODUCT = jsonArray.length();
                        // An empty array still sets the total to 0 but processes no records.
                        if(jsonArray instanceof JSONArray && jsonArray.length() > 0) {
                            for(int i = 0; i < jsonArray.length(); i++) {
                                ProductRemoteCoordinator.processProductRecord(HomeActivity.this.getBaseContext(), activity, jsonArray.getJSONObject(i), true, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    gagalUpdate(getString(R.string.product_page_update_header), getString(R.string.product_page_update_fail_no_connection));
                }
            }
        }.execute();
    }
}
