package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The drawer's ICICI PaySure entry; this app has no screen of its own for it, so it says so.
 */
public class ICICIPaySureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.icici_paysure);
        setContentView(text);
    }
}
