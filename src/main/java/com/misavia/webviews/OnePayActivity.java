/*
 * Payment screen that POSTs PGParams.finalDataToPost to PGParams.sURL plus "/payprocessor" in a
 * WebView with caching off, and registers a JavaScript bridge named "JSInterface". The page can
 * call changeActivity to start another activity by class name and close this one, but only while
 * the current page URL, tracked in pageUrl by MyWebClient.onPageStarted, has the same scheme and
 * host as PGParams.sURL. A progress dialog shown in onCreate is dismissed when a page finishes,
 * and the close button is hidden.
 */
package com.misavia.webviews;

import a1pay.pgsdk.PGParams;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;

import utility.CommonFunction;

public class OnePayActivity extends AppCompatActivity {

    private WebView webView;
    private TextView title;
    private ImageView close;
    private ProgressDialog pd;
    /**
     * volatile because onPageStarted writes it on the UI thread while changeActivity reads it on
     * the thread WebView uses for JavaScript interface calls.
     */
    private volatile String pageUrl;

    @Override
    @TargetApi(23)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        pd= CommonFunction.getProgressDialog(this);
        pd.setCancelable(true);
        pd.show();
        webView = (WebView) findViewById(R.id.webBillCollection);
        webView.setWebViewClient(new MyWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Caching is off and cache and history are cleared, so each visit loads the payment pages
        // fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before postUrl so the very first page can already reach it.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");

        title = findViewById(a1pay.pgsdk.R.id.title);
        title.setText("Payment");
        close = findViewById(R.id.img_Back);
        // The listener starts MainActivity without finishing this one; the button is then made
        // invisible.
        close.setOnClickListener(view -> startActivity(new Intent(OnePayActivity.this, MainActivity.class)));
        close.setVisibility(View.INVISIBLE);

        // pageUrl is seeded before the first onPageStarted, so the bridge check has a value from
        // the start.
        pageUrl = PGParams.sURL + "/payprocessor";
        // getBytes() with no argument uses the platform default charset, which is UTF-8 on
        // Android.
        webView.postUrl(pageUrl,PGParams.finalDataToPost.getBytes());
    }

    public class JavaScriptInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        /** Open the named activity from a page on the gateway's host and close this one */
        @JavascriptInterface
        public void changeActivity(String classname) throws Exception {
            // String.valueOf turns a null field into the text "null", so Uri.parse is never passed
            // null.
            Uri page = Uri.parse(String.valueOf(pageUrl));
            Uri base = Uri.parse(String.valueOf(PGParams.sURL));
            // A page on the gateway host but served over a different scheme, or any page on
            // another host, makes the call return without doing anything.
            if (!TextUtils.equals(page.getScheme(), base.getScheme())
                    || !TextUtils.equals(page.getHost(), base.getHost())) {
                return;
            }
            // An unknown class name makes Class.forName throw ClassNotFoundException, which leaves
            // the method through its throws clause.
            Class cls = Class.forName(classname);
            Intent startIntent = new Intent(OnePayActivity.this, cls);
            startActivity(startIntent);
            finish();
        }
    }

    private class MyWebClient extends WebViewClient  {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records each new page's URL before loading proceeds, so the bridge check sees the
            // page being loaded.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismissing on every finished page also covers redirects after the first POST, since
            // the dialog is only shown once.
            pd.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

}
