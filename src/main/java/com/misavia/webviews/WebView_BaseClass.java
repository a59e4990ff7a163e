package com.misavia.webviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misavia.mobileapp.R;

import utility.CommonFunction;
import utility.ConnectionDetector;
import utility.IPDetails;
import utility.RetailerInfo;

/**
 * Base of the web screens on webview_common_layout: the title, the WebView (JavaScript on, links
 * load in place, JS alerts as dialogs, a progress dialog while a page loads) and the back arrow,
 * which closes the screen; the back key first goes back in the page history.
 */
public class WebView_BaseClass extends AppCompatActivity {

    protected TextView title;
    protected WebView web;

    protected void initializeWebView(final Activity activity) {
        title = activity.findViewById(R.id.title);
        web = activity.findViewById(R.id.webBillCollection);
        setUpWebView(activity, web, title);
        activity.findViewById(R.id.img_Back).setOnClickListener(v -> activity.finish());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setUpWebView(final Context context, WebView web, final TextView title) {
        web.getSettings().setJavaScriptEnabled(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setWebViewClient(new WebViewClient() {
            private ProgressDialog pd;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pd == null || !pd.isShowing()) {
                    pd = CommonFunction.getProgressDialog(context);
                    pd.setCancelable(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pd != null) {
                    pd.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(context).setTitle(title.getText()).setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm()).show();
                return true;
            }
        });
    }

    /**
     * GETs a retailer page: url with the retailer's parameters (as ResetTransactionPassword sends
     * them) and extra, or the offline page when there is no network. Without a url it says so and
     * returns false.
     */
    public static boolean loadRetailerPage(Context context, WebView web, String url, String extra) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, context.getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!new ConnectionDetector(context).isConnectingToInternet()) {
            web.loadUrl("file:///android_asset/weberror.html");
            return true;
        }
        RetailerInfo info = new RetailerInfo();
        web.loadUrl(url + "?state=" + Uri.encode(info.getState(context)) + "&brand=PW&device=MOBILE&machineid="
                + Uri.encode(info.getMachine_id(context)) + "&appver=4.66.9&transno=" + Uri.encode(info.getLastTransNo(context))
                + "&countercode=" + Uri.encode(info.getMisavia_party_code(context)) + "&diskserialno="
                + Uri.encode(info.getDisk_serial_no(context)) + "&loginstatus=LIVE&connmode=public&apptype=MPOS&clientip="
                + IPDetails.getLocalIpAddress() + "&account_type=" + Uri.encode(info.getAccount_type(context)) + extra);
        return true;
    }

    /** The page named by the extras webUrl and legacy_ref_code, or none (unable_to_load) when one is missing. */
    protected void loadMenuPage() {
        String legacyRefCode = getIntent().getStringExtra("legacy_ref_code");
        title.setText(getIntent().getStringExtra("servicename"));
        if (!loadRetailerPage(this, web, TextUtils.isEmpty(legacyRefCode) ? null : getIntent().getStringExtra("webUrl"),
                "&misavia=" + Uri.encode(legacyRefCode))) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
