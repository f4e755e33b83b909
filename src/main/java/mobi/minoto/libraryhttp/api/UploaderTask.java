/*
 * Uploads one file as a multipart POST on a background thread while a horizontal progress dialog
 * on the UI thread shows the percentage sent, then acts on the server's reply. The constructor
 * gathers the request headers up front: location, user agent, device id and the session from
 * shared preferences. doInBackground sends the file and stores either the response body or an
 * error message in fields. onPostExecute then closes the progress dialog, passes the body to the
 * subclass's onProgressUpdate(String), and shows a warning dialog when that hook throws or when
 * the JSON reply reports a failure.
 */
package mobi.minoto.libraryhttp.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class UploaderTask extends AsyncTask<Void, Integer, Void> {

	Context ctx;
	Activity activity;
	String _USER_AGENT, _MFLATLON, _IMEI;
	private volatile boolean running = true;

	private boolean showProgress;
	String _URL;
	ProgressDialog pd;
	/**
	 * Message of the last network exception; stays null on success and on IllegalStateException.
	 */
	String exception;
	/**
	 * Byte length of the whole multipart body, used by the progress listener to turn bytes sent
	 * into a percentage.
	 */
	long totalSize;

	// Upload specific
	File _uploadFile;
	String _KEY_PARAM;
	/**
	 * Raw response body, or null when the request failed before a response was read.
	 */
	String serverResponse;
	String latitude;
	String longitude;

	SharedPreferences preferences;
	String _SESSION;

	public UploaderTask(String URL, Activity activity, File imagepath,
			String KEY_PARAM) {
		this._URL = URL;
		this.activity = activity;
		this._uploadFile = imagepath;
		this.ctx = activity.getApplicationContext();
		this._KEY_PARAM = KEY_PARAM;

		// Location is read once, when the task is built rather than when it runs. Without a fix
		// both coordinates become 0.0, and the shared Constant fields are reset to match.
		GPSTracker gps = new GPSTracker(activity);
		preferences = activity.getSharedPreferences(Constant.USER_CREDIT,
				Context.MODE_PRIVATE);

		// check if GPS enabled
		if (gps.canGetLocation()) {
			latitude = String.valueOf(gps.latitude);
			longitude = String.valueOf(gps.longitude);

			if (latitude != null) {
				Constant.latitude = gps.latitude;
				Constant.logitude = gps.longitude;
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

		// Constructing user-agent string
		ctx = activity.getApplicationContext();
		TelephonyManager teleMgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		// Gives a value such as "name/version Android/28", built from the app name and version
		// resources and the SDK level.
		_USER_AGENT = activity.getResources().getString(R.string.appname)
				+ "/"
				+ activity.getResources().getString(R.string.appversion)
				+ " Android/" + currentapiVersion;

		// Setup additional headers
		_MFLATLON = latitude + "," + longitude;
		// Reading the device id needs phone-state permission; if it is refused, the secure Android
		// ID is sent instead. The MFLATLON header above is "lat,lon", so "0.0,0.0" when there is
		// no fix.
		try {
			_IMEI = teleMgr.getDeviceId();
		} catch (SecurityException e) {
			_IMEI = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Gives "userid;sessid"; with no stored login both parts are empty and the value is just
		// ";".
		_SESSION = preferences.getString("userid", "") + ";"
				+ preferences.getString("sessid", "");
	}

	/**
	 * Runs on the UI thread before doInBackground. The user can't dismiss the dialog, so it stays
	 * until onCancelled closes it.
	 */
	protected void onPreExecute() {
		// Do your stuff here before the Http Request
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("Uploading Picture...");
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected void onCancelled() {
		running = false;

		// onPostExecute also calls onCancelled directly to close the progress dialog, and any
		// failure to dismiss is ignored.
		try {
			pd.dismiss();
		} catch (Exception ex) {
		}
	}

	@SuppressWarnings("resource")
	@Override
	protected Void doInBackground(Void... params) {

		HttpParams connParams = new BasicHttpParams();
		// The connect timeout and the read timeout are both 120000 ms, which is two minutes.
		HttpConnectionParams.setConnectionTimeout(connParams, 120000);
		HttpConnectionParams.setSoTimeout(connParams, 120000);

		HttpClient httpClient = new DefaultHttpClient(connParams);
		HttpContext localContext = new BasicHttpContext();
		final HttpPost httpPost = new HttpPost(_URL);
		httpPost.addHeader("User-Agent", _USER_AGENT);
		httpPost.addHeader("MFLATLON", _MFLATLON);
		httpPost.addHeader("MFDEVID", _IMEI);
		httpPost.addHeader("MFSESSID", _SESSION);

		try {

			// Reports upload progress as a percentage, aborting if cancelled
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Checked on each progress callback, so a cancel stops the transfer at
							// the next chunk and the pending execute call ends with an exception,
							// which is caught below.
							if (isCancelled()) {
								httpPost.abort();
							} else {
								// publishProgress hands the value to onProgressUpdate on the UI
								// thread. For example, 512 of 2048 bytes gives (512/2048f)*100 =
								// 25; float division keeps this from truncating to 0.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						}
					});

			multipartContent.addPart(_KEY_PARAM, new FileBody(_uploadFile));
			// Set before execute because the listener divides by it while the body is being
			// written.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			// Using execute parameter you are passing in you local variable
			// localContext
			HttpResponse response = httpClient.execute(httpPost, localContext);
			// Reads the whole body into memory as a string, whatever the HTTP status code.
			serverResponse = EntityUtils.toString(response.getEntity());

		} catch (SocketTimeoutException e) {
			// Each failure keeps its message and leaves serverResponse null.
			exception = e.getMessage();
			e.printStackTrace();
		} catch (UnknownHostException e) {
			exception = e.getMessage();
			e.printStackTrace();
			httpPost.abort();
		} catch (ClientProtocolException e) {
			exception = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			exception = e.getMessage();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();

		}

		// Reached after success or after any of the caught exceptions, and releases the client's
		// connections.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Void response) {

		try {
			// First closes the progress dialog, then passes the raw body to the subclass. Any
			// exception from either step switches to the error branch below.
			onCancelled();
			onProgressUpdate(serverResponse);
			String connectionProblem = activity.getResources().getString(
					R.string.connectionproblem);

		} catch (Exception e) {
			System.out.println("Error:" + e.getMessage());
			String connectionProblem, msg, code;
			// The fallback text is shown unless the body parses as JSON. If only "msg" parses, the
			// message changes but code stays empty.
			connectionProblem = activity.getResources().getString(
					R.string.connectionproblem);
			msg = connectionProblem;
			code = "";

			try {
				JSONObject json = new JSONObject(serverResponse);
				msg = json.getString("msg");
				code = json.getString("code");
			} catch (Exception ex) {
			}
			;

			try {
				JSONObject json = new JSONObject(serverResponse);
				msg = json.getString("msg");
				code = json.getString("code");
			} catch (Exception ex) {
			}
			;

			onCancelled();

			// Code 901 gets the logout dialog; any other code, including the empty default, gets a
			// plain warning.
			try {
				if (code.equalsIgnoreCase("901")) {
					BounceDialogLogout bd = new BounceDialogLogout(activity,
							code);
					bd.setMessage(msg);
					bd.setTitle(activity.getResources().getString(
							R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();

				} else {
					BounceDialog bd = new BounceDialog(activity);
					bd.setMessage(msg);
					bd.setTitle(activity.getString(R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();
				}
			} catch (Exception ex) {
			}
			onCancelled();
			return;
		}
		// Reached only when the subclass accepted the body. A "result" of "KO" (in any case) is
		// reported with the server's msg, any other result shows nothing, and unparsable JSON is
		// ignored.
		try {
			JSONObject json = new JSONObject(serverResponse);

			String result = json.getString("result");
			if (result.equalsIgnoreCase("KO")) {
				String msg = json.getString("msg");
				String code = json.getString("code");
				if (code.equalsIgnoreCase("901")) {
					BounceDialogLogout bd = new BounceDialogLogout(activity,
							code);
					bd.setMessage(msg);
					bd.setTitle(activity.getResources().getString(
							R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();

				} else {
					BounceDialog bd = new BounceDialog(activity);
					bd.setMessage(msg);
					bd.setTitle(activity.getString(R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);
					bd.show();

				}
			} else {

			}
		} catch (Exception ex) {

		}

		onCancelled();
	}

	/**
	 * Receives the raw response body, which is null after a network failure. Throwing makes
	 * onPostExecute show the error dialog instead of checking the result field.
	 */
	protected abstract void onProgressUpdate(final String response)
			throws Exception;
}
