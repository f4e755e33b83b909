/*
 * Robolectric tests of the push message handler service. push builds the receive intent with
 * "from" and "message" extras, runs the service until it stops itself, and returns the
 * notification posted under MESSAGE_NOTIFICATION_ID. From a sender id, the message is JSON whose
 * type chooses the page: type 1 opens History and type 2 opens "products" and makes the app fetch
 * that product. From the news topic, the message is plain text and opens "notif".
 */
package mobi.minoto.zonawifi.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.activity.DetailActivity;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.fragments.History;

public class GcmMessageHandlerTest extends AppTestBase {

	@Before
	public void freshDatabase() {
		LocalDb.fresh(context);
	}

	/** Starts the handler with the message intent the push client sends, and waits until it has handled it. */
	private Notification push(String from, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from).putExtra("message", message);
		GcmMessageHandler handler = Robolectric.buildService(GcmMessageHandler.class, intent).create().startCommand(0, 1).get();
		// The service stopping itself marks the end of handling, so the notification is in place
		// when it is read.
		waitFor(() -> shadowOf(handler).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every push is read under the same id, so each call returns the notification from the
		// latest push.
		return shadowOf(manager).getNotification(GcmMessageHandler.MESSAGE_NOTIFICATION_ID);
	}

	@Test
	public void aSaleUpdatePostsANotificationThatOpensTheSalesHistory() {
		loggedIn("1");
		Notification posted = push("1234567890", "{\"type\":1,\"message\":\"Status transaksi Toko Makmur kini Proses Survei.\"}");
		assertEquals("Status transaksi Toko Makmur kini Proses Survei.", shadowOf(posted).getContentText().toString());

		// The saved intent is the one the notification's PendingIntent wraps. Starting
		// DetailActivity with it shows the page a tap would open.
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, opens).setup().get();
		assertTrue(page.getFragmentMaster().getPrimaryFragment() instanceof History);

		// a message to the news topic keeps its text and opens the notification list
		posted = push(GcmService.GCM_PUB_TOPIC, "Promo akhir tahun untuk semua reseller.");
		assertEquals("Promo akhir tahun untuk semua reseller.", shadowOf(posted).getContentText().toString());
		assertEquals("notif", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("id"));
	}

	@Test
	public void aProductUpdateFetchesTheProductAndStoresIt() {
		loggedIn("1");
		Notification posted = push("1234567890", "{\"type\":2,\"product_id\":\"1\",\"message\":\"Produk diperbarui.\"}");
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("products", opens.getStringExtra("id"));
		assertEquals("1", opens.getStringExtra("product_id"));

		// Both conditions are awaited because the row's version and the downloaded image may
		// arrive at different times.
		waitFor(() -> !LocalDb.column("SELECT version FROM tbl_product WHERE id = '1'").isEmpty()
				&& new File(MyDB_ZonaWifiHelper.IMAGEPATH, "product1.png").length() > 0);
		assertTrue(server.store.requests.stream().anyMatch(r -> r.path.equals("/api/product/1")));
		// The fetched product carries the server's version into the row and into the "versiproduk"
		// preference.
		assertEquals(List.of(server.store.productVersion), LocalDb.column("SELECT version FROM tbl_product WHERE id = '1'"));
		assertEquals(server.store.productVersion,
				context.getSharedPreferences(SERVICEConstant._VERSION, 0).getString("versiproduk", ""));
	}
}
