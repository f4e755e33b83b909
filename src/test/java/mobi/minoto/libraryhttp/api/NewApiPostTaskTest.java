/*
 * Tests NewApiPostTask, which shows a loading dialog with the caller's message, posts to the stub
 * server, hands the raw reply to onProgressUpdate and then reacts to it with a dialog. A rejected
 * form gets a BounceDialog carrying the server's message under the warning title. A reply for an
 * ended session gets a BounceDialogLogout whose Yes button wipes the stored session and opens
 * LandingActivity. The last test checks the device id header when the phone-state permission is
 * denied.
 */
package mobi.minoto.libraryhttp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import mobi.minoto.libraryhttp.R;
import mobi.minoto.libraryhttp.bounce.BounceDialog;
import mobi.minoto.libraryhttp.bounce.BounceDialogLogout;
import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.api.URLConstant;

public class NewApiPostTaskTest extends AppTestBase {

	private final List<String> replies = new ArrayList<>();

	/**
	 * Shared by every test: it passes the loading text "Mohon tunggu", which the first test reads
	 * back from the dialog, and records each reply in replies.
	 */
	private NewApiPostTask post(Activity activity, String url, Map<String, String> params, int mode) {
		NewApiPostTask task = new NewApiPostTask(activity, url, params, true, mode, "Mohon tunggu") {
			@Override
			protected void onProgressUpdate(String response) {
				replies.add(response);
			}
		};
		task.execute();
		return task;
	}

	/**
	 * Reads the shown text of the dialog's view with that id, which must be a TextView.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void formRequestHandsOverReplyAndShowsServerMessage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> params = new HashMap<>();
		params.put("nohp", "081234567890");
		params.put("passwd", "salah");

		NewApiPostTask task = post(activity, URLConstant._LOGIN, params, 2);
		// The loading dialog opens on execute and closes once the reply is handed over.
		assertTrue(task.loadingData.isShowing());
		assertEquals("Mohon tunggu", shadowOf(task.loadingData).getMessage().toString());
		waitFor(() -> replies.size() == 1);
		assertFalse(task.loadingData.isShowing());

		assertEquals("KO", new JSONObject(replies.get(0)).getString("result"));
		assertEquals("081234567890", server.store.requests.get(0).field("nohp"));
		// The latest dialog is the task's reaction to the KO reply, because the loading dialog was
		// opened earlier.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BounceDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Nomor HP atau kata sandi salah", text(dialog, R.id.txtMessage));
		assertEquals(activity.getString(R.string.warning), text(dialog, R.id.txtTitle));
	}

	@Test
	public void expiredSessionShowsLogoutDialogThatWipesSession() throws Exception {
		SharedPreferences prefs = loggedIn("1");
		// Ending the server's sessions for user "1" makes the next request come back with code 901
		// while the app still holds the session saved by loggedIn.
		server.store.endSessions("1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		post(activity, URLConstant._PROFILE, new HashMap<String, String>(), 1);
		waitFor(() -> replies.size() == 1);

		assertEquals("901", new JSONObject(replies.get(0)).getString("code"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BounceDialogLogout);
		assertEquals(new JSONObject(replies.get(0)).getString("msg"), text(dialog, R.id.txtMessage));

		// Yes must close the dialog, clear every stored preference and start LandingActivity;
		// BounceDialogsTest shows that another code keeps the session.
		dialog.findViewById(R.id.btnYes).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs.getAll().isEmpty());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutPhonePermissionSendsAndroidIdAsDevice() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		post(activity, URLConstant._PROFILE, new HashMap<String, String>(), 1);
		waitFor(() -> replies.size() == 1);

		assertEquals("a1b2c3d4", server.store.requests.get(0).headers.get("mfdevid"));
	}
}
