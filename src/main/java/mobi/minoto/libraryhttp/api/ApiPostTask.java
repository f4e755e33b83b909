/*
 * Runs one HTTP request on a background thread and hands the raw response text to the subclass's
 * onProgressUpdate(String). The constructor gathers the request values on the calling thread:
 * location, also copied into Constant's static coordinates, a user agent, a device id and a
 * session read from the Constant.USER_CREDIT preferences. onPreExecute may show a
 * ZWProgressDialog, doInBackground checks connectivity before sending an HttpRequest, and
 * onPostExecute closes the dialog and then delivers the response.
 */
package mobi.minoto.libraryhttp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Map;

import mobi.minoto.libraryhttp.Constant;
import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.CustomDialog;
import mobi.minoto.libraryhttp.utils.ConnectionDetector;
import mobi.minoto.libraryhttp.utils.GPSTracker;
import mobi.minoto.libraryhttp.utils.HttpRequest;
import mobi.minoto.libraryhttp.utils.ZWProgressDialog;

public abstract class ApiPostTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private Map<String, String> params;
	private boolean showDialog;
	private String url;
	String idDevice = "";

	SharedPreferences preferences;
	private String response = "";
	/**
	 * Loop guard for doInBackground; it is cleared after the single request or by onCancelled.
	 */
	private volatile boolean running = true;
	public CustomDialog customDialog = null;
	String latitude;
	String longitude;
	String _USER_AGENT;
	String _MFLATLON;
	String _IMEI;
	String _SESSION;
	
	ZWProgressDialog zwProgressDialog;
	
	public int mode = 2;

	public ApiPostTask(Context context, String url, Map<String, String> params, boolean showDialog, int modeRequest) {
		Log.i("APICall", url);
		this.params = params;
		this.context = context;
		this.showDialog = showDialog;
		this.url = url;
		
		GPSTracker gpsTracker = new GPSTracker(context);
		preferences = context.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
		
		
		// Without a location, both the instance strings and the shared Constant fields fall back
		// to 0.0, so _MFLATLON becomes "0.0,0.0".
		if (gpsTracker.canGetLocation()) {
        	latitude = String.valueOf(gpsTracker.latitude);
			longitude = String.valueOf(gpsTracker.longitude);
            if(latitude!=null){
	        	Constant.latitude = gpsTracker.latitude;
	        	Constant.logitude = gpsTracker.longitude;
            }else{
            	Constant.latitude = 0.0;
	        	Constant.logitude = 0.0;
            	latitude = "0.0";
            	longitude = "0.0";
            }
		} else {
			Constant.latitude = 0.0;
        	Constant.logitude = 0.0;
        	latitude = "0.0";
        	longitude = "0.0";
		}
		
	
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        final int apiVersion = Build.VERSION.SDK_INT;
        // For appname "App" and appversion "1.2" on SDK 23, this yields "App/1.2 Android/23".
        _USER_AGENT = context.getResources().getString(R.string.appname)+"/"+context.getResources().getString(R.string.appversion)+" Android/"+apiVersion;
        _MFLATLON = latitude + "," + longitude;
        // Any exception from getDeviceId, such as a missing phone permission, falls back to the
        // ANDROID_ID setting.
        try{
        _IMEI = telephonyManager.getDeviceId();
        }catch (Exception e) {
        	_IMEI = Settings.Secure.getString(context.getContentResolver(),
        			Settings.Secure.ANDROID_ID);
        }
        
        // A null device id gets a second ANDROID_ID fallback here; idDevice, not _IMEI, is what
        // the request sends.
        if(_IMEI!=null){
        	idDevice = _IMEI;
        }else{
        	idDevice = Settings.Secure.getString(context.getContentResolver(),
        			Settings.Secure.ANDROID_ID);
        }
        
        // Sent as "userid;sessid"; absent keys become empty, so with neither stored the value is
        // ";".
        _SESSION = preferences.getString("userid", "") + ";" + preferences.getString("sessid", "");
        mode = modeRequest;
        
        if(showDialog){
            zwProgressDialog = ZWProgressDialog.newInstance(context, context.getString(R.string.dialog_waiting_label));
            zwProgressDialog.setCanceledOnTouchOutside(false);
        }
	}

	@Override
	protected void onCancelled() {
		running = false;
		if(showDialog && zwProgressDialog!=null){
			if(zwProgressDialog.isShowing()){
				zwProgressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		if(showDialog && zwProgressDialog!=null){
			if(!zwProgressDialog.isShowing()){
				zwProgressDialog.show();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... param) {
		
		// Runs at most once; on null params or no connection it exits early and response stays the
		// empty string.
		while (running) {
			if (params == null) {
				break;
			}
			
			// check connect internet
			ConnectionDetector detector = new ConnectionDetector(context);
			if(!detector.isConnectingToInternet()){
				Log.d("APICall", "No Connection");
				break;
			}

			HttpRequest req = new HttpRequest(url, params, mode, _USER_AGENT, _MFLATLON, idDevice, _SESSION);
			response = req.sendRequest();
			Log.d("APICall", "[doInBackground()]: HTTP Response " + response);
			running = false;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			
			// Called directly so the dialog is dismissed on normal completion as well as on
			// cancel.
			this.onCancelled();
			this.onProgressUpdate(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the response once, after doInBackground, or "" if no request ran; anything it
	 * throws is only printed.
	 */
	protected abstract void onProgressUpdate(String result) throws Exception;

}
