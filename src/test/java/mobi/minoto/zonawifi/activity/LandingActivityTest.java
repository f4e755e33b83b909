/*
 * Starts the login screen under Robolectric in three states and checks what each launch leaves
 * behind. A first launch must create the video folder, a non-empty offline database file, the
 * phone field and the login button. A session stored by loggedIn must forward to HomeActivity and
 * finish the landing screen. A recreated screen must still hold one fragment whose register button
 * starts RegisterActivity.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

public class LandingActivityTest extends AppTestBase {

	@Test
	public void launchMakesFoldersAndDatabaseAndShowsLogin() {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		assertTrue(new File(MyDB_ZonaWifiHelper.VIDEOPATH).isDirectory());
		// A length above zero shows the database file was written, not just created empty.
		assertTrue(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH).length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.landing_btn_masuk).getVisibility());
		assertNotNull(activity.findViewById(R.id.landing_ed_no_telp));
	}

	@Test
	public void storedSessionGoesStraightHome() {
		loggedIn("1");
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The gcm extra must be present and empty on this path, since getStringExtra would give
		// null if it were missing.
		assertEquals("", next.getStringExtra("gcm"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedLoginScreenKeepsOneFormWhoseButtonsWork() {
		LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().recreate().get();
		// Exactly one fragment after recreate: a second would mean the form was added again on top
		// of the restored one.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		activity.findViewById(R.id.landing_btn_daftar).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
