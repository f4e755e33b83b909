/*
 * Uploads one file plus string form fields as a multipart POST on a background thread, then
 * reports the outcome on the UI thread. The constructor gathers everything the request needs:
 * location, device id, session string, user agent and the dialogs. As a result, doInBackground
 * only assembles and sends the body. Upload progress flows from the entity's listener through
 * publishProgress to the abstract onProgressBarUpdate. The raw response goes to the abstract
 * onProgressUpdate(String), after which a JSON reply whose result is KO is shown in a warning or
 * logout dialog. If anything in that path throws, including the subclass callback, the response is
 * read again for a message, a dialog is shown and onProgressError(true) is called.
 */
package mobi.minoto.libraryhttp.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import mobi.minoto.libraryhttp.Constant;
import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.BounceDialog;
import mobi.minoto.libraryhttp.bounce.BounceDialogLogout;
import mobi.minoto.libraryhttp.bounce.CustomDialog;
import mobi.minoto.libraryhttp.utils.GPSTracker;
import mobi.minoto.libraryhttp.utils.ZWProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Subclasses supply the three abstract callbacks, all run on the UI thread; an exception thrown
 * from any of them is caught and logged here rather than propagated.
 */
public abstract class BackgroundUploaderEditTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Holds the message of the caught network or I/O failure from doInBackground; it stays null on
     * success and when an IllegalStateException is caught.
     */
    String exception;

    /**
     * Raw response body; it is only assigned after execute returns, so it stays null whenever the
     * request fails, and it is passed on unchanged to the subclass.
     */
    String serverResponse;
    ProgressDialog ringProgressDialog;
    String idDevice = "";
    private volatile boolean running = true;
    public CustomDialog customDialog = null;
    Context context;
    File _uploadFile;

    /**
     * Byte length of the whole multipart body, read by the progress listener to turn transferred
     * bytes into a percentage.
     */
    long totalSize;
    ProgressDialog zwProgressDialog;

    Context ctx;
    private boolean showDialog;
    String _URL;
    String _KEY_PARAM;
    HashMap<String, String> _mapParam;
    String _imageUrl = "";

    SharedPreferences preferences;

    String latitude;
    String longitude;


    String _USER_AGENT;
    String _MFLATLON;
    String _IMEI;
    String _SESSION;

    /**
     * All request inputs are captured here on the calling thread, and doInBackground only reads
     * the fields. imageUrl selects the file part: a value without "http" in it, such as
     * "photo.jpg", sends uploadFile; null or anything containing "http" sends an empty
     * placeholder. mapParam must not be null, since every entry becomes a text part and a null map
     * throws in the background.
     */
    public BackgroundUploaderEditTask(String url, Context contexts, File uploadFile,
                                      String KEY_PARAM, HashMap<String, String> mapParam, boolean showDialog, String imageUrl) {
        _URL = url;
        context = contexts;
        _uploadFile = uploadFile;
        this.showDialog = showDialog;
        ctx = contexts.getApplicationContext();
        _KEY_PARAM = KEY_PARAM;
        _mapParam = mapParam;
        _imageUrl = imageUrl;

        // Location is read once and also written to the static Constant fields shared with other
        // code; without a usable fix both become 0 and the location header reads "0.0,0.0".
        GPSTracker gps = new GPSTracker(contexts);
        preferences = contexts.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
        if (gps.canGetLocation()) {
            latitude = String.valueOf(gps.latitude);
            longitude = String.valueOf(gps.longitude);
            if (latitude != null) {
                Constant.latitude = gps.latitude;
                Constant.logitude = gps.longitude;
            } else {
                Constant.latitude = Double.valueOf(0);
                Constant.logitude = Double.valueOf(0);
                latitude = "0.0";
                longitude = "0.0";
            }
        } else {
            Constant.latitude = Double.valueOf(0);
            Constant.logitude = Double.valueOf(0);
            latitude = "0.0";
            longitude = "0.0";
        }

        //UDID
        TelephonyManager telephonyManager = (TelephonyManager) contexts
                .getSystemService(Context.TELEPHONY_SERVICE);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // User-Agent has the form app name/app version Android/API level, built from string
        // resources and the running SDK_INT.
        _USER_AGENT = contexts.getResources().getString(R.string.appname) + "/" +
                contexts.getResources().getString(R.string.appversion) +
                " Android/" + currentapiVersion;
        _MFLATLON = latitude + "," + longitude;

        // getDeviceId can throw, for example a SecurityException without the phone-state
        // permission, and can return null; in either case the ANDROID_ID setting is used as the
        // device id.
        try {
            _IMEI = telephonyManager.getDeviceId();
        } catch (Exception e) {
            _IMEI = Settings.Secure.getString(contexts.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (_IMEI != null) {
            idDevice = _IMEI;
        } else {
            idDevice = Settings.Secure.getString(contexts.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }


        // Session header value is userid;sessid from the saved preferences, with missing keys read
        // as empty strings, so a user with neither saved sends just ";".
        _SESSION = preferences.getString("userid", "") +
                ";" + preferences.getString("sessid", "");

        // Dialogs are built with the context passed in rather than the application context held in
        // ctx; this one ignores both outside touches and the back key.
        customDialog = new CustomDialog(contexts);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);

        // Dismissed in onCancelled only if it is showing, so callers may show it or not.
        zwProgressDialog = ZWProgressDialog.newInstance(contexts, "Please Wait ...");
        zwProgressDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Receives the percentage computed in the progress listener, one value per call.
     */
    protected abstract void onProgressBarUpdate(Integer... progress) throws Exception;

    /**
     * Called with true only from onPostExecute's error branch, after the warning or logout dialog
     * is shown.
     */
    protected abstract void onProgressError(boolean error) throws Exception;

    /**
     * Receives the raw response body, null after a failed request; throwing here sends
     * onPostExecute into its error-dialog branch.
     */
    protected abstract void onProgressUpdate(String response) throws Exception;

    @Override
    protected void onPreExecute() {

    }

    /**
     * Also called directly from onPostExecute to dismiss the progress dialog, so it runs after a
     * normal finish as well as after a cancel.
     */
    @Override
    protected void onCancelled() {
        running = false;
        Log.d("BUETask", "[onCancelled()-before]");
        try {
            if (zwProgressDialog.isShowing()) {
                zwProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("BUETask", e.getMessage());
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d("BUETask", "[doInBackground()] URL: " + _URL);
        HttpParams httpParameters = new BasicHttpParams();
        // Both the connect and read timeouts are 120000 ms, i.e. two minutes each.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
        HttpConnectionParams.setSoTimeout(httpParameters, 120000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpContext localContext = new BasicHttpContext();
        final HttpPost httppost = new HttpPost(_URL);
        // Custom headers carry the "lat,lon" pair, device id and session pair prepared in the
        // constructor.
        httppost.addHeader("User-Agent", _USER_AGENT);
        httppost.addHeader("MFLATLON", _MFLATLON);
        httppost.addHeader("MFDEVID", idDevice);
        httppost.addHeader("MFSESSID", _SESSION);


        try {
            // Runs on the worker thread while the body is written: after cancel it aborts the
            // POST, otherwise it publishes a percent; for example 512 of 2048 bytes gives (512 /
            // 2048f) * 100 = 25.
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    if (isCancelled()) { // cancel upload
                        httppost.abort();
                    } else {
                        publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                }
            });

            File file = null;

            // Only a non-null value without "http" sends the caller's file; a remote URL and a
            // null value both send a freshly created empty file under the same key, so the file
            // part is present in every case.
            if (_imageUrl != null) {
                if (_imageUrl.indexOf("http") == -1) {
                    file = _uploadFile;
                    multipartContent.addPart(_KEY_PARAM, new FileBody(file));
                } else {
                    // remote image: send an empty placeholder file instead
                    String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    file_path = file_path + "/Strepsils";
                    File dir = new File(file_path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    Date date = new Date();

                    SimpleDateFormat objSDF = new SimpleDateFormat("yyyyMMddHHmmss");
                    String strDate = objSDF.format(date);
                    // Placeholder name is dump_ plus the current time down to the second; opening
                    // a FileOutputStream creates or truncates it and closing it leaves a zero-byte
                    // file. If that fails, the error is only printed and the part is still added.
                    file = new File(dir, "dump_" + strDate.toString());
                    try {
                        FileOutputStream fOut = new FileOutputStream(file);

                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    multipartContent.addPart(_KEY_PARAM, new FileBody(file));
                }
            } else {

                String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                file_path = file_path + "/Strepsils";
                File dir = new File(file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Date date = new Date();

                SimpleDateFormat objSDF = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = objSDF.format(date);
                file = new File(dir, "dump_" + strDate.toString());
                try {
                    FileOutputStream fOut = new FileOutputStream(file);

                    fOut.flush();
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                multipartContent.addPart(_KEY_PARAM, new FileBody(file));
            }


            // Every map entry becomes a UTF-8 text part after the file part; HashMap gives no
            // fixed order among them.
            for (Iterator<String> myVeryOwnIterator = _mapParam.keySet().iterator(); myVeryOwnIterator.hasNext(); ) {
                String key = myVeryOwnIterator.next();
                String value = _mapParam.get(key);
                multipartContent.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
            }
            // Must come after every addPart and before execute, because the listener divides by it
            // while the body streams out.
            totalSize = multipartContent.getContentLength();
            httppost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httppost, localContext);
            // The whole body is read as a string whatever the HTTP status; a server-side error is
            // recognised only by the JSON handling in onPostExecute.
            serverResponse = EntityUtils.toString(response.getEntity());
            Log.d("BUETask", "[httpClient.doneExecute()] Response: " + serverResponse);


        } catch (SocketTimeoutException ex) {
            // Each caught failure is only recorded and logged; serverResponse stays null and
            // onPostExecute still runs.
            exception = ex.getMessage();
            ex.printStackTrace();
        } catch (UnknownHostException ex) {
            exception = ex.getMessage();
            ex.printStackTrace();
            httppost.abort();
        } catch (ClientProtocolException e) {
            exception = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            exception = e.getMessage();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // Logged without setting exception.
            e.printStackTrace();
        }

        // Runs after a successful request and after each caught failure, releasing the connections
        // of the client created for this task.
        httpClient.getConnectionManager().shutdown();
        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        //setting progress percentage
        try {
            // Only the first value is read; the listener publishes exactly one per call.
            onProgressBarUpdate(progress[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute(Void unused) {

        try {
            Log.d("BUETask", "[onPostExecute()]");
            // Reused only to dismiss the progress dialog before results are shown.
            onCancelled();
            // A throw from the subclass skips the JSON check below and lands in the outer catch,
            // which shows an error dialog.
            onProgressUpdate(serverResponse);
            String connproblem = context.getResources().getString(R.string.connectionproblem);
            try {
                // A body that is not a JSON object, or lacks result, msg or code, throws and is
                // only logged, so no dialog appears. Only result KO, in any letter case, shows a
                // dialog: code 901 picks the logout dialog, any other code the plain one, both
                // with the msg text.
                JSONObject json = new JSONObject(serverResponse);
                if (json.getString("result").equalsIgnoreCase("KO")) {
                    String pesan = json.getString("msg");
                    String code = json.getString("code");
                    if (code.equalsIgnoreCase("901")) {
                        BounceDialogLogout bounceDialogLogout = new BounceDialogLogout(context, code);
                        bounceDialogLogout.setMessage(pesan);
                        bounceDialogLogout.setTitle(context.getResources().getString(R.string.warning));
                        bounceDialogLogout.setIcon(R.drawable.ic_launcher);
                        bounceDialogLogout.show();
                    } else {
                        BounceDialog bouncedialog = new BounceDialog(context);
                        bouncedialog.setMessage(pesan);
                        bouncedialog.setTitle(context.getString(R.string.warning));
                        bouncedialog.setIcon(R.drawable.ic_launcher);
                        bouncedialog.show();
                    }
                }
            } catch (Exception ot) {
                Log.d("BUETask", "[onPostExecute()]:" + ot.getMessage());
            }


        } catch (Exception e) {


            // Defaults are the connection-problem text and an empty code, so an unreadable or null
            // response still yields a plain warning dialog; if only msg is present, its text is
            // used with the empty code.
            String connproblem = context.getResources().getString(R.string.connectionproblem);
            String pesan = connproblem;
            String code = "";
            try {
                JSONObject json = new JSONObject(serverResponse);
                pesan = json.getString("msg");
                code = json.getString("code");

            } catch (Exception ot) {
                Log.d("BUETask", "[onPostExecute()-1]:" + ot.getMessage());
            }


            try {
                JSONObject json = new JSONObject(serverResponse);
                pesan = json.getString("msg");
                code = json.getString("code");

            } catch (Exception ot) {
                Log.d("BUETask", "[onPostExecute()-2]:" + ot.getMessage());
            }


            try {
                // Code 901 again selects the logout dialog. If building or showing either dialog
                // throws, onProgressError is skipped and the error is only logged.
                if (code.equalsIgnoreCase("901")) {
                    BounceDialogLogout bounceDialogLogout = new BounceDialogLogout(context, code);
                    bounceDialogLogout.setMessage(pesan);
                    bounceDialogLogout.setTitle(context.getResources().getString(R.string.warning));
                    bounceDialogLogout.setIcon(R.drawable.ic_launcher);
                    bounceDialogLogout.show();
                } else {
                    BounceDialog bouncedialog = new BounceDialog(context);
                    bouncedialog.setMessage(pesan);
                    bouncedialog.setTitle(context.getString(R.string.warning));
                    bouncedialog.setIcon(R.drawable.ic_launcher);
                    bouncedialog.show();
                }

                onProgressError(true);
            } catch (Exception ot) {
                Log.d("BUETask", "[onPostExecute()-3]:" + ot.getMessage());
            }

        }
    }
}
