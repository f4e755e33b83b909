/*
 * Tests the transaction history page and the pages it opens: totals, the month filter,
 * cancellation reasons, transaction detail, row recycling, offline caching, and buying a pending
 * spot through SpotBuying, AddSpotConfirm and AddSpotThanks. One test walks from Landing to Home
 * to the drawer's history row; the others call launch and open DetailActivity directly with the
 * "history" id. Helpers find rows by spot name, tap either the status link or the row, and drive
 * the date picker dialog. After each step the tests read the primary fragment of the activity's
 * fragment master. Effects on the server are checked through the stub store's transactions and its
 * request log.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import stubserver.Received;
import stubserver.Store.Transaction;

public class HistoryTest extends AppTestBase {

	/** Launch with a stored session (makes the offline DB), Home, then the drawer's history row. */
	private DetailActivity openFromHome() {
		loggedIn("1");
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		Intent home = shadowOf(landing).getNextStartedActivity();
		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Sidebar index 4 is the history row.
		homeActivity.onClickSidebar(4);
		Intent next = shadowOf(homeActivity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DetailActivity.class, next).setup().get();
	}

	/**
	 * The launch with a stored session: makes the folders and the offline database, which then
	 * holds nothing (the database file outlives a test: its path is fixed when the class loads).
	 */
	private void launch() {
		loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
		MyDB_ZonaWifiHelper.DELETEALLRECORDS();
	}

	private DetailActivity openHistory() {
		Intent intent = new Intent(context, DetailActivity.class).putExtra("id", "history");
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/**
	 * Returns the History fragment only once its adapter holds the expected number of rows, so no
	 * caller asserts on a half-filled list.
	 */
	private static History loaded(DetailActivity activity, int rows) {
		History history = (History) activity.getFragmentMaster().getPrimaryFragment();
		waitFor(() -> history.adapter.getCount() == rows);
		return history;
	}

	/**
	 * Waits before reading, because callers use this right after a click that switches fragments.
	 */
	private static Object top(DetailActivity activity) {
		waitFor(() -> true);
		return activity.getFragmentMaster().getPrimaryFragment();
	}

	/** Shows the row of the named spot and taps it (link: its status link, else the row). */
	private static void tap(History history, String name, boolean link) {
		for (int i = 0; i < history.adapter.getCount(); i++) {
			if (history.adapter.getItem(i).getName().equals(name)) {
				// Builds a fresh row view for that position, so its real listeners can be clicked
				// without scrolling the list.
				View row = history.adapter.getView(i, null, history.listView);
				row.findViewById(link ? R.id.history_item_changeStatus : R.id.history_item_container).performClick();
				return;
			}
		}
		// Fails loudly when no row has that name, instead of quietly tapping nothing.
		throw new AssertionError("no row " + name);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Opens the date picker of the field, sets the day and presses "Pilih". */
	private static void pickDate(View field, Calendar day) {
		field.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.myDatePicker);
		// Calendar.MONTH and DatePicker.updateDate both count months from zero, so the value
		// passes straight through.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static Calendar daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		// Negative days give past dates; for example -1 is yesterday, used below to break the
		// not-before-today rule.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	@Test
	public void historyShowsTotalsAndAPendingSpotIsBoughtThroughSpotBuying() {
		// Setting send_presentation to "0" on the server lets the test show that the checkbox
		// copies the server's value.
		server.store.transaction("1").send_presentation = "0";
		DetailActivity activity = openFromHome();
		History history = loaded(activity, 6);
		// six transactions; the commission leaves out the cancelled one (30.000)
		assertEquals("6 Transaksi", text(history.header, R.id.history_totalTransaksi));
		assertEquals("Rp 105.000,-", text(history.header, R.id.history_estimasiKomisi));

		tap(history, "Kafe Senja", true);
		SpotBuying buying = (SpotBuying) top(activity);
		assertEquals("Kafe Senja", buying.nameLoc.getText().toString());
		// The spot name is copied from the history row and locked.
		assertFalse(buying.nameLoc.isEnabled());
		assertTrue(buying.buy.isChecked());
		assertFalse("send_presentation as the server sent it", buying.send.isChecked());

		// Spinner position 2 gives a period of "2", which the confirm page shows as "2 tahun".
		buying.subscribingPeriod.setSelection(2);
		waitFor(() -> buying.resultSubsPeriod.equals("2"));
		// Both days lie ahead, with the end two days after the start, so every date check passes.
		Calendar start = daysFromNow(2);
		Calendar end = daysFromNow(4);
		pickDate(buying.dateFrom, start);
		pickDate(buying.dateTo, end);
		buying.enterData.performClick();

		AddSpotConfirm confirm = (AddSpotConfirm) top(activity);
		assertEquals("2 tahun", confirm.subsPeriod.getText().toString());
		assertEquals("Tidak", confirm.send.getText().toString());
		confirm.enter.performClick();
		// The thanks page appears only after the server has answered, so the test waits for its
		// type.
		waitFor(() -> activity.getFragmentMaster().getPrimaryFragment() instanceof AddSpotThanks);
		AddSpotThanks thanks = (AddSpotThanks) activity.getFragmentMaster().getPrimaryFragment();
		assertEquals("Kafe Senja", thanks.nameLoc.getText().toString());
		assertEquals("2 tahun", thanks.subsPeriod.getText().toString());

		// The server keeps dates as yyyy-MM-dd, so the picked days are formatted the same way
		// before comparing.
		SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd");
		Transaction t = server.store.transaction("1");
		assertEquals("1", t.status);
		assertEquals("1", t.buy);
		assertEquals("2", t.subscription_period);
		assertEquals(api.format(start.getTime()), t.installation_date_start);
		assertEquals(api.format(end.getTime()), t.installation_date_end);
		assertEquals("0", t.send_presentation);
		assertEquals("30000", t.estimasi_komisi);
	}

	@Test
	public void monthFilterNarrowsRowsAndTotals() {
		launch();
		DetailActivity activity = openHistory();
		History history = loaded(activity, 6);
		Spinner months = history.monthSp;
		waitFor(() -> months.getCount() > 1);
		int december = -1;
		for (int i = 0; i < months.getCount(); i++) {
			// Matches by label prefix, since the spinner's months come from the loaded
			// transactions.
			if (months.getItemAtPosition(i).toString().startsWith("Desember 2024")) december = i;
		}
		months.setSelection(december);
		// Choosing a month fills dataMonth in yyyy-MM form; the list only changes once ok is
		// pressed.
		waitFor(() -> history.dataMonth.equals("2024-12"));
		history.ok.performClick();
		// Three of the six rows fall in December 2024, and their commissions add up to 90.000.
		assertEquals(3, history.adapter.getCount());
		assertEquals("3 Transaksi", text(history.header, R.id.history_totalTransaksi));
		assertEquals("Rp 90.000,-", text(history.header, R.id.history_estimasiKomisi));

		// Position 0 is the all-time entry, which brings back all six rows.
		months.setSelection(0);
		waitFor(() -> history.dataMonth.equals("Sepanjang waktu"));
		history.ok.performClick();
		assertEquals(6, history.adapter.getCount());
	}

	@Test
	public void cancelledRowShowsItsReasonAndARowShowsItsDetail() {
		launch();
		DetailActivity activity = openHistory();
		History history = loaded(activity, 6);

		// A cancelled row's status link opens Cancellation with its reason, and back returns to
		// History.
		tap(history, "Salon Cantik", true);
		Cancellation cancellation = (Cancellation) top(activity);
		assertEquals("Pemilik usaha membatalkan pemesanan karena pindah lokasi.",
				text(cancellation.view, R.id.cancellation_content));
		cancellation.back.performClick();
		assertTrue(top(activity) instanceof History);

		// Tapping the row itself rather than its link opens DetailTransaction, with the
		// installation days shown as a range.
		tap(history, "Toko Makmur", false);
		DetailTransaction detail = (DetailTransaction) top(activity);
		assertEquals("Toko Makmur", text(detail.view, R.id.detail_namaLokasi));
		assertEquals("1 tahun", text(detail.view, R.id.detail_lamaBerlangganan));
		assertEquals("20 November 2024 - 22 November 2024", text(detail.view, R.id.detail_tanggalPemasangan));
	}

	@Test
	public void aPendingRowOnARecycledCancelledRowShowsItsOwnLink() {
		launch();
		History history = loaded(openHistory(), 6);
		View row = null;
		// Builds the cancelled row first, then passes it as convertView for the pending row, so
		// the pending row must replace the link text it inherits.
		for (String name : new String[] {"Salon Cantik", "Kafe Senja"}) {
			for (int i = 0; i < history.adapter.getCount(); i++) {
				if (history.adapter.getItem(i).getName().equals(name)) row = history.adapter.getView(i, row, history.listView);
			}
		}
		assertEquals("Ubah Status", text(row, R.id.history_item_changeStatus));
	}

	@Test
	public void offlineAlertsWhenNothingIsCachedElseShowsTheCache() {
		launch();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the first offline open.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline with an empty cache, the page shows the no-transactions alert and an empty list.
		History empty = (History) openHistory().getFragmentMaster().getPrimaryFragment();
		assertEquals(context.getString(R.string.history_no_tx_alert), latestAlert());
		assertEquals(0, empty.adapter.getCount());

		shadowOf(cm).setActiveNetworkInfo(network);
		// One online open fills the cache; the fetch count taken after it must not grow during the
		// offline open that follows.
		loaded(openHistory(), 6);
		int fetches = fetches();
		shadowOf(cm).setActiveNetworkInfo(null);
		History history = loaded(openHistory(), 6);
		assertEquals(fetches, fetches());
		assertEquals("6 Transaksi", text(history.header, R.id.history_totalTransaksi));
		assertEquals("Rp 105.000,-", text(history.header, R.id.history_estimasiKomisi));
	}

	@Test
	public void spotBuyingDateAndPeriodRules() {
		launch();
		DetailActivity activity = openHistory();
		History history = loaded(activity, 6);
		tap(history, "Kafe Senja", true);
		SpotBuying buying = (SpotBuying) top(activity);

		// Each press names the first missing input in turn: the period, then the start date, then
		// the end date.
		buying.enterData.performClick();
		assertEquals("Mohon pilih lama berlangganan", latestAlert());
		buying.subscribingPeriod.setSelection(1);
		waitFor(() -> buying.resultSubsPeriod.equals("1"));
		buying.enterData.performClick();
		assertEquals("Mohon isi informasi tanggal mulai pemasangan", latestAlert());

		// A start date before today is refused and the field stays empty; today is accepted.
		pickDate(buying.dateFrom, daysFromNow(-1));
		assertEquals("Tanggal mulai pemasangan tidak boleh dimulai sebelum hari ini", latestAlert());
		assertEquals("", buying.txDateFrom.getText().toString());
		pickDate(buying.dateFrom, daysFromNow(0));
		assertTrue(buying.txDateFrom.getText().length() > 0);

		buying.enterData.performClick();
		assertEquals("Mohon isi informasi tanggal selesai pemasangan", latestAlert());
		// An end date before the start is refused; an end on the start day is accepted, so both
		// fields show the same text.
		pickDate(buying.dateTo, daysFromNow(-1));
		assertEquals("Tanggal selesai pemasangan tidak boleh sebelum tanggal mulai pemasangan", latestAlert());
		assertEquals("", buying.txDateTo.getText().toString());
		pickDate(buying.dateTo, daysFromNow(0));
		assertEquals(buying.txDateFrom.getText().toString(), buying.txDateTo.getText().toString());
		assertTrue(server.store.requests.stream().noneMatch(r -> r.path.endsWith("/editspot")));
	}

	/**
	 * Counts /getalltransaction requests, which is how the offline test shows the cache was used
	 * instead of a fetch.
	 */
	private int fetches() {
		int n = 0;
		for (Received r : server.store.requests) if (r.path.endsWith("/getalltransaction")) n++;
		return n;
	}
}
