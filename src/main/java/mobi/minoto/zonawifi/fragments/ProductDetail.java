/*
 * Shows one product read from the local product table: its name, formatted price, HTML description
 * and its locally stored video in an embedded player. On creation it loads the row for the "pid"
 * request extra, fills the views, and asks the server for the current product version; if that
 * differs from the version saved in preferences, it shows an update bar. Tapping the bar downloads
 * the product list and refreshes this page and its video through ProductRemoteCoordinator. The
 * player callback switches between a portrait shrink mode and a landscape full-screen mode, and
 * onConfigurationChanged resizes the player when the orientation changes. The registration button
 * opens AddSpotForm and, once a result comes back, a thanks page.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.AlertDialogManager;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.libraryhttp.utils.CustomScrollView;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;
import mobi.minoto.zonawifi.utils.DownloadFileAsync;
import mobi.minoto.zonawifi.utils.ProductRemoteCoordinator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetail extends MasterFragment implements View.OnTouchListener {

    View view;

    static  final String TAG = "ProductDetail";

    /**
     * Product shown on the page, filled by getDataLokal. The sync and download callbacks compare
     * each record's id against this model's id to decide whether the record belongs to this page.
     */
    ProductModel pModel;
    /**
     * version holds the "versiproduk" key, which checkVersion compares and downloadVideo writes.
     * mPrefs is the user credit store handed to SERVICEConstant.inactiveAlert when the server
     * answers with code "451".
     */
    SharedPreferences version, mPrefs;

    /**
     * Id taken from the "pid" request extra; when it is null, getDataLokal reads the whole table
     * instead of one row.
     */
    String idProduct = "";
    String vidSize = "";
    /**
     * True while the player is in EXPAND mode with landscape requested; onSwitchPageType flips it
     * on every switch, so it always tells which branch runs next.
     */
    boolean fullScreen = false;

    TextView title, tag, harga, description, downloadIcon, downloadText;
    CustomScrollView scrollView;
    Button regist;
    View line;

    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;

    // video player
    private View mPlayBtnView;
    private SuperVideoPlayer mSuperVideoPlayer;

    LinearLayout product_lyt_update;


    /**
     * Player events: closing hides the player and brings back the play button, switching page type
     * toggles full screen, and finishing or pausing is only reported to analytics.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {

        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            /** 显示播放按钮 */
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
        }

        @Override
        public void onSwitchPageType() {
            // Leaving full screen requests portrait, shrinks the player, re-enables scrolling and
            // brings back the title, the divider and the activity header. The else branch does the
            // reverse, and also disables scrolling while the player fills the screen.
            if (fullScreen) {
                fullScreen = false;

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
                scrollView.setEnableScrolling(true);

                title.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                ((DetailActivity) getActivity()).setVisibleHeader();

            } else {
                fullScreen = true;

                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
                scrollView.setEnableScrolling(false);

                title.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                ((DetailActivity) getActivity()).setInvisibleHeader();
            }
        }

        @Override
        public void onPlayFinish() {
            ResellerMainApplication.getInstance().trackEvent("Product/Video/", "Finish", "Finish product video");
        }

        @Override
        public void onPause () {
            ResellerMainApplication.getInstance().trackEvent("Product/Video/", "Pause", "Pause product video");
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        // The id is kept as the string that was sent; ProductFragment builds it by concatenating
        // the model's id onto an empty string.
        this.idProduct = getRequest().getStringExtra("pid");
    }

    /**
     * Dialog shown when there is no connection. Its Setting button opens the system wireless
     * settings through the action string, and OK only dismisses the dialog.
     */
    void noInternetAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(true)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Setting",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_detail, container, false);
        Typeface fontTitle = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface fontTx = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface icon = Typeface.createFromAsset(getActivity().getAssets(), "zwapp.ttf");

        // Must be set before checkVersion runs below, since that method's response handler reads
        // this preference.
        version = getActivity().getSharedPreferences(SERVICEConstant._VERSION, Context.MODE_PRIVATE);

        pModel = new ProductModel();


        scrollView = (CustomScrollView)view.findViewById(R.id.scrollView);

        mSuperVideoPlayer = (SuperVideoPlayer) view.findViewById(R.id.video_player_item_1);
        mPlayBtnView = view.findViewById(R.id.play_btn);

        // Tapping the play button goes through gasVideo, which reloads the stored path and also
        // logs a play event.
        mPlayBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gasVideo();
            }
        });

        product_lyt_update = (LinearLayout) view.findViewById(R.id.product_lyt_update);
        product_lyt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ConnectionDetector checks the network on every tap. When offline, the bar
                // stays visible and the no-internet dialog opens. When online, the sync runs
                // unless the request carries a "no_download" extra, in which case the tap does
                // nothing.
                cd = new ConnectionDetector(getActivity());
                if (!cd.isConnectingToInternet()) {
                    product_lyt_update.setVisibility(View.VISIBLE);
                    noInternetAlert(getString(R.string.cs_no_internet_connection),
                            getString(R.string.product_page_no_internet_connection));
                    return;
                } else {
                    if (getRequest().getStringExtra("no_download") != null) {

                    } else {
                        getDataSync();
                    }
                }
            }
        });

        line = view.findViewById(R.id.line1);
        title = (TextView) view.findViewById(R.id.product_title);
        tag = (TextView) view.findViewById(R.id.product_tag);
        harga = (TextView) view.findViewById(R.id.product_harga);
        description = (TextView) view.findViewById(R.id.product_description);
        downloadIcon = (TextView) view.findViewById(R.id.product_icon_download);
        downloadText = (TextView) view.findViewById(R.id.product_tx_update);
        regist = (Button) view.findViewById(R.id.product_registration);

        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 800 must match the check in onFragmentResult, or the thanks page is
                // never opened. AddSpotForm registers the spot for SERVICEConstant._ID_PRODUCT.
                SERVICEConstant._ID_PRODUCT = pModel.getId();
                startFragmentForResult(new Request(AddSpotForm.class), 800);
            }
        });

        title.setTypeface(fontTitle);
        tag.setTypeface(fontTx);
        harga.setTypeface(fontTx);
        downloadIcon.setTypeface(icon);
        downloadText.setTypeface(fontTx);
        regist.setTypeface(fontTitle);

        // The callback is attached before onPlayVideo below, so close and full-screen switches on
        // the first video already reach this fragment.
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        // Local load failures are only logged, so the page still opens with whatever fields were
        // set.
        try {
            getDataLokal();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getDataLokal must fill pModel before onPlayVideo reads its video path. checkVersion only
        // starts a request, and its answer arrives later.
        checkVersion();

        onPlayVideo(pModel.getVidpath());

        return view;
    }

    /**
     * Plays the path stored in the model; any exception is logged rather than propagated out of
     * the click.
     */
    void gasVideo() {
        try {
            onPlayVideo(pModel.getVidpath());
            ResellerMainApplication.getInstance().trackEvent("Product/Video", "Play", "Play product video");
        } catch (Exception e) {
            Log.e(TAG, "Error while playing video: " + e.getMessage(), e);
        }

    }

    /**
     * Downloads url into filename with DownloadFileAsync. On success the model is marked
     * downloaded, the new file plays, the given version is saved under "versiproduk" so the next
     * checkVersion treats it as current, and the update bar is hidden. On failure the
     * update-failed dialog appears. The database is closed in finally as soon as the task has been
     * started; the callbacks do not use it.
     */
    public void downloadVideo(String url, String filename, final ProductModel pmodel, final String Version) {
        SQLiteDatabase mydb = SaveSpotSynchronizeManager.openGetDatabase();
        try {
            Cursor crs = mydb.rawQuery("SELECT * FROM " + MyDB_ZonaWifiHelper.TABEL_PRODUCT
                    + " WHERE id=?", new String[]{String.valueOf(pmodel.getId())});
            int total = crs.getCount();
            crs.close();

            new DownloadFileAsync(getActivity(), filename, DownloadFileAsync.DOWNLOADVIDEO)
        {
            protected void onProgressFinish(String filepath) throws Exception {
                pmodel.setSuccess_download(true);
                onPlayVideo(filepath);
                version.edit().putString("versiproduk", Version).commit();
                product_lyt_update.setVisibility(View.GONE);
            }

            @Override
            protected void onDownloadFailed(String filepath) throws Exception {
                gagalUpdate(getString(R.string.product_page_update_header),
                        getString(R.string.product_page_update_fail_no_connection));
            }

        }.execute(url);
        } catch (Exception e) {
            Log.e(TAG, "Error while downloading video: " + e.getMessage(), e);
        } finally {
            SaveSpotSynchronizeManager.closeDatabase(mydb);
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the product row for idProduct into pModel and shows it. When idProduct is null every
     * row is read and each one overwrites the same model, so the last row returned wins. When no
     * row matches, the model keeps its empty fields. Any exception, including one thrown by
     * setPageContent, is logged, and the database is still closed in finally.
     */
    void getDataLokal() throws Exception {
        SQLiteDatabase mydb = SaveSpotSynchronizeManager.openGetDatabase();
        try {
            Cursor crs;
            if (this.idProduct == null) {
                crs = mydb.rawQuery("SELECT * FROM " + MyDB_ZonaWifiHelper.TABEL_PRODUCT, null);
            } else {
                crs = mydb.rawQuery("SELECT * FROM " + MyDB_ZonaWifiHelper.TABEL_PRODUCT + " WHERE id=?",
                        new String[]{this.idProduct});
            }

            int x = 0;
            while (crs.moveToNext()) {
                Log.d(TAG, " >> id: " + crs.getString(crs.getColumnIndex("id")));
                pModel.setId(crs.getString(crs.getColumnIndex("id")));
                pModel.setName(crs.getString(crs.getColumnIndex("name")));

                pModel.setPrice(crs.getString(crs.getColumnIndex("price")));
                pModel.setVideo(crs.getString(crs.getColumnIndex("videourl")));
                pModel.setVidpath(crs.getString(crs.getColumnIndex("videopath")));
                pModel.setVidsize(crs.getInt(crs.getColumnIndex("videosize")));
                pModel.setDesc(crs.getString(crs.getColumnIndex("descrb")));
                pModel.setVersion(crs.getString(crs.getColumnIndex("version")));
                x++;
            }
            crs.close();

            setPageContent(pModel);
            File videocek = new File(this.pModel.getVidpath());
        } catch (Exception e) {
            Log.e(TAG, "Error while get local database: " + e.getMessage(), e);
        } finally {
            SaveSpotSynchronizeManager.closeDatabase(mydb);
        }

    }

    /**
     * The price must be a plain integer string: "150000" becomes "150,000" under an English
     * locale, followed by the fixed PPN note. Any other value makes Integer.valueOf throw
     * NumberFormatException. The description is rendered from HTML markup.
     */
    void setPageContent(ProductModel model) {
        Log.d(TAG, " =====> " + model.getPrice());
        title.setText(model.getName());
        harga.setText(DecimalFormat.getNumberInstance().format(Integer.valueOf(model.getPrice()))
                + " Belum termasuk PPN.");
        description.setText(Html.fromHtml(model.getDesc()));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returns false, so the touch is not consumed and other handlers still receive it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResellerMainApplication.getInstance().trackScreenView("Product Screen");
    }

    /**
     * One-button dialog shown when a product sync or video download fails.
     */
    void gagalUpdate(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(true)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        mSuperVideoPlayer.pausePlay(true);
        /** 显示标题栏 */
        ((DetailActivity)getActivity()).setVisibleHeader();
    }

    /**
     * Replaces the play button with the player in shrink mode and loads the file at path.
     * onCreateView, gasVideo and both download callbacks call this method, so every load resets
     * the player to SHRINK.
     */
    public void onPlayVideo(String path) {
        Log.d(TAG, "Path Video: " + path);
        mPlayBtnView.setVisibility(View.GONE);
        mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        mSuperVideoPlayer.setVisibility(View.VISIBLE);
        mSuperVideoPlayer.setAutoHideController(true);
        mSuperVideoPlayer.loadLocalVideo(path);
        mSuperVideoPlayer.pausePlay(true);
    }

    /**
     * Resizes the player whenever the configuration changes while the player exists. In landscape
     * the window goes full screen and the player takes height from getHeightInPx and width from
     * getWidthInPx. In portrait the full-screen and FLAG_LAYOUT_NO_LIMITS flags are cleared, and
     * the player becomes screen width by 200 dp converted with DensityUtil.dip2px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSuperVideoPlayer != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().getDecorView().invalidate();
                float height = DensityUtil.getWidthInPx(getActivity());
                float width = DensityUtil.getHeightInPx(getActivity());
                mSuperVideoPlayer.getLayoutParams().height = (int) width;
                mSuperVideoPlayer.getLayoutParams().width = (int) height;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                float width = DensityUtil.getWidthInPx(getActivity());
                float height = DensityUtil.dip2px(getActivity(), 200.f);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
            }
        }
    }

    /**
     * Returns the page to portrait and shrink mode, but only when landscape is the currently
     * requested orientation; otherwise it does nothing.
     */
    private void resetPageToPortrait() {
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    /**
     * Server product version that checkVersion remembers when it differs from the saved one.
     */
    String _VERSION = "";
    /**
     * Set to true by checkVersion on a version mismatch; nothing in this class sets it back to
     * false.
     */
    boolean isUpdateProduct = false;

    /**
     * Posts an empty parameter map to the products URL and walks the returned "data" array. Each
     * record goes to ProductRemoteCoordinator.processProductRecord, which returns the record's
     * model and reports finished video downloads through the listener. A "451" code triggers
     * SERVICEConstant.inactiveAlert, but processing continues. Any exception while parsing or
     * processing shows the update-failed dialog.
     */
    public void getDataSync() {
        HashMap<String, String> parameter = new HashMap<String , String>();
        final ContextWrapper activity = getActivity();
        new ApiPostTask(getActivity(), URLConstant._PRODUCTS, parameter, true, 1) {
            protected void onProgressUpdate(String response) throws Exception
            {
                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getString("code").equalsIgnoreCase("451")) {
                        SERVICEConstant.inactiveAlert(ProductDetail.this.getActivity(), mPrefs);
                    }

                    JSONArray array = jObj.getJSONArray("data");
                    // The total product count is published on SERVICEConstant from the array
                    // length before any record is processed.
                    SERVICEConstant._TOTAL_PRODUCT = array.length();
                    if ((array instanceof JSONArray)) {
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // This local pModel shadows the field, which is why the page's own
                                // product is reached through ProductDetail.this.pModel.
                                ProductModel pModel = ProductRemoteCoordinator.processProductRecord(ProductDetail.this.getContext(), activity, obj, true, true,
                                        new ProductRemoteCoordinator.OnDownloadVideoListener() {
                                            @Override
                                            public void onSuccessDownload(ProductModel p, String filepath) {
                                                // Plays the newly downloaded file of this page's
                                                // product and hides the update bar once it is in.
                                                if (p.getId().equals(ProductDetail.this.pModel.getId())) {
                                                    onPlayVideo(filepath);
                                                    product_lyt_update.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                // Only the product this page shows refreshes its content.
                                if (pModel.getId().equals(ProductDetail.this.pModel.getId())) {
                                    setPageContent(pModel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    gagalUpdate(getString(R.string.product_page_update_header),
                            getString(R.string.product_page_update_fail_no_connection));
                }
            }

        }.execute();

    }

    /**
     * Restores the activity header when the fragment detaches, in case full-screen mode had hidden
     * it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((DetailActivity)getActivity()).setVisibleHeader();
    }

    /**
     * Does nothing but log when offline. Otherwise it asks the update endpoint, tagged with
     * _ref=pdetail, for the current versions. If the result is "OK" and data's "product_version"
     * differs, ignoring case, from the saved "versiproduk" (an empty string when never saved), the
     * update bar is shown and the version is kept in _VERSION; otherwise the bar is hidden.
     * Example: with a saved value of "" and a server value of "3", the bar is shown.
     */
    public void checkVersion() {

        ConnectionDetector cd = new ConnectionDetector(getContext());
        if (!cd.isConnectingToInternet()) {
            Log.d(TAG, "[checkVersion()]No Connection");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            String URL = URLConstant._CHECKUPDATE + "?_ref=pdetail";
            new ApiPostTask(getActivity(), URL, params, false, 1) {
                @Override
                protected void onProgressUpdate(String response) throws Exception {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.getString("code").equalsIgnoreCase("451")) {
                        SERVICEConstant.inactiveAlert(ProductDetail.this.getActivity(), mPrefs);
                    }

                    if (jObj.getString("result").equalsIgnoreCase("OK")) {
                        JSONObject check = jObj.getJSONObject("data");

                        // PENGECEKAN VERSI DISINI
                        if (!version.getString("versiproduk", "").equalsIgnoreCase(
                                check.getString("product_version"))) {
                            isUpdateProduct = true;
                        }

                        if (isUpdateProduct) {
                            product_lyt_update.setVisibility(View.VISIBLE);
                            _VERSION = check.getString("product_version");
                        } else {
                            product_lyt_update.setVisibility(View.GONE);
                        }

                    }
                }
            }.execute();
        }
    }

    /**
     * Only request code 800, sent by the registration button, is handled. A non-empty "datajson"
     * extra is passed on as "data" to AddSpotThanks; an empty one opens nothing.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Request data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 800) {
            if (data != null && !data.getStringExtra("datajson").equalsIgnoreCase("")) {
                Request i = new Request(AddSpotThanks.class);
                i.putExtra("data", data.getStringExtra("datajson"));
                startFragment(i);
            }
        }

    }
}
