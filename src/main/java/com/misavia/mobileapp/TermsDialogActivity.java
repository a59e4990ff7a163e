/*
 * A full-screen, untitled page that loads a fixed terms-and-conditions URL into a WebView with
 * JavaScript and DOM storage enabled. Page alerts and confirms are shown as native dialogs. Link
 * taps are swallowed so the page never navigates away, and a progress dialog is dismissed once
 * loading finishes. Either close handler simply finishes the activity.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import utility.CommonFunction;
import utility.Log;

public class TermsDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, and initializeWidgets must run before
		// webViewOperations, which uses the WebView it finds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms);
		initializeWidgets();
		webViewOperations();
	}

	private ProgressDialog dialog;
	private WebView webView;

	/*
	 * Method to initialise all widgets
	 */
	private void initializeWidgets() {
		webView = (WebView) findViewById(R.id.webView);
	}

	/*
	 * Methods to load WebView
	 */
	private void webViewOperations() {
		dialog = CommonFunction.getProgressDialog(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true tells the WebView the alert is handled here. The page waits until
				// result.confirm runs, so the dialog is non-cancelable to make OK the only way
				// out.
				new AlertDialog.Builder(TermsDialogActivity.this).setTitle("Acmepay").setIcon(R.drawable.misavia).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;
			};
			
			// OK answers true, while Cancel and dismissing the dialog both answer false, so the
			// page's confirm() call always gets a result.
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(TermsDialogActivity.this).setTitle("Acmepay").setIcon(R.drawable.misavia).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}).create().show();
				return true;
			};
			
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps link taps from loading anything, leaving the
				// terms page in place.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("Terms", "Finished loading URL: " + url);
				// The check is there because the progress dialog may already be gone when this
				// fires.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("Terms", "Error: " + description);
				Toast.makeText(TermsDialogActivity.this, "Page Load Error" + description, Toast.LENGTH_SHORT).show();
			}
		});
		// getURL declares Exception, so loading is wrapped, and any failure is only printed.
		try {
			String appUrl = getURL();
			Log.d("Terms", "TermsActivity URL: " + appUrl);
			webView.loadUrl(appUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public with a single View parameter, which is the signature android:onClick in a layout
	 * requires.
	 */
	public void onClickClose(View v) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * Used To Close Activity
	 */
	public void onXmlOkClick(View v) {
		Log.d("Terms", "Ok Click");
		finish();// dismiss the activity
	}

	/*
	 * @return String
	 * 
	 * This function is used to return the url of the terms and conditions page
	 */
	private String getURL() throws Exception {
		return "https://www.acmepay.example/retailer/terms-conditions";
	}

}
