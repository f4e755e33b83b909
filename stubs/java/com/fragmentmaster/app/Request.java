/*
 * Stand-in for the Request class of the FragmentMaster library (com.fragmentmaster.app), which
 * no package registry serves. Written from this app's callers: it names the page class to start
 * and carries its extras, or carries a page's result back to the page that asked for it.
 */
package com.fragmentmaster.app;

import android.os.Bundle;

import java.io.Serializable;

public class Request {

    private final Class<?> mFragmentClass;
    private final Bundle mExtras = new Bundle();

    /** A request that starts a page of the given MasterFragment class. */
    public Request(Class<?> fragmentClass) {
        mFragmentClass = fragmentClass;
    }

    /** A request that names no page: used to carry a result. */
    public Request() {
        this(null);
    }

    Class<?> getFragmentClass() {
        return mFragmentClass;
    }

    public Request putExtra(String name, String value) {
        mExtras.putString(name, value);
        return this;
    }

    public Request putExtra(String name, Serializable value) {
        mExtras.putSerializable(name, value);
        return this;
    }

    public String getStringExtra(String name) {
        return mExtras.getString(name);
    }

    public boolean getBooleanExtra(String name, boolean defaultValue) {
        return mExtras.getBoolean(name, defaultValue);
    }

    public Serializable getSerializableExtra(String name) {
        return mExtras.getSerializable(name);
    }
}
