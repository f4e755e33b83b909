/*
 * Runs one HTTP request off the main thread and gives the File returned by HttpRequestTempFile to
 * the subclass through onProgressUpdate(File). The constructor, on the calling thread, resolves
 * location (mirrored into Constant's static fields), user agent, device id and session, and
 * creates a CustomDialog whose cancellation cancels the task. onPreExecute shows that dialog when
 * showDialog is set, doInBackground sends the request, and onPostExecute runs onCancelled before
 * the callback.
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
import mobi.minoto.libraryhttp.utils.HttpRequestTempFile;

public abstract class ApiPostTaskTempFIle extends AsyncTask<Void, Void, Void> {

	private Context context;
	private Map<String, String> params;
	private boolean showDialog;
	private String url;

	SharedPreferences preferences;
	private File response = null;
	/**
	 * Ends the doInBackground loop after the request or when onCancelled runs.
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
	 * Replaced by modeRequest in the constructor and passed to HttpRequestTempFile.
	 */
	public int mode = 2;

	public ApiPostTaskTempFIle(Context context, String url, Map<String, String> params, boolean showDialog, int modeRequest) {
		this.params = params;
		this.context = context;
		this.showDialog = showDialog;
		this.url = url;
		
		GPSTracker gpsTracker = new GPSTracker(context);
		preferences = context.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
		
		
		// Falls back to 0.0 for both the strings and the shared Constant fields when no location
		// is available, so _MFLATLON reads "0.0,0.0".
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
        // Example: appname "App" and appversion "2.0" on SDK 19 give "App/2.0 Android/19".
        _USER_AGENT = context.getResources().getString(R.string.appname)+"/"+context.getResources().getString(R.string.appversion)+" Android/"+apiVersion;
        _MFLATLON = latitude + "," + longitude;
        // Without phone permission getDeviceId throws and the ANDROID_ID setting is used instead;
        // a null value is passed on as is.
        try {
        _IMEI = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        	_IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Stored as "userid;sessid", with each part empty when its key is absent.
        _SESSION = preferences.getString("userid", "") + ";" + preferences.getString("sessid", "");
        mode = modeRequest;
        
        // Created regardless of showDialog, so dismiss in onCancelled has a target.
        customDialog = new CustomDialog(context);
		
		customDialog.setCanceledOnTouchOutside(true);
		
		// Cancelling the dialog, including by an outside touch, calls cancel(true). If the task is
		// still running, AsyncTask then calls onCancelled instead of onPostExecute, and no File is
		// delivered.
		customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		
		
	}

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

		// A single pass: null params skip the request and leave response null.
		while (running) {
			if (params == null) {
				break;
			}

			HttpRequestTempFile req = new HttpRequestTempFile(url, params, mode, _USER_AGENT, _MFLATLON, _IMEI, _SESSION);
			response = req.sendRequest();
			System.out.println("Response:" + response);
			running = false;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			
			// Closes the dialog first, then delivers the File, or null; subclass exceptions are
			// only printed.
			this.onCancelled();
			this.onProgressUpdate(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void onProgressUpdate(File result) throws Exception;

}
