/*
 * Shows a single product screen inside a drawer layout: onCreate builds the side-menu entries,
 * wires the action-bar back, menu and logout controls, then adds one product fragment to the
 * drawer's main area and fills the side list from those entries. The entries, the shared
 * preferences and the drawer are kept in fields because the logout handler and the adapter use
 * them after onCreate returns. The fragment must be created by initFragment before startFragment
 * adds it.
 */
package mobi.minoto.zonawifi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Stack;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.adapter.SideBarAdapter;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.fragments.ProductFragment;
import mobi.minoto.zonawifi.model.HomeItem;

public class ProductActivity extends FragmentActivity implements SideBarAdapter.setOnClickSidebar {
    DrawerLayout drawerLayout;
    TextView iconLogout;
    TextView logout;
    LinearLayout quit;
    SharedPreferences mPrefs;
    RecyclerView rv;
    LinearLayoutManager llm;
    SideBarAdapter sideBarAdapter;
    /**
     * Side-menu rows, filled once in onCreate and handed to the adapter, so every row has to be
     * added before setAdapter runs.
     */
    ArrayList<HomeItem> data = new ArrayList<>();
    View view;
    ProductFragment productFragment;
    /**
     * Holds the fragments added to the main area; startFragment replaces it with a new stack
     * holding only the product fragment.
     */
    Stack<Fragment> fragmentStack;
    FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(SERVICEConstant._USER_CREDIT,
                Context.MODE_PRIVATE);
        // Icons and titles are parallel arrays: index i of one pairs with index i of the other, so
        // both need the same count, seven here. The loop runs to icon.length, so a shorter title
        // array would throw.
        String[] icon = {getString(R.string.icon_home_icon), // 0
                getString(R.string.icon_tutorial_icon), // 1
                getString(R.string.icon_product_icon), // 2
                getString(R.string.icon_sync_icon), // 3
                getString(R.string.icon_history_icon), // 4
                getString(R.string.icon_notif_icon), // 5
                getString(R.string.icon_cs_icon),}; // 6

        String[] title = {"Halaman Utama",
                "Cara Penggunaan Aplikasi", "Produk", "Sinkronisasi Data Transaksi",
                "Riwayat Penjualan", "Notifikasi", "Customer Service"};

        setContentView(R.layout.dummy_fragment);

        for (int i = 0; i < icon.length; i++) {
            HomeItem model = new HomeItem();
            model.setIcon(icon[i]);
            model.setTitle(title[i]);
            data.add(model);
        }

        /** SIDEBAR **/
        drawerLayout = (DrawerLayout) findViewById(R.id.dummy_fragment);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.action_bar_lyt_back);
        Typeface iconface = Typeface.createFromAsset(this.getAssets(), "zwapp.ttf");
        Typeface textface = Typeface.createFromAsset(this.getAssets(), "TitilliumWeb-Regular.ttf");
        TextView iconBack = (TextView) findViewById(R.id.action_bar_tv_back);
        TextView iconMenu = (TextView) findViewById(R.id.action_bar_tv_menu);
        iconLogout = (TextView) findViewById(R.id.home_drw_item_icon);
        logout = (TextView) findViewById(R.id.home_drw_item_text);
        quit = (LinearLayout) findViewById(R.id.home_drw_list_item_lyt);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout gets the preferences opened above and the drawer, which are both set
                // before any tap can reach this handler.
                SERVICEConstant.LOGOUT(ProductActivity.this, mPrefs, drawerLayout, ProductActivity.this);

            }
        });
        iconLogout.setTypeface(iconface);
        logout.setTypeface(textface);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout menu = (RelativeLayout) findViewById(R.id.action_bar_lyt_menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer slides from the right edge, so the check, open and close all use
                // Gravity.RIGHT; one tap opens it and the next closes it.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

            }
        });
        iconBack.setTypeface(iconface);
        iconMenu.setTypeface(iconface);

        // Order matters: startFragment adds the instance created by initFragment and would have no
        // fragment to add if the calls were swapped.
        initFragment();
        startFragment();


        /** TO LIST DRAWER **/
        rv = (RecyclerView) findViewById(R.id.drawer_content);
        // The list's own size does not depend on its rows, so the RecyclerView can skip a relayout
        // when the adapter's contents change.
        rv.setHasFixedSize(true);
        llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        sideBarAdapter = new SideBarAdapter(data, this);
        // Row taps come back to this activity through onClickSidebar.
        sideBarAdapter.registerForListener(this);
        rv.setAdapter(sideBarAdapter);
    }

    void initFragment() {
        productFragment = new ProductFragment();
    }

    void startFragment() {
        fm = getSupportFragmentManager();
        fragmentStack = new Stack<>();
        FragmentTransaction ft = fm.beginTransaction();
        // The product fragment goes into the drawer's main area, not into the side list.
        ft.add(R.id.drawer_main, productFragment);
        fragmentStack.push(productFragment);
        ft.commit();
    }

    @Override
    public void onClickSidebar(int id) {

    }
}
