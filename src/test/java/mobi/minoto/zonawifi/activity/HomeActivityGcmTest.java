/*
 * Checks push registration from the home screen. The first start of home with a session starts the
 * push service with a registration intent carrying a non-empty id. A second start sends that id to
 * the server for reseller 1, stores it under gcmid and pulls the reseller's five notifications
 * into tbl_notif.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.android.gcm.GCMBaseIntentService;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.GCMIntentService;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.constant.SERVICEConstant;

public class HomeActivityGcmTest extends AppTestBase {

	@Before
	public void freshDatabase() {
		// Each test starts from a fresh copy of the offline database, so the five-row count can't
		// include rows left from earlier tests.
		LocalDb.fresh(context);
	}

	@Test
	public void homeRegistersForPushThenSendsTheRegistrationIdAndPullsNotifications() {
		loggedIn("1");
		Robolectric.buildActivity(HomeActivity.class).setup();
		Intent registration = null;
		// Every started service intent is drained, and the last one aimed at the push service is
		// kept, so other services the activity starts don't get in the way.
		for (Intent i; (i = shadowOf((Application) context).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) registration = i;
		}
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
		String regId = registration.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID);
		assertTrue(regId.length() > 0);

		// the next start finds the registration id
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Both the id stored by the server and the five rows must be in place before the
		// assertions read them.
		waitFor(() -> regId.equals(server.store.pushIds.get("1"))
				&& LocalDb.column("SELECT id FROM tbl_notif").size() == 5);
		assertEquals(regId, context.getSharedPreferences(SERVICEConstant._GCMID, 0).getString("gcmid", ""));
		assertEquals(List.of("1"), LocalDb.column("SELECT DISTINCT id_user FROM tbl_notif"));
	}
}
