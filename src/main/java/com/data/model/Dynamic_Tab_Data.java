/*
 * Keeps a Class reference, a Bundle, a TabHost.TabSpec and a TAG string together for one tab
 * entry. It has no parcel support and holds live framework objects by reference, so it stays in
 * memory rather than going through a Bundle.
 */
package com.data.model;

import android.os.Bundle;
import android.widget.TabHost;

public class Dynamic_Tab_Data {
    private Class<?> tClass;
    private Bundle bundle;
    private TabHost.TabSpec tabSpec;
    private String TAG;

    public TabHost.TabSpec getTabSpec() {
        return tabSpec;
    }

    public void setTabSpec(TabHost.TabSpec tabSpec) {
        this.tabSpec = tabSpec;
    }

    public Class<?> gettClass() {
        return tClass;
    }

    public void settClass(Class<?> tClass) {
        this.tClass = tClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }
}
