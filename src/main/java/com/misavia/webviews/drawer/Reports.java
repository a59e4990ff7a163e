package com.misavia.webviews.drawer;

import android.os.Bundle;

import com.misavia.mobileapp.R;
import com.misavia.webviews.WebView_BaseClass;

/**
 * A report page of the drawer (transactions, sales, ledgers, insurance): the menu's web_url with
 * the retailer's parameters, extras webUrl, legacy_ref_code and servicename.
 */
public class Reports extends WebView_BaseClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        initializeWebView(this);
        loadMenuPage();
    }
}
