/*
 * Drives the push-message service with the intent the push service sends, and checks what it does
 * with and without a logged-in reseller. A customer service message posts a notification that
 * opens the landing screen, adds a row to the stack table and pulls the notification list from the
 * stub server. A deactivated account makes an open home screen show its inactive dialog. With no
 * session, nothing is posted, stored or requested. Each test starts from a fresh copy of the
 * offline database, and push returns only once the service has stopped itself.
 */
package mobi.minoto.zonawifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import com.google.android.gcm.GCMBaseIntentService;

import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.constant.SERVICEConstant;

public class GCMIntentServiceTest extends AppTestBase {

	private ShadowNotificationManager notifications;

	@Before
	public void freshDatabase() {
		// A freshly copied offline database means rows a previous test left in stack or tbl_notif
		// can't be counted here.
		LocalDb.fresh(context);
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Starts the service with the message intent the push service sends, and waits until it has handled it. */
	private void push(String message) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", message);
		ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class, intent);
		GCMIntentService service = controller.create().startCommand(0, 1).get();
		// The service works on a thread of its own, so waiting until it stops itself ensures its
		// notification and database writes are done before the asserts.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aCustomerServiceMessagePostsItsNotificationAddsABadgeRowAndPullsNewNotifications() {
		loggedIn("1");
		push("{\"type\":\"5\",\"message\":\"Customer service membalas pesan Anda.\"}");

		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Pesan baru dari Customer Service.", shadowOf(posted.get(0)).getContentText().toString());
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(LandingActivity.class.getName(), opens.getComponent().getClassName());
		// The message type travels as the gcm extra of the intent the notification opens.
		assertEquals("5", opens.getStringExtra("gcm"));
		assertEquals(List.of("1"), LocalDb.column("SELECT cs FROM stack"));

		// The notification pull can still be running after the service stops, so the test waits
		// until the five rows the stub serves for reseller 1 are in the table; last_id is then
		// stored as 6.
		waitFor(() -> LocalDb.column("SELECT id FROM tbl_notif").size() == 5);
		assertEquals(List.of("1"), LocalDb.column("SELECT DISTINCT id_user FROM tbl_notif"));
		assertEquals("6", context.getSharedPreferences(SERVICEConstant._NOTIF, 0).getString("last_id", ""));
	}

	@Test
	public void anAccountDeactivatedWhileHomeIsOpenGetsTheInactiveDialogThere() {
		SharedPreferences prefs = loggedIn("1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Home's start-up AsyncTasks must drain, and the extra idle must deliver their results, so
		// that any dialog they raise is recorded as before and not mistaken for the inactive one.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		waitFor(() -> true);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The account is turned off only on the stub server's side, while the local session still
		// names reseller 1.
		server.store.reseller("1").active = false;
		push("{\"type\":\"1\",\"message\":\"Status transaksi berubah.\"}");

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog inactive = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Status Non-Aktif", shadowOf(inactive).getTitle().toString());
		inactive.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		// The dialog's negative button logs out: the stored userid is cleared and home finishes.
		assertEquals("", prefs.getString("userid", ""));
		assertTrue(home.isFinishing());
	}

	@Test
	public void withoutALoggedInResellerAMessageIsDropped() {
		push("{\"type\":\"5\",\"message\":\"Customer service membalas pesan Anda.\"}");

		assertTrue(notifications.getAllNotifications().isEmpty());
		assertTrue(LocalDb.column("SELECT cs FROM stack").isEmpty());
		assertTrue(server.store.requests.isEmpty());
	}
}
