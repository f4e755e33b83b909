/*
 * Stand-in for the IMasterFragment interface of the FragmentMaster library
 * (com.fragmentmaster.app), which no package registry serves. Written from this app's callers:
 * a page held in a FragmentMaster's stack.
 */
package com.fragmentmaster.app;

public interface IMasterFragment {

    FragmentMaster getFragmentMaster();

    Request getRequest();

    void startFragment(Request request);

    void startFragmentForResult(Request request, int requestCode);

    void setResult(int resultCode, Request data);

    void finish();

    /** Called with the result of a page this page started with startFragmentForResult. */
    void onFragmentResult(int requestCode, int resultCode, Request data);

    /** Back was pressed while this page is the primary one. */
    void onBackPressed();

    /** This page stopped being the primary (top) page. */
    void onDeactivate();
}
