/*
 * Drives the password reset screen reached from the login screen's forgot row, against the stub
 * server. send types a number, taps the send button and returns the newest alert dialog, which is
 * a confirmation. answer presses its positive button and waits for the dialog that replaces it,
 * skipping progress dialogs; that dialog carries the server's reply. resetRequests counts calls to
 * the reset endpoint, so tests can prove a step sent nothing.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import stubserver.Received;

public class ResetPaswordTest extends AppTestBase {

	private ResetPasword activity;

	/** The login screen's "forgot" row, as a user taps it. */
	private void openReset() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		landing.findViewById(R.id.landing_lyt_forgot_pwd).performClick();
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(ResetPasword.class.getName(), next.getComponent().getClassName());
		activity = Robolectric.buildActivity(ResetPasword.class, next).setup().get();
	}

	private AlertDialog send(String phone) {
		((EditText) activity.findViewById(R.id.etNoHP)).setText(phone);
		activity.findViewById(R.id.btnKirim).performClick();
		// Gives null when no alert has been created in the test, as with a blank number.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The server's answer: the newest dialog once the request is done. */
	private AlertDialog answer(AlertDialog confirm) {
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply is the first dialog that is neither the confirmation nor a ProgressDialog
		// shown during the request.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int resetRequests() {
		int n = 0;
		// startsWith, so calls with a query string after the path still count.
		for (Received r : server.store.requests) if (r.path.startsWith("/api/resetpassword")) n++;
		return n;
	}

	@Test
	public void confirmedResetShowsServerMessageAndCloses() {
		openReset();
		AlertDialog confirm = send("081234567890");
		// Nothing is sent until the confirmation is accepted.
		assertEquals(0, resetRequests());
		AlertDialog done = answer(confirm);
		assertEquals("Kata sandi baru telah dikirim ke nomor 081234567890.", shadowOf(done).getMessage().toString());
		// The stored password must have changed from rahasia123, and a server log line must end
		// with the new one.
		String password = server.store.reseller("1").password;
		assertFalse(password.equals("rahasia123"));
		assertTrue(server.store.log.stream().anyMatch(l -> l.endsWith("new password " + password)));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The activity closes only after the reply dialog's OK; the unknown-number test shows a
		// failed reset keeps it open.
		waitFor(() -> activity.isFinishing());
	}

	@Test
	public void emptyNumberWarnsAndCancelSendsNothing() {
		openReset();
		// Two spaces count as empty, so no dialog appears and the inline warning shows instead.
		assertNull(send("  "));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_lyt_warning).getVisibility());
		assertEquals("Mohon masukkan nomor telepon Anda.", ((TextView) activity.findViewById(R.id.reset_tx_warning)).getText().toString());
		// Cancelling the confirmation must send nothing and leave the password as it was.
		send("081234567890").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(0, resetRequests());
		assertEquals("rahasia123", server.store.reseller("1").password);
	}

	@Test
	public void unknownNumberShowsServerMessageAndStays() {
		openReset();
		AlertDialog answer = answer(send("089900001111"));
		assertEquals("Nomor HP 089900001111 tidak terdaftar", shadowOf(answer).getMessage().toString());
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !answer.isShowing());
		assertFalse(activity.isFinishing());
	}
}
