package mobi.minoto.zonawifi;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object. Screens reach it through getInstance() to report screen views and
 * events to the analytics tracker.
 */
public class ResellerMainApplication extends Application {

    /** The analytics property the hits go to. */
    public static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static ResellerMainApplication mInstance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * The running application; null before the system has created it.
     */
    public static synchronized ResellerMainApplication getInstance() {
        return mInstance;
    }

    /**
     * The app's one tracker, made on first use.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    /**
     * Sends a screen view hit under the given screen name.
     */
    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event hit with the given category, action and label.
     */
    public void trackEvent(String category, String action, String label) {
        Tracker t = getGoogleAnalyticsTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
