/*
 * Lists the logged-in user's spot transactions that are still waiting to be uploaded, lets the
 * user turn automatic sync on or off, and runs a manual upload of every pending item.
 * onViewCreated reads the user id and auto-sync flag from private preferences.
 * getDataToDisplayInList then loads the pending rows from the local database into
 * pendingTransactions and the adapter. The manual sync button checks connectivity and the toggle,
 * then asks for confirmation before submitDataPrepare queues one upload task per row. Each server
 * reply marks its row in the database and bumps a shared counter, and whoever completes the count
 * shows the summary and reloads the list.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.UploaderEditTask;
import mobi.minoto.libraryhttp.utils.AlertDialogManager;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.libraryhttp.utils.ZWProgressDialog;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.SinkronisasiPageAdapter;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.SinkronisasiPageModel;
import mobi.minoto.zonawifi.model.SpotModel;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;
import mobi.minoto.zonawifi.view.EndlessScrollListener;

import org.json.JSONObject;

public class SinkronisasiPage extends MasterFragment implements View.OnClickListener, SinkronisasiPageAdapter.SetOnClickSinkronisasiPageAdapter {

    /**
     * Log tag used by every Log call in this fragment.
     */
    static final String TAG = "SyncPage";

    private SharedPreferences mPrefs;
    private View view;
    private ListView lvSinkronisasi;
    private ImageView ivSyncOff, ivSyncOn, btnSyncManual;
    private ConnectionDetector connectionDetector;
    private SinkronisasiPageAdapter myAdapter;
    private TextView tvTotalTransaksi;
    private RelativeLayout laySyncToggle;
    private String userid, autosync;
    /**
     * Starts as an empty list, so before the first load the manual sync button sees size 0 and
     * reports that there is nothing to sync. getDataToDisplayInList replaces it, and both onClick
     * and submitDataPrepare read whatever list was loaded last.
     */
    private ArrayList<SpotModel> pendingTransactions = new ArrayList<>();
    private AlertDialogManager alert = new AlertDialogManager();

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen records the screen view again.
        ResellerMainApplication.getInstance().trackScreenView("Sync Transaction Data Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sinkronisasi_page, null);
        // Both typefaces load the same asset, so views tagged "title" and views tagged "text" end
        // up with the same font.
        Typeface titlefnt = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        Typeface textfnt = Typeface.createFromAsset(getActivity().getAssets(), "TitilliumWeb-Regular.ttf");
        // The whole inflated tree is walked once per tag: first the TextViews tagged "text", then
        // those tagged "title".
        overrideFonts(view, "text", textfnt);
        overrideFonts(view, "title", titlefnt);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
        // Both keys default to an empty string, so a user who never logged in or never toggled
        // sync gets "" rather than null, and the equalsIgnoreCase calls below cannot throw.
        userid = mPrefs.getString("userid", "");
        autosync = mPrefs.getString("autosync", "");

        laySyncToggle = (RelativeLayout) view.findViewById(R.id.syncToggle);
        laySyncToggle.setOnClickListener(this);

        ivSyncOn = (ImageView) view.findViewById(R.id.ivSlideOn);
        ivSyncOff = (ImageView) view.findViewById(R.id.ivSlideOff);
        lvSinkronisasi = (ListView) view.findViewById(R.id.listTransaksi);

        myAdapter = new SinkronisasiPageAdapter(getActivity(), 0);
        myAdapter.registerForListener(this);
        lvSinkronisasi.setAdapter(myAdapter);
        lvSinkronisasi.setDivider(null);

        btnSyncManual = (ImageView) view.findViewById(R.id.btnSyncManual);
        btnSyncManual.setOnClickListener(this);

        // Only the exact value "1", in any case, counts as on. Any other stored value, including
        // the empty default, shows the off image and sets the local field to "0"; the preference
        // itself is left unchanged.
        if (autosync.equalsIgnoreCase("1")) {
            ivSyncOn.setVisibility(View.VISIBLE);
            ivSyncOff.setVisibility(View.GONE);
            // Auto sync is started each time the view is created while the flag is on, before the
            // pending list below is read.
            SaveSpotSynchronizeManager.getInstance().doSync(getContext());
        } else {
            ivSyncOn.setVisibility(View.GONE);
            ivSyncOff.setVisibility(View.VISIBLE);
            autosync = "0";
        }

        tvTotalTransaksi = (TextView) view.findViewById(R.id.tvTotalTransaksi);

        // This must run after tvTotalTransaksi is bound, because it writes the pending count into
        // that view.
        getDataToDisplayInList();


        lvSinkronisasi.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

            }
        });
    }

    /**
     * This method is used to get the data to display in the list
     */
    void getDataToDisplayInList () {
        // Clearing first means a reload after a manual submit replaces the rows instead of
        // appending them to the old ones.
        myAdapter.clear();
        SQLiteDatabase database = SaveSpotSynchronizeManager.openGetDatabase();
        try
        {
            // This list is stored in the field, not a local, so the later click and submit code
            // work on exactly the rows shown here.
            pendingTransactions = SaveSpotSynchronizeManager.getListOfPendingTransaction(database, userid);
            tvTotalTransaksi.setText("Total transaksi yang belum terkirim: "+pendingTransactions.size());

            ArrayList<SinkronisasiPageModel> pendingTxModels = new ArrayList<>();

            // Each pending SpotModel becomes one list row. The spot name fills both the
            // transaction name and the venue name, and the detail screen later reads the venue
            // name.
            for (SpotModel spotModel : pendingTransactions) {
                SinkronisasiPageModel model = new SinkronisasiPageModel();
                String spotName = spotModel.getName();
                model.setNamaTransaksi(spotName);
                model.setNamaVenue(spotName);
                model.setAlamat(spotModel.getAddress());
                model.setLamaBerlangganan(spotModel.getSubscription_period());
                model.setMulaiPasang(spotModel.getInstallation_date_start());
                model.setSelesaiPasang(spotModel.getInstallation_date_end());
                model.setTgl(spotModel.getCreatedDate());
                model.setAbubg(0);
                pendingTxModels.add(model);
            }
            myAdapter.addAll(pendingTxModels);
            myAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            // A failure here leaves the adapter cleared, so the list shows empty, but the count
            // text keeps whatever was set before the failure.
            Log.e(TAG, "Error while displaying list: " + e.getMessage(), e);
        }
        finally {
            // Closed in finally, so the database is released even when the query or row mapping
            // throws.
            SaveSpotSynchronizeManager.closeDatabase(database);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.syncToggle:
                // The preference is read fresh instead of the autosync field, so repeated taps
                // flip between "0" and "1". When the key was never written its value is "", which
                // is not "0", so the first tap takes the else branch and stores "0", leaving sync
                // off.
                if (mPrefs.getString("autosync", "").equalsIgnoreCase("0")) {
                    ivSyncOn.setVisibility(View.VISIBLE);
                    ivSyncOff.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("autosync", "1");
                    editor.apply();

                } else {
                    ivSyncOn.setVisibility(View.GONE);
                    ivSyncOff.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("autosync", "0");
                    editor.apply();

                }
                break;

            case R.id.btnSyncManual:
                connectionDetector = new ConnectionDetector(getActivity());
                // The order of checks matters: with no connection the user gets the settings
                // dialog even when auto sync is on or nothing is pending.
                if (!connectionDetector.isConnectingToInternet()) {
                    // Internet Connection is not present
                    showDialogNoInternetAlert(getString(R.string.sync_page_no_internet_connection_title), getString(R.string.sync_page_no_internet_connection_label));
                } else if (ivSyncOn.getVisibility() == View.VISIBLE) {
                    changeAlert();
                } else if (pendingTransactions.size() > 0) {
                    alertSyncNow();
                } else
                    showDialogNoToSync();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickSinkronisasiPageAdapter(String id, int tag) {

        // Only id "0" is handled, and any other id from the adapter is ignored. tag is used as the
        // adapter position, so it must be a valid row index or getItem fails.
        switch (id){
            case "0":
                // The detail screen receives the venue name, address, subscription period and the
                // installation start and end values under the keys nama, alamat, lama, tanggal0
                // and tanggal1.
                Request request = new Request(DetailTransaction.class);
                request.putExtra("nama", myAdapter.getItem(tag).getNamaVenue());
                request.putExtra("alamat", myAdapter.getItem(tag).getAlamat());
                request.putExtra("lama", myAdapter.getItem(tag).getLamaBerlangganan());
                request.putExtra("tanggal0", myAdapter.getItem(tag).getMulaiPasang());
                request.putExtra("tanggal1", myAdapter.getItem(tag).getSelesaiPasang());
                startFragment(request);
                break;
        }


    }

    /**
     * Offers two ways out: OK only dismisses, while Setting opens the system wireless settings
     * screen and then dismisses.
     */
    void showDialogNoInternetAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Setting",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.show();
    }

    /**
     * Shown when there is a connection, auto sync is off, and the loaded pending list is empty.
     */
    void showDialogNoToSync(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.sync_page_success_title));
        alertDialogBuilder
                .setMessage(getString(R.string.sync_page_success_info))
                .setCancelable(true)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.show();
    }

    /**
     * Shown when manual sync is pressed while the toggle shows auto sync as on; it has a single OK
     * button and starts nothing.
     */
    void changeAlert(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.sync_page_success_title));
        alertDialogBuilder
                .setMessage(getString(R.string.sync_page_deactivate_autosync))
                .setCancelable(true)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.show();
    }

    /**
     * Confirmation step before a manual upload. Only "Ya" proceeds, dismissing the dialog first
     * and then calling submitDataPrepare, while "Tidak" just closes it.
     */
    void alertSyncNow() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.sync_page_success_title));
        alertDialogBuilder
                .setMessage(getString(R.string.sync_page_confirmation))
                .setCancelable(true)
                .setPositiveButton("Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                submitDataPrepare();
                            }
                        })
                .setNegativeButton("Tidak",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        alertDialogBuilder.show();
    }

    int successSubmittedData = 0;
    /**
     * This method is used to submit manual sync for the data
     */
    void submitDataPrepare() {
        // Anonymous task subclasses can only capture effectively final locals, so the counters
        // live in one final object whose int fields the callbacks change.
        final SuccessSubmittedDataWrapper successSubmittedDataWrapper = new SuccessSubmittedDataWrapper();

        // The progress dialog cannot be closed by touching outside it, but it is dismissed in the
        // finally below as soon as all tasks are queued, not when the replies arrive.
        final ZWProgressDialog zwProgressDialog = ZWProgressDialog.newInstance(getActivity(), "Please Wait ...");
        zwProgressDialog.setCanceledOnTouchOutside(false);
        zwProgressDialog.show();

        // Captured before the loop so the check after the loop compares against the number of
        // tasks that were queued.
        final int totalDataToSubmit = pendingTransactions.size();

        // One database handle is shared by the loop and by replies that arrive while it is still
        // open. Replies that arrive after the finally has closed it open their own handle.
        final SQLiteDatabase database = SaveSpotSynchronizeManager.openGetDatabase();
        try {
            for (final SpotModel spotModel : pendingTransactions) {
                // Request fields for this row come from SaveSpotSynchronizeManager; the image file
                // goes separately under the form field "spot_image".
                HashMap<String, String> param = SaveSpotSynchronizeManager.putDataToHTTPSubmit(spotModel);

                File f = new File(spotModel.getSpot_image_path());

                UploaderEditTask task = new UploaderEditTask(URLConstant._ADD_SPOT, getActivity(), f, "spot_image", param, false, f.getPath())
                {
                    @Override
                    protected void onProgressUpdate(String responseFromServer) throws Exception {
                        // The reply must be JSON containing both "result" and "code", or getString
                        // throws before any counter or row is touched.
                        JSONObject object = new JSONObject(responseFromServer);
                        String result = object.getString("result");
                        String code = object.getString("code");
                        // Counted before the branches, so allSubmitted counts every reply that
                        // parses, whether it succeeded or failed. For example, three pending rows
                        // answered OK, 405 and an error give allSubmitted 3 and
                        // successSubmittedData 2, which leads to "KO".
                        successSubmittedDataWrapper.allSubmitted += 1;
                        Log.d(TAG, " >>> Code: "+code);

                        // "OK" in any case marks the row as sent and counts it as a success.
                        if (result.equalsIgnoreCase("OK")) {

                            // The shared database may already be closed, so a new one is opened
                            if (!database.isOpen()) {
                                SQLiteDatabase _database = SaveSpotSynchronizeManager.openGetDatabase();
                                SaveSpotSynchronizeManager.updateStatusSuccess(_database, spotModel.getId());
                                successSubmittedDataWrapper.successSubmittedData += 1;
                                // Only the reply that brings allSubmitted up to the list size
                                // shows the summary and reloads. Earlier replies in this branch
                                // just update their row.
                                if (pendingTransactions.size() == successSubmittedDataWrapper.allSubmitted) {
                                    SaveSpotSynchronizeManager.closeDatabase(_database);
                                    if (pendingTransactions.size() == successSubmittedDataWrapper.successSubmittedData) {
                                        displayAlertSubmit("OK");
                                    } else {
                                        displayAlertSubmit("KO");
                                    }
                                    getDataToDisplayInList();
                                }
                            }
                            else {
                                // While the shared handle is still open, the reply only updates
                                // and counts. The check after the loop then decides on the
                                // summary.
                                SaveSpotSynchronizeManager.updateStatusSuccess(database, spotModel.getId());
                                successSubmittedDataWrapper.successSubmittedData += 1;
                            }

                        } else {

                            // A non-OK reply with code "405" is recorded exactly like an OK one:
                            // the row is marked successful and counted as a success.
                            if (code.equalsIgnoreCase("405")) {

                                if (!database.isOpen()) {
                                    SQLiteDatabase _database = SaveSpotSynchronizeManager.openGetDatabase();
                                    SaveSpotSynchronizeManager.updateStatusSuccess(_database, spotModel.getId());
                                    successSubmittedDataWrapper.successSubmittedData += 1;
                                    if (pendingTransactions.size() == successSubmittedDataWrapper.allSubmitted) {
                                        SaveSpotSynchronizeManager.closeDatabase(_database);
                                        if (pendingTransactions.size() == successSubmittedDataWrapper.successSubmittedData) {
                                            displayAlertSubmit("OK");
                                        } else {
                                            displayAlertSubmit("KO");
                                        }
                                        getDataToDisplayInList();
                                    }
                                } else {
                                    SaveSpotSynchronizeManager.updateStatusSuccess(database, spotModel.getId());
                                    successSubmittedDataWrapper.successSubmittedData += 1;
                                }

                            } else {

                                // Any other failure marks the row as failed and does not raise
                                // successSubmittedData. If it is the last reply, the summary is
                                // therefore "KO".
                                if (!database.isOpen()) {
                                    SQLiteDatabase _database = SaveSpotSynchronizeManager.openGetDatabase();
                                    SaveSpotSynchronizeManager.updateStatusFailed(_database, spotModel.getId());
                                    if (pendingTransactions.size() == successSubmittedDataWrapper.allSubmitted) {
                                        SaveSpotSynchronizeManager.closeDatabase(_database);
                                        if (pendingTransactions.size() == successSubmittedDataWrapper.successSubmittedData) {
                                            displayAlertSubmit("OK");
                                        } else {
                                            displayAlertSubmit("KO");
                                        }
                                        getDataToDisplayInList();
                                    }
                                } else {
                                    SaveSpotSynchronizeManager.updateStatusFailed(database, spotModel.getId());
                                }
                            }
                        }
                    }

                    @Override
                    protected void onProgressBarUpdate(Integer... integers) throws Exception {
                    }

                    @Override
                    protected void onProgressError(boolean error) throws Exception {

                    }
                };
                // execute() queues the upload and returns at once, so the UI thread is never held
                // up. The tasks share one serial queue, so uploads still go out one at a time in
                // list order.
                task.execute();
                Log.d(TAG, "Done to submit transaction with Id: "+spotModel.getId());
            }
        } catch (Exception e) {
            // An exception while building or queuing a task ends the loop, so later rows are not
            // queued in this run. The finally still dismisses the dialog and closes the database.
            Log.e(TAG, "Error while submit data to server: "+e.getMessage(), e);
        } finally {
            zwProgressDialog.dismiss();
            SaveSpotSynchronizeManager.closeDatabase(database);
        }

        // The replies come in on the UI thread after this method returns, by which time the shared
        // database is closed, so the reply that completes the count shows the summary. This block
        // shows it only if every task has already reported back here.
        if (totalDataToSubmit == successSubmittedDataWrapper.allSubmitted) {
            // Every reply counted must also have succeeded for "OK". Any failed row makes the
            // counts differ and gives "KO".
            if (totalDataToSubmit == successSubmittedDataWrapper.successSubmittedData) {
                displayAlertSubmit("OK");
            } else {
                displayAlertSubmit("KO");
            }
            getDataToDisplayInList();
        }

    }

    void submitData(String id) {

        SQLiteDatabase myLocalDb = SaveSpotSynchronizeManager.openGetDatabase();
        // The id is bound as a query argument, not concatenated, so it is matched as a value
        // against the id column.
        Cursor crs = myLocalDb.rawQuery("SELECT * FROM "+MyDB_ZonaWifiHelper.TABEL_ADDSPOT+" WHERE id = ?", new String[]{id});

        HashMap<String, String> param = new HashMap<>();

        // Every matching row is turned into one request. The param map is reused, so each row
        // overwrites the previous row's values.
        if (crs.getCount()>0) {
            crs.moveToFirst();
            do {
                param.put("product_id", crs.getString(crs.getColumnIndex("product_id")));
                param.put("name", crs.getString(crs.getColumnIndex("name")));
                param.put("address", crs.getString(crs.getColumnIndex("address")));
                param.put("phone", crs.getString(crs.getColumnIndex("phone")));
                param.put("fax", crs.getString(crs.getColumnIndex("fax")));
                param.put("email", crs.getString(crs.getColumnIndex("email")));
                param.put("company_name", crs.getString(crs.getColumnIndex("company_name")));
                param.put("company_address", crs.getString(crs.getColumnIndex("company_address")));
                // Dashes are removed from the npwp value before sending, so "12-34" is sent as
                // "1234". A null column value here would throw on replace.
                param.put("npwp", crs.getString(crs.getColumnIndex("npwp")).replace("-", ""));
                param.put("company_phone", crs.getString(crs.getColumnIndex("company_phone")));
                param.put("company_fax", crs.getString(crs.getColumnIndex("company_fax")));
                param.put("send_presentation", crs.getString(crs.getColumnIndex("send_presentation")));
                param.put("buying", crs.getString(crs.getColumnIndex("buying")));
                param.put("billing_address", crs.getString(crs.getColumnIndex("billing_address")));
                param.put("subscription_period", crs.getString(crs.getColumnIndex("subscription_period")));
                param.put("installation_date_start", crs.getString(crs.getColumnIndex("installation_date_start")));
                param.put("installation_date_end", crs.getString(crs.getColumnIndex("installation_date_end")));
                // The stored image path is sent as the spot_image text value and is also opened as
                // the file below.
                param.put("spot_image", crs.getString(crs.getColumnIndex("spot_image_path")));
                param.put("lat", crs.getString(crs.getColumnIndex("lat")));
                param.put("lon", crs.getString(crs.getColumnIndex("lon")));
                param.put("front_id", crs.getString(crs.getColumnIndex("front_id")));

                File f = new File(crs.getString(crs.getColumnIndex("spot_image_path")));

                // id must be a decimal integer string, otherwise Integer.parseInt throws
                // NumberFormatException.
                submiDataGo(Integer.parseInt(id), f, param, "spot_image", f.getPath());

            } while (crs.moveToNext());
        }

        SaveSpotSynchronizeManager.closeDatabase(myLocalDb);
    }

    void submiDataGo(final int idlokaldb, File f, HashMap<String, String> param, final String keyparam, final String fpath) {

    }

    /**
     * To display alert message after submitting data
     * @param result: this can be OK or KO
     */
    void displayAlertSubmit(String result) {
        // Anything other than "OK", in any case, falls to the failure message. The two dialogs
        // differ only in their message text.
        if (result.equalsIgnoreCase("OK")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.sync_page_manual_title));
            alertDialogBuilder
                    .setMessage(getString(R.string.sync_page_success_alert_label))
                    .setCancelable(true)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            alertDialogBuilder.show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.sync_page_manual_title));
            alertDialogBuilder
                    .setMessage(getString(R.string.sync_page_failed_alert_label))
                    .setCancelable(true)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Recurses through view groups and sets the font on each TextView whose tag, as a string,
     * matches the given tag in any case. Every call has its own try, so a TextView without a tag
     * throws inside its own call and is skipped, while its siblings are still visited.
     */
    private void overrideFonts(final View v, String tag, Typeface font) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child, tag, font);
                }
            } else if (v instanceof TextView) {
                if (v.getTag().toString().equalsIgnoreCase(tag)) {
                    ((TextView) v).setTypeface(font);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wrapper class to store how many transaction is already submitted
     */
    class SuccessSubmittedDataWrapper {
        /**
         * successSubmittedData counts replies recorded as sent (OK or 405), and allSubmitted
         * counts every parsed reply. Equal totals at the end mean the run fully succeeded.
         */
        int successSubmittedData = 0, allSubmitted = 0;
    }

}
