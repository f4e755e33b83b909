/*
 * Sends one HTTP request in the background and passes the File built by HttpRequestFile to
 * onProgressUpdate(File). Request values are collected in the constructor on the calling thread:
 * location, also written into Constant's static coordinates, a user agent from app name, version
 * and SDK level, the device id, and a session from the Constant.USER_CREDIT preferences. The
 * CustomDialog built there ties the UI to the task, since cancelling the dialog cancels the
 * request.
 */
package mobi.minoto.libraryhttp.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Map;

import mobi.minoto.libraryhttp.Constant;
import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.CustomDialog;
import mobi.minoto.libraryhttp.utils.GPSTracker;
import mobi.minoto.libraryhttp.utils.HttpRequestFile;

/**
 * Same flow as ApiPostTask, but the result is a File from HttpRequestFile and a cancelable
 * CustomDialog is shown. There is no connectivity check, and no ANDROID_ID fallback for a null
 * device id.
 */
public abstract class ApiPostTaskFIle extends AsyncTask<Void, Void, Void> {

	private Context context;
	private Map<String, String> params;
	private boolean showDialog;
	private String url;

	SharedPreferences preferences;
	private File response = null;
	/**
	 * Cleared after the one request, or by onCancelled, to end the doInBackground loop.
	 */
	private volatile boolean running = true;
	public CustomDialog customDialog = null;
	String latitude;
	String longitude;
	String _USER_AGENT;
	String _MFLATLON;
	String _IMEI;
	String _SESSION;
	
	/**
	 * Overwritten by modeRequest in the constructor and handed to HttpRequestFile.
	 */
	public int mode = 2;

	public ApiPostTaskFIle(Context context, String url, Map<String, String> params, boolean showDialog, int modeRequest) {
		this.params = params;
		this.context = context;
		this.showDialog = showDialog;
		this.url = url;
		
		GPSTracker gpsTracker = new GPSTracker(context);
		preferences = context.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
		
		
		// With no location fix, the shared Constant values and the strings are set to 0.0, giving
		// a "0.0,0.0" location value.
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
        _USER_AGENT = context.getResources().getString(R.string.appname)+"/"+context.getResources().getString(R.string.appversion)+" Android/"+apiVersion;
        _MFLATLON = latitude + "," + longitude;
        // getDeviceId throws without phone permission; the ANDROID_ID setting is then used
        // instead. A null result is passed to the request unchanged.
        try {
        _IMEI = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        	_IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Missing preference keys become empty, so a device with no stored session sends ";".
        _SESSION = preferences.getString("userid", "") + ";" + preferences.getString("sessid", "");
        mode = modeRequest;
        
        // Built even when showDialog is false, so onCancelled always has a dialog to dismiss.
        customDialog = new CustomDialog(context);
		
		// Touching outside cancels the dialog; the listener then calls cancel(true), which
		// interrupts the background thread. If the task has not finished, AsyncTask then skips
		// onPostExecute, so onProgressUpdate is not called.
		customDialog.setCanceledOnTouchOutside(true);
		
		customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		
		
	}

	/**
	 * Runs after cancel(true) and also directly from onPostExecute; any exception from dismiss is
	 * ignored.
	 */
	@Override
	protected void onCancelled() {
		running = false;
		try {
			customDialog.dismiss();			
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPreExecute() {
		if (showDialog) {
			customDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... param) {

		// Executes at most once; with null params no request is sent and response stays null.
		while (running) {
			if (params == null) {
				break;
			}

			HttpRequestFile req = new HttpRequestFile(url, params, mode, _USER_AGENT, _MFLATLON, _IMEI, _SESSION);
			response = req.sendRequest();
			System.out.println("Response:" + response);
			running = false;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			
			// The subclass gets null if no request ran; its exceptions are only printed.
			this.onCancelled();
			this.onProgressUpdate(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void onProgressUpdate(File result) throws Exception;

}
