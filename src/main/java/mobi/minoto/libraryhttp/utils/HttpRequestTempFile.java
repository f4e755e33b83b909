package mobi.minoto.libraryhttp.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The same request as HttpRequest (same modes and headers), but the reply body is saved to a new
 * temporary file (in the app's cache folder on a device) that keeps the extension of the URL's
 * file name.
 */
public class HttpRequestTempFile {

	private HttpRequest request;

	public HttpRequestTempFile(String url, Map<String, String> params, int mode, String userAgent, String latLon, String deviceId, String session) {
		request = new HttpRequest(url, params, mode, userAgent, latLon, deviceId, session);
	}

	/**
	 * Returns the temporary file, or null when it could not be made, the request failed or the
	 * server answered with an error status.
	 */
	public File sendRequest() {
		String name = request.fileName();
		int dot = name.lastIndexOf('.');
		String suffix = dot == -1 ? null : name.substring(dot);
		try {
			return request.download(File.createTempFile("download", suffix));
		} catch (IOException e) {
			Log.e(HttpRequest.TAG, "sendRequest: " + e);
			return null;
		}
	}
}
