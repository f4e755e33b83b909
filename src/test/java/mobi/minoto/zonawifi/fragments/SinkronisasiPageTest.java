/*
 * Robolectric tests of the sync page, which lists the logged-in reseller's spots saved offline
 * with submitted 0 and sends them on a manual sync. launch logs reseller "1" in, resets the
 * database, seeds products and keeps the active network so a test can go offline and back.
 * pendingSpot writes such a row straight into tbl_addspot with its photo, and submitted reads the
 * flag back after a sync. The add-spot form is driven through AddSpotTest's static helpers. A
 * manual sync needs auto-sync off, a confirmed dialog and a connection; the tests then check the
 * server's transactions, each row's flag and the page's count and list.
 */
package mobi.minoto.zonawifi.fragments;

import static mobi.minoto.zonawifi.fragments.AddSpotTest.lastAlert;
import static mobi.minoto.zonawifi.fragments.AddSpotTest.page;
import static mobi.minoto.zonawifi.fragments.AddSpotTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;

public class SinkronisasiPageTest extends AppTestBase {

	/**
	 * Returned by loggedIn; the page stores the auto-sync state in it as "autosync", "1" or "0".
	 */
	private SharedPreferences prefs;
	private ConnectivityManager connectivity;
	/**
	 * The network active at setup, put back after a test has set the active network to null.
	 */
	private NetworkInfo network;

	/** A logged-in reseller starts the app, which holds the server's products locally. */
	@Before
	public void launch() {
		prefs = loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
		// The SD card folder outlives a test: start from the database a first launch copies.
		LocalDb.fresh(context);
		ProductPagesTest.storeProducts(server);
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = connectivity.getActiveNetworkInfo();
	}

	/** A spot saved offline by AddSpotConfirm, with its photo in the dump folder. */
	public static void pendingSpot(String userid, String productId, String frontId, String name) throws Exception {
		// The photo goes to DUMPPATH as frontId plus ".jpg", and its path is stored in
		// spot_image_path, so the sync has a file to upload.
		File photo = new File(MyDB_ZonaWifiHelper.DUMPPATH, frontId + ".jpg");
		Files.write(photo.toPath(), AddSpotTest.PHOTO);
		ContentValues row = new ContentValues();
		row.put("userid", userid);
		row.put("product_id", productId);
		row.put("front_id", frontId);
		row.put("name", name);
		// The text fields get the field name followed by the spot name, for example "address Toko
		// Baru".
		for (String f : new String[] {"address", "phone", "email", "company_name", "company_address", "company_phone"}) {
			row.put(f, f + " " + name);
		}
		// Flags, numbers and coordinates are all "0".
		for (String f : new String[] {"fax", "npwp", "company_fax", "send_presentation", "buying", "billing_address",
				"subscription_period", "lat", "lon"}) {
			row.put(f, "0");
		}
		row.put("installation_date_start", "0000-00-00");
		row.put("installation_date_end", "0000-00-00");
		row.put("spot_image_path", photo.getPath());
		// submitted 0 is what makes the row pending. A sync that the server accepts turns it into
		// 1.
		row.put("submitted", 0);
		row.put("created_date", "2025-01-15");
		SQLiteDatabase db = SaveSpotSynchronizeManager.openGetDatabase();
		db.insert(MyDB_ZonaWifiHelper.TABEL_ADDSPOT, null, row);
		db.close();
	}

	public static String submitted(String frontId) {
		// Returns the flag as text, "0" or "1". A front_id with no row makes get(0) fail.
		return LocalDb.column("SELECT submitted FROM tbl_addspot WHERE front_id = ?", frontId).get(0);
	}

	private DetailActivity openSyncPage() {
		Intent intent = new Intent(context, DetailActivity.class).putExtra("id", "sinkronisasi");
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		waitFor(() -> true);
		return activity;
	}

	private static void confirmSync(DetailActivity activity) {
		activity.findViewById(R.id.btnSyncManual).performClick();
		// The confirmation dialog must be the latest alert before its positive button is pressed.
		assertEquals(activity.getString(R.string.sync_page_confirmation), lastAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void spotSavedOfflineIsSentByManualSyncAndLeavesTheList() {
		// Offline from the start, so the form shows its warning and the confirm step cannot send.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		DetailActivity product = AddSpotTest.openForm(context, "1");
		assertEquals(View.VISIBLE, product.findViewById(R.id.add_form_lyt_warning).getVisibility());
		AddSpotTest.pickPhoto(product);
		AddSpotTest.fillRequired(product);
		product.findViewById(R.id.add_form_enter).performClick();
		waitFor(() -> true);
		product.findViewById(R.id.add_confirm_enterData).performClick();
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Koneksi Internet Tidak Tersedia", shadowOf(told).getTitle().toString());
		// The negative button of the no-connection dialog keeps the spot stored locally. The
		// asserts below show one pending row for reseller "1" and no /api/addspot request.
		told.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		// The form and its confirmation close; no thanks page, nothing sent.
		assertTrue(page(product) instanceof ProductDetail);
		assertEquals(1, LocalDb.column("SELECT front_id FROM tbl_addspot WHERE userid = '1' AND submitted = 0").size());
		String frontId = LocalDb.column("SELECT front_id FROM tbl_addspot").get(0);
		assertTrue(server.store.requests.stream().noneMatch(r -> r.path.equals("/api/addspot")));

		// Still offline, the sync page lists it; a row opens its detail.
		DetailActivity activity = openSyncPage();
		assertEquals("Total transaksi yang belum terkirim: 1", text(activity, R.id.tvTotalTransaksi));
		ListView list = activity.findViewById(R.id.listTransaksi);
		// The row title is the spot name that fillRequired entered.
		assertEquals("Kafe Melati", ((TextView) list.getChildAt(0).findViewById(R.id.tvTransaksiApa)).getText().toString());
		list.getChildAt(0).findViewById(R.id.tvLihatDetail).performClick();
		waitFor(() -> true);
		assertTrue(page(activity) instanceof DetailTransaction);
		assertEquals("Kafe Melati", text(activity, R.id.detail_namaLokasi));
		assertEquals("Jl. Melati 5, Bandung", text(activity, R.id.detail_alamatLokasi));
		assertEquals("-", text(activity, R.id.detail_lamaBerlangganan));
		activity.onBackPressed();
		waitFor(() -> true);
		assertTrue(page(activity) instanceof SinkronisasiPage);

		// Manual sync needs auto-sync off, then a connection.
		activity.findViewById(R.id.syncToggle).performClick();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		confirmSync(activity);
		waitFor(() -> activity.getString(R.string.sync_page_success_alert_label).equals(lastAlert()));

		assertNotNull(server.store.transactionByFrontId(frontId));
		assertEquals("Kafe Melati", server.store.transactionByFrontId(frontId).name);
		// Once the server has the transaction, the local row is marked sent, leaves the list and
		// lowers the count to 0.
		assertEquals("1", submitted(frontId));
		assertEquals("Total transaksi yang belum terkirim: 0", text(activity, R.id.tvTotalTransaksi));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void manualSyncCountsAResentSpotAsSentAndKeepsAFailedOnePending() throws Exception {
		// Setting the preference directly turns auto-sync off without the toggle.
		prefs.edit().putString("autosync", "0").commit();
		pendingSpot("1", "1", "1_new", "Toko Baru");
		// Already on the server (seeded transaction 1): the server answers 405.
		pendingSpot("1", "1", "1_1732000000", "Toko Lama");
		// An unknown product: the server refuses it.
		pendingSpot("1", "99", "1_bad", "Toko Salah");
		// This row belongs to reseller "3", so the page counts 3 pending spots, not 4.
		pendingSpot("3", "1", "3_other", "Toko Reseller Lain");
		int before = server.store.transactions.size();

		DetailActivity activity = openSyncPage();
		assertEquals("Total transaksi yang belum terkirim: 3", text(activity, R.id.tvTotalTransaksi));
		// The page does not wait for the uploads: its tap returns while the server is held up.
		AtomicBoolean released = new AtomicBoolean();
		CountDownLatch held = new CountDownLatch(1);
		// The thread holds server.store's lock for two seconds. held.await ensures the lock is
		// taken before the tap.
		new Thread(() -> {
			synchronized (server.store) {
				held.countDown();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				released.set(true);
			}
		}).start();
		held.await();
		confirmSync(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// released is still false after the main looper went idle, which shows the tap returned
		// before the hold ended.
		assertFalse(released.get());
		// One spot is refused, so the page reports failure even though two were sent.
		waitFor(() -> activity.getString(R.string.sync_page_failed_alert_label).equals(lastAlert()));

		assertEquals("1", submitted("1_new"));
		// The 405 for a transaction the server already has still marks the row sent, yet adds
		// nothing to the store. That is why the store grows by exactly one.
		assertEquals("1", submitted("1_1732000000"));
		assertEquals("0", submitted("1_bad"));
		// The other reseller's spot is never sent and stays pending.
		assertEquals("0", submitted("3_other"));
		assertEquals(before + 1, server.store.transactions.size());
		assertEquals("Toko Baru", server.store.transactionByFrontId("1_new").name);
		// Only "1_bad" remains for reseller "1".
		assertEquals("Total transaksi yang belum terkirim: 1", text(activity, R.id.tvTotalTransaksi));
		ListView list = activity.findViewById(R.id.listTransaksi);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void autoSyncToggleStoresItsStateAndManualSyncWaitsForItToBeOff() {
		DetailActivity activity = openSyncPage();
		View on = activity.findViewById(R.id.ivSlideOn);
		View off = activity.findViewById(R.id.ivSlideOff);
		assertEquals(View.VISIBLE, on.getVisibility());
		activity.findViewById(R.id.btnSyncManual).performClick();
		// With auto-sync on, a manual sync only asks for auto-sync to be turned off.
		assertEquals(activity.getString(R.string.sync_page_deactivate_autosync), lastAlert());

		activity.findViewById(R.id.syncToggle).performClick();
		// The toggle writes its state at once and swaps which slide image shows.
		assertEquals("0", prefs.getString("autosync", ""));
		assertEquals(View.VISIBLE, off.getVisibility());
		assertEquals(View.GONE, on.getVisibility());
		// Nothing is pending.
		activity.findViewById(R.id.btnSyncManual).performClick();
		// With auto-sync off and nothing pending, the page says so instead of asking for
		// confirmation.
		assertEquals(activity.getString(R.string.sync_page_success_info), lastAlert());

		activity.findViewById(R.id.syncToggle).performClick();
		assertEquals("1", prefs.getString("autosync", ""));
		assertEquals(View.VISIBLE, on.getVisibility());
		assertEquals(View.GONE, off.getVisibility());
	}
}
