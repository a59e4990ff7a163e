/*
 * Displays one notification's title and its HTML or text content, which arrive as the "webcontent"
 * and "titlestring" extras, in a WebView. JavaScript and file access are turned off and zoom
 * controls are turned on. The back image closes the screen.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class NotificationRender extends Activity {
	WebView notificationrender;
	String webcontent,titlest;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_render);
		title = findViewById(R.id.title);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The title is read only when webcontent is present; otherwise both stay null.
			if (bundle.containsKey("webcontent")) {
				webcontent = bundle.getString("webcontent");
				titlest = bundle.getString("titlestring");
			}
		}
		title.setText(titlest);
		ImageView img_Back = findViewById(R.id.img_Back);
		img_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		notificationrender =findViewById(R.id.notificationrender);
		notificationrender.getSettings().setJavaScriptEnabled(false);
		notificationrender.getSettings().setAllowFileAccess(false);
		notificationrender.getSettings().setBuiltInZoomControls(true);
		notificationrender.getSettings().setLoadWithOverviewMode(true);
		notificationrender.getSettings().setLoadsImagesAutomatically(true);
		notificationrender.getSettings().setLoadWithOverviewMode(true);
		notificationrender.setWebChromeClient(new WebChromeClient());
		// With a null base URL, relative links and images in the content have no base to resolve
		// against.
		notificationrender.loadDataWithBaseURL(null, webcontent, "text/html", "UTF-8", null);
	}
}
