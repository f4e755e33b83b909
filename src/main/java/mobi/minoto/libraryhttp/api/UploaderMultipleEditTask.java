/*
 * Uploads one file part plus string form fields as a multipart POST off the UI thread, then passes
 * upload percentages and the server's JSON reply to a subclass. The constructor sets the request
 * headers once: location (also written into the global Constant.latitude/logitude), a device id
 * and the stored session. doInBackground builds and sends the request and leaves the reply text in
 * serverResponse. onPostExecute then hands that text to onProgressUpdate(String) and shows a
 * warning dialog if the subclass throws or the reply's result is KO. The file part comes from the
 * given file, or in edit mode from a local image path or an empty placeholder file.
 */
package mobi.minoto.libraryhttp.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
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

public abstract class UploaderMultipleEditTask extends AsyncTask<Void, Integer, Void>{

	/**
	 * Only ever assigned false in this class: by onCancelled, which onPostExecute calls on every
	 * exit.
	 */
	boolean running = false;
	String _URL;
	Context ctx;
	Activity activity;
	File _uploadFile;	
    /**
     * Byte length of the whole multipart body, set in doInBackground just before sending; the
     * progress listener divides by it.
     */
    long totalSize;
    /**
     * Form field name for the single file part, whichever source supplies the file.
     */
    String _KEY_PARAM;
    /**
     * Extra text fields, each sent as a UTF-8 string part after the file part; it must be non-null
     * because doInBackground iterates it directly.
     */
    HashMap<String, String> _maps;

    /**
     * True sends _uploadFile; false takes the file part from _imageurl instead.
     */
    boolean _isData;
    /**
     * Used only when _isData is false: an existing local path is uploaded, a string containing
     * "http" adds no file part, and anything else sends an empty placeholder.
     */
    String _imageurl;
    
    SharedPreferences preferences;
    String latitude;
    String longitude;
    String _USER_AGENT;
    /**
     * Header value "lat,lon", which is "0.0,0.0" when no location is available.
     */
    String _MFLATLON;
    String _IMEI;
    /**
     * Header value "userid;sessid" from the stored credentials; both default to empty, giving just
     * ";".
     */
    String _SESSION;
    
    public UploaderMultipleEditTask(String url, Activity act, File file, String key_params, HashMap<String, String> map, boolean isData, String imageurl){
    	this._URL = url;
    	this.activity = act;
    	this._uploadFile = file;
    	this.ctx = act.getApplicationContext();   	
    	this._KEY_PARAM = key_params;
    	this._maps = map;

    	this._isData = isData;
    	this._imageurl = imageurl;
    	
    	// Location is read once here, so the header carries the position from construction time,
    	// not from when the task runs.
    	GPSTracker gps = new GPSTracker(act);
    	preferences = act.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
    	
    	// Besides filling the header strings, both branches overwrite the global
    	// Constant.latitude/logitude, with 0 when no fix is available.
    	if (gps.canGetLocation()) {
    		latitude = String.valueOf(gps.latitude);
    		longitude = String.valueOf(gps.longitude);

    		if (latitude != null) {	    			
    			Constant.latitude = gps.latitude;
    			Constant.logitude = gps.longitude;
    		} else {	    			
    			Constant.latitude = 0D;
    			Constant.logitude = 0D;
    			
    			latitude = "0.0";
    			longitude = "0.0";
    		}		    			
		} else {    			
			Constant.latitude = 0D;
			Constant.logitude = 0D;
			
			latitude = "0.0";
    		longitude = "0.0";
		}

		TelephonyManager mngr = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		
		int currentapiVersion = Build.VERSION.SDK_INT;
		
		// Yields "name/version Android/21" from the two string resources and the SDK level.
		_USER_AGENT = act.getResources().getString(R.string.appname) + "/"
				+ act.getResources().getString(R.string.appversion) + " Android/" + currentapiVersion;
		
		_MFLATLON = latitude + "," + longitude;
		// getDeviceId throws SecurityException without phone-state permission; the secure
		// ANDROID_ID is then sent as MFDEVID.
		try {
			_IMEI = mngr.getDeviceId();
		} catch (SecurityException e) {
			_IMEI = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		_SESSION = preferences.getString("userid", "") + ";" + preferences.getString("sessid", "");
    }
    
    @Override
    protected void onPreExecute() {
    
    }
    
    @Override
    protected void onCancelled() {
        running = false;
    }
    
    /**
     * Raw reply body, left null when the request fails; onPostExecute reads it on the UI thread.
     */
    String serverResponse = null;
    /**
     * Message of the network exception caught in doInBackground; an IllegalStateException leaves
     * it null.
     */
    String exception = null;
    @Override
    protected Void doInBackground(Void... voids) {
    	
        HttpParams httpParameters = new BasicHttpParams();
        // 2 * 60000 ms is two minutes, used both to connect and as the longest wait for data on
        // the socket.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 2 * 60000);
        HttpConnectionParams.setSoTimeout(httpParameters, 2 * 60000);
        	
        HttpClient httpClient = new DefaultHttpClient(httpParameters); 
        HttpContext localContext = new BasicHttpContext();
        
        final HttpPost httpPost = new HttpPost(_URL);
		httpPost.addHeader("User-Agent", _USER_AGENT);
		httpPost.addHeader("MFLATLON", _MFLATLON);
		httpPost.addHeader("MFDEVID", _IMEI);
		httpPost.addHeader("MFSESSID", _SESSION);
		
        try {
            
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                
                // num is the running byte count, so 512000 of a 2048000-byte body publishes
                // (int)(0.25 * 100) = 25.
                public void transferred(long num) {
                    // this trick will stop the connection when the task is cancelled
                    if (isCancelled()) {
                        // Aborting ends the running request; the resulting failure is caught below
                        // and serverResponse stays null.
                        httpPost.abort();
                    } else {
                    	publishProgress((int) ((num / (float) totalSize) * 100));
                    }
                }
            });

            if (_isData)
            {            	
            	multipartContent.addPart(_KEY_PARAM, new FileBody(_uploadFile));
            }
            else
            {
            	// a local image at _imageurl is sent as it is; any other non-http url sends an
            	// empty placeholder file instead
            	if (new File(_imageurl).isFile())
            	{
            		multipartContent.addPart(_KEY_PARAM, new FileBody(new File(_imageurl)));
            	}
            	else if (_imageurl.indexOf("http") == -1)
            	{
		            // Reached only when _imageurl is neither an existing file nor contains "http";
		            // in that http case only the string fields are sent.
		            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LogBookAlbum";
		            
		            File dir = new File(file_path);
		            if(!dir.exists())
		            	dir.mkdirs();
		            
		            Date timeNow = new Date();
		            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		                        
		            // Name is cover_ plus 14 digits from year to second, so two uploads in the
		            // same second reuse and truncate the same file.
		            File file = new File(dir, "cover_" + format.format(timeNow).toString());
		            
		            try {
		            	// Opening and closing at once leaves a zero-length file for the FileBody
		            	// to send.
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
            }
            
	        // HashMap iteration order is unspecified, so the field parts may reach the server in
	        // any order.
	        Iterator<String> myVeryOwnIterator = _maps.keySet().iterator();
	        while(myVeryOwnIterator.hasNext()) {
	            String key=myVeryOwnIterator.next();
	            String value=_maps.get(key);
	            System.out.println("Key: " + key +" Value: " + value);
                multipartContent.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
	        }

            // Measured after every part is added, so the percentages cover the file and all string
            // fields.
            totalSize = multipartContent.getContentLength();
            // Send it
            
            httpPost.setEntity(multipartContent);
            HttpResponse response = httpClient.execute(httpPost, localContext);
            // The body is read whatever the HTTP status; success or failure is judged only from
            // the JSON in onPostExecute.
            serverResponse = EntityUtils.toString(response.getEntity());
	
        } catch(SocketTimeoutException e) {
        	exception = e.getMessage();
        	e.printStackTrace();
        }
        
        catch (UnknownHostException e)
        {
        	exception = e.getMessage();
        	e.printStackTrace();
        	httpPost.abort();
        }        
        
        catch (ClientProtocolException e) {
        	exception = e.getMessage();
        	e.printStackTrace();
        } catch (IOException e) {
        	exception = e.getMessage();
        	e.printStackTrace();
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        
        
        // Also runs after any caught failure, releasing the client's connections; the Void result
        // carries nothing.
        httpClient.getConnectionManager().shutdown();
        return null;
    }
         
    
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        try {
			// Only the first value is forwarded, and subclass exceptions are just logged so they
			// stay out of the UI thread.
			this.onProgressBarUpdate(progress[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	try {      		
    		this.onCancelled();
    		// Gets the raw text, possibly null; if the subclass throws, the catch below builds a
    		// dialog from the reply instead.
    		this.onProgressUpdate(serverResponse);
    		
    		String errorface = activity.getResources().getString(R.string.connectionproblem); 
    		
    		
    	} catch(Exception e) {
    	    System.out.println("Error:" + e.getMessage());
    	    // Defaults to the connection-problem text and an empty code when the reply is null,
    	    // not JSON, or lacks msg; if msg parses but code is missing, the server message is
    	    // kept with an empty code.
    	    String errorface = activity.getResources().getString(R.string.connectionproblem); 
    	    String statcode = "";
    	    try {
    	    	final JSONObject jObj = new JSONObject(serverResponse);
    	    	errorface = jObj.getString("msg");
    	    	statcode = jObj.getString("code");
    	    	
	 		} catch (Exception e_error) {
	 	
	 		}
    	    
    	    try {
    	    	final JSONObject jObj = new JSONObject(serverResponse);
	 		    		 
	 		    errorface = jObj.getString("msg");
	 		} catch (Exception e_error) {
	 			
	 		}
    	    
    	    this.onCancelled();
    	    
    	    try {		
    		    // Code 901 gets the logout dialog, which also receives the code; any other code,
    		    // including empty, gets a plain warning.
    		    if (statcode.equalsIgnoreCase("901"))
    		    {
    		    	BounceDialogLogout bd = new BounceDialogLogout(activity, statcode);
        			bd.setMessage(errorface);
        			bd.setTitle(activity.getResources().getString(R.string.warning));		        		        		        
        			bd.setIcon(R.drawable.ic_launcher);
        			bd.show();
    		    }
    		    else
    		    {
    			    BounceDialog bd = new BounceDialog(activity);
    	    		bd.setMessage(errorface);
    	    		bd.setTitle(activity.getString(R.string.warning));		        		        		        
    	    		bd.setIcon(R.drawable.ic_launcher);
    	    		bd.show();
    		    }
    		    
    		    // Called after the dialog; exceptions from it or from the dialogs are swallowed.
    		    this.onProgressError(true);
    		} catch (Exception e_inside) {
    			
    		}
    	    
    	    this.onCancelled();
    	    return;
    	}
 
    	// Only a reply whose result equals KO, ignoring case, shows a dialog; a null or malformed
    	// reply or a missing key throws and is ignored.
    	try {
			final JSONObject jObj = new JSONObject(serverResponse);
			
			if (jObj.getString("result").equalsIgnoreCase("KO"))
			{				
				String errorface = jObj.getString("msg");
				String statcode = jObj.getString("code");
				
			    if (statcode.equalsIgnoreCase("901"))
			    {
			    	BounceDialogLogout bd = new BounceDialogLogout(activity, statcode);
        			bd.setMessage(errorface);
        			bd.setTitle(activity.getResources().getString(R.string.warning));		        		        		        
        			bd.setIcon(R.drawable.ic_launcher);
        			bd.show();
			    }
			    else
			    {
				    BounceDialog bd = new BounceDialog(activity);
		    		bd.setMessage(errorface);
		    		bd.setTitle(activity.getString(R.string.warning));		        		        		        
		    		bd.setIcon(R.drawable.ic_launcher);
		    		bd.show();
			    }
			}
		} catch (Exception e) {
			
		}
    	
    	this.onCancelled();
    }
    
    /**
     * Receives the whole-number percentage computed in transferred.
     */
    protected abstract void onProgressBarUpdate(Integer... Progress)  throws Exception;
    /**
     * Gets the raw reply; throwing from here routes to the error dialog and onProgressError(true).
     */
    protected abstract void onProgressUpdate(String jsonResult) throws Exception;
    /**
     * Called with true only on the failure path of onPostExecute, after the dialog is shown.
     */
    protected abstract void onProgressError(boolean isTerminated) throws Exception;
}
