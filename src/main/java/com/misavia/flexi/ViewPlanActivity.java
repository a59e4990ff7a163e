/*
 * Shows the plans of the "plans" extra as swipeable tabs, one per category. onCreate reads the
 * extra, a JSON object that maps each category name to an array of plans. It builds two lists in
 * step, so index i of categories and of plans belong to the same category. The pager adapter
 * serves from those lists the tab titles and a ViewPlanFgmt per page.
 */
package com.misavia.flexi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plans of the getPlan reply ("plans": one array of plans per category), one tab per category.
 * Tapping a plan (ViewPlanAdapter) returns planid, planname and mrp to Flexi_Recharge.
 */
public class ViewPlanActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_plan);
        ((TextView) findViewById(a1pay.pgsdk.R.id.title)).setText(getResources().getString(R.string.view_plans));
        findViewById(R.id.img_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ArrayList<String> categories = new ArrayList<>();
        final ArrayList<String> plans = new ArrayList<>();
        try {
            // Malformed JSON is only logged. The lists then keep whatever was read before the
            // failure and may be empty, leaving no tabs.
            JSONObject plansJson = new JSONObject(getIntent().getStringExtra("plans"));
            for (Iterator<String> keys = plansJson.keys(); keys.hasNext(); ) {
                String category = keys.next();
                categories.add(category);
                // Each category's array is stored as JSON text so that it fits in a fragment's
                // argument Bundle.
                plans.add(plansJson.getJSONArray(category).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        // With this behaviour only the page on screen is resumed; neighbouring pages stay at the
        // started state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // ViewPlanFgmt receives its category's plan array under the key "data".
                args.putString("data", plans.get(position));
                Fragment fragment = new ViewPlanFgmt();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // The page count comes from plans, and getPageTitle reads categories at the same
                // index.
                return plans.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.sliding_tabs)).setupWithViewPager(viewPager);
    }
}
