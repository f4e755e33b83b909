/*
 * Runs the app tutorial: on a fresh start it adds FirstTimeSimulatorFragment1 to R.id.container
 * and listens for its buttons. The boolean "first" extra decides the exit. With true, as
 * LandingActivity sends, the main button opens HomeActivity and then finishes; with false, as
 * DetailActivity sends, it only finishes. After recreation the restored fragment is found again
 * and its listener registered again.
 */
package mobi.minoto.zonawifi.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Stack;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.fragments.FirstTimeSimulatorFragment1;

public class FirstTimeSimulatorActivity extends FragmentActivity implements FirstTimeSimulatorFragment1.setOnClickFirstTimeSimulatorFragment1 {

    FragmentManager fm;
    Stack<Fragment> fragmentStack;
    FirstTimeSimulatorFragment1 firstTimeSimulatorFragment1;
    SharedPreferences mPrefs;
    /**
     * Boxed value of the "first" extra, defaulting to false when absent; only
     * onClickFirstTimeSimulatorFragment1 reads it.
     */
    Boolean kode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_container);

        kode = getIntent().getBooleanExtra("first", false);

        initActionBar();
        // Only a fresh start adds the fragment; adding it on recreation as well would stack a
        // second copy over the restored one.
        if (savedInstanceState == null) {
            initFragment();
            startFragment();
        } else {
            // Recreated: the fragment manager has put the tutorial back; it only needs its listener.
            firstTimeSimulatorFragment1 = (FirstTimeSimulatorFragment1) getSupportFragmentManager().findFragmentById(R.id.container);
            firstTimeSimulatorFragment1.registerForListener(this);
        }

    }

    void initActionBar() {
        ActionBar actionBar = getActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.regist_toolbar, null);
        Typeface nameface = Typeface.createFromAsset(getAssets(), "TitilliumWeb-Regular.ttf");

        TextView iconBack = (TextView) mCustomView.findViewById(R.id.regist_toolbar_back);
        TextView regist = (TextView) mCustomView.findViewById(R.id.regist_toolbar_tv);

        // The back icon is hidden, so the tutorial's bar has no back control; the title text is
        // set here in code.
        iconBack.setVisibility(View.INVISIBLE);
        regist.setText("CARA PENGGUNAAN APLIKASI");
        regist.setTypeface(nameface);

        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }


    void initFragment() {
        firstTimeSimulatorFragment1 = new FirstTimeSimulatorFragment1();
        // Registered before the fragment is added, so its button clicks reach this activity.
        firstTimeSimulatorFragment1.registerForListener(this);
    }

    void startFragment() {
        fm = getSupportFragmentManager();
        fragmentStack = new Stack<Fragment>();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, firstTimeSimulatorFragment1);
        // Kept alongside the transaction; this class adds only the one fragment.
        fragmentStack.push(firstTimeSimulatorFragment1);
        ft.commit();
    }

    @Override
    public void onClickFirstTimeSimulatorFragment1(int id) {
        switch (id) {
            case R.id.simulator_btn_main:
                Intent intent = new Intent(FirstTimeSimulatorActivity.this, HomeActivity.class);
                // When kode is true the tutorial came from login, so the home screen opens; when
                // false, the activity just closes back to the caller.
                if (kode) {
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

}
