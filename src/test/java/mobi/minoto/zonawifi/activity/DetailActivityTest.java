/*
 * Checks how DetailActivity routes. The id extra picks the single page it installs, and the
 * header's menu and back icons and the drawer rows move between pages or leave the activity. Each
 * test starts with a logged-in launch of LandingActivity, so the folders and offline database
 * exist before DetailActivity opens them. Drawer tests open the drawer, let its slide finish by
 * drawing frames, then click a row's selector view.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.fragmentmaster.app.IMasterFragment;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.fragments.CustomerServicePage;
import mobi.minoto.zonawifi.fragments.EditFragment;
import mobi.minoto.zonawifi.fragments.History;
import mobi.minoto.zonawifi.fragments.NotifikasiPage;
import mobi.minoto.zonawifi.fragments.ProductDetail;
import mobi.minoto.zonawifi.fragments.SinkronisasiPage;

public class DetailActivityTest extends AppTestBase {

	/** A logged-in launch: LandingActivity makes the folders and copies the offline database first. */
	@Before
	public void launch() {
		loggedIn("1");
		Robolectric.buildActivity(LandingActivity.class).setup();
	}

	private Intent detail(String id) {
		return new Intent(context, DetailActivity.class).putExtra("id", id);
	}

	private static IMasterFragment page(DetailActivity activity) {
		// Gives the page now shown, while getFragments lists every page pushed so far.
		return activity.getFragmentMaster().getPrimaryFragment();
	}

	/** Lets the drawer's slide run to its end: its animation moves on each drawn frame. */
	private static void settle(DetailActivity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Thirty steps of 50 ms give the slide 1.5 s of clock time, with a draw after each step so
		// the animation takes its next frame.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
	}

	private static void tapDrawerRow(DetailActivity activity, int position) {
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.drawer_content);
		rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sidebar_selector).performClick();
		// The idle delivers the work the click posted, such as installing a page or starting an
		// activity.
		waitFor(() -> true);
	}

	@Test
	public void eachIdInstallsItsPage() {
		Object[][] pages = {{"detail", EditFragment.class}, {"history", History.class},
				{"sinkronisasi", SinkronisasiPage.class}, {"notif", NotifikasiPage.class}, {"cs", CustomerServicePage.class},
				{"detailproduct", ProductDetail.class}, {"products", ProductDetail.class}};
		for (Object[] p : pages) {
			// Only create runs, so each page must already be installed by onCreate alone, before
			// the later lifecycle steps.
			DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail((String) p[0])
					.putExtra("pid", "2").putExtra("product_id", "1")).create().get();
			assertEquals(p[0].toString(), p[1], page(activity).getClass());
			assertEquals(1, activity.getFragmentMaster().getFragments().size());
			// detailproduct passes the intent's pid 2 through to the page. products ends with pid
			// 1 on the page's request, even though the intent's pid is 2.
			if (p[0].equals("detailproduct")) assertEquals("2", page(activity).getRequest().getStringExtra("pid"));
			if (p[0].equals("products")) assertEquals("1", page(activity).getRequest().getStringExtra("pid"));
		}
	}

	@Test
	public void frameHeaderIconsAndDrawerRouteBetweenPages() {
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail("sinkronisasi")).setup().get();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headerLayout).getVisibility());

		activity.findViewById(R.id.action_bar_tv_menu).performClick();
		settle(activity);
		assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT));
		// Row 4 opens History in this same activity, and the drawer then closes.
		tapDrawerRow(activity, 4);
		assertEquals(History.class, page(activity).getClass());
		settle(activity);
		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT));

		// After a second tap on row 4, the stack holds two pages, and back pops to the
		// sinkronisasi page the activity started with.
		tapDrawerRow(activity, 4);
		assertEquals(2, activity.getFragmentMaster().getFragments().size());
		activity.findViewById(R.id.action_bar_tv_back).performClick();
		waitFor(() -> true);
		assertEquals(SinkronisasiPage.class, page(activity).getClass());

		// Row 1 starts the tutorial as a replay (first is false) and finishes this activity.
		tapDrawerRow(activity, 1);
		Intent tutorial = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstTimeSimulatorActivity.class.getName(), tutorial.getComponent().getClassName());
		assertFalse(tutorial.getBooleanExtra("first", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTheOnlyPageAndTheHomeEntryReturn() {
		DetailActivity back = Robolectric.buildActivity(DetailActivity.class, detail("sinkronisasi")).setup().get();
		// With only one page on the stack, back finishes the activity instead of popping.
		back.findViewById(R.id.action_bar_tv_back).performClick();
		assertTrue(back.isFinishing());

		DetailActivity home = Robolectric.buildActivity(DetailActivity.class, detail("sinkronisasi")).setup().get();
		// Row 0 is the home entry; from a detail page it finishes the activity.
		tapDrawerRow(home, 0);
		assertTrue(home.isFinishing());
	}
}
