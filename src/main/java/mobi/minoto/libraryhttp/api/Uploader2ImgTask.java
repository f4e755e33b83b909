/*
 * Uploads files and text fields as multipart POST requests with Apache HttpClient on a worker
 * thread, reports byte progress and hands the reply to a subclass. The constructor gathers the
 * same identification values as request headers: a user agent, the location (also written to
 * Constant's static fields), a device id and a "userid;sessid" session string. doInBackground
 * builds a fresh CustomMultipartEntity for each request, and its listener turns bytes written into
 * a percentage that goes through onProgressUpdate(Integer...) to onProgressBarUpdate.
 * onPostExecute passes serverResponse to onProgressUpdate(String) and builds warning dialogs from
 * the JSON "result", "msg" and "code" fields, where code "901" picks a logout dialog.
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

import org.apache.http.HttpEntity;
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

public abstract class Uploader2ImgTask extends
		AsyncTask<Void, Integer, Void> {

	String serverResponse;

	/**
	 * Byte length of the current multipart body, set just before each execute and used as the
	 * divisor for progress percentages.
	 */
	long totalSize;
	boolean running = false;
	/**
	 * Message of the last caught network exception; an IllegalStateException leaves it unchanged.
	 */
	String exception;
	String _URL;
	Activity activity;
	/**
	 * With isData, keys 0 and 1 are read, one per request.
	 */
	HashMap<Integer, File> _uploadFile;
	Context ctx;
	/**
	 * Part name used for the file part in every request.
	 */
	String _KEY_PARAM;
	HashMap<String, String> _maps;
	boolean _isData;
	String _imageurl;
	String _USER_AGENT;
	String latitude;
	String longitude;
	String _MFLATLON;
	String _IMEI;
	SharedPreferences preferences;
	String _SESSION;

	public Uploader2ImgTask(String url, Activity act,
			HashMap<Integer, File> uploadFile, String keyparam,
			HashMap<String, String> maps, boolean isData, String imageurl) {
		this._URL = url;
		this.activity = act;
		this._uploadFile = uploadFile;
		// Only the application context is kept in ctx; the dialogs in onPostExecute are built on
		// activity instead.
		this.ctx = act.getApplicationContext();
		this._KEY_PARAM = keyparam;
		this._maps = maps;
		this._isData = isData;
		this._imageurl = imageurl;

		GPSTracker gpsTracker = new GPSTracker(act);
		this.preferences = act.getSharedPreferences(Constant.USER_CREDIT,
				Context.MODE_PRIVATE);
		// Check if GPS enabled
		if (gpsTracker.canGetLocation()) {
			// Overwrites the static Constant location on each construction; without a location,
			// both Constant and the header use 0.0.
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
			Constant.latitude = 0.0;
			Constant.logitude = 0.0;
			latitude = "0.0";
			longitude = "0.0";
		}
		TelephonyManager tm = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		_USER_AGENT = act.getResources().getString(R.string.appname) + "/"
				+ act.getResources().getString(R.string.appversion)
				+ " Android/" + currentapiVersion;
		_MFLATLON = latitude + "," + longitude;
		try {
			// Without the phone-state permission, getDeviceId throws and the ANDROID_ID setting
			// becomes the MFDEVID value.
			_IMEI = tm.getDeviceId();
		} catch (SecurityException e) {
			_IMEI = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// With no stored userid or sessid this is just ";".
		_SESSION = preferences.getString("userid", "") + ";"
				+ preferences.getString("sessid", "");
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this after a cancel, and onPostExecute also calls it directly.
		running = false;
	}

	@Override
	protected Void doInBackground(Void... Void) {
		HttpParams httpParams = new BasicHttpParams();
		// 120000 ms is two minutes, applied both to connecting and to waiting for data.
		int some_timeout = 120000;
		HttpConnectionParams.setConnectionTimeout(httpParams, some_timeout);
		HttpConnectionParams.setSoTimeout(httpParams, some_timeout);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpContext httpContext = new BasicHttpContext();
		final HttpPost httpPost = new HttpPost(_URL);
		// The headers are set once on the shared HttpPost, so both requests in isData mode carry
		// them.
		httpPost.addHeader("User-Agent", _USER_AGENT);
		httpPost.addHeader("MFLATLON", _MFLATLON);
		httpPost.addHeader("MFDEVID", _IMEI);
		httpPost.addHeader("MFSESSID", _SESSION);

		// Sends two requests through the same HttpPost when isData is true, one per file, each
		// with a new entity; otherwise one. serverResponse keeps only the last reply. Any caught
		// exception ends the loop, so the second request is then skipped.
		for (int i = 0; i < (_isData ? 2 : 1); i++) {
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// On cancel the request is aborted instead of reporting progress;
								// otherwise num is scaled by totalSize, so 50,000 of 200,000 bytes
								// publishes 25.
								if (isCancelled()) {
									httpPost.abort();
								} else
									publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				if (_isData) {
					// Iteration 0 sends the file under key 0 and iteration 1 the file under key 1,
					// each under _KEY_PARAM.
					File sourceFile = _uploadFile.get(i);
					multipartContent.addPart(_KEY_PARAM, new FileBody(
							sourceFile));
				} else {
					// A local image at imageurl is sent as the file part. Otherwise, without
					// "http" in imageurl, an empty file named "cover_" plus 14 timestamp digits is
					// created under LogBookAlbum and sent. With "http", only the text fields are
					// sent.
					if (new File(_imageurl).isFile()) {
						multipartContent.addPart(_KEY_PARAM, new FileBody(new File(_imageurl)));
					} else if (_imageurl.indexOf("http") == -1) {
						String file_path = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/LogBookAlbum";
						File dir = new File(file_path);
						if (!dir.exists())
							dir.mkdirs();
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						File file = new File(dir, "cover_"
								+ sdf.format(date).toString());
						FileOutputStream fOut;
						try {
							// If creating the file fails, the error is only printed and the part
							// is still added for that path.
							fOut = new FileOutputStream(file);
							fOut.flush();
							fOut.close();
						} catch (FileNotFoundException e2) {
							e2.printStackTrace();
						} catch (IOException e3) {
							e3.printStackTrace();
						}
						multipartContent.addPart(_KEY_PARAM, new FileBody(file));

					}

				}

				// The text fields are added after any file part, in each request and as UTF-8;
				// each pair is also printed to standard output.
				Iterator<String> myVeryOwnIterator = _maps.keySet().iterator();
				while (myVeryOwnIterator.hasNext()) {
					String key = myVeryOwnIterator.next();
					String value = _maps.get(key);
					System.out.println("Key: " + key + " Value: " + value);
					multipartContent.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
				}

				// Read after all parts are added, so the percentage covers files and text fields
				// together.
				totalSize = multipartContent.getContentLength();

				// Making server call
				httpPost.setEntity(multipartContent);
				// Blocks until the server answers; the body is then read fully into
				// serverResponse, replacing any earlier reply.
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				HttpEntity httpEntity = response.getEntity();
				serverResponse = EntityUtils.toString(httpEntity);

			} catch (SocketTimeoutException e) {
				exception = e.getMessage();
				e.printStackTrace();
				break;
			} catch (UnknownHostException e) {
				exception = e.getMessage();
				e.printStackTrace();
				// Only this path aborts the request explicitly before leaving the loop.
				httpPost.abort();
				break;
			} catch (ClientProtocolException e) {
				exception = e.getMessage();
				e.printStackTrace();
				break;
			} catch (IOException e) {
				exception = e.getMessage();
				e.printStackTrace();
				break;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				break;
			}
		}

		// Runs whether the loop ends normally or by break, and releases the client's connections.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		try {
			// Only the first value is forwarded, and publishProgress above passes exactly one
			// percentage; exceptions from the subclass are printed, not rethrown.
			this.onProgressBarUpdate(progress[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * serverResponse is null if no request completed. If the subclass handler throws,
	 * onProgressError(true) runs once, after the dialog. Otherwise a dialog appears only for a "KO"
	 * result.
	 */
	@Override
	protected void onPostExecute(Void result) {
		try {
			// Calls this task's onCancelled, which here only clears running.
			onCancelled();
			// This String overload is distinct from AsyncTask's onProgressUpdate(Integer...) and
			// receives the raw reply; an exception here leads to the warning dialog and
			// onProgressError.
			onProgressUpdate(serverResponse);
			String err = activity.getResources().getString(
					R.string.connectionproblem);
		} catch (Exception e) {
			System.out.println("Error:" + e.getMessage());
			String pesan = activity.getResources().getString(
					R.string.connectionproblem);
			JSONObject json;
			// code stays "" unless the reply holds both "msg" and "code", so {"msg":"x"} shows "x"
			// in a plain BounceDialog.
			String code = "";
			try {
				json = new JSONObject(this.serverResponse);
				pesan = json.getString("msg");
				code = json.getString("code");
			} catch (Exception es) {
			}
			try {
				pesan = new JSONObject(this.serverResponse).getString("msg");
			} catch (Exception es2) {
			}
			onCancelled();
			try {
				// Code "901" opens BounceDialogLogout, which also receives the code; any other
				// value, including "", opens a plain BounceDialog.
				if (code.equalsIgnoreCase("901")) {
					BounceDialogLogout bd = new BounceDialogLogout(activity,
							code);
					bd.setMessage(pesan);
					bd.setTitle(activity.getResources().getString(
							R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();
				} else {
					BounceDialog bd = new BounceDialog(activity);
					bd.setMessage(pesan);
					bd.setTitle(activity.getString(R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();
				}
				onProgressError(true);
			} catch (Exception ex) {
			}
			onCancelled();
			return;
		}

		try {
			JSONObject josnObject = new JSONObject(this.serverResponse);

			// A reply that is not JSON, or lacks "result", "msg" or "code", ends in the empty
			// catch with no dialog; {"result":"ok"} also shows nothing.
			if (josnObject.getString("result").equalsIgnoreCase("KO")) {
				String pesan = josnObject.getString("msg");
				String code = josnObject.getString("code");
				// Same dialog choice as the error path: "901" gets the logout dialog with its
				// code.
				if (code.equalsIgnoreCase("901")) {
					BounceDialogLogout bd = new BounceDialogLogout(activity,
							code);
					bd.setMessage(pesan);
					bd.setTitle(activity.getResources().getString(
							R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();
				} else {
					BounceDialog bd = new BounceDialog(activity);
					bd.setMessage(pesan);
					bd.setTitle(activity.getString(R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();
				}
			}
		} catch (Exception e2) {
		}

		onCancelled();

	}

	/**
	 * Called from onPostExecute with serverResponse; throwing from it switches onPostExecute to
	 * the warning dialog and onProgressError.
	 */
	protected abstract void onProgressUpdate(String response) throws Exception;

	/**
	 * Receives one percentage, computed from bytes written divided by totalSize.
	 */
	protected abstract void onProgressBarUpdate(Integer... progress)
			throws Exception;

	/**
	 * Called only from onPostExecute's error path, and only with true.
	 */
	protected abstract void onProgressError(boolean error) throws Exception;
}
