/*
 * Hosts a DashBoardFragment, which is placed with an empty tag into the frgamentview container of
 * the activity_payu_home layout each time the activity is created.
 */
package com.misavia.mobileapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.misavia.webviews.drawer.DashBoardFragment;

public class DashBoardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payu_home);
        getSupportFragmentManager().beginTransaction().replace(R.id.frgamentview, new DashBoardFragment(),"").commit();
    }
}
