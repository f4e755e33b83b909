/*
 * Tests the profile edit page reached from Home's drawer. It covers the loaded fields, a save that
 * opens EditSuccess, the local field checks that block a save, and a save the server refuses.
 * openFromDrawer follows the real launch path, Landing to Home to DetailActivity, and keeps that
 * DetailActivity in a field so tests can see which activity it starts next. A save is detected in
 * the stub server's request log by a path ending in /editprofile, and alerts are read from the
 * most recent AlertDialog.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.EditSuccess;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import stubserver.Store.Reseller;

public class EditFragmentTest extends AppTestBase {

	/**
	 * Set by openFromDrawer, so each test must call that helper first.
	 */
	private DetailActivity activity;

	/** Launch with a stored session, Home, then the drawer's settings icon; waits for the profile and lists. */
	private EditFragment openFromDrawer() {
		loggedIn("1");
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		Intent home = shadowOf(landing).getNextStartedActivity();
		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Sidebar index 10 is the settings icon; the intent it starts carries "detail" as the id
		// extra, which is checked below.
		homeActivity.onClickSidebar(10);
		Intent next = shadowOf(homeActivity).getNextStartedActivity();
		assertEquals("detail", next.getStringExtra("id"));
		activity = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
		EditFragment page = (EditFragment) activity.getFragmentMaster().getPrimaryFragment();
		// Each spinner leaves position 0 only once its list and the profile's value have arrived;
		// reading fields earlier would see blank defaults.
		waitFor(() -> page.spKota.getSelectedItemPosition() > 0 && page.spBank.getSelectedItemPosition() > 0
				&& page.spKotaBank.getSelectedItemPosition() > 0);
		return page;
	}

	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private boolean saved() {
		// True as soon as any request to a path ending in /editprofile has reached the stub
		// server, whatever the server answered.
		return server.store.requests.stream().anyMatch(r -> r.path.endsWith("/editprofile"));
	}

	@Test
	public void changedAddressAndBankAccountAreSavedAndEditSuccessCloses() {
		EditFragment page = openFromDrawer();
		assertEquals("budi santoso", page.etNama.getText().toString());
		assertEquals("Jl. Merdeka No. 1", page.etAlamat.getText().toString());
		assertEquals("Laki-laki", page.spGender.getSelectedItem());
		assertEquals("Jakarta", page.spKota.getSelectedItem());
		assertEquals("BCA", page.spBank.getSelectedItem());
		assertEquals("1234567890", page.etRekening.getText().toString());

		page.etAlamat.setText("Jl. Kenanga No. 7");
		// Picks the bank by its label rather than by a fixed index, because positions follow the
		// list the server sent.
		for (int i = 0; i < page.spBank.getCount(); i++) {
			if ("BNI".equals(page.spBank.getItemAtPosition(i))) page.spBank.setSelection(i);
		}
		page.etCabang.setText("Kemang");
		page.etRekening.setText("0987654321");
		page.btnSimpan.performClick();

		// An activity start being queued means the save is done; peek leaves the intent queued for
		// the get below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent success = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditSuccess.class.getName(), success.getComponent().getClassName());
		Reseller me = server.store.reseller("1");
		assertEquals("Jl. Kenanga No. 7", me.alamat);
		// "5" is the bank_id behind the entry chosen above.
		assertEquals("5", me.bank_id);
		assertEquals("Kemang", me.bank_cabang);
		assertEquals("0987654321", me.rekening);
		// The name was never edited, so it must still hold the loaded value.
		assertEquals("budi santoso", me.nama);

		EditSuccess done = Robolectric.buildActivity(EditSuccess.class, success).setup().get();
		done.findViewById(mobi.minoto.zonawifi.R.id.regist4_btn).performClick();
		// Pressing the button on EditSuccess makes it finish itself.
		assertTrue(done.isFinishing());
	}

	@Test
	public void fieldChecksStopASaveAndARefusedSaveShowsTheServersMsg() {
		EditFragment page = openFromDrawer();

		// A lone space still triggers the empty-name alert.
		page.etNama.setText(" ");
		page.btnSimpan.performClick();
		assertEquals("Mohon masukkan nama lengkap Anda", latestAlert());
		page.etNama.setText("budi santoso");

		page.etEmail.setText("budi.example.com");
		page.btnSimpan.performClick();
		assertEquals("Format alamat email Anda tidak benar", latestAlert());
		page.etEmail.setText("budi@example.com");

		page.spKota.setSelection(0);
		page.btnSimpan.performClick();
		assertEquals("Mohon masukkan pilihan kota Anda", latestAlert());
		page.spKota.setSelection(1);

		// Seven and sixteen digits sit just outside the 8 to 15 digit range, so both give the same
		// message.
		page.etRekening.setText("1234567");
		page.btnSimpan.performClick();
		assertEquals("Nomor rekening minimal 8 digit dan maksimal 15 digit", latestAlert());
		page.etRekening.setText("1234567890123456");
		page.btnSimpan.performClick();
		assertEquals("Nomor rekening minimal 8 digit dan maksimal 15 digit", latestAlert());
		page.etRekening.setText("1234567890");
		waitFor(() -> true);
		// None of the rejected taps above sent an edit request.
		assertTrue(!saved());

		// another reseller's phone number: the server refuses it
		page.etTelp.setText("081311112222");
		page.btnSimpan.performClick();
		waitFor(this::saved);
		// The request goes out first; the server's refusal text then shows as the alert.
		waitFor(() -> "Nomor HP sudah terdaftar".equals(latestAlert()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// No activity starts and the server keeps the old phone number, so a refused save leaves
		// the data unchanged.
		assertEquals("081234567890", server.store.reseller("1").handphone);
	}
}
