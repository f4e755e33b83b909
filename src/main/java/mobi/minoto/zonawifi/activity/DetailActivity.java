/*
 * Hosts the app's main screens as fragments in a FragmentMaster stack, with a navigation drawer on
 * the right. onCreate builds the drawer entries, sets up the action bar and drawer, and registers
 * a lifecycle callback. It then installs a first fragment chosen by the "id" intent extra, adding
 * analytics and a no-download flag when the launch came from a push notification. The callback
 * keeps masterFragment pointing at the most recently activated fragment, and onClickSidebar reads
 * it so it does not stack a page that is already on top. The back icon pops the fragment stack
 * before it falls back to leaving the activity.
 */
package mobi.minoto.zonawifi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fragmentmaster.app.FragmentMaster;
import com.fragmentmaster.app.IMasterFragment;
import com.fragmentmaster.app.MasterActivity;
import com.fragmentmaster.app.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.ResellerMainApplication;
import mobi.minoto.zonawifi.adapter.SideBarAdapter;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.fragments.CustomerServicePage;
import mobi.minoto.zonawifi.fragments.EditFragment;
import mobi.minoto.zonawifi.fragments.History;
import mobi.minoto.zonawifi.fragments.NotifikasiPage;
import mobi.minoto.zonawifi.fragments.ProductDetail;
import mobi.minoto.zonawifi.fragments.ProductFragment;
import mobi.minoto.zonawifi.fragments.SinkronisasiPage;
import mobi.minoto.zonawifi.model.HomeItem;
import mobi.minoto.zonawifi.model.ProductModel;
import mobi.minoto.zonawifi.service.SaveSpotSynchronizeManager;

/**
 * Receives drawer taps through SideBarAdapter's listener interface, which initDrawer registers.
 */
public class DetailActivity extends MasterActivity implements SideBarAdapter.setOnClickSidebar {

    public static final String TAG = "DetailActivity";

    DrawerLayout drawerLayout;
    RelativeLayout headerLayout;
    TextView iconLogout, logout;
    ImageView quit;
    LinearLayout lytQuit;
    RecyclerView rv;
    LinearLayoutManager llm;
    SideBarAdapter sideBarAdapter;
    /**
     * Drawer entries, filled in onCreate before initDrawer hands them to the adapter.
     */
    ArrayList<HomeItem> data = new ArrayList<>();
    /**
     * Product ids read from the local table on the "products" launch path; only the first one is
     * used.
     */
    ArrayList<ProductModel> productModels = new ArrayList<>();
    SharedPreferences mPrefs;
    /**
     * The fragment last reported as activated by mLifecycleCallbacks; it stays null until the
     * first fragment installed in onCreate is activated.
     */
    IMasterFragment masterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same credential preferences are handed to SERVICEConstant.LOGOUT from the drawer's
        // logout row.
        mPrefs = getSharedPreferences(SERVICEConstant._USER_CREDIT, MODE_PRIVATE);

        // icon and title are parallel arrays: entry i pairs icon[i] with title[i], so both need
        // the same length and order. The loop walks icon.length, so an extra title would be
        // ignored and a missing one would throw.
        String[] icon = {
                getString(R.string.icon_home_icon),
                getString(R.string.icon_tutorial_icon),
                getString(R.string.icon_product_icon),
                getString(R.string.icon_sync_icon),
                getString(R.string.icon_history_icon),
                getString(R.string.icon_notif_icon),
                getString(R.string.icon_cs_icon),
        };
        String[] title = {
                "Halaman Utama",
                "Cara Penggunaan Aplikasi",
                "Produk",
                "Sinkronisasi Data Transaksi",
                "Riwayat Penjualan",
                "Notifikasi",
                "Customer Service",
        };
        for (int i = 0; i < icon.length; i++) {
            HomeItem model = new HomeItem();
            model.setIcon(icon[i]);
            model.setTitle(title[i]);
            data.add(model);
        }

        // initActionBar runs before initDrawer, yet its menu listener reads drawerLayout only when
        // clicked, and by then initDrawer has assigned it.
        setContentView(R.layout.detail_activity);
        initActionBar();
        initDrawer();
        FragmentMaster fragmentMaster = getFragmentMaster();
        // Registered before any install call below, so the first fragment's activation is caught
        // and masterFragment gets set.
        fragmentMaster.registerFragmentLifecycleCallbacks(mLifecycleCallbacks);

        // Non-null only for push-notification launches; it gates the analytics events and the
        // no_download extra.
        String gcm_trigger = getIntent().getStringExtra("gcm_trigger");
        // Each branch compares the "id" extra case-insensitively. A value that matches none of
        // them installs no fragment and leaves the content area empty.
        if (getIntent().getStringExtra("id").equalsIgnoreCase("detail")) {
            Request request = new Request(EditFragment.class);
            fragmentMaster.install(R.id.drawer_main, request, true);
        } else if (getIntent().getStringExtra("id").equalsIgnoreCase("products")) {
            Request request = new Request(ProductFragment.class);

            // The local products: with some, the list opens; with none yet, the pushed product.
            SQLiteDatabase mydb = SaveSpotSynchronizeManager.openGetDatabase();
            // There is no ORDER BY, so the first product is whichever row SQLite returns first.
            Cursor crs = mydb.rawQuery("SELECT id FROM " + MyDB_ZonaWifiHelper.TABEL_PRODUCT, null);
            while (crs.moveToNext()) {
                ProductModel model = new ProductModel();
                model.setId(crs.getString(0));
                productModels.add(model);
            }
            crs.close();
            SaveSpotSynchronizeManager.closeDatabase(mydb);

            if (productModels != null && productModels.size() > 0) {
                // For example, with rows "7" and "9" returned in that order, the list opens with
                // pid "7".
                request.putExtra("pid", productModels.get(0).getId());
            } else {
                Log.d(TAG, "Get push notif on product update ");
                // The whole request is replaced, so ProductFragment is not shown; product_id comes
                // from the launching intent.
                request = new Request(ProductDetail.class);
                request.putExtra("pid", getIntent().getStringExtra("product_id"));
            }

            if (gcm_trigger != null) {
                // Added after the fragment class is chosen, so whichever of ProductFragment or
                // ProductDetail was picked receives it.
                request.putExtra("no_download", "1");
                ResellerMainApplication.getInstance().trackEvent("PushNotif/ProductsPage", "Clicked", "Clicked on Broadcast Push Notif");
            }
            fragmentMaster.install(R.id.drawer_main, request, true);
        } else if (getIntent().getStringExtra("id").equalsIgnoreCase("history")) {
            Request request = new Request(History.class);
            fragmentMaster.install(R.id.drawer_main, request, true);

            if (gcm_trigger != null) {
                ResellerMainApplication.getInstance().trackEvent("PushNotif/HistoryPage", "Clicked", "Clicked on Broadcast Push Notif");
            }
        } else if (getIntent().getStringExtra("id").equalsIgnoreCase("sinkronisasi")) {
            Request request = new Request(SinkronisasiPage.class);
            fragmentMaster.install(R.id.drawer_main, request, true);
        } else if (getIntent().getStringExtra("id").equalsIgnoreCase("notif")) {
            Request request = new Request(NotifikasiPage.class);
            fragmentMaster.install(R.id.drawer_main, request, true);

            if (gcm_trigger != null) {
                ResellerMainApplication.getInstance().trackEvent("PushNotif/NotifPage", "Clicked", "Clicked on Broadcast Push Notif");
            }
        } else if (getIntent().getStringExtra("id").equalsIgnoreCase("cs")) {
            Request request = new Request(CustomerServicePage.class);
            fragmentMaster.install(R.id.drawer_main, request, true);

            if (gcm_trigger != null) {
                ResellerMainApplication.getInstance().trackEvent("PushNotif/CSPage", "Clicked", "Clicked on Broadcast Push Notif");
            }
        } else if (getIntent().getStringExtra("id").equalsIgnoreCase("detailproduct")) {
            Request request = new Request(ProductDetail.class);
            // String concatenation turns a missing pid into the text "null" rather than a null
            // reference.
            request.putExtra("pid", "" + getIntent().getStringExtra("pid"));
            fragmentMaster.install(R.id.drawer_main, request, true);
        }
    }

    /**
     * Wires the drawer: fonts for the logout row, the logout click, the RecyclerView of entries
     * and a slide listener.
     */
    void initDrawer() {
        final Typeface iconface = Typeface.createFromAsset(getAssets(), "zwapp.ttf");
        final Typeface textface = Typeface.createFromAsset(getAssets(), "TitilliumWeb-Regular.ttf");
        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        // The drawer is looked up by R.id.dummy_fragment, while fragments are installed into
        // R.id.drawer_main.
        drawerLayout = (DrawerLayout) findViewById(R.id.dummy_fragment);
        iconLogout = (TextView) findViewById(R.id.home_drw_item_icon);
        logout = (TextView) findViewById(R.id.home_drw_item_text);
        quit = (ImageView) findViewById(R.id.sidebar_selector);
        lytQuit = (LinearLayout) findViewById(R.id.home_drw_list_item_lyt);
        lytQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit.setPressed(true);
                // quit is marked pressed first, so the row shows feedback while LOGOUT runs with
                // the preferences and the drawer.
                SERVICEConstant.LOGOUT(DetailActivity.this, mPrefs, drawerLayout, DetailActivity.this);
            }
        });
        iconLogout.setTypeface(iconface);
        logout.setTypeface(textface);

        rv = (RecyclerView) findViewById(R.id.drawer_content);
        // A fixed size fits here because the entry list is built once in onCreate and this class
        // does not change it afterward.
        rv.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        sideBarAdapter = new SideBarAdapter(data, this);
        // Routes the adapter's taps to onClickSidebar.
        sideBarAdapter.registerForListener(this);
        rv.setAdapter(sideBarAdapter);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //disable keyboard when drawer opened
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Runs on every slide step, so the keyboard closes as soon as the drawer starts
                // moving, not only once it is fully open.
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    void initActionBar() {
        // Both icons use the icon font so their text renders as glyphs.
        Typeface icon = Typeface.createFromAsset(getAssets(), "zwapp.ttf");
        TextView iconBack = (TextView) findViewById(R.id.action_bar_tv_back);
        TextView iconMenu = (TextView) findViewById(R.id.action_bar_tv_menu);

        iconBack.setTypeface(icon);
        iconMenu.setTypeface(icon);

        iconMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer sits on the right edge, so the open, close and state checks all use
                // Gravity.RIGHT.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one fragment stacked, only the top one is finished, with result
                // code 0 and no data. With one left, the activity's own back handling runs
                // instead.
                if (getFragmentMaster().getFragments().size() > 1) {
                    getFragmentMaster().finishFragment(getFragmentMaster().getPrimaryFragment(), 0, null);
                } else {
                    DetailActivity.this.onBackPressed();
                }
            }
        });
    }

    /**
     * Lets hosted fragments show or hide the custom header.
     */
    public void setVisibleHeader() {
        headerLayout.setVisibility(View.VISIBLE);
    }

    public void setInvisibleHeader() {
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClickSidebar(int id) {
        // Cases 0 to 6 line up with the seven drawer entries built in onCreate, and 10 opens
        // EditFragment; any other id does nothing. Cases 3 to 6 and 10 compare the primary
        // fragment's simple class name with the target, start the target only when they differ,
        // and then close the drawer. These checks rely on masterFragment already being set.
        switch (id) {
            case 0:
                // Home closes this activity and returns to whatever started it.
                finish();
                break;
            case 1:
                Intent intent = new Intent(DetailActivity.this, FirstTimeSimulatorActivity.class);
                // first=false tells the tutorial to simply close at its end rather than open
                // HomeActivity.
                intent.putExtra("first", false);
                startActivity(intent);
                finish();
                break;
            case 2:
                // With exactly one product, the drawer skips the list and opens that product's
                // detail using SERVICEConstant._ID_PRODUCT.
                if (SERVICEConstant._TOTAL_PRODUCT == 1) {
                    if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("ProductDetail")) {
                        Request request = new Request(ProductDetail.class);
                        request.putExtra("pid", SERVICEConstant._ID_PRODUCT);
                        // New pages are started from the current primary fragment, so they stack
                        // on top and the back icon can pop them.
                        getFragmentMaster().getPrimaryFragment().startFragment(request);
                    }
                } else if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("ProductFragment")) {
                    Request request = new Request(ProductFragment.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                } else if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("ProductDetail")) {
                    Request request = new Request(ProductFragment.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                }

                drawerLayout.closeDrawers();
                break;
            case 3:
                if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("SinkronisasiPage")) {
                    Request request = new Request(SinkronisasiPage.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                }
                drawerLayout.closeDrawers();
                break;
            case 4:
                if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("History")) {
                    Request request = new Request(History.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                }
                drawerLayout.closeDrawers();
                break;
            case 5:
                if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("NotifikasiPage")) {
                    Request request = new Request(NotifikasiPage.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                }
                drawerLayout.closeDrawers();
                break;
            case 6:
                if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("CustomerServicePage")) {
                    Request request = new Request(CustomerServicePage.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                }
                drawerLayout.closeDrawers();
                break;
            case 10:
                if (!masterFragment.getFragmentMaster().getPrimaryFragment().getClass().getSimpleName().equalsIgnoreCase("EditFragment")) {
                    Request request = new Request(EditFragment.class);
                    getFragmentMaster().getPrimaryFragment().startFragment(request);
                }
                drawerLayout.closeDrawers();
                break;

        }
    }


    /**
     * Walks the support fragment manager's list and returns the first non-null fragment whose
     * isVisible() is true. It returns null when the list is null or no fragment is visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    private FragmentMaster.FragmentLifecycleCallbacks mLifecycleCallbacks
            = new FragmentMaster.SimpleFragmentLifecycleCallbacks() {


        @Override
        public void onFragmentActivated(IMasterFragment masterFragment) {
            // Assigning the outer field keeps masterFragment current for the duplicate-page checks
            // in onClickSidebar.
            DetailActivity.this.masterFragment = masterFragment;
        }

        @Override
        public void onFragmentDeactivated(IMasterFragment masterFragment) {
        }

        @Override
        public void onFragmentResumed(IMasterFragment masterFragment) {
        }

        @Override
        public void onFragmentPaused(IMasterFragment masterFragment) {
        }
    };
}
