package mobi.minoto.libraryhttp.utils;

import android.os.Environment;

import java.io.File;
import java.util.Map;

/**
 * The same request as HttpRequest (same modes and headers), but the reply body is saved as a file
 * in the public Download folder, named after the URL's last path segment.
 */
public class HttpRequestFile {

	private HttpRequest request;

	public HttpRequestFile(String url, Map<String, String> params, int mode, String userAgent, String latLon, String deviceId, String session) {
		request = new HttpRequest(url, params, mode, userAgent, latLon, deviceId, session);
	}

	/**
	 * Returns the saved file, or null when the request failed or the server answered with an error
	 * status.
	 */
	public File sendRequest() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return request.download(new File(dir, request.fileName()));
	}
}
