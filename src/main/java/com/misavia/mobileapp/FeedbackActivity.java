/*
 * Shows the activity_feedback layout and holds no other logic.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;

public class FeedbackActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

}
