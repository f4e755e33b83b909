/*
 * Robolectric tests of the product list and product detail pages, run against the stub API server.
 * Each test seeds tbl_product through storeProducts and then opens DetailActivity, where the "id"
 * extra picks the page and "pid" picks the product. Downloads run as AsyncTasks, so waitForTasks
 * drains the AsyncTask pool and the main looper before any view is read. The update tests compare
 * the "versiproduk" preference with the store's productVersion. SinkronisasiPageTest also calls
 * storeProducts to give its own tests products.
 */
package mobi.minoto.zonawifi.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;
import stubserver.Store;
import stubserver.StubApiServer;

/**
 * The context, server, loggedIn and waitFor used below are not declared here and come from
 * AppTestBase.
 */
public class ProductPagesTest extends AppTestBase {

	/** A logged-in reseller starts the app: its folders and offline database are made. */
	@Before
	public void launch() {
		loggedIn("1");
		// setup() takes the activity through create, start and resume before it returns, so the
		// launch work has run by the time LocalDb.fresh resets the database.
		Robolectric.buildActivity(LandingActivity.class).setup();
		// The SD card folder outlives a test: start from the database a first launch copies.
		LocalDb.fresh(context);
	}

	/** The local catalogue as a fetch from Home leaves it, before its files are on the device. */
	public static void storeProducts(StubApiServer server) {
		Store store = server.store;
		SQLiteDatabase db = SaveSpotSynchronizeManager.openGetDatabase();
		// Each row gets its image and video URLs on the stub server and its local paths under
		// IMAGEPATH and VIDEOPATH. It also gets videosize 0 and the store's current
		// productVersion, so pages find the product but must fetch its files.
		for (Store.Product p : store.products) {
			// Not on the device yet (the SD card folder outlives a test).
			new File(MyDB_ZonaWifiHelper.IMAGEPATH + p.image).delete();
			new File(MyDB_ZonaWifiHelper.VIDEOPATH + p.video).delete();
			// The ten placeholders bind to the ten listed columns in order, so the Object array
			// must keep exactly that order.
			db.execSQL("INSERT INTO tbl_product (id, name, imageurl, imagepath, price, videourl, videopath,"
					+ " videosize, descrb, version) VALUES (?,?,?,?,?,?,?,?,?,?)", new Object[] {p.id, p.name,
					server.fileUrl(p.image), MyDB_ZonaWifiHelper.IMAGEPATH + p.image, p.price, server.fileUrl(p.video),
					MyDB_ZonaWifiHelper.VIDEOPATH + p.video, 0, p.desc, store.productVersion});
		}
		db.close();
	}

	private DetailActivity open(String id, String pid) {
		// Each test here passes "products" or "detailproduct" as the id extra and a product id as
		// the pid extra.
		Intent intent = new Intent(context, DetailActivity.class).putExtra("id", id).putExtra("pid", pid);
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// A waitFor whose condition already holds is used here as one pass that lets pending
		// main-thread work run before the views are read.
		waitFor(() -> true);
		return activity;
	}

	/** Waits until every AsyncTask has finished and its result reached the main thread. */
	private static void waitForTasks() {
		// The cast exposes the pool's active count and its queue. Both must be empty, since a
		// queued task is not counted as active.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// A finished task posts its result to the main thread, so one more pass is needed before
		// its view has changed.
		waitFor(() -> true);
	}

	/**
	 * The VideoView is the first child of the player container. Its shadow records the path the
	 * page set, so the test sees which file the page chose without playing it.
	 */
	private static String videoPath(DetailActivity activity) {
		ViewGroup player = activity.findViewById(R.id.video_player_item_1);
		return shadowOf((VideoView) player.getChildAt(0)).getVideoPath();
	}

	@Test
	public void productListShowsImagesAndOpensDetailWithPriceDescriptionAndVideo() {
		storeProducts(server);
		// As the sell button on Home sends it with more than one local product.
		DetailActivity activity = open("products", "1");
		ListView list = activity.findViewById(R.id.product_list);
		// The stub store holds two products, so the list has two rows.
		assertEquals(2, list.getAdapter().getCount());

		// The images are not on the device yet: each row downloads its own and shows it.
		waitFor(() -> new File(MyDB_ZonaWifiHelper.IMAGEPATH + "product2.png").exists());
		waitForTasks();
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.product_list_image);
		assertNotNull(image.getDrawable());

		// Clicking row 0 replaces the list with ProductDetail as the primary fragment of the
		// activity's fragment master.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> true);
		assertTrue(activity.getFragmentMaster().getPrimaryFragment() instanceof ProductDetail);
		assertEquals("Paket Internet Usaha 10 Mbps",
				((TextView) activity.findViewById(R.id.product_title)).getText().toString());
		// The price uses the default locale's grouping, so 150000 shows as "150,000" in an English
		// locale. The tax note is appended after a space.
		assertEquals(NumberFormat.getNumberInstance().format(150000) + " Belum termasuk PPN.",
				((TextView) activity.findViewById(R.id.product_harga)).getText().toString());
		// The description is stored as HTML, so the expected value is its rendered text rather
		// than the raw markup.
		assertEquals(Html.fromHtml(server.store.product("1").desc).toString(),
				((TextView) activity.findViewById(R.id.product_description)).getText().toString());
		// The player gets the local path from tbl_product, not the server URL.
		assertEquals(MyDB_ZonaWifiHelper.VIDEOPATH + "product1.mp4", videoPath(activity));
	}

	@Test
	public void aRowRecycledDuringItsDownloadKeepsTheImageOfItsNewProduct() {
		storeProducts(server);
		DetailActivity activity = open("products", "1");
		waitFor(() -> new File(MyDB_ZonaWifiHelper.IMAGEPATH + "product2.png").exists());
		waitForTasks();
		ProductFragment products = (ProductFragment) activity.getFragmentMaster().getPrimaryFragment();
		String first = products.adapter.getItem(0).getImgpath();
		String second = products.adapter.getItem(1).getImgpath();
		// Deleting the first image makes the next bind of position 0 download it again.
		new File(first).delete();
		// The first product's image downloads for a new row, which then shows the second product.
		View row = products.adapter.getView(0, null, products.listProducts);
		// Rebinding the same row to position 1 while position 0's download is still running is the
		// recycling case under test.
		products.adapter.getView(1, row, products.listProducts);
		waitForTasks();
		// The late download still completes and writes its file. The row, however, must show the
		// bitmap decoded from the second product's path, which the bitmap's shadow reports through
		// getCreatedFromPath.
		assertTrue(new File(first).exists());
		ImageView image = (ImageView) row.findViewById(R.id.product_list_image);
		assertEquals(second, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void updateIsOfferedOnlyWhenTheServerVersionDiffersAndDownloadsTheNewVideo() throws Exception {
		storeProducts(server);
		SharedPreferences version = context.getSharedPreferences(SERVICEConstant._VERSION, 0);
		// With the stored version equal to the server's, the update bar must stay hidden.
		version.edit().putString("versiproduk", server.store.productVersion).commit();
		DetailActivity same = open("detailproduct", "1");
		waitForTasks();
		assertEquals(View.GONE, same.findViewById(R.id.product_lyt_update).getVisibility());

		// Any difference counts, so "2" against the stored value makes the next page offer the
		// update.
		server.store.productVersion = "2";
		DetailActivity activity = open("detailproduct", "1");
		View update = activity.findViewById(R.id.product_lyt_update);
		waitFor(() -> update.getVisibility() == View.VISIBLE);

		// Offline, the tap only tells the reseller so.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is how the page sees no connection. The saved NetworkInfo restores
		// it afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		update.performClick();
		assertEquals(activity.getString(R.string.product_page_no_internet_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The failed offline tap leaves the update offered.
		assertEquals(View.VISIBLE, update.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		update.performClick();
		waitFor(() -> update.getVisibility() == View.GONE);
		waitForTasks();
		// After the update, the stored version becomes the server's "2".
		assertEquals("2", version.getString("versiproduk", ""));
		File video = new File(MyDB_ZonaWifiHelper.VIDEOPATH + "product1.mp4");
		// The downloaded video must be byte-for-byte the stub server's resource file.
		assertArrayEquals(server.store.getClass().getResourceAsStream("/stubserver/files/product1.mp4").readAllBytes(),
				Files.readAllBytes(video.toPath()));
		assertTrue(new File(videoPath(activity)).exists());
		// Every product came down, yet the page still shows its own.
		assertEquals("Paket Internet Usaha 10 Mbps",
				((TextView) activity.findViewById(R.id.product_title)).getText().toString());
		assertEquals(MyDB_ZonaWifiHelper.VIDEOPATH + "product1.mp4", videoPath(activity));
	}

	@Test
	public void aFailedVideoDownloadTellsTheResellerAndKeepsTheUpdateOffered() {
		storeProducts(server);
		server.store.productVersion = "2";
		for (Store.Product p : server.store.products) {
			// The store has no file under these names, so every video download fails.
			p.video = "hilang" + p.id + ".mp4";
		}
		DetailActivity activity = open("detailproduct", "1");
		View update = activity.findViewById(R.id.product_lyt_update);
		waitFor(() -> update.getVisibility() == View.VISIBLE);

		update.performClick();
		String failed = activity.getString(R.string.video_download_failed);
		// Any showing AlertDialog with the failure message is accepted, not only the latest one.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
				&& failed.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
		// A failed download must leave the update bar visible so the reseller can try again.
		assertEquals(View.VISIBLE, update.getVisibility());
	}
}
