/*
 * Opens a web page in a WebView by POSTing a form of retailer, device and token fields to a URL
 * given in the intent extras. onCreate takes the URL and legacy reference code from the extras, or
 * on recreation from the state onSaveInstanceState writes, and shows a toast and finishes if
 * either is empty. The inner myWebClient shows a progress dialog for each page load and keeps link
 * navigation inside the WebView, MyJavaScriptChromeClient turns page alert() calls into native
 * dialogs, and a download listener saves files to the public Downloads folder. The Back key walks
 * the WebView history before leaving.
 */
package com.misavia.webviews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.misavia.mobileapp.R;

import org.apache.http.util.EncodingUtils;

import utility.CommonFunction;
import utility.IPDetails;
import utility.Log;
import utility.RetailerInfo;
import utility.Utility;

public class Loan extends AppCompatActivity{

    WebView web;
    ImageView close;
    String tag= "Loan";
    /**
     * A missing extras bundle sets both to null, which TextUtils.isEmpty treats the same as an
     * empty string.
     */
    private String webUrl="", legacyRefCode="";

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        TextView title = findViewById(a1pay.pgsdk.R.id.title);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                webUrl= null;
                legacyRefCode= null;
            } else {
                webUrl= extras.getString("webUrl");
                legacyRefCode= extras.getString("legacy_ref_code");
                String servicename = extras.getString("servicename");
                // The service name is applied only on first creation; it is not saved, so after
                // recreation the title keeps what the layout provides.
                title.setText(servicename);
            }
        } else {
            // The values were stored with putString; a String is Serializable, so reading them
            // back through getSerializable and casting works.
            webUrl= (String) savedInstanceState.getSerializable("webUrl");
            legacyRefCode= (String) savedInstanceState.getSerializable("legacy_ref_code");
        }
        Log.d(tag,"LOAN WEB URL: "+webUrl);
        Log.d(tag,"LOAN LEGACY REF CODE: "+legacyRefCode);
        // Both values are required; web and close are only set up inside this branch, and the
        // other branch finishes the activity.
        if(!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(legacyRefCode)) {
            web = (WebView) findViewById(R.id.webBillCollection);
            web.getSettings().setJavaScriptEnabled(true);
            web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            web.setScrollbarFadingEnabled(true);
            web.setWebViewClient(new myWebClient());
            web.setWebChromeClient(new MyJavaScriptChromeClient());
            web.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Without permission the download is dropped here, so the user has to start it
                    // again after granting access.
                    if (Utility.checkPermission(Loan.this)) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                        // Every download gets this same file name in Downloads, whatever content
                        // disposition or MIME type the server sends.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "LoanReceipt.pdf");
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                    }
                }
            });

            // A null local IP address only raises a toast; the page still loads.
            if (IPDetails.getLocalIpAddress() == null) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.common_error_message), Toast.LENGTH_LONG).show();
            }
           RetailerInfo info= new RetailerInfo();
           String state=info.getState(this);
            String machine_id = info.getMachine_id(this);
            String lastTransNo = info.getLastTransNo(this);
            String misavia_party_code = info.getMisavia_party_code(this);
            String disk_serial_no = info.getDisk_serial_no(this);
            String username = info.getUsername(this);
            // The AES key is the first 16 characters of the MD5 of the party code; both the access
            // token and the device token are encrypted with it.
            String mdkey=CommonFunction.newMd5(info.getMisavia_party_code(this));
            String md3key = mdkey.substring(0,16);
            String account_type = info.getAccount_type(this);
            // Most fields are concatenated without encoding; only the two ciphertexts go through
            // Uri.encode, since their text may contain characters that carry meaning in a form
            // body.
            String postData="connmode=public&brand="+"PW"+"&device="+"MOBILE"+"&machineid=" + machine_id + "&state=" + state + "&appver=" + "4.66.9"
                    + "&transno=" + lastTransNo + "&countercode=" + misavia_party_code + "&diskserialno=" + disk_serial_no + "&loginstatus=LIVE&misavia="+ legacyRefCode+"&apptype=MPOS&platform=ANDROID&login=" + username
                    +"&accesstoken="+Uri.encode(CommonFunction.AESEncrypt(md3key, CommonFunction.getAccessToken(Loan.this))) + "&dtk=" + Uri.encode(CommonFunction.AESEncrypt(md3key, CommonFunction.getXDeviceToken(Loan.this)))+"&account_type="+account_type;
            Log.d(tag, "PW Loan URL :" + webUrl);
            // WebView.postUrl sends these bytes as an application/x-www-form-urlencoded body, so
            // the page receives the fields as a normal form post.
            web.postUrl(webUrl, EncodingUtils.getBytes(postData, "UTF-8"));
            close = (ImageView) findViewById(R.id.img_Back);
            // The close button finishes the activity directly, skipping the WebView history that
            // the Back key walks.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(tag,"CLOSE CLICKED");
                    finish();
                }
            });

        } else {
            Toast.makeText(this,getResources().getString(R.string.unable_to_load),Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("webUrl", webUrl);
        outState.putString("legacy_ref_code", legacyRefCode);
    }

    @Override
    public void onBackPressed() {

        // The activity is finished before the default Back handling runs, so Back in this path
        // always leaves instead of navigating the page.
        this.finish();
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
            web.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 123 is handled; a grant needs no action here, while a denial or a
            // cancelled request (empty arrays) shows a toast.
            case 123: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission denied
                    Toast.makeText(this, getResources().getString(R.string.no_storage_permission), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Shows page alerts as native dialogs titled with the app name.
     */
    private class MyJavaScriptChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so OK is the only way out and result.confirm() is
            // always reached, releasing the page's JavaScript that waits on the alert.
            new AlertDialog.Builder(Loan.this)
                    .setTitle(getResources().getString(a1pay.pgsdk.R.string.app_name))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            // Returning true tells the WebView the alert has been handled, so it does not show its
            // own.
            return true;
        }
    }

    /**
     * Tracks one progress dialog across page loads and keeps navigation inside this WebView.
     */
    public class myWebClient extends WebViewClient {
        ProgressDialog pd = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(tag,"on page started URL :"+url);
            // A dialog left over from an earlier load, for example when a redirect starts a new
            // page before the last one finished, is dismissed first so only one is tracked in pd.
            if (pd != null) {
                pd.dismiss();
            }
            pd= CommonFunction.getProgressDialog(Loan.this);
            pd.setCancelable(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(tag,"on Page finished URL :"+url);
            pd.dismiss();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView instead of being handed to another app;
            // returning true stops the default handling.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            System.out.println("errorCode  " + errorCode);
            // -1 is WebViewClient.ERROR_UNKNOWN; only that code closes the activity, other errors
            // leave the page as it is.
            if (errorCode == -1) {
                if (pd != null) {
                    pd.dismiss();
                }
                finish();
            }
        }

    }
}
