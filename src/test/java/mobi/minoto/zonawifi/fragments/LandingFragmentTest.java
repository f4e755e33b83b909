/*
 * Tests the login form on LandingActivity. A good login stores the session and goes to the
 * tutorial or to Home, and a wrong password shows the server's message in the warning strip. Empty
 * fields or no network give local warnings without any request, and an inactive reseller gets a
 * dialog. The login helper builds a fresh LandingActivity, fills both fields and presses the
 * button, keeping the activity in a field that warning and the intent checks read. Session state
 * is read from the preferences named by SERVICEConstant._USER_CREDIT and compared with the stub
 * server's sessions.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.FirstTimeSimulatorActivity;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.constant.SERVICEConstant;

public class LandingFragmentTest extends AppTestBase {

	/**
	 * Replaced on every login call, so the checks always see the latest attempt.
	 */
	private LandingActivity activity;

	private LandingActivity login(String phone, String password) {
		activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.landing_ed_no_telp)).setText(phone);
		((EditText) activity.findViewById(R.id.landing_ed_pwd)).setText(password);
		activity.findViewById(R.id.landing_btn_masuk).performClick();
		return activity;
	}

	private SharedPreferences credit() {
		return context.getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE);
	}

	private int loginRequests() {
		int n = 0;
		// Counts only exact /api/login paths, which shows whether the local checks let a request
		// through.
		for (stubserver.Received r : server.store.requests) if (r.path.equals("/api/login")) n++;
		return n;
	}

	private String warning() {
		// Gives null while the strip is hidden, so callers can wait for it to appear.
		return activity.findViewById(R.id.landing_lyt_warning).getVisibility() == View.VISIBLE
				? ((TextView) activity.findViewById(R.id.landing_tx_warning)).getText().toString() : null;
	}

	@Test
	public void loginStoresSessionAndGoesToTutorialFirstThenHome() {
		login("081234567890", "rahasia123");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstTimeSimulatorActivity.class.getName(), next.getComponent().getClassName());
		// The first-run login starts the tutorial with the first flag set, and Landing finishes
		// itself after starting the next screen.
		assertTrue(next.getBooleanExtra("first", false));
		assertTrue(activity.isFinishing());
		assertEquals("1", credit().getString("userid", ""));
		// The stored sessid must be a session the server issued to reseller 1.
		assertEquals("1", server.store.sessions.get(credit().getString("sessid", "")));
		assertEquals("1", credit().getString("autosync", ""));

		// The tutorial, once done, stores isTutorial false; a later login (after a logout) goes Home.
		context.getSharedPreferences(SERVICEConstant._ONE_TIME, 0).edit().putBoolean("isTutorial", false).commit();
		// Clearing the credit preferences acts as a logout, so the next login starts with no
		// session.
		credit().edit().clear().commit();
		login("081234567890", "rahasia123");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// With a default of true, this passes only if the intent carries first set to false.
		assertFalse(next.getBooleanExtra("first", true));
		assertEquals("1", server.store.sessions.get(credit().getString("sessid", "")));
	}

	@Test
	public void wrongPasswordShowsServerMessageInWarningStrip() {
		login("081234567890", "salah");
		waitFor(() -> warning() != null);
		assertEquals("Nomor HP atau kata sandi salah", warning());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// An empty sessid shows that the refused login stored nothing.
		assertEquals("", credit().getString("sessid", ""));
	}

	@Test
	public void missingFieldsOrNoInternetShowLocalWarningAndSendNothing() {
		// Each attempt builds a new activity, so no warning carries over; both fields empty has
		// its own message, apart from either one missing.
		login("", "");
		assertEquals(context.getString(R.string.landing_warning_nophonepwd), warning());
		login("081234567890", "");
		assertEquals(context.getString(R.string.landing_warning_nopwd), warning());
		login("", "rahasia123");
		assertEquals(context.getString(R.string.landing_warning_nophone), warning());
		// The network goes off only for the last attempt, the one with both fields filled.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login("081234567890", "rahasia123");
		assertEquals(context.getString(R.string.landing_warning_nointernet), warning());
		waitFor(() -> true);
		// None of the four attempts reached /api/login.
		assertEquals(0, loginRequests());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void inactiveResellerGetsInactiveDialog() {
		login("081298765432", "rahasia123");
		// ProgressDialog is a subclass of AlertDialog, so the wait skips the progress dialog until
		// a real alert is the latest.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Akun Non-Aktif", shadowOf(dialog).getTitle().toString());
		// An inactive account gets a dialog instead of the warning strip, and no session is
		// stored.
		assertNull(warning());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", credit().getString("sessid", ""));
	}
}
