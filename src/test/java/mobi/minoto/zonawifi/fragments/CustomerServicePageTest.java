/*
 * Drives the customer-service chat page inside DetailActivity against the stub server, with the
 * local database reset before each test. A test reaches the page in one of two ways: from Home's
 * sidebar, or directly with "cs" as the id extra. The send helper types and taps as a user does.
 * The checks then read the adapter's rows, the stack badge table, the messages the server stored,
 * and the tbl_cs table when the network is off.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.HomeActivity;
import mobi.minoto.zonawifi.adapter.CSadapter;
import mobi.minoto.zonawifi.model.CSmodel;
import stubserver.Store;

public class CustomerServicePageTest extends AppTestBase {

	/**
	 * Runs before every test so rows an earlier test left in stack or tbl_cs cannot change the
	 * counts here.
	 */
	@Before
	public void freshDatabase() {
		LocalDb.fresh(context);
	}

	/**
	 * Opens DetailActivity straight on the customer-service page through the "cs" id extra,
	 * without going through Home.
	 */
	private DetailActivity openPage() {
		return Robolectric.buildActivity(DetailActivity.class,
				new Intent(context, DetailActivity.class).putExtra("id", "cs")).setup().get();
	}

	/** Types the text into the message box and taps send, as the user does. */
	private static void send(DetailActivity page, String text) {
		EditText box = (EditText) page.findViewById(R.id.etChat);
		box.requestFocus();
		// Robolectric's Activity.getCurrentFocus reports only what the host sets
		shadowOf(page).setCurrentFocus(box);
		box.setText(text);
		page.findViewById(R.id.tvSend).performClick();
	}

	@Test
	public void fromHomeShowsTheConversationClearsTheBadgeAndASentMessageShowsInTheReloadedList() {
		loggedIn("1");
		// One stack row with cs set to 1 acts as the unread badge; the check below expects loading
		// the conversation to delete it.
		LocalDb.exec("INSERT INTO stack (cs) VALUES (1)");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Sidebar index 6 is the customer-service entry; the intent it starts is handed to a new
		// DetailActivity.
		home.onClickSidebar(6);
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView lv = (ListView) page.findViewById(R.id.lvCS);
		CSadapter adapter = (CSadapter) lv.getAdapter();
		// Reseller 1's conversation on the stub server gives three rows, so a count of 3 means
		// loaded; the send below makes it 4.
		waitFor(() -> adapter.getCount() == 3);
		assertTrue(LocalDb.column("SELECT cs FROM stack").isEmpty());
		// customer service's messages take the gray row, the reseller's own the red one
		assertEquals(1, adapter.getItemViewType(0));
		assertEquals(0, adapter.getItemViewType(1));

		send(page, "Apakah ada materi presentasi terbaru?");
		// The count only changes once the list is reloaded after the send, so the test waits
		// instead of checking right after the click.
		waitFor(() -> adapter.getCount() == 4);
		CSmodel last = adapter.getItem(3);
		assertEquals("Apakah ada materi presentasi terbaru?", last.getMsg());
		// An isMe of 1 marks the reseller's own message, which the view-type checks above put on
		// type 0.
		assertEquals(1, last.getIsMe());
		// The newest stored message is the last in the server's list; reseller_id and from both
		// name the logged-in reseller 1.
		Store.Message stored = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals("1", stored.reseller_id);
		assertEquals("1", stored.from);
	}

	@Test
	public void theFaqLinkOpensTheFaqWhoseExitButtonReturns() {
		loggedIn("1");
		DetailActivity page = openPage();
		page.findViewById(R.id.tvTitle).performClick();
		waitFor(() -> true);
		// FAQ replaces the chat as the primary fragment of the same activity, and its exit button
		// brings CustomerServicePage back.
		FAQ faq = (FAQ) page.getFragmentMaster().getPrimaryFragment();

		faq.getView().findViewById(R.id.faq_exit).performClick();
		waitFor(() -> true);
		assertTrue(page.getFragmentMaster().getPrimaryFragment() instanceof CustomerServicePage);
	}

	@Test
	public void offlineAMessageIsKeptInTheLocalTable() {
		loggedIn("1");
		// A null active network reads as no connection, so opening the page shows the
		// no-connection alert at once.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DetailActivity page = openPage();
		assertEquals(page.getString(R.string.cs_no_internet_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		send(page, "Pesan tanpa sinyal");
		waitFor(() -> true);
		// The unsent message is kept with isSent '0', and the server's request log stays empty.
		assertEquals(List.of("Pesan tanpa sinyal"), LocalDb.column("SELECT message FROM tbl_cs WHERE isSent = '0'"));
		assertEquals(0, server.store.requests.size());
	}
}
