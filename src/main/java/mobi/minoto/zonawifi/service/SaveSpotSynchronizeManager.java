/*
 * Uploads the spot records that are saved locally but not yet submitted for the logged-in user,
 * one at a time. doSync refuses to start while another run holds lockProcessSync, then checks
 * connectivity and reads the user id from shared preferences. It loads the rows with submitted = 0
 * from the offline SQLite file, turns each row into form fields and runs a DoSubmitTask for it,
 * waiting for each upload before starting the next. Each task parses the JSON reply, reopens the
 * database on its own and sets the row's submitted flag.
 */
package mobi.minoto.zonawifi.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.minoto.libraryhttp.api.BackgroundUploaderEditTask;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.zonawifi.api.URLConstant;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.model.SpotModel;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class SaveSpotSynchronizeManager {

    /**
     * Created lazily in getInstance under the class monitor, so concurrent first calls still share
     * one manager and one lock.
     */
    private static SaveSpotSynchronizeManager instance = null;
    private Object lock = new Object();
    /**
     * True while a sync run is in progress. It is checked and set under lock at entry, and cleared
     * on every exit path.
     */
    boolean lockProcessSync = false;

    public static SaveSpotSynchronizeManager getInstance() {
        synchronized (SaveSpotSynchronizeManager.class) {
            if (instance == null) {
                instance = new SaveSpotSynchronizeManager();
            }
        }

        return instance;
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    public void doSync(Context context) {

        // if lock then return;
        synchronized (lock) {
            // A second caller returns at once instead of waiting, so overlapping triggers collapse
            // into the run already going.
            if(lockProcessSync) {
                return;
            }
            // set under the lock, so a second caller cannot pass the check meanwhile
            lockProcessSync = true;
        }

        ConnectionDetector cd = new ConnectionDetector(context);
        if(!cd.isConnectingToInternet()) {
            Log.d("SyncMan", "No Connection");

            // got out;
            lockProcessSync = false;
            // This return comes before the try, so the finally below does not run and the flag has
            // to be cleared by hand just above.
            return;
        }

        boolean runOk = true;
        try {
            // set lock to true
            lockProcessSync = true;

            SharedPreferences userSession = context.getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
            // An empty id means no user is stored. The whole body is then skipped, and the finally
            // still releases the flag.
            String user_id = userSession.getString("userid", "");

            if(!"".equals(user_id)) {

                Log.d("SyncMan", "Opening localDB");
                // The database is open only around the query. Each DoSubmitTask opens its own
                // handle later to write the status.
                SQLiteDatabase mydb = openGetDatabase();
                ArrayList<SpotModel> dataSyncs;
                dataSyncs = getListOfPendingTransaction(mydb, user_id);
                closeDatabase(mydb);

                Log.d("SyncMan", "Done querying localDB");
                int listLength = dataSyncs.size();
                for(int i = 0; i < listLength; i++) {
                    SpotModel dataSync = dataSyncs.get(i);
                    if(dataSync != null) {
                        HashMap<String, String> md = putDataToHTTPSubmit(dataSync);
                        // Each row's spot_image_path becomes the file part of the upload.
                        File f = new File(dataSync.getSpot_image_path());

                        Log.d("SyncMan", "[doSync()] Processing Venue: " + dataSync.getName());

                        AsyncTask<Void, Integer, Void> ac = new DoSubmitTask(dataSync, context,
                            f, md).execute();

                        // get() blocks the calling thread until the task finishes, so doSync must
                        // be called off the UI thread. If get throws, the loop stops in the catch,
                        // and rows not yet sent stay at submitted = 0 for the next run.
                        ac.get(); // wait for this upload to finish before the next one

                        Log.d("SyncMan", "[doSync()] Done submit Venue: " + dataSync.getName());
                    }
                }

            }
        }
        catch(Exception e) {
            Log.d("SyncMan", "[DataSync-Exception-0]: " + e.getMessage());
            runOk = false;
        }
        finally {
            if(!runOk) {
                // release lock
                lockProcessSync = false;
                return;
            }

            // release lock
            lockProcessSync = false;
        }
    }

    /**
     * Opens the offline file by its path and creates it if missing, without going through a helper
     * instance.
     */
    public static SQLiteDatabase openGetDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
    }

    public static void closeDatabase(SQLiteDatabase database) {
        if (database.isOpen()) {
            database.close();
        }
    }

    public static Cursor queryAllPendingTransaction(SQLiteDatabase database, String user_id) {
        Cursor c;

        // A null id selects pending rows for every user. Otherwise the id is bound as a parameter
        // rather than concatenated into the SQL.
        if(user_id == null) {
            c = database.rawQuery("SELECT * FROM "
                    + MyDB_ZonaWifiHelper.TABEL_ADDSPOT
                    + " WHERE submitted = 0", null);
        }
        else {
            c = database.rawQuery("SELECT * FROM "
                    + MyDB_ZonaWifiHelper.TABEL_ADDSPOT
                    + " WHERE submitted = 0 AND userid = ?", new String[]{user_id});
        }

        return c;
    }

    public static ArrayList<SpotModel> getListOfPendingTransaction(SQLiteDatabase database, String user_id) {
        // Init the list
        ArrayList<SpotModel> dataSyncs = new ArrayList<>();
        Cursor c;

        c = queryAllPendingTransaction(database, user_id);

        // An empty result skips the loop and returns an empty list. Column indexes are looked up
        // by name for each row.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                SpotModel dataModel = new SpotModel();
                dataModel.setId(c.getString(c.getColumnIndex("id")));
                dataModel.setProduct_id(c.getString(c.getColumnIndex("product_id")));
                dataModel.setName(c.getString(c.getColumnIndex("name")));
                dataModel.setAddress(c.getString(c.getColumnIndex("address")));
                dataModel.setPhone(c.getString(c.getColumnIndex("phone")));
                dataModel.setFax(c.getString(c.getColumnIndex("fax")));
                dataModel.setEmail(c.getString(c.getColumnIndex("email")));
                dataModel.setCompany_name(c.getString(c.getColumnIndex("company_name")));
                dataModel.setCompany_address(c.getString(c.getColumnIndex("company_address")));
                dataModel.setNpwp(c.getString(c.getColumnIndex("npwp")));
                dataModel.setCompany_fax(c.getString(c.getColumnIndex("company_fax")));
                dataModel.setCompany_phone(c.getString(c.getColumnIndex("company_phone")));
                dataModel.setSend_presentation(c.getString(c.getColumnIndex("send_presentation")));
                dataModel.setBuying(c.getString(c.getColumnIndex("buying")));
                dataModel.setBilling_address(c.getString(c.getColumnIndex("billing_address")));
                dataModel.setSubscription_period(c.getString(c.getColumnIndex("subscription_period")));
                dataModel.setInstallation_date_start(c.getString(c.getColumnIndex("installation_date_start")));
                dataModel.setInstallation_date_end(c.getString(c.getColumnIndex("installation_date_end")));
                dataModel.setSpot_image_path(c.getString(c.getColumnIndex("spot_image_path")));
                dataModel.setLat(c.getString(c.getColumnIndex("lat")));
                dataModel.setLon(c.getString(c.getColumnIndex("lon")));
                dataModel.setFrontId(c.getString(c.getColumnIndex("front_id")));
                dataModel.setCreatedDate(c.getString(c.getColumnIndex("created_date")));

                dataSyncs.add(dataModel);
            } while (c.moveToNext());
        }
        // Only the cursor is closed here. The database stays open for the caller to close.
        c.close();

        return dataSyncs;
    }

    public static boolean updateStatusSuccess(SQLiteDatabase database, String id) {
        // The return value is always true, whether or not any row matched the id.
        database.execSQL("UPDATE " + MyDB_ZonaWifiHelper.TABEL_ADDSPOT + " SET submitted= 1 WHERE id = ?", new Object[]{id});

        return true;
    }

    public static boolean updateStatusFailed(SQLiteDatabase database, String id) {
        // Putting the flag back to 0 keeps the row in the pending query, so the next doSync
        // retries it.
        database.execSQL("UPDATE " + MyDB_ZonaWifiHelper.TABEL_ADDSPOT + " SET submitted=0 WHERE id = ?", new Object[]{id});

        return true;
    }

    /**
     * The row id, created_date and spot_image_path are not put in the map. The image travels as
     * the file part set up in DoSubmitTask.
     */
    public static HashMap<String, String> putDataToHTTPSubmit(SpotModel data) {
        HashMap<String, String> mapParam = new HashMap<>();

        mapParam.put("front_id", data.getFrontId());
        mapParam.put("product_id", data.getProductId());
        mapParam.put("name", data.getName());
        mapParam.put("address", data.getAddress());
        mapParam.put("phone", data.getPhone());
        mapParam.put("fax", data.getFax());
        mapParam.put("email", data.getEmail());
        mapParam.put("company_name", data.getCompany_name());
        mapParam.put("company_address", data.getCompany_address());
        mapParam.put("npwp", data.getNpwp());
        mapParam.put("company_phone", data.getCompany_phone());
        mapParam.put("company_fax", data.getCompany_fax());
        mapParam.put("send_presentation", data.getSend_presentation());
        mapParam.put("buying", data.getBuying());
        mapParam.put("billing_address", data.getBilling_address());
        mapParam.put("subscription_period", data.getSubscription_period());
        mapParam.put("installation_date_start", data.getInstallation_date_start());
        mapParam.put("installation_date_end", data.getInstallation_date_end());
        mapParam.put("lat", data.getLat());
        mapParam.put("lon", data.getLon());

        return mapParam;
    }

    /**
     * An inner class, so each task holds a reference to the manager that created it.
     */
    class DoSubmitTask extends BackgroundUploaderEditTask {
        private final SpotModel model;

        public DoSubmitTask(SpotModel model, Context context, File imageFile,
            HashMap<String, String> mapParam) {

            // The image is sent under the field name "spot_image", and its path is passed a second
            // time as the last argument.
            super(URLConstant._ADD_SPOT, context, imageFile, "spot_image",
                mapParam, false, imageFile.getPath());

            this.model = model;

            Log.d("SyncMan", "[constructor()]");
        }

        @Override
        protected void onProgressUpdate(String msg) throws Exception {
            Log.d("SyncMan", "[onProgressUpdate()]");

            JSONObject jObject;
            String result;
            String code;

            try {
                // Both "result" and "code" must be present. A reply of {"result":"OK"} with no
                // "code" throws at the next line, and the row is left at submitted = 0.
                jObject = new JSONObject(msg);
                result = jObject.getString("result");
                code = jObject.getString("code");

                SQLiteDatabase _db = openGetDatabase();

                // A result of "OK" in any case, or a failing result with code "405", marks the row
                // as submitted. Any other reply resets it to 0.
                if(result.equalsIgnoreCase("OK")) {
                    updateStatusSuccess(_db, model.getId());
                }
                else {
                    // code 405 is also treated as submitted
                    if (code.equalsIgnoreCase("405")) {
                        updateStatusSuccess(_db, model.getId());
                    } else {
                        updateStatusFailed(_db, model.getId());
                    }
                }
                closeDatabase(_db);
            }
            catch (Exception ee) {
                Log.d("SyncMan", "[DataSync-Exception]: " + ee.getMessage());
            }
        }

        @Override
        protected void onProgressBarUpdate(Integer... progress) throws Exception {
        }

        @Override
        protected void onProgressError(boolean error) throws Exception {
        }
    }
}
