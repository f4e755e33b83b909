/*
 * Entry screen: it prepares storage folders and the offline database, then either forwards a
 * logged-in user straight to HomeActivity or shows the login fragment. A saved non-empty "sessid"
 * counts as logged in, and the "gcm" extra is passed on to HomeActivity. On the login screen, the
 * "masuk" button goes to the tutorial or to home depending on the one-time "isTutorial" flag. The
 * "daftar" button opens registration.
 */
package mobi.minoto.zonawifi.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import mobi.minoto.zonawifi.R;
import mobi.minoto.zonawifi.constant.SERVICEConstant;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;
import mobi.minoto.zonawifi.fragments.LandingFragment;

public class LandingActivity extends FragmentActivity implements LandingFragment.setOnClickLandingFragment {
    LandingFragment landingFragment;
    FragmentManager fm;
    Stack<Fragment> fragmentStack;
    SharedPreferences oneTimePrefs;
    SharedPreferences mPrefs;
    /**
     * Starts empty, so a launch without a "gcm" extra still passes a non-null value.
     */
    String callFromGCM = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oneTimePrefs = getSharedPreferences(SERVICEConstant._ONE_TIME, MODE_PRIVATE);
        mPrefs = getSharedPreferences(SERVICEConstant._USER_CREDIT, MODE_PRIVATE);
        // Folders are created before the database copy, which writes under
        // MyDB_ZonaWifiHelper.DBPATH.
        generateFolder();

        File adagak = new File(MyDB_ZonaWifiHelper.DBOFFLINEFILEPATH);
        // The bundled database is copied only when the file at DBOFFLINEFILEPATH is missing, so a
        // local copy from earlier runs is kept.
        if (!adagak.exists()) {
            CopyAssets(MyDB_ZonaWifiHelper.DBOFLINEFILENAME);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("gcm") != null) {
            callFromGCM = bundle.getString("gcm");
        }
        // An empty or absent sessid leads to the login screen; otherwise home opens and this
        // activity finishes.
        if (mPrefs.getString("sessid", "").length() > 0) {
            Intent ii = new Intent(LandingActivity.this, HomeActivity.class);
            if(callFromGCM != null){
                ii.putExtra("gcm",callFromGCM);
            }
            startActivity(ii);
            finish();
        }
        setContentView(R.layout.landing_container);

        if (savedInstanceState == null) {
            initFragment();
            startFragment();
        } else {
            // Recreated: the fragment manager has put the login screen back; it only needs its listener.
            landingFragment = (LandingFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            landingFragment.registerForListener(this);
        }

    }

    public void hideSoftKeyboard(View vv) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(vv.getWindowToken(), 0);
    }


    void initFragment() {
        landingFragment = new LandingFragment();
        landingFragment.registerForListener(this);
    }

    void startFragment() {
        fm = getSupportFragmentManager();
        fragmentStack = new Stack<Fragment>();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, landingFragment);
        fragmentStack.push(landingFragment);
        ft.commit();
    }

    @Override
    public void onClickLandingFragment(int id) {
        switch (id) {
            case R.id.landing_btn_masuk:
                // "isTutorial" defaults to true, so the tutorial shows until that flag is stored
                // as false; first=true makes the tutorial open HomeActivity when it is done.
                if (oneTimePrefs.getBoolean("isTutorial", true)) {
                    Intent intent = new Intent(LandingActivity.this, FirstTimeSimulatorActivity.class);
                    intent.putExtra("first", true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LandingActivity.this, HomeActivity.class);
                    intent.putExtra("first", false);
                    startActivity(intent);
                    finish();
                }
                finish();
                break;
            case R.id.landing_btn_daftar:
                Intent intent = new Intent(LandingActivity.this, RegisterActivity.class);
                // Registration starts without finishing this activity, so going back from it
                // returns here.
                startActivity(intent);
                break;
        }
    }

    void generateFolder() {
        // mkdir makes only one level, so the parent of BASE_PATH must already exist. If BASE_PATH
        // cannot be created, the subfolders are skipped.
        File folder = new File(SERVICEConstant.BASE_PATH);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {
            generateSubFolder();
        }
    }

    void generateSubFolder() {
        String[] subsfolder = {
                "db" , "dump" , "video"
        };
        for (int i = 0; i < subsfolder.length; i++) {
            // Each missing subfolder (db, dump and video) is created directly under BASE_PATH;
            // existing ones are left as they are.
            File folder = new File(SERVICEConstant.BASE_PATH + "/" + subsfolder[i]);
            if (!folder.exists()) {
                folder.mkdir();
            }
        }



    }
    private void CopyAssets(String namaFile) {
        AssetManager assetManager = getAssets();
        // Wrapped in an array so the loop handles the single asset name as a list.
        String[] files = {namaFile};


        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                // No separator is added here, so the path is DBPATH's text followed directly by
                // the asset name.
                out = new FileOutputStream(MyDB_ZonaWifiHelper.DBPATH + filename);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                // A failed copy leaves no partial database behind, so the next launch copies it again.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
                new File(MyDB_ZonaWifiHelper.DBPATH + filename).delete();
            }
        }



    }

    /**
     * Copies until read returns -1, writing only the bytes read on each pass; for example, a
     * 2500-byte asset is written as 1024, 1024 and 452 bytes. Neither stream is closed here;
     * CopyAssets closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


}
