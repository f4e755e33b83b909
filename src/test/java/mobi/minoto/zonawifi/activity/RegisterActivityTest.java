/*
 * Walks the four-step reseller sign-up as a user would, from the login screen's register button
 * through a stub server, and checks both the screen and what the server stored. The helpers share
 * the fields controller and activity, which openRegister sets and recreate replaces, and every
 * helper reads views from the step that top() reports as showing. step1, step2 and step3 must run
 * in that order, each waiting until the next step is on top and its spinners have adapters.
 * Refusals are read back through dialogMessage, and requests counts the calls the server received.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.adapter.CustomSpinnerAdapter;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep1;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep2;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep3;
import mobi.minoto.zonawifi.fragments.RegisterFragmentStep4;
import stubserver.Received;
import stubserver.Store;

public class RegisterActivityTest extends AppTestBase {

	/**
	 * Bytes served for the picked gallery image; tests compare them with the file the server
	 * stored for the new reseller.
	 */
	private static final byte[] PHOTO = "foto profil".getBytes(StandardCharsets.UTF_8);
	/**
	 * A number the stub store does not hold yet, so registering it succeeds, unlike the number
	 * used in the duplicate test.
	 */
	private static final String NEW_PHONE = "085712345678";

	/**
	 * Kept so a test can call recreate on the same activity; the activity field must be reassigned
	 * from it afterwards.
	 */
	private ActivityController<RegisterActivity> controller;
	private RegisterActivity activity;

	/** The login screen's register button, as a user taps it: it opens RegisterActivity on step 1. */
	private void openRegister() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		landing.findViewById(R.id.landing_btn_daftar).performClick();
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		// The intent the landing screen started is passed on, so RegisterActivity gets the same
		// extras a real tap gives.
		controller = Robolectric.buildActivity(RegisterActivity.class, next).setup();
		activity = controller.get();
		waitFor(() -> top() instanceof RegisterFragmentStep1);
	}

	/** The step shown: the last one added that is not hidden. */
	private Fragment top() {
		List<Fragment> shown = new ArrayList<>();
		// Null entries are skipped because the support fragment list can hold them. Example: with
		// step 1 hidden under step 2 the shown list is [step2], so step 2 is returned; if every
		// fragment is hidden, null comes back and view() would fail.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f != null && !f.isHidden()) shown.add(f);
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	private View view(int id) {
		// Views are looked up only inside the shown step, so a view of a hidden step is never
		// picked.
		return top().getView().findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/**
	 * Matches items by equals, so the adapter must hold the plain strings shown; a spinner with no
	 * adapter has a count of zero and ends in the AssertionError naming the item.
	 */
	private void choose(int spinnerId, String item) {
		Spinner spinner = (Spinner) view(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError(item + " is not in the list");
	}

	private void click(int id) {
		view(id).performClick();
		waitFor(() -> true);
	}

	/** The message of the newest dialog that is not a progress dialog, once it shows. */
	private String dialogMessage() {
		// ProgressDialog extends AlertDialog and can be the latest dialog while a request runs, so
		// it is skipped; the isShowing check keeps the wait from returning a dialog already
		// closed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(dialog).getMessage().toString();
		// Dismissing matters: the next call waits for a showing dialog, so it cannot read this
		// message a second time.
		dialog.dismiss();
		return msg;
	}

	private void pickPhoto() {
		click(R.id.regist1_lyt_foto);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The stream is registered before the result is delivered, so the bytes are there when the
		// activity opens the Uri on receiving it.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(PHOTO));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> true);
	}

	private void step1(String phone) {
		pickPhoto();
		type(R.id.regist1_ed_nama, "Rina Kusuma");
		// The server stores this choice as kelamin P, as the first test asserts.
		choose(R.id.regist1_sp_gender, "Perempuan");
		type(R.id.regist1_ed_email, "rina@example.com");
		type(R.id.regist1_ed_no_telp, phone);
		click(R.id.regist_btn_next);
		waitFor(() -> top() instanceof RegisterFragmentStep2);
	}

	/** Step 2 with the city chosen from its list; step 3 then waits for its bank and city lists. */
	private void step2(String city) {
		// Waits for the city list; choose on a spinner without an adapter would find no items and
		// fail.
		waitFor(() -> ((Spinner) view(R.id.regist2_sp_kota)).getAdapter() != null);
		type(R.id.regist2_ed_ktp, "3273015505900004");
		type(R.id.regist2_ed_alamat, "Jl. Braga No. 10");
		choose(R.id.regist2_sp_kota, city);
		type(R.id.regist2_ed_kodepos, "40111");
		click(R.id.regist2_btn_next);
		waitFor(() -> top() instanceof RegisterFragmentStep3);
		// Both adapters are awaited because step3 picks from each of them at once.
		waitFor(() -> ((Spinner) view(R.id.spBank)).getAdapter() != null
				&& ((Spinner) view(R.id.spKotaBank)).getAdapter() != null);
	}

	/** Step 3 with a bank and a city that only the server's lists hold (not the built-in ones). */
	private void step3(String account, boolean agree) {
		choose(R.id.spBank, "Mandiri");
		choose(R.id.spKotaBank, "Depok");
		type(R.id.regist_ed_cabang_bank, "Braga");
		type(R.id.etRekeneing, account);
		((CheckBox) view(R.id.checkSyarat)).setChecked(agree);
		// No wait follows the click, so callers either wait for step 4 or read the refusal through
		// dialogMessage.
		click(R.id.btnDaftar);
	}

	private int requests(String path) {
		int n = 0;
		// Exact path match, so a request whose path carries anything extra is not counted.
		for (Received r : server.store.requests) if (r.path.equals(path)) n++;
		return n;
	}

	@Test
	public void registerThroughFourStepsThenLogInWithPasswordFromServerLog() {
		openRegister();
		step1(NEW_PHONE);
		step2("Jakarta");
		step3("0123456789", true);
		waitFor(() -> top() instanceof RegisterFragmentStep4);

		// Each field must match what the steps entered, with the gender, city and bank choices
		// stored as codes and ids.
		Store.Reseller r = server.store.resellerByPhone(NEW_PHONE);
		assertNotNull(r);
		assertEquals("Rina Kusuma", r.nama);
		assertEquals("P", r.kelamin);
		assertEquals("rina@example.com", r.email);
		assertEquals("3273015505900004", r.ktp_no);
		assertEquals("Jl. Braga No. 10", r.alamat);
		assertEquals("1", r.kota_id);
		assertEquals("40111", r.kode_pos);
		assertEquals("8", r.bank_id);
		assertEquals("3", r.bank_kota_id);
		assertEquals("Braga", r.bank_cabang);
		assertEquals("0123456789", r.rekening);
		// r.photo names the stored file, and its bytes must equal PHOTO, so the image reached the
		// server unchanged.
		assertArrayEquals(PHOTO, server.store.files.get(r.photo));
		assertEquals("Terima kasih, Rina Kusuma. Pendaftaran Anda berhasil. Kata sandi Anda dikirim ke nomor "
				+ NEW_PHONE + ".", ((TextView) view(R.id.regist4_tv)).getText().toString());

		click(R.id.regist4_btn);
		assertTrue(activity.isFinishing());
		assertEquals(LandingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The password is only sent to the phone, so it is read from the stub server's log; the
		// loop keeps the last matching line, so a later entry for the same phone wins.
		String password = null;
		Pattern logged = Pattern.compile("phone " + NEW_PHONE + ", password (\\S+)");
		for (String line : server.store.log) {
			Matcher m = logged.matcher(line);
			if (m.find()) password = m.group(1);
		}
		assertNotNull(password);
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		((EditText) landing.findViewById(R.id.landing_ed_no_telp)).setText(NEW_PHONE);
		((EditText) landing.findViewById(R.id.landing_ed_pwd)).setText(password);
		landing.findViewById(R.id.landing_btn_masuk).performClick();
		waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
		// Logging in with that password must store the new reseller's uid as userid in the
		// _USER_CREDIT preferences.
		assertEquals(r.uid, context.getSharedPreferences(SERVICEConstant._USER_CREDIT, Context.MODE_PRIVATE).getString("userid", ""));
	}

	@Test
	public void recreatedOnStep2KeepsTheStepsWithTheirDataAndRegisters() {
		openRegister();
		step1(NEW_PHONE);
		// recreate gives a new activity instance from the same controller, so the field is updated
		// before any helper reads views.
		activity = controller.recreate().get();
		waitFor(() -> true);
		// Both steps survive recreation, with step 1 kept under step 2.
		assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
		assertTrue(top() instanceof RegisterFragmentStep2);
		activity.onBackPressed();
		waitFor(() -> true);
		assertTrue(top() instanceof RegisterFragmentStep1);
		// Back removes step 2 rather than hiding it, since the fragment count drops to one.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		// Step 1 still holds what was typed before recreation, so next goes straight on; the
		// server record later proves the name and photo survived.
		click(R.id.regist_btn_next);
		waitFor(() -> top() instanceof RegisterFragmentStep2);
		step2("Jakarta");
		step3("0123456789", true);
		waitFor(() -> top() instanceof RegisterFragmentStep4);
		Store.Reseller r = server.store.resellerByPhone(NEW_PHONE);
		assertEquals("Rina Kusuma", r.nama);
		assertArrayEquals(PHOTO, server.store.files.get(r.photo));
	}

	@Test
	public void customSpinnerAdapterHoldsAndShowsItsItems() {
		// Two labels: getView and getDropDownView must each render the item at their position as a
		// TextView.
		CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(context, R.layout.simple_spinner_item, new String[] {"Laki-laki", "Perempuan"});
		assertEquals(2, adapter.getCount());
		FrameLayout parent = new FrameLayout(context);
		assertEquals("Laki-laki", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals("Perempuan", ((TextView) adapter.getDropDownView(1, null, parent)).getText().toString());
	}

	@Test
	public void missingFieldKeepsTheStepAndBackMovesOneStep() {
		openRegister();
		// Validation order: the photo is checked first, then the email format; the rest of step 1
		// is filled before the second try, so only the email is wrong.
		click(R.id.regist_btn_next);
		assertEquals("Mohon pilih foto profil Anda", dialogMessage());
		pickPhoto();
		type(R.id.regist1_ed_nama, "Rina Kusuma");
		choose(R.id.regist1_sp_gender, "Perempuan");
		type(R.id.regist1_ed_email, "rina@example");
		type(R.id.regist1_ed_no_telp, NEW_PHONE);
		click(R.id.regist_btn_next);
		assertEquals("Format alamat email Anda tidak benar", dialogMessage());
		assertTrue(top() instanceof RegisterFragmentStep1);

		type(R.id.regist1_ed_email, "rina@example.com");
		click(R.id.regist_btn_next);
		waitFor(() -> top() instanceof RegisterFragmentStep2);
		waitFor(() -> ((Spinner) view(R.id.regist2_sp_kota)).getAdapter() != null);
		type(R.id.regist2_ed_ktp, "3273015505900004");
		type(R.id.regist2_ed_alamat, "Jl. Braga No. 10");
		type(R.id.regist2_ed_kodepos, "40111");
		click(R.id.regist2_btn_next);
		// The city was left unchosen, so step 2 refuses even with its other fields filled.
		assertEquals("Mohon masukkan pilihan kota Anda", dialogMessage());
		assertTrue(top() instanceof RegisterFragmentStep2);

		activity.onBackPressed();
		waitFor(() -> true);
		assertTrue(top() instanceof RegisterFragmentStep1);
		// Back returns to step 1 with its typed name intact and step 2 removed.
		assertEquals("Rina Kusuma", ((EditText) view(R.id.regist1_ed_nama)).getText().toString());
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

		// The toolbar's back icon does the same.
		click(R.id.regist_btn_next);
		waitFor(() -> top() instanceof RegisterFragmentStep2);
		// The back icon lives in the action bar's custom view, not in the step's layout.
		View back = activity.getActionBar().getCustomView().findViewById(R.id.regist_toolbar_back);
		back.performClick();
		waitFor(() -> true);
		assertTrue(top() instanceof RegisterFragmentStep1);
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		// On step 1 the same icon closes the whole activity.
		back.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void step3ChecksAccountLengthAndTermsBoxAndLinksTheTerms() throws Exception {
		openRegister();
		step1(NEW_PHONE);
		step2("Bandung");
		// Seven digits fails the 8 to 15 length rule; eight passes it, so the second try only
		// trips on the unchecked terms box.
		step3("1234567", true);
		assertEquals("Nomor rekening minimal 8 digit dan maksimal 15 digit", dialogMessage());
		step3("12345678", false);
		assertEquals("Anda harus menyetujui Syarat & Ketentuan yang berlaku", dialogMessage());
		assertTrue(top() instanceof RegisterFragmentStep3);
		// Neither refusal reached the server.
		assertEquals(0, requests("/api/register"));

		TextView terms = (TextView) view(R.id.bukaSarat);
		Spanned text = (Spanned) terms.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The clickable span covers exactly the lowercase phrase, not the whole sentence.
		assertEquals("syarat & ketentuan", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(terms);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SyaratKetentuanActivity.class.getName(), next.getComponent().getClassName());
		SyaratKetentuanActivity tnc = Robolectric.buildActivity(SyaratKetentuanActivity.class, next).setup().get();
		WebView web = tnc.findViewById(R.id.rootElement);
		// The terms page loads a bundled asset; reading that asset directly checks it holds the
		// escaped title.
		assertEquals("file:///android_asset/syaratketentuan.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = tnc.getAssets().open("syaratketentuan.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Syarat &amp; Ketentuan"));
		}
	}

	@Test
	public void duplicatePhoneShowsServerMessageAndStaysOnStep3() {
		// Size taken before the attempt, so a refused registration must leave the reseller list
		// unchanged.
		int before = server.store.resellers.size();
		openRegister();
		// This number is already held by the stub store, so the server refuses it with its own
		// message.
		step1("081234567890");
		step2("Bandung");
		step3("0123456789", true);
		assertEquals("Nomor HP sudah terdaftar", dialogMessage());
		// Exactly one register call: the app sends once and shows the reply.
		assertEquals(1, requests("/api/register"));
		assertTrue(top() instanceof RegisterFragmentStep3);
		assertEquals(before, server.store.resellers.size());
	}

	@Test
	public void offlineListsComeFromTheAppItself() {
		// With no active network, the bank and bank-city lists must come from the app's own data.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openRegister();
		step1(NEW_PHONE);
		step2("Bandung");
		assertEquals(Arrays.asList("Pilih bank Anda", "BCA", "BCA Syariah", "BJB", "BJB Syariah", "BNI", "BNI Syariah", "BRI"),
				items((Spinner) view(R.id.spBank)));
		assertEquals(Arrays.asList("Pilih kota bank Anda", "Bali", "Balikpapan", "Bandung", "Batam", "Bekasi", "Bogor", "Bukittinggi"),
				items((Spinner) view(R.id.spKotaBank)));
		// Not a single request reached the server during all three steps.
		assertEquals(0, server.store.requests.size());
	}

	/**
	 * Collects every adapter item in order, including the hint at position zero.
	 */
	private static List<Object> items(Spinner spinner) {
		SpinnerAdapter a = spinner.getAdapter();
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i));
		return out;
	}
}
