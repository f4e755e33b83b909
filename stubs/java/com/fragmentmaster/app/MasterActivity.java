/*
 * Stand-in for the MasterActivity class of the FragmentMaster library (com.fragmentmaster.app),
 * which no package registry serves. Written from this app's callers: a support FragmentActivity
 * that owns one FragmentMaster (the page stack) and hands back presses to its primary page.
 */
package com.fragmentmaster.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MasterActivity extends FragmentActivity {

    private FragmentMaster mFragmentMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are not kept across a re-creation: the subclass installs its first page again,
        // so the fragments saved by the old instance are not restored.
        super.onCreate(null);
    }

    public FragmentMaster getFragmentMaster() {
        if (mFragmentMaster == null) {
            mFragmentMaster = new FragmentMaster(this);
        }
        return mFragmentMaster;
    }

    @Override
    public void onBackPressed() {
        IMasterFragment primary = mFragmentMaster == null ? null : mFragmentMaster.getPrimaryFragment();
        if (primary != null) {
            primary.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
