/*
 * Shows the app's About screen, filling in the version the package manager reports for the
 * installed package.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen: the app's name, its installed version and how to reach support.
 */
public class AboutApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        try {
            // The version goes into the version_name string. If the package lookup fails, the
            // error is only logged and the field keeps its layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tvVersion)).setText(getResources().getString(R.string.version_name, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClickClose(View view) {
        finish();
    }
}
