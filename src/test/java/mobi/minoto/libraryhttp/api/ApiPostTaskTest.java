/*
 * Tests ApiPostTask, the form-posting task that hands the server's raw reply to onProgressUpdate,
 * against the stub server of AppTestBase. Each test builds a live activity, starts tasks, waits
 * for their replies and then checks what the server recorded. Together they show three paths: a
 * reply handed over as received, an empty string with no request when the device is offline, and
 * the same empty result when the params map is null.
 */
package mobi.minoto.libraryhttp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.api.URLConstant;

public class ApiPostTaskTest extends AppTestBase {

	/**
	 * Filled by the login tasks' callback; the tests wait on its size because each task delivers
	 * its reply asynchronously.
	 */
	private final List<String> replies = new ArrayList<>();

	private void login(Activity activity, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("nohp", "081234567890");
		params.put("passwd", password);
		// Posts the phone number and password to the login URL; replies are recorded in arrival
		// order, so replies.get(n) belongs to the n-th login.
		new ApiPostTask(activity, URLConstant._LOGIN, params, true, 2) {
			@Override
			protected void onProgressUpdate(String result) {
				replies.add(result);
			}
		}.execute();
	}

	@Test
	public void loginHandsOverSessionOrServerMessage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		login(activity, "rahasia123");
		waitFor(() -> replies.size() == 1);
		JSONObject ok = new JSONObject(replies.get(0));
		assertEquals("OK", ok.getString("result"));
		String sessid = ok.getJSONObject("data").getString("sessid");
		// A successful login yields a session id that the server maps to user "1", and the request
		// must carry the password field unchanged.
		assertEquals("1", server.store.sessions.get(sessid));
		assertEquals("rahasia123", server.store.requests.get(0).field("passwd"));

		login(activity, "salah");
		waitFor(() -> replies.size() == 2);
		JSONObject ko = new JSONObject(replies.get(1));
		assertEquals("KO", ko.getString("result"));
		assertEquals("Nomor HP atau kata sandi salah", ko.getString("msg"));
	}

	@Test
	public void offlineSendsNoRequest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no active network the task must not reach the server, yet it still hands over a
		// reply, the empty string, and the request log stays empty.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		login(activity, "rahasia123");
		waitFor(() -> replies.size() == 1);
		assertEquals("", replies.get(0));
		assertTrue(server.store.requests.isEmpty());
	}

	/** Every request task skips the request when its params are null and hands over its empty result. */
	@Test
	public void nullParamsSendNoRequest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A list of Object because two of the tasks hand over strings and two hand over files.
		List<Object> results = new ArrayList<>();
		new ApiPostTask(activity, URLConstant._LOGIN, null, false, 2) {
			@Override
			protected void onProgressUpdate(String result) {
				results.add(result);
			}
		}.execute();
		new NewApiPostTask(activity, URLConstant._LOGIN, null, false, 2, "") {
			@Override
			protected void onProgressUpdate(String result) {
				results.add(result);
			}
		}.execute();
		new ApiPostTaskFIle(activity, server.fileUrl("product1.png"), null, false, 1) {
			@Override
			protected void onProgressUpdate(File result) {
				results.add(result);
			}
		}.execute();
		new ApiPostTaskTempFIle(activity, server.fileUrl("product1.png"), null, false, 1) {
			@Override
			protected void onProgressUpdate(File result) {
				results.add(result);
			}
		}.execute();

		waitFor(() -> results.size() == 4);
		assertEquals("", results.get(0));
		assertEquals("", results.get(1));
		// The file tasks report a null File, not an empty string, when they skip the request.
		assertNull(results.get(2));
		assertNull(results.get(3));
		assertTrue(server.store.requests.isEmpty());
	}
}
