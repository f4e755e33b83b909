/*
 * Builds the home screen: a banner pager, a menu of shortcuts and a sell button. Banners come from
 * the banner API when the device is online, or from the last response cached in SharedPreferences
 * when it is not. A Timer posts to a Handler so that the banner pager moves one page every five
 * seconds. The sell button and menu item 1 read the products from a local SQLite file: one product
 * opens its detail, several open the product list, and none starts a product fetch from the
 * server. Server replies with code 451 show an inactive-account dialog, and in the product fetch
 * code 901 ends the session through expireAlert.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.FirstTimeSimulatorActivity;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.adapter.HomeItemAdapter;
import mobi.minoto.zonawifi.adapter.HomePagerAdapter;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.BannerModel;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.utils.ProductRemoteCoordinator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own HomeItemAdapter click listener, so taps on menu items arrive in
 * onHomeItemClick with the item's position.
 */
public class HomeFragment extends MasterFragment  implements HomeItemAdapter.HomeItemClickListener {
    static final String TAG ="HomeF";
    /**
     * Callback for a home item position; registerForListener stores the one instance the fragment
     * holds.
     */
    public interface SetOnHomeClickListener{
        public void onHomeClickListener(int position);
    }
    ImageButton jualButton;
    TextView text;
    ImageView tab0;
    ImageView tab1;
    ImageView tab2;
    ViewPager pager;

    SetOnHomeClickListener listener;
    HomePagerAdapter pagerAdapter;
    SharedPreferences version;
    SharedPreferences firstTime;
    Timer swipeTimer;
    int j=1;
    SharedPreferences mPrefs;
    /**
     * Filled by getDataLokal, which clears it first, and read by onHomeItemClick position 1 to
     * choose between the detail screen and the product list.
     */
    ArrayList<ProductModel> productModels = new ArrayList<>();

    @Override
    public void onHomeItemClick(int position) {

        switch(position){
            case 0:
                Intent intent = new Intent(getActivity(), FirstTimeSimulatorActivity.class);
                startActivity(intent);
                break;
            case 1:

                // This uses productModels as left by the last getDataLokal call. If that never
                // ran, or found no rows, getDataLokal loads them and opens or fetches them.
                if(productModels.size() == 1){
                    Intent intentSending = new Intent(getActivity(), DetailActivity.class);
                    intentSending.putExtra("id", "detailproduct");
                    intentSending.putExtra("pid",productModels.get(0).getId());
                    startActivity(intentSending);

                }else if(productModels.size() > 1){

                    Intent intentSending = new Intent(getActivity(), DetailActivity.class);
                    intentSending.putExtra("id", "products");
                    startActivity(intentSending);
                }else{
                    getDataLokal();
                }
                break;
            case 2:
                Intent intentSending = new Intent(getActivity(), DetailActivity.class);
                intentSending.putExtra("id", "sinkronisasi");
                startActivity(intentSending);

                break;
            case 3:
                Intent intentS = new Intent(getActivity(), DetailActivity.class);
                intentS.putExtra("id", "history");
                startActivity(intentS);
                break;
            case 4:
                Intent intentN = new Intent(getActivity(), DetailActivity.class);
                intentN.putExtra("id", "notif");
                startActivity(intentN);

                break;
            case 5:
                Intent intentCS = new Intent(getActivity(), DetailActivity.class);
                intentCS.putExtra("id", "cs");
                startActivity(intentCS);
                break;

        }

    }
    void registerForListener(SetOnHomeClickListener listener){
        this.listener = listener;
    }



    View view;
    Handler handler;

    /**
     * Sends a screen view hit to the application's analytics tracker each time the fragment
     * resumes, so returning from a detail screen counts again.
     */
    public void onResume() {
        super.onResume();
        Tracker t = ((ResellerMainApplication) getActivity().getApplication()).getGoogleAnalyticsTracker();
        t.setScreenName("Home Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        j = 1;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        version = getActivity().getSharedPreferences(SERVICEConstant._VERSION, Context.MODE_PRIVATE);
        firstTime = getActivity().getSharedPreferences(SERVICEConstant._FIRST, Context.MODE_PRIVATE);
        j=1;
        view = inflater.inflate(R.layout.home_fragment, container, false);
        jualButton = (ImageButton)view.findViewById(R.id.home_button);
        tab0 = (ImageView) view.findViewById(R.id.tab0);
        tab1 = (ImageView) view.findViewById(R.id.tab1);
        tab2 = (ImageView) view.findViewById(R.id.tab2);
        pager = (ViewPager) view.findViewById(R.id.home_content_pager);
        text = (TextView) view.findViewById(R.id.home_text);
        Typeface textfont = Typeface.createFromAsset(getActivity().getAssets(),"TitilliumWeb-Regular.ttf");
        text.setTypeface(textfont);
        // The pager height follows the screen width, so the banner keeps a fixed aspect ratio on
        // any device.
        pager.getLayoutParams().height = getPagerHeight();

        // Declared final so that the anonymous task below can add the parsed banners to it; both
        // the online and offline branches fill this same list.
        final ArrayList<BannerModel> dataArray = new ArrayList<>();
        if(isOnline()){
            // A POST to the banner URL with no parameters; the response body is delivered to
            // onProgressUpdate.
            ApiPostTask getBanner = new ApiPostTask(getActivity(), URLConstant._BANNER,new HashMap<String,String>(), false, 1) {
                @Override
                protected void onProgressUpdate(String response) throws Exception {
                    JSONObject jsonObject = new JSONObject(response);
                    // An inactive account only raises the dialog; parsing, display and caching of
                    // the banners go on after it.
                    if(jsonObject.getString("code").equalsIgnoreCase("451")){
                        inactiveAlert(getString(R.string.home_status_non_active),getString(R.string.home_status_non_active_detail));

                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("data");


                    // When the data array is empty, no adapter is set and the auto-swipe timer is
                    // not started, so the pager stays blank.
                    if(jsonArray  instanceof JSONArray && jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);

                            BannerModel model = new BannerModel();
                            model.setId(object.getString("id"));
                            model.setTitle(object.getString("title"));
                            model.setImage(object.getString("image"));
                            model.setGoto_url(object.getString("goto_url"));
                            model.setGoto_page(object.getString("goto_page"));
                            model.setModified_date(object.getString("modified_date"));
                            model.setImage_url(object.getString("image_url"));

                            dataArray.add(model);


                        }
                        pagerAdapter = new HomePagerAdapter(getActivity(),dataArray);
                        pager.setAdapter(pagerAdapter);
                        // Started only after the adapter is set, because the Update runnable reads
                        // pagerAdapter.getCount() on every tick.
                        pageSwitcher(3);
                        pager.addOnPageChangeListener(pageChangeListener);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // Caches the raw response for the offline branch. It runs after parsing, so a
                    // response without a "data" array throws first and nothing is cached.
                    getActivity().getSharedPreferences(SERVICEConstant._BANNER,Context.MODE_PRIVATE).edit().putString("response", response).apply();
                }
            };
            getBanner.execute();

        }else{

            Log.d(TAG,"Offline, get banner from local ");
            // Reads back the response cached by the online branch. If nothing has been cached yet,
            // the JSON parse fails and the catch below logs it, which leaves the pager empty.
            SharedPreferences versiBanner = getActivity().getSharedPreferences(SERVICEConstant._BANNER,Context.MODE_PRIVATE);

            try {
                JSONArray data = new JSONObject(versiBanner.getString("response","")).getJSONArray("data");


                if(data  instanceof JSONArray && data.length() > 0){
                    for(int i=0;i<data.length();i++){
                        JSONObject object = data.getJSONObject(i);

                        BannerModel model = new BannerModel();
                        model.setId(object.getString("id"));
                        model.setTitle(object.getString("title"));
                        model.setImage(object.getString("image"));
                        model.setGoto_url(object.getString("goto_url"));
                        model.setGoto_page(object.getString("goto_page"));
                        model.setModified_date(object.getString("modified_date"));
                        model.setImage_url(object.getString("image_url"));

                        dataArray.add(model);


                    }
                    pagerAdapter = new HomePagerAdapter(getActivity(),dataArray);
                    pager.setAdapter(pagerAdapter);
                    pageSwitcher(3);
                    pager.addOnPageChangeListener(pageChangeListener);
                    pagerAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                Log.d(TAG,"Error while processing banner from Local: "+e.getMessage(),e);
            }

        }



        // The sell button follows the same local product lookup as menu position 1 when that finds
        // no loaded products.
        jualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDataLokal();


            }
        });




        return view;
    }



    /**
     * Height is the screen width divided by 2.1875, truncated toward zero by intValue. For
     * example, a width of 1080 px gives 493.71, so 493 px.
     */
    int getPagerHeight(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        Double result = width/2.1875;
        return result.intValue();
    }

    /**
     * Moves the red dot across the three indicator images as banner pages change. Any position
     * above 2 falls to default and lights the first dot, so with more than three banners the later
     * pages reuse dot 0.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:
                    tab0.setImageResource(R.drawable.red_circle);
                    tab1.setImageResource(R.drawable.white_circle);
                    tab2.setImageResource(R.drawable.white_circle);
                    break;
                case 1:
                    tab0.setImageResource(R.drawable.white_circle);
                    tab1.setImageResource(R.drawable.red_circle);
                    tab2.setImageResource(R.drawable.white_circle);
                    break;
                case 2:
                    tab0.setImageResource(R.drawable.white_circle);
                    tab1.setImageResource(R.drawable.white_circle);
                    tab2.setImageResource(R.drawable.red_circle);
                    break;
                default:
                    tab0.setImageResource(R.drawable.red_circle);
                    tab1.setImageResource(R.drawable.white_circle);
                    tab2.setImageResource(R.drawable.white_circle);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Opens the offline database file, creating it if it is missing, and reads every row of
     * tbl_product into productModels. It then either opens the matching screen or, when there are
     * no rows, asks the server for products.
     */
    void getDataLokal(){
        File dbfile = new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH);

        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(dbfile,null);
        Cursor crs = mydb.rawQuery("SELECT * from tbl_product", null);

        int x = 0;
        // Cleared on each call, so repeated taps do not pile up duplicate products.
        productModels.clear();



        while (crs.moveToNext()) {
            ProductModel model = new ProductModel();
            model.setId(crs.getString(crs.getColumnIndex("id")));
            model.setName(crs.getString(crs.getColumnIndex("name")));
            model.setImage_small_url(crs.getString(crs.getColumnIndex("imageurl")));
            model.setImgpath(crs.getString(crs.getColumnIndex("imagepath")));


            productModels.add(model);
            x++;
        }



        // The cursor and the database are closed before any activity starts, so the other screen
        // does not find the file still held open here.
        crs.close();
        mydb.close();

        // One row opens that product's detail by its id; two or more open the list screen.
        if(productModels.size() > 0){
            if(productModels.size() == 1){
                Intent intentSending = new Intent(getActivity(), DetailActivity.class);
                intentSending.putExtra("id", "detailproduct");
                intentSending.putExtra("pid",productModels.get(0).getId());
                startActivity(intentSending);

            }else if(productModels.size() > 1){

                Intent intentSending = new Intent(getActivity(), DetailActivity.class);
                intentSending.putExtra("id", "products");
                startActivity(intentSending);
            }
        }else{

            // With no local rows, getDataSync fetches the products from the server, passing along
            // HomeActivity.versionProduct.
            if(!HomeActivity.versionProduct.equalsIgnoreCase("")){

                getDataSync(HomeActivity.versionProduct);
            }else {
                getDataSync("");
            }



        }

    }

    Date versiBannerTerbaru() throws ParseException {
        final String[] banner = {};

        HashMap<String, String> parameter = new HashMap<>();



        ApiPostTask checkUpdate = new ApiPostTask(getActivity(), URLConstant._CHECKUPDATE+"?_ref=hbanner", parameter, true,1) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.getString("code").equalsIgnoreCase("451")){
                    inactiveAlert("Status Non-Aktif","Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.");

                }

                if(jsonObject.getString("result").equalsIgnoreCase("OK")){
                    JSONObject data = jsonObject.getJSONObject("data");
                    banner[0] = data.getString("banner");
                }
            }
        };
        checkUpdate.execute();

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(banner[0]);
    }

    /**
     * Builds a dialog that cannot be cancelled and whose only button logs the user out. It clears
     * the user credit and notification preferences, deletes all database records, then opens
     * LandingActivity with CLEAR_TOP and finishes the host activity. commit() writes the
     * preferences synchronously before the screen changes.
     */
    void expireAlert (String title, String message){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)


                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mPrefs.edit().clear().commit();
                        getActivity().getSharedPreferences(SERVICEConstant._NOTIF,Context.MODE_PRIVATE).edit().clear().commit();
                        MyDB_ZonaWifiHelper.DELETEALLRECORDS();
                        Intent loginIntent = new Intent(getActivity(), LandingActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(loginIntent);
                        getActivity().finish();

                        dialog.dismiss();
                    }
                });

        AlertDialog alertD = alertDialogBuilder.create();

        alertD.show();
    }

    /**
     * Non-cancelable dialog for an inactive account. "OK" only dismisses it, while "Panggil" uses
     * ACTION_CALL, which dials the support number at once instead of opening the dialer. On
     * Android this requires the CALL_PHONE permission.
     */
    void inactiveAlert (String title, String message){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })

                .setPositiveButton("Panggil",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "0215550100"));
                        startActivity(intent);

                    }
                });

        AlertDialog alertD = alertDialogBuilder.create();

        alertD.show();
    }

    /**
     * Connectivity check delegated to ConnectionDetector; it decides whether the banners come from
     * the network or from the cache.
     */
    boolean isOnline() {
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        return cd.isConnectingToInternet();
    }

    /**
     * POSTs to the products URL with an empty parameter map. The reply is checked for code 451
     * (inactive alert) and code 901 (session expiry), and in both cases processing goes on. Each
     * record in "data" is then handed to ProductRemoteCoordinator.processProductRecord. Any
     * exception in the handler, such as a missing "data" array, is caught and printed, so the user
     * sees nothing.
     */
    public void getDataSync(String Version) {

        HashMap<String, String> parameter = new HashMap<>();


        ApiPostTask getProducts = new ApiPostTask(getActivity(), URLConstant._PRODUCTS,parameter, true,1) {
            @Override
            protected void onProgressUpdate(String response) throws Exception {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if(code.equalsIgnoreCase("451")){
                        inactiveAlert("Status Non-Aktif","Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.");

                    }
                    if(code.equalsIgnoreCase("901")){
                        expireAlert("Session Expired", jsonObject.getString("msg"));
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Set to the number of records the server returned before any of them is
                    // processed. With three records it is 3, even if handling a later record
                    // throws.
                    SERVICEConstant._TOTAL_PRODUCT = jsonArray.length();

                    if(jsonArray  instanceof JSONArray && jsonArray.length() > 0){
                        for(int i=0;i<jsonArray.length();i++){

                            ProductRemoteCoordinator.processProductRecord(getContext(),getActivity(),jsonArray.getJSONObject(i),true,true);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        };

        getProducts.execute();
    }




    /**
     * Last pager index read by Update; it is shared between ticks only through this field.
     */
    int curent = 0;


    /**
     * Starts the auto-swipe through tickStar.
     */
    public void pageSwitcher(int seconds) {
        tickStar();
    }
    // Advances the banner pager by one page, wrapping back to the first page.
    Runnable Update = new Runnable() {
        public void run() {
            curent = pager.getCurrentItem();
            // With three banners, getCount() - 1 is 2, so the pages run 0, 1, 2, 0 and so on.
            if (curent == pagerAdapter.getCount() - 1) {

                curent = 0;
                pager.setCurrentItem(curent);

            } else {
                pager.setCurrentItem(curent + 1);
            }
        }
    };

    /**
     * The Handler is bound to the thread that calls tickStar, so Update runs there and not on the
     * Timer's own thread, which must not touch the pager. The first tick comes after 100 ms and
     * each later one 5000 ms after that. Each call creates a new Timer and stores it in
     * swipeTimer, and onDestroyView cancels it.
     */
    public void tickStar() {
        handler = new Handler();
        swipeTimer = new Timer();

        /** Set the timer. */

        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);

            }
        }, 100, 5000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer drives this view's pager, so it ends with the view; a new view starts its own.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }


}
