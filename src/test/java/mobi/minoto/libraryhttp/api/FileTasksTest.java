/*
 * Tests the two file-fetching tasks against the stub server: ApiPostTaskFIle saves the served file
 * into the public Downloads folder under the URL's file name, while ApiPostTaskTempFIle writes it
 * to a temporary file that keeps the .png extension. Both results are compared byte for byte with
 * the resource the server serves. Both tasks must also send the fallback device id when the
 * phone-state permission is denied.
 */
package mobi.minoto.libraryhttp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import stubserver.Received;

public class FileTasksTest extends AppTestBase {

	@Test
	public void fetchesServedFileIntoDownloadsAndIntoTempFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.fileUrl("product1.png");
		List<File> files = new ArrayList<>();

		ApiPostTaskFIle download = new ApiPostTaskFIle(activity, url, new HashMap<String, String>(), true, 1) {
			@Override
			protected void onProgressUpdate(File result) {
				files.add(result);
			}
		};
		download.execute();
		// The progress dialog is already showing when execute returns, and it must be closed by
		// the time the file is handed over.
		assertTrue(download.customDialog.isShowing());
		waitFor(() -> files.size() == 1);
		assertFalse(download.customDialog.isShowing());

		new ApiPostTaskTempFIle(activity, url, new HashMap<String, String>(), false, 1) {
			@Override
			protected void onProgressUpdate(File result) {
				files.add(result);
			}
		}.execute();
		waitFor(() -> files.size() == 2);

		byte[] served;
		// The served bytes come from this test resource, so it is the reference for both saved
		// files.
		try (InputStream in = getClass().getResourceAsStream("/stubserver/files/product1.png")) {
			served = in.readAllBytes();
		}
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "product1.png"),
				files.get(0));
		assertArrayEquals(served, Files.readAllBytes(files.get(0).toPath()));
		assertTrue(files.get(1).getName().endsWith(".png"));
		assertArrayEquals(served, Files.readAllBytes(files.get(1).toPath()));
	}

	@Test
	public void withoutPhonePermissionFileTasksSendAndroidIdAsDevice() throws Exception {
		// Denying the phone-state permission makes the tasks fall back to the ANDROID_ID set on
		// the next line, which each request must carry in its mfdevid header.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = server.fileUrl("product1.png");
		List<File> files = new ArrayList<>();

		new ApiPostTaskFIle(activity, url, new HashMap<String, String>(), false, 1) {
			@Override
			protected void onProgressUpdate(File result) {
				files.add(result);
			}
		}.execute();
		new ApiPostTaskTempFIle(activity, url, new HashMap<String, String>(), false, 1) {
			@Override
			protected void onProgressUpdate(File result) {
				files.add(result);
			}
		}.execute();
		waitFor(() -> files.size() == 2);

		// Two requests, one per task, and each must carry the fallback id.
		assertEquals(2, server.store.requests.size());
		for (Received r : server.store.requests) {
			assertEquals("a1b2c3d4", r.headers.get("mfdevid"));
		}
		assertTrue(files.get(0).length() > 0 && files.get(1).length() > 0);
	}
}
