/*
 * Checks the seven-page tutorial. A first login on the landing screen leads into it. The next and
 * back buttons move the pager, and a single red dot follows the page. On the last page the arrows
 * give way to a main button that records the tutorial as seen and opens home. When the tutorial is
 * replayed from the drawer (first is false), the main button only finishes, and this still holds
 * after the activity is recreated.
 */
package mobi.minoto.zonawifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.minoto.zonawifi.AppTestBase;
import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.constant.SERVICEConstant;

public class FirstTimeSimulatorActivityTest extends AppTestBase {

	/**
	 * One dot view per tutorial page, in page order, so a dot's index is the page it marks.
	 */
	private static final int[] DOTS = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5, R.id.tab6};

	/** The one red dot of the seven. */
	private static int redDot(FirstTimeSimulatorActivity activity) {
		// The red dot is found from the drawable resource each dot was made from. The assert
		// inside fails if a second dot is red, and -1 is returned when none is.
		int red = -1;
		for (int i = 0; i < DOTS.length; i++) {
			ImageView dot = (ImageView) activity.findViewById(DOTS[i]);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.red_circle) {
				assertEquals("one red dot", -1, red);
				red = i;
			}
		}
		return red;
	}

	private static void click(FirstTimeSimulatorActivity activity, int id) {
		activity.findViewById(id).performClick();
		// The idle runs what the click posted, such as the pager's page change and the dot and
		// button updates.
		waitFor(() -> true);
	}

	@Test
	public void firstLoginWalksTheSevenPagesThenGoesHome() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		((EditText) landing.findViewById(R.id.landing_ed_no_telp)).setText("081234567890");
		((EditText) landing.findViewById(R.id.landing_ed_pwd)).setText("rahasia123");
		landing.findViewById(R.id.landing_btn_masuk).performClick();
		// A one-element array lets the lambda keep the started intent, since the locals a lambda
		// captures must be effectively final.
		Intent[] next = new Intent[1];
		// The login answer arrives asynchronously, so the started activity only appears after the
		// looper has delivered it.
		waitFor(() -> (next[0] = shadowOf(landing).getNextStartedActivity()) != null);
		assertEquals(FirstTimeSimulatorActivity.class.getName(), next[0].getComponent().getClassName());

		FirstTimeSimulatorActivity activity = Robolectric.buildActivity(FirstTimeSimulatorActivity.class, next[0]).setup().get();
		waitFor(() -> true);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.simulator_vp);
		View back = activity.findViewById(R.id.simulator_first_btn_back);
		View forward = activity.findViewById(R.id.simulator_first_btn_next);
		View main = activity.findViewById(R.id.simulator_btn_main);
		assertEquals(7, pager.getAdapter().getCount());
		// At first launch back is GONE, but returning to page 0 later leaves it INVISIBLE, which
		// is why both states are asserted.
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.GONE, main.getVisibility());

		click(activity, R.id.simulator_first_btn_next);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, redDot(activity));
		assertEquals(View.VISIBLE, back.getVisibility());
		click(activity, R.id.simulator_first_btn_back);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, redDot(activity));
		assertEquals(View.INVISIBLE, back.getVisibility());

		// Pages 1 to 6 in turn; after the sixth step the pager is on the last page, index 6, with
		// the sixth dot red.
		for (int page = 1; page <= 6; page++) {
			click(activity, R.id.simulator_first_btn_next);
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page, redDot(activity));
		}
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.GONE, forward.getVisibility());
		assertEquals(View.VISIBLE, main.getVisibility());
		// The pager holds only the pages kept around the current one, so the last page's title is
		// searched for among its children rather than read by index.
		boolean lastPageShown = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.simulator_vp_tv_title);
			lastPageShown |= title.getText().toString().equals("Menu Notifikasi dan Customer Service");
		}
		assertTrue(lastPageShown);

		click(activity, R.id.simulator_btn_main);
		// Finishing a first run stores isTutorial as false in the one-time preferences, then
		// starts home and finishes the tutorial.
		assertFalse(context.getSharedPreferences(SERVICEConstant._ONE_TIME, Context.MODE_PRIVATE).getBoolean("isTutorial", true));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		// Home shows the name saved by the login, then fetches the avatar file from the stub
		// server.
		assertEquals("Budi Santoso", ((TextView) homeActivity.findViewById(R.id.home_action_bar_name)).getText().toString());
		waitFor(() -> server.store.requests.stream().anyMatch(r -> r.path.equals("/files/avatar.png")));
	}

	@Test
	public void replayFromTheDrawerOnlyReturns() {
		loggedIn("1");
		Intent intent = new Intent(context, FirstTimeSimulatorActivity.class).putExtra("first", false);
		FirstTimeSimulatorActivity activity = Robolectric.buildActivity(FirstTimeSimulatorActivity.class, intent).setup().get();
		waitFor(() -> true);
		((ViewPager) activity.findViewById(R.id.simulator_vp)).setCurrentItem(6);
		click(activity, R.id.simulator_btn_main);
		assertTrue(activity.isFinishing());
		// A replay starts nothing: the main button only finishes, returning to whatever opened the
		// tutorial.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recreatedTutorialKeepsOnePageWhoseMainButtonWorks() {
		loggedIn("1");
		Intent intent = new Intent(context, FirstTimeSimulatorActivity.class).putExtra("first", false);
		FirstTimeSimulatorActivity activity = Robolectric.buildActivity(FirstTimeSimulatorActivity.class, intent).setup().recreate().get();
		waitFor(() -> true);
		// After recreate the fragment manager still holds just one fragment, and the main button
		// on page 6 still finishes the activity.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		((ViewPager) activity.findViewById(R.id.simulator_vp)).setCurrentItem(6);
		click(activity, R.id.simulator_btn_main);
		assertTrue(activity.isFinishing());
	}
}
