/*
 * Checks that ProductActivity lists the products held locally. The setup order matters: launching
 * LandingActivity, then resetting LocalDb, gives a known database before the stub server's
 * products are stored. The activity built afterwards must show two rows in a ListView inside the
 * drawer_main frame.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.LocalDb;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.fragments.ProductPagesTest;

public class ProductActivityTest extends AppTestBase {

	@Test
	public void showsTheLocalProductListInItsOwnFrame() {
		loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
		// The SD card folder outlives a test: start from the database a first launch copies.
		LocalDb.fresh(context);
		ProductPagesTest.storeProducts(server);

		ProductActivity activity = Robolectric.buildActivity(ProductActivity.class).setup().get();
		waitFor(() -> true);
		ListView list = activity.findViewById(R.id.product_list);
		// The list must hold exactly two rows once setup and the wait are done.
		assertEquals(2, list.getAdapter().getCount());
		View frame = activity.findViewById(R.id.drawer_main);
		// Reference identity, not equality: the list found through the frame must be the very view
		// found through the activity, so it lies inside drawer_main.
		assertTrue(frame.findViewById(R.id.product_list) == list);
	}
}
