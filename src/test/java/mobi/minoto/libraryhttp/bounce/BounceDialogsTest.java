/*
 * Tests two dialogs directly. A BounceComposDialog's negative button shows the caller's text and
 * runs only the caller's listener. A BounceDialogLogout built with a code other than 901 only
 * closes when its Yes button is pressed.
 */
package mobi.minoto.libraryhttp.bounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.libraryhttp.R;
import mobi.minoto.zonawifi.AppTestBase;

public class BounceDialogsTest extends AppTestBase {

	@Test
	public void buttonsCloseOrRunTheCallersListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BounceComposDialog dialog = new BounceComposDialog(activity);
		List<String> clicks = new ArrayList<>();
		dialog.setNegativeButton("Batal", v -> clicks.add("no"));
		dialog.show();

		Button no = (Button) dialog.findViewById(R.id.btnNo);
		assertEquals(View.VISIBLE, no.getVisibility());
		assertEquals("Batal", no.getText().toString());
		// No icon was set, so the icon view stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.imgIconDialog).getVisibility());
		no.performClick();
		assertEquals(1, clicks.size());
		// The negative button leaves closing to the caller's listener, so the dialog stays open
		// until Yes closes it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnYes).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void logoutDialogKeepsSessionForOtherCodes() {
		SharedPreferences prefs = loggedIn("1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With code "451", Yes must leave the session from loggedIn in place and start no
		// activity, unlike the 901 reply in NewApiPostTaskTest.
		BounceDialogLogout dialog = new BounceDialogLogout(activity, "451");
		dialog.show();

		dialog.findViewById(R.id.btnYes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("1", prefs.getString("userid", ""));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
