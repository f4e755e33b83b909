/*
 * Stand-in for the FragmentMaster class of the FragmentMaster library (com.fragmentmaster.app),
 * which no package registry serves. Written from this app's callers: it keeps a stack of pages
 * (MasterFragments) in one container of its MasterActivity. The top page is the primary one: it
 * is shown and activated, the pages under it are hidden. Finishing a page removes it, hands its
 * result to the page that started it for one, and shows and activates the new top page;
 * finishing the last page finishes the activity.
 *
 * Page transactions after install are committed, not executed at once, so a page that has just
 * finished still has its activity when finish() returns (AddSpotThanks calls getActivity()
 * right after it). The stack itself changes at once.
 */
package com.fragmentmaster.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragmentMaster {

    public interface FragmentLifecycleCallbacks {
        void onFragmentActivated(IMasterFragment fragment);

        void onFragmentDeactivated(IMasterFragment fragment);

        void onFragmentResumed(IMasterFragment fragment);

        void onFragmentPaused(IMasterFragment fragment);
    }

    public static class SimpleFragmentLifecycleCallbacks implements FragmentLifecycleCallbacks {
        @Override
        public void onFragmentActivated(IMasterFragment fragment) {
        }

        @Override
        public void onFragmentDeactivated(IMasterFragment fragment) {
        }

        @Override
        public void onFragmentResumed(IMasterFragment fragment) {
        }

        @Override
        public void onFragmentPaused(IMasterFragment fragment) {
        }
    }

    private final MasterActivity mActivity;
    private final ArrayList<MasterFragment> mStack = new ArrayList<>();
    private final ArrayList<FragmentLifecycleCallbacks> mCallbacks = new ArrayList<>();
    private MasterFragment mActive;
    private int mContainerId;

    FragmentMaster(MasterActivity activity) {
        mActivity = activity;
    }

    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    /**
     * Puts the first page of the request's class into the container view containerId. With
     * immediately true the page is added before this returns, else with the next main-looper turn.
     */
    public void install(int containerId, Request request, boolean immediately) {
        mContainerId = containerId;
        push(request, null, -1, immediately);
    }

    /** The pages on the stack, bottom first. */
    public List<IMasterFragment> getFragments() {
        return new ArrayList<IMasterFragment>(mStack);
    }

    /** The top page, or null before install. */
    public IMasterFragment getPrimaryFragment() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    void startFragment(MasterFragment caller, Request request, int requestCode) {
        push(request, caller, requestCode, false);
    }

    /**
     * Closes the page. The page that started it with a request code gets onFragmentResult with
     * resultCode and data. Closing the only page finishes the activity.
     */
    public void finishFragment(IMasterFragment fragment, int resultCode, Request data) {
        if (!mStack.contains(fragment)) {
            return;
        }
        if (mStack.size() == 1) {
            mActivity.finish();
            return;
        }
        MasterFragment page = (MasterFragment) fragment;
        if (page == mActive) {
            deactivate();
        }
        boolean wasTop = page == getPrimaryFragment();
        mStack.remove(page);
        FragmentTransaction transaction = fragmentManager().beginTransaction().remove(page);
        if (wasTop) {
            transaction.show((Fragment) getPrimaryFragment());
        }
        transaction.commitAllowingStateLoss();

        if (page.mRequestCode >= 0 && mStack.contains(page.mCaller)) {
            page.mCaller.onFragmentResult(page.mRequestCode, resultCode, data);
        }
        // The caller may have started or finished pages while handling the result.
        activateTop();
    }

    private void push(Request request, MasterFragment caller, int requestCode, boolean immediately) {
        MasterFragment page = (MasterFragment) Fragment.instantiate(mActivity,
                request.getFragmentClass().getName());
        page.attachToMaster(this, request);
        page.mCaller = caller;
        page.mRequestCode = requestCode;

        deactivate();
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        if (!mStack.isEmpty()) {
            transaction.hide((Fragment) getPrimaryFragment());
        }
        transaction.add(mContainerId, page);
        mStack.add(page);
        if (immediately) {
            transaction.commitNowAllowingStateLoss();
        } else {
            transaction.commitAllowingStateLoss();
        }
        activateTop();
    }

    private void deactivate() {
        if (mActive == null) {
            return;
        }
        MasterFragment page = mActive;
        mActive = null;
        page.onDeactivate();
        for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mCallbacks)) {
            callbacks.onFragmentDeactivated(page);
        }
    }

    private void activateTop() {
        MasterFragment top = (MasterFragment) getPrimaryFragment();
        if (top == null || top == mActive) {
            return;
        }
        deactivate();
        mActive = top;
        for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mCallbacks)) {
            callbacks.onFragmentActivated(top);
        }
    }

    void dispatchResumed(MasterFragment page) {
        for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mCallbacks)) {
            callbacks.onFragmentResumed(page);
        }
    }

    void dispatchPaused(MasterFragment page) {
        for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mCallbacks)) {
            callbacks.onFragmentPaused(page);
        }
    }

    private FragmentManager fragmentManager() {
        return mActivity.getSupportFragmentManager();
    }
}
