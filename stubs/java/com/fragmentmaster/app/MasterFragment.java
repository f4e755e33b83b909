/*
 * Stand-in for the MasterFragment class of the FragmentMaster library (com.fragmentmaster.app),
 * which no package registry serves. Written from this app's callers: a support Fragment that is
 * one page of its MasterActivity's FragmentMaster. It can start other pages (optionally for a
 * result), set its own result and finish.
 */
package com.fragmentmaster.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class MasterFragment extends Fragment implements IMasterFragment {

    private FragmentMaster mFragmentMaster;
    private Request mRequest;

    /** The page that started this one for a result, and the code it asked with (-1: none). */
    IMasterFragment mCaller;
    int mRequestCode = -1;

    private int mResultCode = Activity.RESULT_CANCELED;
    private Request mResultData;

    /** Set by FragmentMaster when the page is put on its stack. */
    void attachToMaster(FragmentMaster fragmentMaster, Request request) {
        mFragmentMaster = fragmentMaster;
        mRequest = request;
    }

    @Override
    public FragmentMaster getFragmentMaster() {
        if (mFragmentMaster == null) {
            mFragmentMaster = ((MasterActivity) getActivity()).getFragmentMaster();
        }
        return mFragmentMaster;
    }

    @Override
    public Request getRequest() {
        return mRequest;
    }

    @Override
    public void startFragment(Request request) {
        getFragmentMaster().startFragment(this, request, -1);
    }

    @Override
    public void startFragmentForResult(Request request, int requestCode) {
        getFragmentMaster().startFragment(this, request, requestCode);
    }

    @Override
    public void setResult(int resultCode, Request data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    @Override
    public void finish() {
        getFragmentMaster().finishFragment(this, mResultCode, mResultData);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Request data) {
    }

    /** By default back closes this page (and the activity when it is the last page). */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentMaster != null) {
            mFragmentMaster.dispatchResumed(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFragmentMaster != null) {
            mFragmentMaster.dispatchPaused(this);
        }
    }
}
