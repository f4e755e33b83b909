/*
 * Uploads several files plus string form fields as one multipart POST on a background thread,
 * reporting progress and the raw response to subclass callbacks. The constructor captures
 * location, device id, session and user agent and builds the dialogs; onPreExecute shows the
 * progress dialog when showDialog is set. doInBackground adds one file part per _imageUrl entry,
 * then one text part per map entry. It records the body size for the progress listener and sends
 * the request. onPostExecute only dismisses the dialog and hands serverResponse, which is null
 * after a caught failure, to onProgressUpdate(String); it parses nothing and shows no error dialog
 * itself.
 */
package mobi.minoto.libraryhttp.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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

/**
 * Multi-file variant. _uploadFile and _KEY_PARAM are paired by index, and each _imageUrl entry
 * decides whether the real file at its index or a placeholder is sent.
 */
public abstract class MyUploaderEditTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Message of the caught network or I/O failure; it stays null on success and for an
     * IllegalStateException.
     */
    String exception;

    /**
     * Assigned only after execute returns, so it is null whenever the request fails.
     */
    String serverResponse;
    ProgressDialog ringProgressDialog;

    String idDevice = "";
    private volatile boolean running = true;

    public CustomDialog customDialog = null;

    Activity activity;
    File[] _uploadFile;

    /**
     * Total body length, set before execute so the progress listener can compute percentages.
     */
    long totalSize;
    ProgressDialog zwProgressDialog;

    Context ctx;
    private boolean showDialog;
    String _URL;
    String[] _KEY_PARAM;
    HashMap<String, String> _mapParam;
    String[] _imageUrl;

    SharedPreferences preferences;

    String latitude;
    String longitude;


    String _USER_AGENT;
    String _MFLATLON;
    String _IMEI;
    String _SESSION;

    /**
     * The arrays are stored as given. uploadFile and KEY_PARAM must each have at least
     * imageUrls.length entries, because doInBackground indexes them by each imageUrls position and
     * a shorter array throws in the background; entries beyond that length are ignored. mapParam
     * must not be null.
     */
    public MyUploaderEditTask(String url, Activity activity, File[] uploadFile,
                              String[] KEY_PARAM, HashMap<String, String> mapParam, boolean showDialog, String[] imageUrls) {
        _URL = url;
        this.activity = activity;
        _uploadFile = uploadFile;
        this.showDialog = showDialog;
        ctx = activity.getApplicationContext();
        _KEY_PARAM = KEY_PARAM;
        _mapParam = mapParam;
        _imageUrl = imageUrls;
        // Location is read once and also written to the shared static Constant fields; without a
        // usable fix both are 0 and the header reads "0.0,0.0".
        GPSTracker gps = new GPSTracker(activity);
        preferences = activity.getSharedPreferences(Constant.USER_CREDIT, activity.MODE_PRIVATE);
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

        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // User-Agent has the form app name/app version Android/API level.
        _USER_AGENT = activity.getResources().getString(R.string.appname) + "/" +
                activity.getResources().getString(R.string.appversion) +
                " Android/" + currentapiVersion;
        _MFLATLON = latitude + "," + longitude;

        // getDeviceId can throw without the phone-state permission or return null; either way
        // ANDROID_ID becomes the device id.
        try {
            _IMEI = telephonyManager.getDeviceId();
        } catch (Exception e) {
            _IMEI = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (_IMEI != null) {
            idDevice = _IMEI;
        } else {
            idDevice = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }


        // Session header value is userid;sessid, with missing preferences read as empty strings,
        // giving ";" when neither is saved.
        _SESSION = preferences.getString("userid", "") +
                ";" + preferences.getString("sessid", "");

        zwProgressDialog = ZWProgressDialog.newInstance(activity);
        zwProgressDialog.setCanceledOnTouchOutside(false);

        customDialog = new CustomDialog(activity);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
    }

    protected abstract void onProgressBarUpdate(Integer... progress) throws Exception;

    protected abstract void onProgressError(boolean error) throws Exception;

    protected abstract void onProgressUpdate(String response) throws Exception;

    @Override
    protected void onPreExecute() {
        // Shown only when showDialog is true; onCancelled dismisses it whether or not it was
        // shown.
        if (showDialog) {
            zwProgressDialog.show();
        }
    }

    @Override
    protected void onCancelled() {
        // Also reached from onPostExecute, so the dialog is closed after a normal finish too; any
        // error while dismissing is swallowed.
        running = false;
        try {
            zwProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpParams httpParameters = new BasicHttpParams();
        // Connect and read timeouts are both 120000 ms, two minutes each.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
        HttpConnectionParams.setSoTimeout(httpParameters, 120000);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);
        HttpContext localContext = new BasicHttpContext();
        final HttpPost httppost = new HttpPost(_URL);
        httppost.addHeader("User-Agent", _USER_AGENT);
        httppost.addHeader("MFLATLON", _MFLATLON);
        httppost.addHeader("MFDEVID", idDevice);
        httppost.addHeader("MFSESSID", _SESSION);


        try {
            // Worker-thread callback while the body is written: aborts the POST after cancel,
            // otherwise publishes a percent, e.g. 300 of 1200 bytes gives (300 / 1200f) * 100 =
            // 25.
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
            // Each entry decides for the file and key at its own index: a non-remote entry sends
            // _uploadFile[x] under _KEY_PARAM[x], any other a placeholder under that key.
            for (int x = 0; x < _imageUrl.length; x++) {
                // A null entry also sends a placeholder, but one created in a different
                // external-storage folder from the remote-URL case.
                if (_imageUrl[x] != null) {
                    if (_imageUrl[x].indexOf("http") == -1) {
                        System.out.println("imageurl " + x + "= " + _imageUrl[x]);
                        file = _uploadFile[x];
                        multipartContent.addPart(_KEY_PARAM[x], new FileBody(file));
                    } else {
                        // remote image: send an empty placeholder file instead
                        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        file_path = file_path + "/ZonaWifi";
                        File dir = new File(file_path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        Date date = new Date();

                        SimpleDateFormat objSDF = new SimpleDateFormat("yyyyMMddHHmmss");
                        String strDate = objSDF.format(date);
                        // Placeholders are named down to the second, so two made within the same
                        // second share one path; both parts then point at the same zero-byte file.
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
                        multipartContent.addPart(_KEY_PARAM[x], new FileBody(file));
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
                    multipartContent.addPart(_KEY_PARAM[x], new FileBody(file));
                }
            }

            // Text parts follow all file parts, one UTF-8 part per map entry, and each key and
            // value is also printed to standard output.
            for (Iterator<String> myVeryOwnIterator = _mapParam.keySet().iterator(); myVeryOwnIterator.hasNext(); ) {
                String key = myVeryOwnIterator.next();
                String value = _mapParam.get(key);
                System.out.println("Key: " + key + " Value: " + value);
                multipartContent.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
            }
            // Must be computed after the last addPart and before execute, since the listener
            // divides by it.
            totalSize = multipartContent.getContentLength();
            httppost.setEntity(multipartContent);

            HttpResponse response = httpClient.execute(httppost, localContext);
            // Read as a string regardless of HTTP status; the subclass decides what the body
            // means.
            serverResponse = EntityUtils.toString(response.getEntity());

        } catch (SocketTimeoutException ex) {
            // Each caught failure leaves serverResponse null and is only logged; onPostExecute
            // still runs.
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
            e.printStackTrace();
        }

        // Runs after success and after each caught failure, releasing this task's client
        // connections.
        httpClient.getConnectionManager().shutdown();
        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        //setting progress percentage
        try {
            // Uses only the first value; the listener always publishes one.
            onProgressBarUpdate(progress[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPostExecute(Void unused) {

        try {
            // Dismisses the dialog through onCancelled, then hands over the response; a throw from
            // the subclass is only printed.
            onCancelled();
            onProgressUpdate(serverResponse);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
