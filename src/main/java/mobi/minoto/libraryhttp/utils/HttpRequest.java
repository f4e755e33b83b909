package mobi.minoto.libraryhttp.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the API with the app's headers (User-Agent, MFLATLON, MFDEVID, MFSESSID).
 * Mode 1 is a GET with the params added to the URL's query string; any other mode (2 in the
 * callers) is a POST with the params as an application/x-www-form-urlencoded body.
 */
public class HttpRequest {

	static final String TAG = "HttpRequest";
	static final int MODE_GET = 1;
	static final int TIMEOUT = 120000;

	private String url;
	private Map<String, String> params;
	private int mode;
	private String userAgent;
	private String latLon;
	private String deviceId;
	private String session;

	public HttpRequest(String url, Map<String, String> params, int mode, String userAgent, String latLon, String deviceId, String session) {
		this.url = url;
		this.params = params;
		this.mode = mode;
		this.userAgent = userAgent;
		this.latLon = latLon;
		this.deviceId = deviceId;
		this.session = session;
	}

	/**
	 * Returns the reply body whatever the HTTP status (the API puts its error code and msg in the
	 * body), or "" when the request could not be sent or the reply could not be read.
	 */
	public String sendRequest() {
		HttpURLConnection conn = null;
		try {
			conn = open();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "sendRequest " + url + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Saves the reply body of a successful request to file and returns it; returns null (and
	 * removes the file) when the request fails or the server answers with an error status.
	 */
	File download(File file) {
		HttpURLConnection conn = null;
		try {
			conn = open();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			Log.e(TAG, "download " + url + ": " + e);
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The last path segment of the URL, without its query: ".../files/a.mp4?x=1" gives "a.mp4";
	 * "download" when the URL ends with "/".
	 */
	String fileName() {
		String path = url;
		int query = path.indexOf('?');
		if (query != -1) {
			path = path.substring(0, query);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download";
	}

	private HttpURLConnection open() throws IOException {
		String form = encode(params);
		String target = url;
		if (mode == MODE_GET && form.length() > 0) {
			target = url + (url.indexOf('?') == -1 ? "?" : "&") + form;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setRequestProperty("MFLATLON", latLon);
		conn.setRequestProperty("MFDEVID", deviceId);
		conn.setRequestProperty("MFSESSID", session);

		if (mode == MODE_GET) {
			conn.setRequestMethod("GET");
		} else {
			byte[] body = form.getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		return conn;
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			form.append('=');
			form.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return form.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}
}
