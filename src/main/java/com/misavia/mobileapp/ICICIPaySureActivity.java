/*
 * Opens the ICICI PaySure web page: it builds the shared WebView screen, reads web_url from the
 * JSON in the api_details extra, and passes it to loadRetailerPage with the icici-paysure marker.
 * The screen closes when there is no URL to load.
 */
package com.misavia.mobileapp;

import android.os.Bundle;

import com.misavia.webviews.WebView_BaseClass;

import org.json.JSONException;
import org.json.JSONObject;

import utility.Log;

/**
 * The drawer's ICICI PaySure entry: the page named by web_url in the api_details it is handed.
 */
public class ICICIPaySureActivity extends WebView_BaseClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        initializeWebView(this);
        title.setText(R.string.icici_paysure);
        String url = null;
        try {
            // A missing extra becomes the text "null", which is not a JSON object, so parsing
            // fails, url stays null and the catch only logs.
            url = new JSONObject(String.valueOf(getIntent().getStringExtra("api_details"))).getString("web_url");
        } catch (JSONException e) {
            Log.e("ICICIPaySureActivity", "api_details: " + e.getMessage());
        }
        if (!loadRetailerPage(this, web, url, "&misavia=icici-paysure")) {
            finish();
        }
    }
}
