/*
 * Checks the home screen against the stub server and the offline database. Covered are the banners
 * (fetched, cached, auto-advanced and routed on tap), the notification badges counted from
 * tbl_notif, and the drawer rows and header icons that open DetailActivity pages or the tutorial.
 * Also covered are the sell button fetching products, logout, an expired session and an inactive
 * account. Most tests launch as the launcher does, through LandingActivity, which with a stored
 * session starts home and leaves the offline database in place for the test to fill. Drawer
 * actions open the drawer, let its slide finish by drawing frames, then click row views.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.adapter.HomeItemAdapter;
import mobi.minoto.zonawifi.adapter.NavDrawAdapter;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.fragments.HomeFragment;
import stubserver.Received;

public class HomeActivityTest extends AppTestBase {

	/** Starts the app as the launcher does with a stored session: LandingActivity hands on to Home. */
	private Intent launch() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// With a stored session LandingActivity starts home at once, so callers must call loggedIn
		// first or this assert fails.
		Intent home = shadowOf(landing).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	private static HomeActivity home(Intent intent) {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// One idle delivers the first results posted during start-up, before the caller asserts on
		// the screen.
		waitFor(() -> true);
		return activity;
	}

	private HomeActivity launchHome() {
		return home(launch());
	}

	/** The offline database as LandingActivity copies it, opened for the test to fill. */
	private static SQLiteDatabase localDb() {
		// Opened straight on the app's file, so rows added here are what the app reads on its next
		// query; each caller closes it when done.
		return SQLiteDatabase.openOrCreateDatabase(new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH), null);
	}

	/**
	 * Adds a notification row for one reseller. Status 0 counts as unread: in the badge test, two
	 * status-0 rows for reseller 1 give a badge of 2.
	 */
	private static void addNotif(SQLiteDatabase db, int id, String user, int status) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("idnotif", String.valueOf(id));
		cv.put("status", status);
		cv.put("message", "pesan " + id);
		cv.put("id_kepageapa", 1);
		cv.put("id_user", user);
		db.insert(MyDB_ZonaWifiHelper.TABEL_NOTIF, null, cv);
	}

	private static void addProduct(SQLiteDatabase db, String id) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", "Produk " + id);
		db.insert(MyDB_ZonaWifiHelper.TABEL_PRODUCT, null, cv);
	}

	/**
	 * Opens, counts and closes, so it can be called on every pass of waitFor's loop without
	 * leaving databases open.
	 */
	private static long count(String table) {
		SQLiteDatabase db = localDb();
		long n = DatabaseUtils.queryNumEntries(db, table);
		db.close();
		return n;
	}

	/** The last shown alert dialog with that title, or null. */
	private static AlertDialog dialog(String title) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	/** Lets the drawer's slide run to its end: its animation moves on each drawn frame. */
	private static void settle(HomeActivity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 1.5 s of clock time in 50 ms steps, with a draw after each step so the drawer's slide
		// moves on.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
	}

	private static ViewPager pager(HomeActivity activity) {
		return (ViewPager) activity.findViewById(R.id.home_content_pager);
	}

	private static View drawerRow(HomeActivity activity, int position, int viewId) {
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.drawer_content);
		// The view holder at that adapter position must already be laid out; otherwise
		// findViewHolderForAdapterPosition returns null and this throws.
		return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
	}

	private static Intent started(HomeActivity activity) {
		// The idle first delivers work the click posted, so a start made in a callback is seen;
		// null means nothing was started.
		waitFor(() -> true);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertDetail(String id, Intent intent) {
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
	}

	@Test
	public void homeShowsTheServersBannersAndTheResellersName() {
		loggedIn("1");
		HomeActivity activity = launchHome();

		assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.home_action_bar_name)).getText().toString());
		ViewPager pager = pager(activity);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// The banner request carries an mfsessid header that begins with the reseller's uid and a
		// semicolon, and the raw response is cached in the banner preferences.
		Received banner = server.store.requests.stream().filter(r -> r.path.equals("/api/banner")).findFirst().get();
		assertTrue(banner.headers.get("mfsessid").startsWith("1;"));
		assertTrue(context.getSharedPreferences(SERVICEConstant._BANNER, 0).getString("response", "").contains("banner3.png"));
		waitFor(() -> server.store.requests.stream().anyMatch(r -> r.path.equals("/files/banner1.png")));

		// auto-advance, with its dot
		waitFor(() -> pager.getCurrentItem() > 0);
		int[] dots = {R.id.tab0, R.id.tab1, R.id.tab2};
		// The red dot's index matches the current page: on page 1, for example, tab1 is the red
		// one.
		ImageView dot = (ImageView) activity.findViewById(dots[pager.getCurrentItem()]);
		assertEquals(R.drawable.red_circle, shadowOf(dot.getDrawable()).getCreatedFromResId());

		// a tap on each banner routes by its goto_page, or opens its goto_url
		pager.setCurrentItem(1, false);
		// Being on the middle page keeps all three banner pages attached as children, so each one
		// can be tapped.
		waitFor(() -> pager.getChildCount() == 3);
		Set<String> routes = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// A page route is a component intent that carries its target in the id extra. A URL
			// banner gives an ACTION_VIEW intent with no component, recorded as its action plus
			// its address.
			routes.add(intent.getComponent() != null ? intent.getStringExtra("id") : intent.getAction() + " " + intent.getData());
		}
		assertEquals(Set.of("products", "history", Intent.ACTION_VIEW + " http://www.example.com/promo"), routes);
	}

	@Test
	public void bannerWithoutAPageOpensItsAddressGivenWithoutAScheme() {
		loggedIn("1");
		// Banner 2 is changed to have no page and a scheme-less address before home fetches the
		// banners.
		server.store.banners.get(2).goto_page = "";
		server.store.banners.get(2).goto_url = "www.example.com/promo";
		HomeActivity activity = launchHome();
		ViewPager pager = pager(activity);
		waitFor(() -> pager.getAdapter() != null);
		pager.setCurrentItem(1, false);
		waitFor(() -> pager.getChildCount() == 3);
		// a browser for http addresses, and a start that nothing handles fails as on a device
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(browser);
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		pm.addIntentFilterForActivity(browser, http);
		// With activity checks on, starting an intent that no activity handles throws, so the
		// opened address must have gained the http scheme to match the browser's filter.
		shadowOf(activity.getApplication()).checkActivities(true);
		Set<String> opened = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) opened.add(String.valueOf(intent.getData()));
		}
		assertEquals(Set.of("http://www.example.com/promo"), opened);
	}

	@Test
	public void homeItemBannerAutoAdvanceStopsWhenTheScreenCloses() throws Exception {
		loggedIn("1");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch()).setup();
		HomeActivity activity = controller.get();
		// HomeItemAdapter is tried on its own: a RecyclerView holding only the first home item,
		// measured and laid out by hand so its banner pager gets built.
		RecyclerView rv = new RecyclerView(activity);
		rv.setLayoutManager(new LinearLayoutManager(activity));
		rv.setAdapter(new HomeItemAdapter(new ArrayList<>(activity.data.subList(0, 1)), activity, null));
		((ViewGroup) activity.findViewById(R.id.container)).addView(rv);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		ViewPager pager = (ViewPager) rv.getChildAt(0).findViewById(R.id.home_content_pager);
		// The banner must have advanced at least once before the screen closes.
		waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() > 0);

		controller.pause().stop().destroy();
		waitFor(() -> true);
		int page = pager.getCurrentItem();
		// After destroy, 3.5 s of real time passes and the looper runs again, yet the page must
		// not have changed.
		Thread.sleep(3500);
		waitFor(() -> true);
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void offlineHomeShowsTheCachedBannersAndTheNoInternetAlert() {
		loggedIn("1");
		launchHome();
		// The first, online start must have cached the banner response before the network is taken
		// away.
		waitFor(() -> context.getSharedPreferences(SERVICEConstant._BANNER, 0).contains("response"));
		// With one banner removed on the server, the offline screen still shows three, which
		// proves it reads the cache.
		server.store.banners.remove(2);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app sees itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity offline = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class)).setup().get();
		waitFor(() -> true);
		assertNotNull(dialog("Koneksi Internet Tidak Tersedia"));
		assertEquals(3, pager(offline).getAdapter().getCount());
		// Only the first, online start requested banners.
		assertEquals(1, server.store.requests.stream().filter(r -> r.path.equals("/api/banner")).count());
	}

	@Test
	public void badgeCountsOnlyThisResellersUnreadRows() {
		loggedIn("1");
		Intent intent = launch();
		SQLiteDatabase db = localDb();
		addNotif(db, 1, "1", 0);
		addNotif(db, 2, "1", 0);
		addNotif(db, 3, "1", 1);
		// Reseller 1 has two unread rows (ids 1 and 2); the read row 3 and reseller 3's row are
		// left out, so both badges show 2.
		addNotif(db, 4, "3", 0);
		db.close();

		HomeActivity activity = home(intent);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_action_bar_notif_badge_layout).getVisibility());
		assertEquals("2", ((TextView) activity.findViewById(R.id.home_action_bar_notif_badge)).getText().toString());
		// Row 5 is the drawer's notif entry, and it carries the same count as the header badge.
		Button drawerBadge = (Button) drawerRow(activity, 5, R.id.badge_num);
		assertEquals(View.VISIBLE, drawerBadge.getVisibility());
		assertEquals("2", drawerBadge.getText().toString());
	}

	@Test
	public void navDrawAdapterShowsTheNameAndTheCountAndBadgeQueriesCloseTheirCursors() throws Exception {
		loggedIn("1");
		Intent intent = launch();
		SQLiteDatabase db = localDb();
		addNotif(db, 1, "1", 0);
		db.close();
		HomeActivity activity = home(intent);

		// The number of close-guard errors is taken first, so the final compare fails if the
		// adapter's views or checkNotif raise new ones.
		int open = ShadowCloseGuard.getErrors().size();
		NavDrawAdapter adapter = new NavDrawAdapter(activity, activity.data);
		ListView parent = new ListView(activity);
		View home = adapter.getView(0, null, parent);
		assertEquals("Budi Santoso", ((TextView) home.findViewById(R.id.sidebar_name)).getText().toString());
		Button badge = (Button) adapter.getView(5, null, parent).findViewById(R.id.badge_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// Row 6 is built too, so its view code also runs under the close-guard check.
		adapter.getView(6, null, parent);
		activity.checkNotif();
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void eachDrawerEntryOpensItsPage() {
		loggedIn("1");
		HomeActivity activity = launchHome();
		SQLiteDatabase db = localDb();
		addProduct(db, "1");
		addProduct(db, "2");
		db.close();
		DrawerLayout drawer = activity.drawerLayout;

		// The settings icon opens the drawer on the right; row 0's selector then closes it without
		// starting anything.
		activity.findViewById(R.id.home_action_bar_settings).performClick();
		settle(activity);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		drawerRow(activity, 0, R.id.sidebar_selector).performClick();
		settle(activity);
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
		assertNull(started(activity));

		drawerRow(activity, 1, R.id.sidebar_selector).performClick();
		Intent tutorial = started(activity);
		assertEquals(FirstTimeSimulatorActivity.class.getName(), tutorial.getComponent().getClassName());
		assertFalse(tutorial.getBooleanExtra("first", true));

		drawerRow(activity, 2, R.id.sidebar_selector).performClick();
		// The products entry opens the list with pid 1.
		Intent products = started(activity);
		assertDetail("products", products);
		assertEquals("1", products.getStringExtra("pid"));

		String[] pages = {"sinkronisasi", "history", "notif", "cs"};
		// Rows 3 to 6 map in order to sinkronisasi, history, notif and cs.
		for (int i = 0; i < pages.length; i++) {
			drawerRow(activity, 3 + i, R.id.sidebar_selector).performClick();
			assertDetail(pages[i], started(activity));
		}
		// Row 0's settings view opens the detail page, and the header's notification icon opens
		// notif.
		drawerRow(activity, 0, R.id.sidebar_settings).performClick();
		assertDetail("detail", started(activity));
		activity.findViewById(R.id.home_action_bar_notif).performClick();
		assertDetail("notif", started(activity));
	}

	@Test
	public void sellButtonFetchesTheProductsThenOpensThem() {
		loggedIn("1");
		HomeActivity activity = launchHome();
		View sell = activity.findViewById(R.id.home_button);

		// The first tap fetches the products from the server, filling the product table with two
		// rows; the second tap opens the list.
		sell.performClick();
		waitFor(() -> count(MyDB_ZonaWifiHelper.TABEL_PRODUCT) == 2);
		assertTrue(server.store.requests.stream().anyMatch(r -> r.path.equals("/api/products")));

		sell.performClick();
		assertDetail("products", started(activity));
	}

	@Test
	public void homeMenuProductsItemLoadsTheLocalProductsItself() {
		loggedIn("1");
		HomeActivity activity = launchHome();
		SQLiteDatabase db = localDb();
		addProduct(db, "1");
		addProduct(db, "2");
		db.close();

		((HomeFragment) activity.getFragmentMaster().getPrimaryFragment()).onHomeItemClick(1);
		assertDetail("products", started(activity));
	}

	/** Live java.util.Timer threads. */
	private static long timers() {
		// Matched by class name because java.util.TimerThread is not public.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).count();
	}

	@Test
	public void bannerTimerEndsWithTheHomeView() {
		loggedIn("1");
		long before = timers();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch()).setup();
		waitFor(() -> pager(home.get()).getAdapter() != null);
		// Home adds exactly one timer thread once the banners are up, and destroying home must end
		// it.
		assertEquals(before + 1, timers());

		home.pause().stop().destroy();
		waitFor(() -> timers() == before);
	}

	@Test
	public void quitRowLogsOutToTheLandingScreen() {
		loggedIn("1");
		Intent intent = launch();
		SQLiteDatabase db = localDb();
		addNotif(db, 1, "1", 0);
		// an unseen customer service message
		db.execSQL("INSERT INTO stack (cs) VALUES (1)");
		db.close();
		// last_id is set so that the logout's removal of it can be checked.
		context.getSharedPreferences(SERVICEConstant._NOTIF, 0).edit().putString("last_id", "1").commit();
		HomeActivity activity = home(intent);

		activity.findViewById(R.id.home_action_bar_settings).performClick();
		settle(activity);
		activity.lytQuit.performClick();
		AlertDialog confirm = dialog("Logout");
		// Cancelling keeps the session and the data: the drawer closes, the activity stays open
		// and the notification row remains.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(activity);
		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT));
		assertFalse(activity.isFinishing());
		assertEquals(1, count(MyDB_ZonaWifiHelper.TABEL_NOTIF));

		activity.lytQuit.performClick();
		// Confirming clears sessid, last_id, tbl_notif and stack, then starts LandingActivity and
		// finishes.
		dialog("Logout").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("", context.getSharedPreferences(SERVICEConstant._USER_CREDIT, 0).getString("sessid", ""));
		assertFalse(context.getSharedPreferences(SERVICEConstant._NOTIF, 0).contains("last_id"));
		assertEquals(0, count(MyDB_ZonaWifiHelper.TABEL_NOTIF));
		assertEquals(0, count("stack"));
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		LandingActivity login = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
		// With the session cleared, the landing screen no longer hands on to home and shows its
		// login button.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.landing_btn_masuk).getVisibility());
	}

	@Test
	public void expiredSessionOnAHomeRequestWipesItAndReturnsToLanding() {
		loggedIn("1");
		HomeActivity activity = launchHome();
		waitFor(() -> pager(activity).getAdapter() != null);
		// Reseller 1's sessions end on the server only, so the server refuses the next request,
		// the one the sell button makes.
		server.store.endSessions("1");

		activity.findViewById(R.id.home_button).performClick();
		waitFor(() -> dialog("Session Expired") != null);
		// Accepting the expiry dialog wipes sessid and returns to the landing screen.
		dialog("Session Expired").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("", context.getSharedPreferences(SERVICEConstant._USER_CREDIT, 0).getString("sessid", ""));
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inactiveAccountGetsTheInactiveDialog() {
		// For reseller 2 the inactive dialog appears, and the banner pager is never given an
		// adapter.
		loggedIn("2");
		HomeActivity activity = launchHome();
		waitFor(() -> dialog(activity.getString(R.string.home_status_non_active)) != null);
		assertNull(pager(activity).getAdapter());
	}
}
