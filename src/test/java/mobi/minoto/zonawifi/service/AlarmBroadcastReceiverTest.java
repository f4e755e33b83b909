/*
 * Tests of the repeating background alarm. Bootstrap.startAlwaysOnService starts BaseService and
 * arms an alarm whose interval is ALARM_REPEAT_INTERVAL seconds. With a session, a firing sends
 * pending spots, pulls notifications newer than "last_id", checks product and banner versions, and
 * arms again through Bootstrap. Without a session, a firing makes no request, arms nothing and
 * starts no service.
 */
package mobi.minoto.zonawifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.Constants;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

public class AlarmBroadcastReceiverTest extends AppTestBase {

	/**
	 * The alarm manager's shadow, used to read scheduled alarms and their trigger times.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void freshDatabase() {
		LocalDb.fresh(context);
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowApplication app() {
		return shadowOf((Application) context);
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, 0);
	}

	@Test
	public void theArmedAlarmPullsNewNotificationsSyncsChecksVersionsAndArmsAgain() throws Exception {
		loggedIn("1");
		// notifications 1 and 2 are stored; the last pull ended at 1
		LocalDb.exec("INSERT INTO tbl_notif (id, idnotif, status, message, created_date, id_kepageapa, id_spot, id_user)"
				+ " VALUES (1, '1', 1, 'satu', '2024-11-01 08:00:00', 0, '0', '1'), (2, '2', 1, 'dua', '2024-11-18 14:00:00', 1, '2', '1')");
		// "last_id" marks where the previous pull ended, so only later notifications are fetched.
		prefs(SERVICEConstant._NOTIF).edit().putString("last_id", "1").commit();
		// the stored product version is the server's, the banner version is not
		prefs(SERVICEConstant._VERSION).edit().putString("versiproduk", server.store.productVersion)
				.putString("versibanner", "2000-01-01 00:00:00").commit();
		// Starting true lets the test see that matching product versions clear the flag.
		prefs(SERVICEConstant._PRODUCT).edit().putBoolean("isUpdateProduct", true).commit();
		// a spot saved offline, waiting for the sync
		File photo = new File(MyDB_ZonaWifiHelper.IMAGEPATH, "spot.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		LocalDb.exec("INSERT INTO tbl_addspot (front_id, userid, product_id, name, address, phone, fax, email, company_name,"
				+ " company_address, npwp, company_phone, company_fax, send_presentation, buying, billing_address,"
				+ " subscription_period, installation_date_start, installation_date_end, spot_image_path, lat, lon, submitted)"
				+ " VALUES ('alarm-1', '1', '1', 'Kedai Sore', 'Jl. Melati 3', '0215550123', '', 'sore@example.com', '', '',"
				+ " '', '', '', '0', '0', '', '0', '', '', ?, '0.0', '0.0', 0)", photo.getPath());

		// the host fires alarms when their time comes
		ShadowAlarmManager.setAutoSchedule(true);
		Bootstrap.startAlwaysOnService(context, "Main");
		ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
		// The interval is set in seconds and scheduled in milliseconds.
		assertEquals(Constants.ALARM_REPEAT_INTERVAL * 1000L, armed.interval);
		// Arming also starts BaseService.
		assertEquals(BaseService.class.getName(), app().getNextStartedService().getComponent().getClassName());

		// a full interval later the alarm fires
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(armed.triggerAtTime - SystemClock.elapsedRealtime()));

		// the synced spot gives notification 7 before the pull
		waitFor(() -> LocalDb.column("SELECT id FROM tbl_notif").size() == 6
				&& prefs(SERVICEConstant._BANNER).getBoolean("isUpdateBanner", false)
				&& server.store.transactionByFrontId("alarm-1") != null);
		assertEquals(List.of("1", "2", "4", "5", "6", "7"), LocalDb.column("SELECT id FROM tbl_notif ORDER BY id"));
		// Row 2 keeps its stored message after the pull.
		assertEquals(List.of("dua"), LocalDb.column("SELECT message FROM tbl_notif WHERE id = 2"));
		// "last_id" moves to the highest id, 7, ready for the next pull.
		assertEquals("7", prefs(SERVICEConstant._NOTIF).getString("last_id", ""));
		assertFalse(prefs(SERVICEConstant._PRODUCT).getBoolean("isUpdateProduct", true));

		// armed again through Bootstrap, which also starts the service again
		Intent restarted = app().getNextStartedService();
		assertEquals(BaseService.class.getName(), restarted.getComponent().getClassName());
		assertEquals("Main", restarted.getStringExtra(Constants.STARTUP_ACTION_NAME));
		ScheduledAlarm again = alarms.peekNextScheduledAlarm();
		// one interval after it fired; a frame of a screen from an earlier test may move the host's
		// clock on meanwhile
		assertEquals(armed.interval, again.interval);
		// The new trigger is at least one interval after the first trigger and at most one
		// interval after the current clock.
		assertTrue(again.triggerAtTime >= armed.triggerAtTime + armed.interval
				&& again.triggerAtTime <= SystemClock.elapsedRealtime() + armed.interval);
		// The new alarm fires the receiver's custom action again.
		assertEquals(AlarmBroadcastReceiver.ACTION_CUSTOM_ALARM, shadowOf(again.operation).getSavedIntent().getAction());
	}

	@Test
	public void withoutASessionTheAlarmDoesNothing() {
		Intent alarm = new Intent(context, AlarmBroadcastReceiver.class)
				.setAction(AlarmBroadcastReceiver.ACTION_CUSTOM_ALARM).putExtra(Constants.STARTUP_ACTION_NAME, "Main");
		// The receiver is called directly, since no alarm was armed.
		new AlarmBroadcastReceiver().onReceive(context, alarm);
		waitFor(() -> true);

		assertTrue(server.store.requests.isEmpty());
		// The checks cover the whole path: no request, no alarm, no started service and no stored
		// notification.
		assertNull(alarms.peekNextScheduledAlarm());
		assertNull(app().getNextStartedService());
		assertTrue(LocalDb.column("SELECT id FROM tbl_notif").isEmpty());
	}
}
