/*
 * Fills in the form for adding a location under a product on the detail screen, then follows the
 * confirm and thanks pages and checks what the stub server stored. Every test starts from launch,
 * which logs reseller 1 in and prepares the local and server products. openForm then opens a
 * product's detail and taps its registration button, so that page() returns the AddSpotForm. The
 * static helpers type into fields, pick the venue photo and dates, and read the newest alert,
 * which is how the form reports the first problem it finds.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import stubserver.Store;

public class AddSpotTest extends AppTestBase {

	/**
	 * Read once from the stub server's bundled spot.png, so the bytes served to the app and those
	 * checked in the server's file store share the same contents.
	 */
	static final byte[] PHOTO = photo();

	private static byte[] photo() {
		// A missing resource leaves in null and fails at readAllBytes; an IOException is rethrown
		// unchecked so the static initializer can fail.
		try (InputStream in = Store.class.getResourceAsStream("/stubserver/files/spot.png")) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A logged-in reseller starts the app, which holds the server's products locally. */
	@Before
	public void launch() {
		loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
		// The SD card folder outlives a test: start from the database a first launch copies.
		LocalDb.fresh(context);
		ProductPagesTest.storeProducts(server);
	}

	/** The detail of a product, its registration button tapped: the form is the page shown. */
	static DetailActivity openForm(android.content.Context context, String pid) {
		// The id extra selects the product detail view and pid the product; the tests use 1 and 2.
		Intent intent = new Intent(context, DetailActivity.class).putExtra("id", "detailproduct").putExtra("pid", pid);
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		activity.findViewById(R.id.product_registration).performClick();
		waitFor(() -> true);
		assertTrue(page(activity) instanceof AddSpotForm);
		return activity;
	}

	static Object page(DetailActivity activity) {
		// The form, confirm and thanks pages are swapped inside the fragment master, and its
		// primary fragment is the page now shown.
		return activity.getFragmentMaster().getPrimaryFragment();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	static String lastAlert() {
		// Reads the latest alert even if it is already dismissed, so it reflects the most recent
		// message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Picks the venue photo from the gallery (ACTION_GET_CONTENT answered with a content:// Uri). */
	static void pickPhoto(DetailActivity activity) {
		activity.findViewById(R.id.add_form_upload_photo).performClick();
		// The form starts the gallery for a result, so the request is taken with its intent in
		// order to answer it.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PHOTO));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
		waitFor(() -> true);
	}

	/** The required fields, and the optional fax fields left empty. */
	static void fillRequired(DetailActivity activity) {
		type(activity, R.id.add_form_name_loc, "Kafe Melati");
		type(activity, R.id.add_form_address_loc, "Jl. Melati 5, Bandung");
		type(activity, R.id.add_form_phone_loc, "0227001122");
		type(activity, R.id.add_form_email, "kafe@melati.id");
		type(activity, R.id.add_form_name_company, "PT Melati Jaya");
		type(activity, R.id.add_form_address_office, "Jl. Mawar 9, Bandung");
		type(activity, R.id.add_form_phone_company, "0227003344");
	}

	/** Opens the date box's picker, sets the day and presses "Pilih". */
	static void pickDate(DetailActivity activity, int box, Calendar day) {
		activity.findViewById(box).performClick();
		// The picker is the latest alert right after the tap on the date box.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.myDatePicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH and DatePicker.updateDate both count months from zero, so the value
		// passes through unchanged before Pilih confirms it.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	static Calendar daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	static String iso(Calendar day) {
		// Year, two-digit month and day joined by dashes, the form in which the server stores
		// installation dates.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** The transaction the server stored last. */
	private Store.Transaction lastTransaction() {
		// Takes the newest transaction to be the last one in the list.
		return server.store.transactions.get(server.store.transactions.size() - 1);
	}

	@Test
	public void spotEnteredOnlineReachesTheThanksPageAndTheServerHoldsIt() {
		DetailActivity activity = openForm(context, "2");
		pickPhoto(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.add_spot_image).getVisibility());
		fillRequired(activity);
		// Ticking buy shows the subscription fields; the period spinner is then set to index 2,
		// which the confirm page shows as 2 tahun and the server stores as 2.
		activity.findViewById(R.id.add_spot_buy).performClick();
		((Spinner) activity.findViewById(R.id.add_spot_subscribe_period)).setSelection(2);
		// Both dates lie in the future and the end follows the start, so neither pick is refused.
		Calendar start = daysFromNow(7);
		Calendar end = daysFromNow(40);
		pickDate(activity, R.id.add_spot_date_1, start);
		pickDate(activity, R.id.add_spot_date_2, end);
		activity.findViewById(R.id.add_form_enter).performClick();
		waitFor(() -> true);

		assertTrue(page(activity) instanceof AddSpotConfirm);
		assertEquals("Kafe Melati", text(activity, R.id.add_confirm_nameLoc));
		// The fax was left empty, so the confirm page shows a dash.
		assertEquals("-", text(activity, R.id.add_confirm_faxLoc));
		assertEquals("Ya", text(activity, R.id.add_confirm_buy));
		assertEquals("2 tahun", text(activity, R.id.add_confirm_subsPeriod));
		activity.findViewById(R.id.add_confirm_enterData).performClick();
		waitFor(() -> page(activity) instanceof AddSpotThanks);

		Store.Transaction spot = lastTransaction();
		assertEquals("1", spot.reseller_id);
		assertEquals("2", spot.product_id);
		assertEquals("Kafe Melati", spot.name);
		assertEquals("1", spot.buy);
		assertEquals("2", spot.subscription_period);
		assertEquals(iso(start), spot.installation_date_start);
		assertEquals(iso(end), spot.installation_date_end);
		// 250000 a year, two years, 10 percent
		assertEquals("50000", spot.estimasi_komisi);
		// The stored image file must hold exactly the photo bytes picked from the gallery.
		assertArrayEquals(PHOTO, server.store.files.get(spot.image));

		// Reseller 1 had five live transactions (the sixth is cancelled), and a target of ten.
		assertEquals("6 transaksi", text(activity, R.id.add_total_transaction));
		// Six is the five earlier live transactions plus this one, and a target of 10 minus 6
		// leaves the 4 in the message.
		assertEquals("Tinggal 4 transaksi lagi untuk mencapai target Anda. Semangat!",
				text(activity, R.id.add_thanks_motivation));
		assertEquals("Kafe Melati", text(activity, R.id.add_thanks_nameLoc));
		assertEquals("2 tahun", text(activity, R.id.add_thanks_subsPeriod));

		activity.findViewById(R.id.add_thanks_ok).performClick();
		// OK on the thanks page finishes the detail activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void formAsksForEachRequiredFieldInTurnAndKeepsTheDatesInOrder() {
		DetailActivity activity = openForm(context, "1");
		View enter = activity.findViewById(R.id.add_form_enter);
		enter.performClick();
		// With everything empty, the photo is asked for first.
		assertEquals("Mohon pilih foto lokasi", lastAlert());
		pickPhoto(activity);

		int[] fields = {R.id.add_form_name_loc, R.id.add_form_address_loc, R.id.add_form_phone_loc,
				R.id.add_form_email, R.id.add_form_name_company, R.id.add_form_address_office,
				R.id.add_form_phone_company};
		String[] asks = {"Mohon isi nama lokasi", "Mohon isi alamat lokasi", "Mohon isi nomor telepon lokasi",
				"Mohon isi alamat email", "Mohon isi nama perusahaan", "Mohon isi alamat kantor perusahaan",
				"Mohon isi nomor telepon perusahaan"};
		// Each press reports only the first empty field, so filling them one by one walks through
		// the messages in the listed order; after field 0 gets isi 0, the next press asks for the
		// location address.
		for (int i = 0; i < fields.length; i++) {
			enter.performClick();
			assertEquals(asks[i], lastAlert());
			// The email field first gets a value without @, so its format check is reached before
			// the valid address is typed.
			type(activity, fields[i], fields[i] == R.id.add_form_email ? "kafe-melati" : "isi " + i);
			if (fields[i] == R.id.add_form_email) {
				enter.performClick();
				assertEquals("Format alamat email tidak benar", lastAlert());
				type(activity, fields[i], "kafe@melati.id");
			}
		}

		activity.findViewById(R.id.add_spot_buy).performClick();
		// Ticking buy reveals the terms and makes the period and both dates required.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.add_spot_buy_terms).getVisibility());
		enter.performClick();
		assertEquals("Mohon pilih lama berlangganan", lastAlert());
		((Spinner) activity.findViewById(R.id.add_spot_subscribe_period)).setSelection(1);
		// Index 1 of the period spinner satisfies the period check, so the start date is asked for
		// next.
		enter.performClick();
		assertEquals("Mohon isi informasi tanggal mulai pemasangan", lastAlert());

		// A start three days ago is refused and the box stays empty.
		pickDate(activity, R.id.add_spot_date_1, daysFromNow(-3));
		assertEquals("Tanggal mulai pemasangan tidak boleh dimulai sebelum hari ini", lastAlert());
		assertEquals("", text(activity, R.id.add_spot_tx_date_1));
		pickDate(activity, R.id.add_spot_date_1, daysFromNow(10));
		enter.performClick();
		assertEquals("Mohon isi informasi tanggal selesai pemasangan", lastAlert());

		// An end on day 9 before a start on day 10 is refused, and the end box stays empty.
		pickDate(activity, R.id.add_spot_date_2, daysFromNow(9));
		assertEquals("Tanggal selesai pemasangan tidak boleh sebelum tanggal mulai pemasangan", lastAlert());
		assertEquals("", text(activity, R.id.add_spot_tx_date_2));
		// The same day as the start is allowed.
		pickDate(activity, R.id.add_spot_date_2, daysFromNow(10));
		// A start picked again after the chosen end is refused, and the start stays.
		String start = text(activity, R.id.add_spot_tx_date_1);
		// Day 11 is after the end on day 10, so the pick is refused and the start stays at day 10.
		pickDate(activity, R.id.add_spot_date_1, daysFromNow(11));
		assertEquals("Tanggal selesai pemasangan tidak boleh sebelum tanggal mulai pemasangan", lastAlert());
		assertEquals(start, text(activity, R.id.add_spot_tx_date_1));
		assertTrue(page(activity) instanceof AddSpotForm);
		enter.performClick();
		waitFor(() -> true);
		// With the end equal to the start, the form is accepted and moves to the confirm page.
		assertTrue(page(activity) instanceof AddSpotConfirm);
	}

	@Test
	public void spotWithoutPurchaseHasNoPeriodNoDatesAndNoCommission() {
		DetailActivity activity = openForm(context, "1");
		pickPhoto(activity);
		fillRequired(activity);
		// Buy is left unticked, so the confirm page shows Tidak and dashes for the period and
		// installation date.
		activity.findViewById(R.id.add_form_enter).performClick();
		waitFor(() -> true);
		assertEquals("Tidak", text(activity, R.id.add_confirm_buy));
		assertEquals("-", text(activity, R.id.add_confirm_subsPeriod));
		assertEquals("-", text(activity, R.id.add_confirm_installationDate));

		activity.findViewById(R.id.add_confirm_enterData).performClick();
		waitFor(() -> page(activity) instanceof AddSpotThanks);
		assertEquals("-", text(activity, R.id.add_thanks_subsPeriod));
		assertEquals("-", text(activity, R.id.add_thanks_installationDate));
		Store.Transaction spot = lastTransaction();
		assertEquals("1", spot.product_id);
		// Without a purchase, the server record has buy, status and commission of zero and the
		// placeholder start date.
		assertEquals("0", spot.buy);
		assertEquals("0", spot.status);
		assertEquals("0", spot.estimasi_komisi);
		assertEquals("0000-00-00", spot.installation_date_start);
	}
}
