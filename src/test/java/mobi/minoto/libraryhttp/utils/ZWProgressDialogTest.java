/*
 * Checks a progress dialog built with a message. Once shown, its text view holds that message and
 * the frame animation in its image view is running. A dismiss called from a worker thread leaves
 * the dialog up until the main looper runs; after that the dialog is closed and the animation
 * stopped.
 */
package mobi.minoto.libraryhttp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.libraryhttp.R;
import mobi.minoto.zonawifi.AppTestBase;

public class ZWProgressDialogTest extends AppTestBase {

	@Test
	public void showsAnimationAndClosesWhenDismissedFromAnotherThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZWProgressDialog dialog = ZWProgressDialog.newInstance(activity, "Mohon tunggu");
		dialog.show();

		assertEquals("Mohon tunggu", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		AnimationDrawable animation = (AnimationDrawable) ((ImageView) dialog.findViewById(R.id.anim)).getDrawable();
		assertTrue(animation.isRunning());

		// The dismiss runs off the main thread, and join waits for it to return, so the next
		// assertion sees the state before any main-looper work has run.
		Thread worker = new Thread(dialog::dismiss);
		worker.start();
		worker.join();
		assertTrue(dialog.isShowing());
		// Running the queued main-looper work is what closes the dialog, so the dismiss only hands
		// the close to the main thread rather than doing it on the worker.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(animation.isRunning());
	}
}
