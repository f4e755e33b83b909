/*
 * Request headers are put together in the constructor, doInBackground sends the file and fields
 * and stores the body, and onPostExecute gives it to the subclass. A throw from the subclass, or a
 * JSON result of "KO", becomes a warning or logout dialog. Upload progress goes from the entity
 * listener through publishProgress to onProgressBarUpdate. Cancelling the progress dialog cancels
 * the task, and the listener then aborts the request partway through.
 */
package mobi.minoto.libraryhttp.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import mobi.minoto.libraryhttp.Constant;
import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.BounceDialog;
import mobi.minoto.libraryhttp.bounce.BounceDialogLogout;
import mobi.minoto.libraryhttp.utils.GPSTracker;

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
 * 
 * POST upload of a file plus string parameters using a multipart-form implementation,
 * reporting upload progress.
 *
 */
public abstract class UploaderJTask extends AsyncTask<Void, Integer, Void> {

	Context ctx;
	Activity activity;
	File _uploadFile;
	String _URL;
	String _KEY_PARAM;
    HashMap<String,String> _mapParam;
	/**
	 * Set just before execute; the listener divides bytes written by it to get a percentage.
	 */
	long totalSize;
	/**
	 * Null when any caught exception ends the request.
	 */
	String serverResponse ;
	String exception;
	String latitude;
	String longitude;
	SharedPreferences preferences;
	String _USER_AGENT;
	String _MFLATLON;
	/**
	 * Sent directly as the MFDEVID header.
	 */
	String _IMEI;
	String _SESSION;
	
	private volatile boolean running = true;
	
	private boolean showDialog;
	
	public Dialog customDialog = null;
	
	
	
	public UploaderJTask(String url, Activity activity, File file, String key_params, HashMap<String, String> mapParam, boolean showDialog){
		_URL = url;
		this.activity = activity;
		_uploadFile = file;
		this.showDialog = showDialog;
		ctx = activity.getApplicationContext();
		_KEY_PARAM = key_params;
		_mapParam = mapParam;
		
		GPSTracker gpstracker = new GPSTracker(activity);
		preferences = activity.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
		
		
		//====gps tracker
		if (gpstracker.canGetLocation()){
						
			latitude = String.valueOf(gpstracker.latitude);
			longitude = String.valueOf(gpstracker.longitude);
			if(latitude!=null){
				Constant.latitude = gpstracker.latitude;
				Constant.logitude = gpstracker.longitude;
			}
			else{
				Constant.latitude = 0.0;
				Constant.logitude = 0.0;
				latitude = "0.0";
				longitude = "0.0";
			}
			
		}else{
			Constant.latitude = 0.0;
			Constant.logitude = 0.0;
			latitude = "0.0";
			longitude = "0.0";
		
		}
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		_USER_AGENT = activity.getResources().getString(R.string.appname) + "/" + activity.getResources().getString(R.string.appversion) + " Android/" + currentapiVersion;
		_MFLATLON = latitude +","+longitude;
		try {
			// Only SecurityException falls back to ANDROID_ID; a null return is kept and passed on
			// as the header value.
			_IMEI = mTelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			_IMEI = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		
		_SESSION = preferences.getString("userid", "")+";"+preferences.getString("sessid", "");
		
		// Built whatever showDialog is; touching outside or pressing back cancels it, and its
		// cancel listener cancels the task.
		customDialog = new Dialog(activity, R.style.DialogBounceAnim);
        customDialog.setContentView(R.layout.custom_progress_dialog);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, and the
				// upload listener sees isCancelled and aborts the post.
				cancel(true);
			}
		});
		
	}
	
	
	@Override
	protected void onPreExecute() {
		
		// The dialog always exists but is shown only when showDialog is true.
		if(showDialog)
			customDialog.show();
	}
	
	@Override
	protected void onCancelled() {
		running = false;
		try{
		// Called several times per run, including on a dialog never shown, so any exception is
		// swallowed.
		customDialog.dismiss();
		}
		catch(Exception e){
			
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		HttpParams httpParams = new BasicHttpParams();
		// 120000 ms is two minutes, for both connecting and reading.
		int timeoutConnection = 120000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 120000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
	    
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpContext httpContext = new BasicHttpContext();
		final HttpPost httpPost = new HttpPost(_URL);
		
		httpPost.addHeader("User-Agent", _USER_AGENT);
		httpPost.addHeader("MFLATLON", _MFLATLON);
		httpPost.addHeader("MFDEVID", _IMEI);
		httpPost.addHeader("MFSESSID", _SESSION);

		
		try {
			CustomMultipartEntity multipartContent = 
					new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// For example, 300 of 1200 bytes written publishes 25; after
							// cancellation the post is aborted instead.
							if(isCancelled()){
								httpPost.abort();
							}
							else
								publishProgress((int) (((float)num / (float)totalSize) * 100));
						}
					});
			        
			       // There is no placeholder here: _uploadFile is always sent under _KEY_PARAM.
			       File file = _uploadFile;
			       multipartContent.addPart(_KEY_PARAM, new FileBody(file));
			       
			       
			       // Each entry becomes a UTF-8 text part, in HashMap iteration order; _mapParam
			       // must be non-null.
			       Iterator<String> myVeryOwnIterator = _mapParam.keySet().iterator();
			       while(myVeryOwnIterator.hasNext()) {
			           String key=myVeryOwnIterator.next();
			           String value=_mapParam.get(key);
			           System.out.println("Key: "+ key + " Value: " + value);
			           multipartContent.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
			       }

			    
			       // Measured only after all parts are added, because the listener needs the full
			       // length.
			       totalSize = multipartContent.getContentLength();

			    // Send it
			    httpPost.setEntity(multipartContent);
			    final HttpResponse response = httpClient.execute(httpPost, httpContext);
			    // Read whatever the HTTP status, so the subclass decides what the body means.
			    serverResponse = EntityUtils.toString(response.getEntity());
			    
		} catch (SocketTimeoutException e) {
			// Network failures keep the message and leave serverResponse null for onPostExecute.
			exception = e.getMessage();
			e.printStackTrace();
		} catch (UnknownHostException e){
		    exception = e.getMessage();
		    e.printStackTrace();
		    httpPost.abort();
		} catch (ClientProtocolException e) {
			exception = e.getMessage();
		    e.printStackTrace();
		} catch (IOException e) {
			exception = e.getMessage();
		    e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Releases the connection whether the request succeeded or hit one of the caught failures.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		try  {
			// Passes on the percentage from the upload listener; subclass errors are only logged.
			onProgressBarUpdate(progress[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onPostExecute(Void result) {
		try{
			onCancelled();
			// The subclass receives the raw body, possibly null; a throw here leads to the dialog
			// path.
			onProgressUpdate(serverResponse);
			activity.getResources().getString(R.string.connectionproblem);
		}
		catch (Exception e)
	    {	 

	    	System.out.println("Error:" + e.getMessage());
	    	// The defaults stay when the body is null or not JSON: connection-problem text and an
	    	// empty code.
	    	String pesan = activity.getResources().getString(R.string.connectionproblem);
	    	String code = "";
	    	try{
				JSONObject json = new JSONObject(serverResponse);
				pesan = json.getString("msg");
				code = json.getString("code");
			}
			catch(Exception ee){
			}
	    	// This pass reads only "msg", so a body with "msg" but no "code" still shows it. code
	    	// then stays "" and the generic dialog is shown.
	    	try{
				pesan = new JSONObject(serverResponse).getString("msg");
			}
			catch(Exception ee){
			}
	    	
	    	onCancelled();
	    	
				try{
					
					// "901" shows the logout dialog; any other code, including "", shows the plain
					// warning.
					if(code.equalsIgnoreCase("901")){
						
						BounceDialogLogout bd = new BounceDialogLogout (activity , code);
				        
						bd.setMessage(pesan);
						bd.setTitle(activity.getResources().getString(R.string.warning));
				    	bd.setIcon(R.drawable.ic_launcher); 
				    	bd.show();
					}
					else{
						
				    	BounceDialog bd = new BounceDialog(activity);								    	
				    	
				    	bd.setMessage(pesan);
				    	bd.setTitle(activity.getString(R.string.warning));
				    	bd.setIcon(R.drawable.ic_launcher);				    	
				    	bd.show();	
				    	
					}
			    	// Called after the dialog is shown; its own exceptions are swallowed with the
			    	// dialog errors.
			    	onProgressError(true);
				
				}
				catch (Exception ex){
					
				}	

				// error already shown; skip the result check below
				onCancelled();
				return;
			}		
		
			try{
		    	JSONObject json = new JSONObject(serverResponse);
				// Unlike the error path, this runs only when the subclass accepted the body; every
				// "KO" code other than "901" shows the plain warning.
				if (json.getString("result").equalsIgnoreCase("KO") ){
					String pesan = json.getString("msg");
					String code = json.getString("code");
					try{
			    		if(code.equalsIgnoreCase("901")){
			    			
			    			BounceDialogLogout bd = new BounceDialogLogout (activity , code);
					        
							bd.setMessage(pesan);
							bd.setTitle(activity.getResources().getString(R.string.warning));
					    	bd.setIcon(R.drawable.ic_launcher); 
					    	bd.show();
			    		}
			    		else{
		    	    	BounceDialog bd = new BounceDialog(activity);								    	
		    	    	
		    	    	bd.setMessage(pesan);
		    	    	bd.setTitle(activity.getString(R.string.warning));
		    	    	bd.setIcon(R.drawable.ic_launcher);				    	
		    	    	bd.show();	
			    		}
			    	}
			    	catch(Exception ex){
			    	
			    	}
				}
		    }
			catch(Exception y){
				
			}
		// Dismisses the progress dialog again for the success path.
		onCancelled();
	}

	protected abstract void onProgressUpdate(String response) throws Exception;
	protected abstract void onProgressBarUpdate(Integer... progress) throws Exception;
	/**
	 * Only ever called with true, once for one failure.
	 */
	protected abstract void onProgressError(boolean error) throws Exception;
	
}
