/*
 * Sends one file part plus string fields as a multipart POST on a background thread and hands the
 * response body to a subclass. The constructor gathers everything the request needs up front:
 * location, user agent, device id and the session pair from shared preferences. That leaves
 * doInBackground to build, send and store the body in serverResponse. Progress runs from the
 * entity's listener through publishProgress to onProgressBarUpdate. onPostExecute passes the body
 * to onProgressUpdate, and if that throws or the JSON result is "KO" it builds a warning or logout
 * dialog from the server's msg and code.
 */
package mobi.minoto.libraryhttp.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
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

public abstract class UploaderEditTask extends AsyncTask<Void, Integer, Void>
{

	Context		ctx;
	Activity	activity;
	File		_uploadFile;
	String		_URL;
	String		_KEY_PARAM;
	HashMap<String, String>
				_mapParam;
	/**
	 * Content length of the finished entity, set before execute so the progress listener can turn
	 * bytes written into a percentage.
	 */
	long		totalSize;
	/**
	 * Stays null when the request fails, and onPostExecute then hands null to the subclass.
	 */
	String		serverResponse;
	String		exception;
	String		latitude;
	String		longitude;
	SharedPreferences
				preferences;
	String		_USER_AGENT;
	String		_MFLATLON;
	String		_IMEI;
	String		_SESSION;
	/**
	 * Value of the MFDEVID header: the telephony device id, or ANDROID_ID when that is
	 * unavailable.
	 */
	String		idDevice		= "";

	ProgressDialog
				ringProgressDialog;
	private volatile boolean
				running			= true;

	private boolean
				showDialog;

	public CustomDialog
				customDialog	= null;
	/**
	 * Decides in doInBackground whether _uploadFile or an empty placeholder file goes into the
	 * upload part.
	 */
	String		_imageUrl		= "";

	ProgressDialog
				zwProgressDialog= null;

	public UploaderEditTask(String url, Activity activity, File file, String key_params, HashMap<String, String> mapParam, boolean showDialog, String imageurl)
	{
		_URL = url;
		this.activity = activity;
		_uploadFile = file;
		this.showDialog = showDialog;
		ctx = activity.getApplicationContext();
		_KEY_PARAM = key_params;
		_mapParam = mapParam;
		_imageUrl = imageurl;

		// Location is read once here, so the header reflects the position at construction, not
		// when the task runs.
		GPSTracker gpstracker = new GPSTracker(activity);
		preferences = activity.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);

		//====gps tracker
		if (gpstracker.canGetLocation())
		{
			latitude = String.valueOf(gpstracker.latitude);
			longitude = String.valueOf(gpstracker.longitude);
			if (latitude != null)
			{
				// Copies the fix into the static Constant fields, so other code reading them sees
				// the same last position.
				Constant.latitude = gpstracker.latitude;
				Constant.logitude = gpstracker.longitude;
			}
			else
			{
				Constant.latitude = 0.0;
				Constant.logitude = 0.0;
				latitude = "0.0";
				longitude = "0.0";
			}
		}
		else
		{
			// Without a fix, both the statics and the strings fall back to zero, giving the header
			// value "0.0,0.0".
			Constant.latitude = 0.0;
			Constant.logitude = 0.0;
			latitude = "0.0";
			longitude = "0.0";
		}

		TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// For example, app name "App", version "1.2" and SDK 23 give "App/1.2 Android/23".
		_USER_AGENT = activity.getResources().getString(R.string.appname) + "/"+activity.getResources().getString(R.string.appversion)+" Android/" + currentapiVersion;

		_MFLATLON = latitude + "," + longitude;
		try
		{
			// getDeviceId can throw without phone permission; any exception here falls back to
			// ANDROID_ID.
			_IMEI = mTelephonyMgr.getDeviceId();
		}
		catch (Exception e)
		{
			_IMEI = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// getDeviceId can also return null, so a second fallback to ANDROID_ID is needed.
		if (_IMEI != null)
			idDevice = _IMEI;
		else
		{
			idDevice = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// Header value "userid;sessid"; with neither value stored it is just ";".
		_SESSION = preferences.getString("userid", "") + ";" + preferences.getString("sessid", "");

		// Made non-cancellable and public so subclasses can use it; this class never shows it.
		customDialog = new CustomDialog(activity);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);

		if (showDialog)
		{
			// Created only when showDialog is true, which is why onPreExecute and onCancelled
			// check for null.
			zwProgressDialog = ZWProgressDialog.newInstance(activity, "Please Wait ...");
			zwProgressDialog.setCanceledOnTouchOutside(false);

		}

	}

	@Override
	protected void onPreExecute()
	{

		if (showDialog && zwProgressDialog != null)
			zwProgressDialog.show();

	}

	@Override
	protected void onCancelled()
	{
		running = false;
		try
		{
			if (zwProgressDialog != null)
				zwProgressDialog.dismiss();
		}
		catch (Exception e)
		{
		}

	}

	@Override
	protected Void doInBackground(Void... params)
	{

		HttpParams httpParams = new BasicHttpParams();
		// 120000 ms is two minutes, for both connecting and waiting for data.
		int timeoutConnection = 120000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 120000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpContext httpContext = new BasicHttpContext();
		// Final so the anonymous progress listener can abort it.
		final HttpPost httpPost = new HttpPost(_URL);

		httpPost.addHeader("User-Agent", _USER_AGENT);
		httpPost.addHeader("MFLATLON", _MFLATLON);
		httpPost.addHeader("MFDEVID", idDevice);
		httpPost.addHeader("MFSESSID", _SESSION);

		try
		{
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener()
			{
				@Override
				public void transferred(long num)
				{
					// Runs while the body is written; after cancel() the abort makes execute
					// throw, which the catches below absorb. Otherwise, for example, 512000 of
					// 1024000 bytes publishes 50.
					if (isCancelled())
					{
						httpPost.abort();
					}
					else
						publishProgress((int) (((float) num / (float) totalSize) * 100));
				}
			});

			// A null URL also sends the placeholder, so the request always carries a part under
			// _KEY_PARAM.
			if (_imageUrl != null)
			{
				// indexOf matches "http" anywhere in the value, not just at the start; only a
				// value without it sends the local _uploadFile.
				if (_imageUrl.indexOf("http") == -1)
				{
					System.out.println("imageurl = " + _imageUrl);
					File file = _uploadFile;
					multipartContent.addPart(_KEY_PARAM, new FileBody(file));
				}
				else
				{
					// remote image: send an empty placeholder file instead
					String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleBrand";
					File dir = new File(file_path);
					if (!dir.exists())
						dir.mkdirs();

					Date date = new Date();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					// The name has one-second resolution, so two uploads in the same second reuse
					// the same file.
					File file = new File(dir, "dump_" + sdf.format(date).toString());
					FileOutputStream fOut;
					try
					{
						// Opening and closing at once creates a zero-length file; failures are
						// only logged, and FileBody is still built on that path.
						fOut = new FileOutputStream(file);
						fOut.flush();
						fOut.close();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					multipartContent.addPart(_KEY_PARAM, new FileBody(file));
				}
			}
			else
			{
				// Same empty placeholder as the remote-image branch, used when no image URL was
				// given.
				String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleBrand";
				File dir = new File(file_path);
				if (!dir.exists())
					dir.mkdirs();

				Date date = new Date();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				File file = new File(dir, "dump_" + sdf.format(date).toString());
				FileOutputStream fOut;
				try
				{
					fOut = new FileOutputStream(file);
					fOut.flush();
					fOut.close();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				multipartContent.addPart(_KEY_PARAM, new FileBody(file));
			}

			// Each entry becomes a UTF-8 text part, in HashMap iteration order rather than
			// insertion order; _mapParam must be non-null.
			Iterator<String> myVeryOwnIterator = _mapParam.keySet().iterator();
			while (myVeryOwnIterator.hasNext())
			{
				String key = myVeryOwnIterator.next();
				String value = _mapParam.get(key);
				System.out.println("Key: " + key + " Value: " + value);
				multipartContent.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
			}

			// Measured after every part is added, because the listener divides by it during
			// execute.
			totalSize = multipartContent.getContentLength();

			// Send it
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// The whole body is read into a string whatever the HTTP status, so error pages reach
			// onPostExecute too.
			serverResponse = EntityUtils.toString(response.getEntity());
			Log.d("SERVER_API_CALL", "UploadEditTask: "+serverResponse);
		}
		catch (SocketTimeoutException e)
		{
			// Network failures leave serverResponse null and keep only the message.
			exception = e.getMessage();
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			exception = e.getMessage();
			e.printStackTrace();
			httpPost.abort();
		}
		catch (ClientProtocolException e)
		{
			exception = e.getMessage();
			e.printStackTrace();
		}
		catch (IOException e)
		{
			exception = e.getMessage();
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			// An aborted request can surface here; it is logged without setting exception.
			e.printStackTrace();
		}
		// Releases the connection on success and on every caught failure alike.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		try
		{
			// Forwards the percentage computed in the upload listener; subclass errors are only
			// logged.
			onProgressBarUpdate(progress[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * If the subclass throws while handling the body, the error path shows the server's "msg" or
	 * the connection-problem text, with code "901" getting the logout dialog.
	 * onProgressError(true) fires once for one failure.
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		try
		{
			// Dismisses the progress dialog before the subclass sees the response.
			onCancelled();
			// Gets the raw body, possibly null; a throw here sends control to the error path
			// below.
			onProgressUpdate(serverResponse);
			activity.getResources().getString(R.string.connectionproblem);
		}
		catch (Exception e)
		{
			System.out.println("Error:" + e.getMessage());
			String pesan = activity.getResources().getString(R.string.connectionproblem);
			String code = "";
			try
			{
				// If the body is null or not JSON, pesan keeps the connection-problem text and
				// code stays "".
				JSONObject json = new JSONObject(serverResponse);
				pesan = json.getString("msg");
				code = json.getString("code");
			}
			catch (Exception ee)
			{
			}

			try
			{
				JSONObject json = new JSONObject(serverResponse);
				pesan = json.getString("msg");
				code = json.getString("code");
			}
			catch (Exception ee)
			{
			}

			onCancelled();

			try
			{

				// "901" selects the logout dialog; any other code, including "", gets the plain
				// warning dialog.
				if (code.equalsIgnoreCase("901"))
				{

					BounceDialogLogout bd = new BounceDialogLogout(activity, code);

					bd.setMessage(pesan);
					bd.setTitle(activity.getResources().getString(R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);

				}
				else
				{

					BounceDialog bd = new BounceDialog(activity);

					bd.setMessage(pesan);
					bd.setTitle(activity.getString(R.string.warning));
					bd.setIcon(R.drawable.ic_launcher);

				}
				onProgressError(true);

			}
			catch (Exception ex)
			{

			}

			// error already handled; skip the result check below
			onCancelled();
			// Returning here skips the "KO" check, so one failure is reported only once.
			return;
		}

		try
		{
			// Reached only when the subclass handled the body without throwing; a "KO" result
			// still gets a dialog here.
			JSONObject json = new JSONObject(serverResponse);
			if (json.getString("result").equalsIgnoreCase("KO"))
			{
				String pesan = json.getString("msg");
				String code = json.getString("code");
				try
				{
					if (code.equalsIgnoreCase("901"))
					{

						BounceDialogLogout bd = new BounceDialogLogout(activity, code);

						bd.setMessage(pesan);
						bd.setTitle(activity.getResources().getString(R.string.warning));
						bd.setIcon(R.drawable.ic_launcher);

					}
					else if (!code.equalsIgnoreCase("405"))
					{

						BounceDialog bd = new BounceDialog(activity);

						bd.setMessage(pesan);
						bd.setTitle(activity.getString(R.string.warning));
						bd.setIcon(R.drawable.ic_launcher);

					}

				}
				catch (Exception ex)
				{

				}
			}
		}
		catch (Exception y)
		{

		}
		// The dismiss is repeated on every path; onCancelled tolerates a dialog that is already
		// gone.
		onCancelled();
	}

	protected abstract void onProgressUpdate(String response) throws Exception;

	protected abstract void onProgressBarUpdate(Integer... progress) throws Exception;

	protected abstract void onProgressError(boolean error) throws Exception;

}
