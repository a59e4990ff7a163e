/*
 * Opens a payment page by POSTing PGParams.finalDataToPost to PGParams.sURL plus "/payprocessor",
 * so PaymentActivity must fill both before starting this activity. The WebView client records each
 * page's start URL in mPageUrl and hides the loader when a page finishes. The page can call the
 * "JSInterface" bridge to replace this screen with a native activity named by class. That call
 * only takes effect when the current page's scheme and host match those of sURL.
 */
package a1pay.pgsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class PGWebView  extends AppCompatActivity {

    JavascriptInterface JSInterface;
    /**
     * Volatile because onPageStarted writes it on the UI thread while the JavaScript bridge reads
     * it on the WebView's own background thread.
     */
    volatile String mPageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pgweb_view);
       final WebView mWebView = (WebView) findViewById(R.id.mWebView);
        final ProgressBar progressBar = findViewById(R.id.loader);
        final RelativeLayout progressParent = findViewById(R.id.progressParent);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loader parent is hidden once and never shown again, so later page loads run
                // without a progress indicator.
                progressParent.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        // The body is the form string "merchantId=...&reqData=..." built by PaymentActivity, with
        // reqData already URL-encoded there.
        mWebView.postUrl(PGParams.sURL+"/payprocessor", PGParams.finalDataToPost.getBytes());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @android.webkit.JavascriptInterface
        public void changeActivity(String classNameNativePage) throws Exception{
            Uri page = Uri.parse(String.valueOf(mPageUrl));
            Uri base = Uri.parse(String.valueOf(PGParams.sURL));
            // String.valueOf turns a null mPageUrl into "null", which parses with no scheme or
            // host. That mismatch makes the method return before any activity starts.
            if (!TextUtils.equals(page.getScheme(), base.getScheme())
                    || !TextUtils.equals(page.getHost(), base.getHost())) {
                return;
            }

            Class mClass = Class.forName(classNameNativePage);
              Intent intent = new Intent(PGWebView.this, mClass);
              startActivity(intent);
              // Finishing removes the payment page, so Back from the native page does not return
              // to it.
              finish();
        }

    }


}
