/*
 * Tests of push-token registration. The instance ID listener only starts GcmService. GcmService
 * gets a token for the sender id, caches it in the default preferences, subscribes it to the news
 * topic and sends it to the server for the logged-in reseller. A login also sends the token
 * already cached.
 */
package mobi.minoto.zonawifi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.LandingActivity;

public class GcmServiceTest extends AppTestBase {

	@Test
	public void aTokenRefreshGetsATokenSubscribesTheNewsTopicAndSendsTheTokenToTheServer() throws Exception {
		loggedIn("1");
		// the token cached before the instance id changed
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(GcmService.GCM_TOKEN, "token-lama").commit();
		Robolectric.buildService(ZWResellerInstanceIDListenerService.class).create().startCommand(0, 1);
		// The listener's only visible effect is starting GcmService, taken here from the
		// application's queue of started services.
		Intent started = shadowOf((Application) context).getNextStartedService();
		assertEquals(GcmService.class.getName(), started.getComponent().getClassName());

		GcmService service = Robolectric.buildService(GcmService.class, started).create().get();
		// onHandleIntent is called directly with the intent the listener sent.
		service.onHandleIntent(started);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String token = prefs.getString(GcmService.GCM_TOKEN, "");
		// The expected token is requested the same way, with the app's sender id and the GCM
		// scope.
		assertEquals(InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId),
				GoogleCloudMessaging.INSTANCE_ID_SCOPE), token);
		assertNotEquals("token-lama", token);
		// The "gcm_pubsub" preferences map each token to the set of topics it is subscribed to.
		assertTrue(context.getSharedPreferences("gcm_pubsub", 0).getStringSet(token, null).contains(GcmService.GCM_PUB_TOPIC));
		waitFor(() -> token.equals(server.store.pushIds.get("1")));
		// The flag is checked only after the server has the token for reseller "1".
		assertTrue(prefs.getBoolean(GcmService.SENT_TOKEN_TO_SERVER, false));
	}

	@Test
	public void aLoginSendsTheStoredToken() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(GcmService.GCM_TOKEN, "token-tersimpan").commit();
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		((EditText) landing.findViewById(R.id.landing_ed_no_telp)).setText("081234567890");
		((EditText) landing.findViewById(R.id.landing_ed_pwd)).setText("rahasia123");
		landing.findViewById(R.id.landing_btn_masuk).performClick();

		// The number and password log in reseller "1" on the stub server, which then has the
		// cached token as its push id.
		waitFor(() -> "token-tersimpan".equals(server.store.pushIds.get("1")));
	}
}
