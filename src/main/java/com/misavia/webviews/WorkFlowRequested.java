package com.misavia.webviews;

import android.os.Bundle;
import android.text.TextUtils;

import com.misavia.mobileapp.R;

import utility.RetailerInfo;

/**
 * Where a requested service stands: the retailer's workflow page (login_data
 * workflow_url_for_mobile) for the request of extra serviceId, titled with extra servicename.
 */
public class WorkFlowRequested extends WebView_BaseClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        initializeWebView(this);
        title.setText(getIntent().getStringExtra("servicename"));
        String serviceId = getIntent().getStringExtra("serviceId");
        if (!loadRetailerPage(this, web, TextUtils.isEmpty(serviceId) ? null : new RetailerInfo().getWorkFlow(this),
                "&service_request_id=" + serviceId)) {
            finish();
        }
    }
}
