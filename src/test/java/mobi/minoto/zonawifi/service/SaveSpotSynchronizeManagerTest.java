/*
 * Checks that a background spot sync posts the logged-in reseller's pending rows to the test
 * server and marks accepted ones submitted, and that a failed sync does not block the next. Each
 * test logs in, launches LandingActivity, resets the database, seeds rows, calls doSync, then
 * polls server and rows.
 */
package mobi.minoto.zonawifi.service;

import static mobi.minoto.zonawifi.fragments.SinkronisasiPageTest.pendingSpot;
import static mobi.minoto.zonawifi.fragments.SinkronisasiPageTest.submitted;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.activity.LandingActivity;

public class SaveSpotSynchronizeManagerTest extends AppTestBase {

	@Test
	public void backgroundSyncSendsThePendingSpotsOfTheReseller() throws Exception {
		loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
		// The SD card folder outlives a test: start from the database a first launch copies.
		LocalDb.fresh(context);
		pendingSpot("1", "2", "1_new", "Toko Baru");
		pendingSpot("1", "1", "1_1732000000", "Toko Lama");
		pendingSpot("1", "99", "1_bad", "Toko Salah");
		pendingSpot("3", "1", "3_other", "Toko Reseller Lain");
		int before = server.store.transactions.size();

		SaveSpotSynchronizeManager.getInstance().doSync(context);
		// Three addspot posts are awaited for the four seeded rows; the wait ends once both valid
		// rows read submitted.
		waitFor(() -> server.store.requests.stream().filter(r -> r.path.equals("/api/addspot")).count() == 3
				&& "1".equals(submitted("1_new")) && "1".equals(submitted("1_1732000000")));

		assertEquals("0", submitted("1_bad"));
		assertEquals("0", submitted("3_other"));
		// This sync adds exactly one server transaction, carrying 1_new's product 2 and reseller
		// 1.
		assertEquals(before + 1, server.store.transactions.size());
		assertEquals("2", server.store.transactionByFrontId("1_new").product_id);
		assertEquals("1", server.store.transactionByFrontId("1_new").reseller_id);
	}

	@Test
	public void aSyncThatFailsDoesNotStopTheNextOne() throws Exception {
		loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
		LocalDb.fresh(context);
		// a spot whose photo path was never stored
		pendingSpot("1", "1", "1_nophoto", "Toko Tanpa Foto");
		// With the photo path nulled, syncing this row fails, so it stays unsubmitted.
		LocalDb.exec("UPDATE tbl_addspot SET spot_image_path = NULL WHERE front_id = '1_nophoto'");
		SaveSpotSynchronizeManager.getInstance().doSync(context);
		assertEquals("0", submitted("1_nophoto"));

		// Removing the failed row leaves 1_next as the only pending spot for the second doSync.
		LocalDb.exec("DELETE FROM tbl_addspot WHERE front_id = '1_nophoto'");
		pendingSpot("1", "2", "1_next", "Toko Berikut");
		SaveSpotSynchronizeManager.getInstance().doSync(context);
		waitFor(() -> "1".equals(submitted("1_next")));
		assertEquals("1", server.store.transactionByFrontId("1_next").reseller_id);
	}
}
