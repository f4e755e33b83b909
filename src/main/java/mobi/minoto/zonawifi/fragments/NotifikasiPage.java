/*
 * Shows the user's notifications from a local SQLite table and fetches from the server only those
 * newer than the highest stored id, or all of them when the table is empty. New rows are inserted
 * into the table, and the list is then rebuilt from the table, so the list always reflects local
 * storage. Tapping a row posts a read call; when the reply arrives, the row's status is set to 1
 * locally and the list is reloaded. Each row's type code chooses what a tap opens: spot history,
 * product screens, a store listing, or nothing. dataArray holds the same rows as the adapter, and
 * the mydb field is the handle shared by openLokalZWdb and closeLokalZWdb.
 */
package mobi.minoto.zonawifi.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fragmentmaster.app.MasterFragment;
import com.fragmentmaster.app.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.ApiPostTask;
import mobi.minoto.libraryhttp.utils.AlertDialogManager;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.NotifAdapter;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.NotifModel;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives taps on controls inside a row through NotifAdapter's callback, handled in
 * onClickNotifAdapter.
 */
public class NotifikasiPage extends MasterFragment implements NotifAdapter.setOnClickNotifAdapter {
    ListView lvNotifList;
    /**
     * Rows in table query order as last loaded; callers that reload must clear it first, because
     * displayDataLokal only appends.
     */
    ArrayList<NotifModel> dataArray = new ArrayList<>();
    ArrayList<ProductModel> productModels = new ArrayList<>();
    SharedPreferences mPrefs;
    /**
     * Type codes as stored in the id_kepageapa column (the server's "type" field) and read back as
     * getKemana().
     */
    public static final int _TYPENOTIF_GAKADA = 0;
    public static final int _TYPENOTIF_RIWAYATPENJUALAN = 1;
    public static final int _TYPENOTIF_PRODUCT = 2;
    public static final int _TYPENOTIF_CS = 3;
    public static final int _TYPENOTIF_PLAYSTORE = 4;
    NotifAdapter mAdapter;
    SQLiteDatabase mydb;
    ConnectionDetector cd;
    /**
     * Highest notification id found locally; getDataLokal fills it and sends it as last_id.
     */
    String notifLastId = "";
    AlertDialogManager alert = new AlertDialogManager();
    TextView tvNoNotif;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NotifikasiPage(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notifikasi_page, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPrefs = getActivity().getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);

        // The offline dialog is only a warning; loading still continues, and getDataLokal falls
        // back to stored rows when there is no connection.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if(cd.isConnectingToInternet()==false) {
            noInternetAlert("Koneksi Internet Tidak Tersedia",
                    "Fitur ini membutuhkan koneksi ke jaringan internet. Ubah setting smartphone Anda.");
        }

        lvNotifList = (ListView)view.findViewById(R.id.lvNotif);
        tvNoNotif = (TextView)view.findViewById(R.id.tvNoNotif);

        mAdapter = new NotifAdapter(getActivity(), 0);
        // Registering this fragment routes taps inside row views to onClickNotifAdapter.
        mAdapter.registerForListener(this);
        lvNotifList.setAdapter(mAdapter);
        lvNotifList.setDivider(null);


        lvNotifList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list is shown newest first, so positions count from the end of dataArray
                readNotif(dataArray.get(dataArray.size()-position-1).getIdnotif());

                // Types 0 and 3, and any unlisted value, only mark the row read.
                switch (dataArray.get(dataArray.size()-position-1).getKemana()) {
                    case _TYPENOTIF_GAKADA:
                        break;
                    case _TYPENOTIF_RIWAYATPENJUALAN:
                        // History receives the notification's spot id under the key "id".
                        Request req = new Request(History.class);
                        req.putExtra("id",dataArray.get(dataArray.size()-position-1).getIdspot());
                        startFragment(req);
                        break;
                    case _TYPENOTIF_PRODUCT:
                        // Where a product notification leads depends on how many products are
                        // stored locally.
                        getDataLokalProduk();
                        break;
                    case _TYPENOTIF_CS:
                        break;
                    case _TYPENOTIF_PLAYSTORE:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens a fixed store listing through a market: URI.
                        intent.setData(Uri.parse("market://details?id=com.minoto.logbook"));

                        startActivity(intent);
                        break;
                }
            }
        });

        // getDataLokal picks offline display, an incremental fetch or a full fetch; the fonts are
        // then applied to whatever views exist at this moment.
        getDataLokal();
        Typeface titilliumFont = Typeface.createFromAsset(getActivity().getAssets(),"TitilliumWeb-Regular.ttf");
        overrideFonts(view, "font",titilliumFont);
    }

    /**
     * Loads every row of tbl_product into productModels. With exactly one product it opens
     * ProductDetail for it; with more, it opens ProductFragment, passing the first product's id as
     * "pid"; with none, it does nothing.
     */
    void getDataLokalProduk() {
        File dbfile = new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH);
        SQLiteDatabase mydb = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        Cursor crs = mydb.rawQuery("SELECT * from tbl_product",null);
        productModels.clear();
        int x=0;
        while (crs.moveToNext()){
            ProductModel model = new ProductModel();
            model.setId(crs.getString(crs.getColumnIndex("id")));
            model.setName(crs.getString(crs.getColumnIndex("name")));
            model.setImage_small_url(crs.getString(crs.getColumnIndex("imageurl")));
            model.setImgpath(crs.getString(crs.getColumnIndex("imagepath")));
            productModels.add(model);
            x++;
        }
        crs.close();
        mydb.close();

        if(productModels.size()>0) {
            if(productModels.size()==1) {
                Request request = new Request(ProductDetail.class);
                request.putExtra("pid",productModels.get(0).getId());
                startFragment(request);
            } else if(productModels.size()>1) {
                Request request = new Request(ProductFragment.class);
                request.putExtra("pid",productModels.get(0).getId());
                startFragment(request);
            }
        }
    }

    /**
     * Walks the view tree depth-first and sets the font on each TextView whose tag reads "font",
     * ignoring case. Each recursive call has its own try, so an untagged TextView, whose getTag()
     * is null, fails only inside its own call and its siblings are still visited.
     */
    private void overrideFonts(final View v, String tag,Typeface font) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child, tag,font);
                }
            } else if (v instanceof TextView ) {
                if(v.getTag().toString().equalsIgnoreCase(tag)) {
                    ((TextView) v).setTypeface(font);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * "OK" closes the dialog; "Setting" opens the system wireless settings and then closes it.
     */
    void noInternetAlert(String title,String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Setting",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * The id is sent both as a parameter and appended to the URL. Any reply, whatever it says,
     * marks the row read, and idnotif must be numeric for the parseInt in the handler.
     */
    void readNotif(String idnotif){
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("id",idnotif);
        new ApiPostTask(getActivity(), URLConstant._READNOTIF+idnotif,param,true, 1){
            @Override
            protected void onProgressUpdate(String response) throws Exception {
                updateflag(Integer.parseInt(idnotif),1);
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ResellerMainApplication.getInstance().trackScreenView("Notification Screen");
    }

    /**
     * Sets the row's status with a concatenated UPDATE, safe from quoting problems because both
     * values are ints. It uses the handle from SaveSpotSynchronizeManager rather than the mydb
     * field. dataArray and the adapter are both cleared before reloading; otherwise
     * displayDataLokal would append a second copy of every row.
     */
    void updateflag(int id, int flagbaru){
        SQLiteDatabase database = SaveSpotSynchronizeManager.openGetDatabase();
        database.execSQL("UPDATE "+ MyDB_ZonaWifiHelper.TABEL_NOTIF
                +" SET status= " + flagbaru
                + " WHERE id = " + id);
        SaveSpotSynchronizeManager.closeDatabase(database);
        dataArray.clear();
        mAdapter.clear();
        displayDataLokal();
    }

    /**
     * With a "last_id" entry, that id is appended to the notification URL and also posted; with an
     * empty map, the base URL asks for every notification.
     */
    void getDataInit(HashMap<String,String> param){
        String url = URLConstant._NOTIF;
        if(param.get("last_id")!=null) {
            url = url + param.get("last_id");
        }
        new ApiPostTask(getActivity(), url,param,true, 1){
            @Override
            protected void onProgressUpdate(String response) throws Exception {

                JSONObject obj = new JSONObject(response);

                // Code 451 shows the inactive-account alert, but the result check below still
                // runs.
                if (obj.getString("code").equalsIgnoreCase("451")) {
                    SERVICEConstant.inactiveAlert(getActivity(), mPrefs);
                }

                if(obj.getString("result").equalsIgnoreCase("OK")){
                    JSONArray jarray = obj.getJSONArray("data");
                    if(jarray instanceof JSONArray){
                        if(jarray.length()>0){
                            // Each received notification is inserted through the mydb field and
                            // tagged with the logged-in user's id from preferences; the server's
                            // type and spot_id go into id_kepageapa and id_spot.
                            openLokalZWdb();
                            for(int i=0;i<jarray.length();i++){
                                JSONObject jjobj = jarray.getJSONObject(i);

                                ContentValues myCv = new ContentValues();
                                myCv.put("id",jjobj.getString("id"));
                                myCv.put("status",jjobj.getString("status"));
                                myCv.put("message",jjobj.getString("message"));
                                myCv.put("created_date",jjobj.getString("created_date"));
                                myCv.put("id_kepageapa",jjobj.getString("type"));
                                myCv.put("id_spot",jjobj.getString("spot_id"));
                                myCv.put("id_user",mPrefs.getString("userid",""));
                                mydb.insert(MyDB_ZonaWifiHelper.TABEL_NOTIF, null, myCv);
                            }
                            closeLokalZWdb();
                            // Appends the whole table, old and new rows, to dataArray and the
                            // adapter.
                            displayDataLokal();
                        } else {
                            // An empty reply to an incremental request means nothing is new, so
                            // the stored rows are shown; an empty reply to a full request means
                            // there are none at all, so the empty-state text replaces the list.
                            if(param.get("last_id")!=null) {
                                displayDataLokal();
                            }else{
                                alertNotifKosong();
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    void alertNotifKosong(){
        lvNotifList.setVisibility(View.GONE);
        tvNoNotif.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the shared mydb handle; each call must be followed by closeLokalZWdb, which fails if
     * mydb was never opened.
     */
    void openLokalZWdb(){
        mydb = SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
    }

    void closeLokalZWdb(){
        mydb.close();
    }

    /**
     * Three paths: a non-empty table while offline shows stored rows; a non-empty table while
     * online fetches everything after the highest stored id; an empty table triggers a full fetch.
     * Example: stored ids 3, 7 and 12 while online → notifLastId becomes "12" and only newer rows
     * are requested.
     */
    void getDataLokal(){
        openLokalZWdb();
        String query = "SELECT * FROM "+ MyDB_ZonaWifiHelper.TABEL_NOTIF;
        Cursor crs = mydb.rawQuery(query, null);
        if(crs.getCount()>0){
            cd = new ConnectionDetector(getActivity());
            if(!cd.isConnectingToInternet()){
                crs.close();
                closeLokalZWdb();
                displayDataLokal();
            }else{
                query = "SELECT id FROM "+ MyDB_ZonaWifiHelper.TABEL_NOTIF
                        +" WHERE id = (SELECT MAX(id) FROM "+MyDB_ZonaWifiHelper.TABEL_NOTIF+") ";
                Cursor lastId = mydb.rawQuery(query, null);
                // The subquery yields the single maximum id; the loop keeps the last value read.
                while(lastId.moveToNext()){
                    notifLastId = lastId.getString(lastId.getColumnIndex("id"));
                }
                lastId.close();
                crs.close();
                // The cursors and the database are closed before the network request starts.
                closeLokalZWdb();
                getDataAfterLastId(notifLastId);
            }
        }else{
            crs.close();
            closeLokalZWdb();
            HashMap<String,String> param = new HashMap<String,String>();
            getDataInit(param);
        }
    }

    void getDataAfterLastId(String lastid){
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("last_id",lastid);
        getDataInit(param);
    }

    /**
     * Appends every stored row to dataArray and then adds the whole dataArray to the adapter.
     * status and id_kepageapa are kept as text and parsed here, so a non-numeric value throws.
     */
    void displayDataLokal(){
        NotifModel nMModel;
        SQLiteDatabase database = SaveSpotSynchronizeManager.openGetDatabase();
        String query = "SELECT * FROM "+ MyDB_ZonaWifiHelper.TABEL_NOTIF;
        Cursor crs = database.rawQuery(query, null);
        if(crs.getCount()>0){
            int i=0;
            while (crs.moveToNext()){
                nMModel = new NotifModel();
                nMModel.setDate(crs.getString(crs.getColumnIndex("created_date")));
                nMModel.setMsg(crs.getString(crs.getColumnIndex("message")));
                nMModel.setIdnotif(crs.getString(crs.getColumnIndex("id")));
                nMModel.setStatus(Integer.parseInt(crs.getString(crs.getColumnIndex("status"))));
                nMModel.setKemana(Integer.parseInt(crs.getString(crs.getColumnIndex("id_kepageapa"))));
                nMModel.setIdspot(crs.getString(crs.getColumnIndex("id_spot")));
                // alternate row background
                nMModel.setAbubg(0);
                // Background alternates by row index: rows 0, 1, 2, 3 get 0, 1, 0, 1.
                if(i%2!=0) {
                    nMModel.setAbubg(1);
                }
                dataArray.add(nMModel);
                i++;
            }
            mAdapter.addAll(dataArray);
        }
        SaveSpotSynchronizeManager.closeDatabase(database);
    }

    /**
     * id is the row's type code, and position is reversed against dataArray the same way as for
     * item clicks. Unlike an item click, this path posts no read call, and a product notification
     * always opens ProductFragment without a "pid".
     */
    @Override
    public void onClickNotifAdapter(int id, int position) {
        switch(id) {
            case _TYPENOTIF_GAKADA:
                break;
            case _TYPENOTIF_RIWAYATPENJUALAN:
                Request req = new Request(History.class);
                req.putExtra("id",dataArray.get(dataArray.size()-position-1).getIdspot());
                startFragment(req);
                break;
            case _TYPENOTIF_PRODUCT:
                req = new Request(ProductFragment.class);
                startFragment(req);
                break;
            case _TYPENOTIF_CS:
                break;
            case _TYPENOTIF_PLAYSTORE:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.minoto.logbook"));

                startActivity(intent);
                break;
        }
    }
}
