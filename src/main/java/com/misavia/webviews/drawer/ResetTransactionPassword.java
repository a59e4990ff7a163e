/*
 * Activity that opens a page in a WebView with stored retailer and device values added as query
 * parameters, and closes at once if the page URL or reference code is missing. Both come from the
 * launching intent's extras, or from saved state after recreation, and are saved again in
 * onSaveInstanceState. Inside the page, links stay in the WebView, JavaScript alerts appear as
 * native dialogs, a progress dialog covers each load, and scripts can call showToast through the
 * "MyAndroid" bridge. The back key steps back through page history before leaving.
 */
package com.misavia.webviews.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.mobileapp.R;

import utility.CommonFunction;
import utility.ConnectionDetector;
import utility.IPDetails;
import utility.Log;
import utility.RetailerInfo;

public class ResetTransactionPassword extends Activity {
    private final String TAG = "ResetTransactionPassword";
    WebView web;
    private String webUrl = "", legacyRefCode = "";
    ImageView close;

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        TextView title = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                webUrl = null;
                legacyRefCode = null;
            } else {
                webUrl = extras.getString("webUrl");
                legacyRefCode = extras.getString("legacy_ref_code");
                // The title comes from the "servicename" extra, and only on a fresh launch.
                title.setText(extras.getString("servicename"));
            }
        } else {
            // These keys must match those written in onSaveInstanceState, where both values are
            // stored as Serializable.
            webUrl = (String) savedInstanceState.getSerializable("webUrl");
            legacyRefCode = (String) savedInstanceState.getSerializable("legacy_ref_code");
        }
        Log.d(TAG, "WEB URL: " + webUrl);
        Log.d(TAG, "LEGACY REF CODE: " + legacyRefCode);
        // A null or empty value for either field shows a toast and finishes the activity, so web
        // stays unset; the rest assumes both values are present.
        if (TextUtils.isEmpty(webUrl) || TextUtils.isEmpty(legacyRefCode)) {
            Toast.makeText(ResetTransactionPassword.this, getResources().getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            web = (WebView) findViewById(R.id.webBillCollection);
            web.getSettings().setJavaScriptEnabled(true);
            web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            web.setScrollbarFadingEnabled(true);
            // Page scripts reach this object as MyAndroid; on API 17 and above only methods marked
            // @JavascriptInterface can be called.
            web.addJavascriptInterface(new JavaScriptInterface(this), "MyAndroid");
            web.setWebViewClient(new myWebClient());
            web.setWebChromeClient(new MyJavaScriptChromeClient());
            // A null IP only shows a toast; string concatenation still builds the URL, with
            // "clientip=null".
            String clientip = IPDetails.getLocalIpAddress();
            if (clientip == null) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.common_error_message), Toast.LENGTH_LONG).show();
            }
            RetailerInfo info = new RetailerInfo();
            String state = info.getState(ResetTransactionPassword.this);
            String machineId = info.getMachine_id(ResetTransactionPassword.this);
            String last_trans_no = info.getLastTransNo(ResetTransactionPassword.this);
            String mypartyCode = info.getMisavia_party_code(ResetTransactionPassword.this);
            String account_type = info.getAccount_type(ResetTransactionPassword.this);
            String diskSerailNo = info.getDisk_serial_no(ResetTransactionPassword.this);
            // Values are appended without URL encoding, so each must already be safe in a query,
            // and webUrl must not have its own query string, because "?state=" is appended
            // directly.
            String URL = webUrl +
                    "?state=" + state +
                    "&brand=PW" +
                    "&device=MOBILE" +
                    "&machineid=" + machineId +
                    "&appver=4.66.9" +
                    "&transno=" + last_trans_no +
                    "&countercode=" + mypartyCode +
                    "&diskserialno=" + diskSerailNo +
                    "&loginstatus=LIVE" +
                    "&connmode=public" +
                    "&apptype=MPOS" +
                    "&clientip=" + clientip +
                    "&account_type=" + account_type;
            Log.d(TAG, "Reset Transaction Password URL :" + URL);
            // With no connection, the bundled error page from assets is loaded in place of the
            // remote URL.
            if (!(new ConnectionDetector(getApplicationContext())).isConnectingToInternet()) {
                web.loadUrl("file:///android_asset/weberror.html");
            } else {
                web.loadUrl(URL);
            }
            close = (ImageView) findViewById(R.id.img_Back);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("webUrl", webUrl);
        outState.putSerializable("legacy_ref_code", legacyRefCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first moves through the WebView's history; only when there is none is the key
            // passed on to the default handling.
            if (web.canGoBack()) {
                web.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class myWebClient extends WebViewClient {
        /**
         * One dialog is kept per client; each new page start dismisses the previous dialog so that
         * redirects do not stack dialogs.
         */
        ProgressDialog pd = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "on page started URL :" + url);
            if (pd != null) {
                pd.dismiss();
            }
            pd = CommonFunction.getProgressDialog(ResetTransactionPassword.this);
            pd.setCancelable(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "on Page finished URL :" + url);
            pd.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Loading every navigation, redirects included, in the same WebView keeps it inside
            // the activity; returning true tells WebView the request was handled.
            view.loadUrl(url);
            return true;
        }
    }

    private class MyJavaScriptChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(
                WebView view,
                String url,
                String message,
                final JsResult result) {
            // The dialog cannot be cancelled, so the page's alert() call waits until OK calls
            // result.confirm().
            new AlertDialog.Builder(ResetTransactionPassword.this)
                    .setTitle(ResetTransactionPassword.this.getResources().getString(R.string.changepass_reset_trans_pass))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }
    }

    /**
     * Holds the activity passed at creation as the context for toasts requested by the page.
     */
    public class JavaScriptInterface {
        Context mContext;
        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, "Received Msg :" + toast, Toast.LENGTH_SHORT).show();
        }
    }

}
