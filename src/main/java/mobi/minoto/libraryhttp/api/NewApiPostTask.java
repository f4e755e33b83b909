/*
 * Sends one HTTP request off the UI thread through HttpRequest, passing a parameter map and
 * identification values that the constructor gathers once: a user agent, the location, a device id
 * and a session string. The constructor also writes the device location into Constant's static
 * fields, falling back to 0.0 when no location is available. onPreExecute can show a progress
 * dialog, and doInBackground stores the reply text. onPostExecute dismisses the dialog, hands the
 * text to the subclass's onProgressUpdate(String), then shows a warning dialog built from the JSON
 * "msg" and "code" fields, where code "901" picks a logout dialog.
 */
package mobi.minoto.libraryhttp.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Map;

import mobi.minoto.libraryhttp.Constant;
import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.BounceDialog;
import mobi.minoto.libraryhttp.bounce.BounceDialogLogout;
import mobi.minoto.libraryhttp.bounce.CustomDialog;
import mobi.minoto.libraryhttp.utils.GPSTracker;
import mobi.minoto.libraryhttp.utils.HttpRequest;

import org.json.JSONObject;

public abstract class NewApiPostTask extends AsyncTask<Void, Void, Void> {
    /**
     * Starts empty, so onPostExecute hands "" to the subclass when no request ran, for example
     * when params is null.
     */
    private String response = "";
    private String url;
    private Context context;
    private Map<String, String> params;
    /**
     * Read by doInBackground on the worker thread and cleared by onCancelled on the UI thread,
     * hence volatile; clearing it before the loop starts means no request is sent.
     */
    private volatile boolean running = true;
    private boolean showDialog;
    public CustomDialog customDialog = null;
    /**
     * The default 2 is replaced by the constructor argument, and the value goes to HttpRequest
     * unchanged.
     */
    public int mode = 2;
    ProgressDialog loadingData;

    // default header
    String _USER_AGENT;
    String latitude;
    String longitude;
    /**
     * Holds "latitude,longitude", e.g. "-6.2,106.8", or "0.0,0.0" when there is no location.
     */
    String _MFLATLON;
    String _IMEI;
    SharedPreferences preferences;
    /**
     * Holds "userid;sessid" read from the USER_CREDIT preferences; with neither value stored it is
     * just ";".
     */
    String _SESSION;
    String _messageDialog;

    public NewApiPostTask(Context ctx, String Url, Map<String, String> params,
                          boolean showDialog, int mode, String message) {
        this._messageDialog = message;
        this.params = params;
        this.context = ctx;
        this.showDialog = showDialog;
        this.url = Url;
        GPSTracker gpsTracker = new GPSTracker(ctx);
        this.preferences = ctx.getSharedPreferences(Constant.USER_CREDIT,
                Context.MODE_PRIVATE);
        // Check if GPS enabled
        if (gpsTracker.canGetLocation()) {
            // Constant.latitude and Constant.logitude are static, so each construction overwrites
            // the location that other code reads from Constant.
            latitude = String.valueOf(gpsTracker.latitude);
            longitude = String.valueOf(gpsTracker.longitude);
            if (latitude != null) {
                Constant.latitude = gpsTracker.latitude;
                Constant.logitude = gpsTracker.longitude;
            } else {
                Constant.latitude = 0.0;
                Constant.logitude = 0.0;
                latitude = "0.0";
                longitude = "0.0";
            }

        } else {
            // Without a location source, both the static fields and the header fall back to 0.0.
            Constant.latitude = 0.0;
            Constant.logitude = 0.0;
            latitude = "0.0";
            longitude = "0.0";
        }
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Built as the appname and appversion strings plus the SDK level, e.g. "name/1.0
        // Android/23".
        _USER_AGENT = ctx.getResources().getString(R.string.appname) + "/"
                + ctx.getResources().getString(R.string.appversion)
                + " Android/" + currentapiVersion;
        _MFLATLON = latitude + "," + longitude;
        try {
        // getDeviceId throws SecurityException without the phone-state permission, and the
        // ANDROID_ID setting is then sent as the device id instead.
        _IMEI = tm.getDeviceId();
        } catch (SecurityException e) {
            _IMEI = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        _SESSION = preferences.getString("userid", "") + ";"
                + preferences.getString("sessid", "");
        this.mode = mode;
        // Created even when showDialog is false, so onCancelled always has an instance to dismiss;
        // touches outside it do not close it.
        this.loadingData = new ProgressDialog(this.context);
        this.loadingData.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCancelled() {
        // onPostExecute also calls this directly, several times; dismiss errors are swallowed, so
        // repeated calls do not throw.
        this.running = false;
        try {
            this.loadingData.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            this.loadingData.setTitle(this.context.getResources()
                    .getString(R.string.appname));
            this.loadingData.setMessage(this._messageDialog);
            this.loadingData.show();
        }

    }

    @Override
    protected Void doInBackground(Void... Void) {
        // The body runs at most once because running is cleared after the first reply; a prior
        // cancel or null params skips the request and leaves response as "".
        while (running && this.params != null) {
            // Requesting the Service
            HttpRequest req = new HttpRequest(this.url, this.params,
                    this.mode, _USER_AGENT, _MFLATLON, _IMEI, _SESSION);
            this.response = req.sendRequest();
            System.out.println("Response:" + this.response);
            running = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Dismisses the progress dialog before the subclass sees the reply.
            onCancelled();
            // Any exception from the subclass handler moves control to the catch block below,
            // which shows a warning and skips the normal path.
            onProgressUpdate(this.response);
            String err = context.getResources().getString(
                    R.string.connectionproblem);
        } catch (Exception e) {
            System.out.println("Error:" + e.getMessage());
            String pesan = context.getResources().getString(
                    R.string.connectionproblem);
            // pesan starts as the connection-problem text and changes only if the reply is JSON
            // with "msg"; code stays "" unless "msg" and "code" are both present, so {"msg":"x"}
            // shows "x" in a plain dialog.
            JSONObject json;
            String code = "";
            try {
                json = new JSONObject(this.response);
                pesan = json.getString("msg");
                code = json.getString("code");
            } catch (Exception es) {
            }

            onCancelled();
            try {
                // Code "901" opens BounceDialogLogout, which also receives the code; any other
                // value, including "", opens a plain BounceDialog.
                if (code.equalsIgnoreCase("901")) {
                    BounceDialogLogout bd = new BounceDialogLogout(context,
                            code);
                    bd.setMessage(pesan);
                    bd.setTitle(context.getResources().getString(
                            R.string.warning));
                    bd.setIcon(R.drawable.ic_launcher);
                    bd.show();
                } else {
                    BounceDialog bd = new BounceDialog(context);
                    bd.setMessage(pesan);
                    bd.setTitle(context.getString(R.string.warning));
                    bd.setIcon(R.drawable.ic_launcher);
                    bd.show();
                }
            } catch (Exception ex) {
            }
            onCancelled();
            // Returning here skips the normal-path dialog below, so a failing handler produces at
            // most one dialog.
            return;
        }

        // After a successful handler, a reply with both "msg" and "code" still shows a warning
        // dialog, while a reply that is not JSON or lacks either key shows nothing.
        try {
            JSONObject josnObject = new JSONObject(this.response);
            String pesan = josnObject.getString("msg");
            String code = josnObject.getString("code");
            if (code.equalsIgnoreCase("901")) {
                BounceDialogLogout bd = new BounceDialogLogout(context, code);
                bd.setMessage(pesan);
                bd.setTitle(context.getResources().getString(R.string.warning));
                bd.setIcon(R.drawable.ic_launcher);
                bd.show();
            } else {
                BounceDialog bd = new BounceDialog(context);
                bd.setMessage(pesan);
                bd.setTitle(context.getString(R.string.warning));
                bd.setIcon(R.drawable.ic_launcher);
                bd.show();
            }
        } catch (Exception e2) {
        }
        onCancelled();

    }

    /**
     * Abstract Method which will be called in onPostExecute()
     *
     * @param response the response as String
     * @throws Exception
     */
    protected abstract void onProgressUpdate(String response) throws Exception;
}
