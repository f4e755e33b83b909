/*
 * Tests the notification list in DetailActivity against the stub server and a local tbl_notif
 * table reset before each test. Rows show newest first. Tapping a row marks it read on the server
 * and locally, then opens the page its kind calls for: a sale's History, a store link or the
 * product list. Later visits ask the server only for ids above the highest one stored. Offline
 * visits show the stored rows with an alert, and an empty list shows the no-notifications text
 * instead.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.model.NotifModel;
import stubserver.Received;

public class NotifikasiPageTest extends AppTestBase {

	@Before
	public void freshDatabase() {
		LocalDb.fresh(context);
	}

	private DetailActivity openPage() {
		return Robolectric.buildActivity(DetailActivity.class,
				new Intent(context, DetailActivity.class).putExtra("id", "notif")).setup().get();
	}

	private static ListView list(DetailActivity activity) {
		return (ListView) activity.findViewById(R.id.lvNotif);
	}

	/** Taps the row shown at position, as a finger on the list does. */
	private static void tap(ListView lv, int position) {
		// Builds the row view and clicks it with the position doubling as the id, which fires the
		// list's item-click listener.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static String shownId(ListView lv, int position) {
		return ((NotifModel) lv.getAdapter().getItem(position)).getIdnotif();
	}

	private void storeLocally(String id, String type) {
		// Every row gets status 1 and id_spot 0; only the id and the type in id_kepageapa change
		// between calls.
		LocalDb.exec("INSERT INTO tbl_notif (id, status, message, created_date, id_kepageapa, id_spot) VALUES (?, 1, ?, ?, ?, 0)",
				id, "Tersimpan " + id, "2025-01-01 10:00:00", type);
	}

	private List<String> notifRequests() {
		List<String> paths = new ArrayList<>();
		for (Received r : server.store.requests) {
			// Keeps paths in arrival order so a test can tell which id each visit asked after.
			if (r.path.startsWith("/api/notif")) paths.add(r.path);
		}
		return paths;
	}

	@Test
	public void fromHomeListsNotificationsNewestFirstAndATapMarksOneReadAndOpensItsSale() {
		loggedIn("1");
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeController.get();
		// Sidebar index 5 is the notifications entry.
		home.onClickSidebar(5);
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView lv = list(page);
		// Five rows arrive with the highest id first: 6 at the top and 1 at the bottom.
		waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals("6", shownId(lv, 0));
		assertEquals("1", shownId(lv, 4));

		// notification 2 tells of the sale of spot 2
		assertEquals("2", shownId(lv, 3));
		tap(lv, 3);
		// The server record and the local row are both checked, since the tap has to update each
		// one.
		waitFor(() -> "1".equals(server.store.notification("2").status)
				&& LocalDb.column("SELECT status FROM tbl_notif WHERE id = 2").get(0).equals("1"));
		History history = (History) page.getFragmentMaster().getPrimaryFragment();
		// History opens with the sold spot's id 2 in its request extra.
		assertEquals("2", history.getRequest().getStringExtra("id"));

		// back on Home, the badge counts the three still unread
		homeController.pause().resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_action_bar_notif_badge_layout).getVisibility());
		assertEquals("3", ((TextView) home.findViewById(R.id.home_action_bar_notif_badge)).getText().toString());
	}

	@Test
	public void laterVisitsAskOnlyForNotificationsAfterTheHighestStoredId() {
		loggedIn("1");
		storeLocally("4", "1");
		storeLocally("1", "0");
		storeLocally("2", "1");

		ListView lv = list(openPage());
		waitFor(() -> lv.getAdapter().getCount() == 5);
		// With ids 4, 1 and 2 stored in that order, the one request asks after the highest, 4.
		assertEquals(List.of("/api/notif/4"), notifRequests());

		// nothing newer on the server: the stored rows are shown again
		ListView again = list(openPage());
		// The first visit stored up to id 6, so the second asks after 6; with nothing newer, the
		// five stored rows fill the list.
		waitFor(() -> notifRequests().size() == 2 && again.getAdapter().getCount() == 5);
		assertEquals("/api/notif/6", notifRequests().get(1));
	}

	@Test
	public void offlineShowsStoredRowsAndTheNoInternetAlert() {
		loggedIn("1");
		storeLocally("1", "0");
		storeLocally("2", "1");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ListView lv = list(openPage());
		waitFor(() -> true);
		// Both stored rows show, and the alert comes without any notification request.
		assertEquals(2, lv.getAdapter().getCount());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Koneksi Internet Tidak Tersedia", shadowOf(alert).getTitle().toString());
		assertTrue(notifRequests().isEmpty());
	}

	@Test
	public void noNotificationsShowsTheNoNotificationText() {
		loggedIn("1");
		// Removing every notification of reseller 1 leaves the server with nothing to send.
		server.store.notifications.removeIf(n -> n.reseller_id.equals("1"));

		DetailActivity page = openPage();
		View text = page.findViewById(R.id.tvNoNotif);
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		// The text and the list swap places: when the text shows, the list is gone.
		assertEquals(View.GONE, list(page).getVisibility());
	}

	@Test
	public void aTapRoutesByTypeToTheStoreLinkAndTheProducts() {
		loggedIn("1");
		// The added notification becomes id 7, the newest row.
		server.store.notify("1", "4", "0", "Versi baru aplikasi tersedia.");
		LocalDb.exec("INSERT INTO tbl_product (id, name, imageurl, imagepath) VALUES ('1', 'A', '', ''), ('2', 'B', '', '')");

		DetailActivity page = openPage();
		ListView lv = list(page);
		waitFor(() -> lv.getAdapter().getCount() == 6);

		assertEquals("7", shownId(lv, 0));
		tap(lv, 0);
		// This tap starts an ACTION_VIEW intent with a market link instead of switching fragments.
		Intent store = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		// notification 5 is a product one; with more than one product stored the list opens
		assertEquals("5", shownId(lv, 2));
		tap(lv, 2);
		waitFor(() -> true);
		ProductFragment products = (ProductFragment) page.getFragmentMaster().getPrimaryFragment();
		// The product list receives "1" as its pid extra.
		assertEquals("1", products.getRequest().getStringExtra("pid"));
	}
}
