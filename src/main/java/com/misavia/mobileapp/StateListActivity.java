/*
 * Shows a fixed, filterable list of region names. Tapping one saves the chosen text to shared
 * preferences under "mstate" and opens NewMainActivity. It then closes this screen, so pressing
 * back does not return to it.
 */
package com.misavia.mobileapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import utility.Log;

public class StateListActivity extends ListActivity {

	public final ArrayList<String> stateArray = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        try{
		super.onCreate(savedInstanceState);
		Log.d("Acmepay", "-- Welcome To Acmepay --");
		// This has to come before getListView below, which makes ListActivity install its content
		// view; requesting a window feature after content exists throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		mLv = getListView();
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.misavia);

		stateArray.add("ANDHRA PRADESH");
		stateArray.add("ASSAM");
		stateArray.add("BIHAR");
		stateArray.add("CHATTISGARH");
		stateArray.add("DELHI");
		stateArray.add("Demo");
		stateArray.add("DIRECT SALE");
		stateArray.add("GUJARAT");
		stateArray.add("HARYANA");
		stateArray.add("HIMACHAL PRADESH");
		stateArray.add("JAMMU AND KASHMIR");
		stateArray.add("JHARKHAND");
		stateArray.add("KARNATAKA");
		stateArray.add("KERALA");
		stateArray.add("MADHYA PRADESH");
		stateArray.add("MAHARASHTRA");
		stateArray.add("NORTH EAST");
		stateArray.add("ORRISA");
		stateArray.add("PUNJAB");
		stateArray.add("RAJASTHAN");
		stateArray.add("TAMILNADU");
		stateArray.add("UTTAR PRADESH");
		stateArray.add("WEST BENGAL");

		// Each row is inflated from state_item_layout, so that layout's root must be a TextView,
		// which the click handler also casts to.
		ArrayAdapter<String> stateList = new ArrayAdapter<String>(this, R.layout.state_item_layout, stateArray);
		this.setListAdapter(stateList);

		// Typing while the list has focus narrows the rows through the ArrayAdapter's filter.
		mLv.setTextFilterEnabled(true);
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String state=((TextView) view).getText().toString();
				SharedPreferences.Editor editor = getSharedPreferences("MISAVIA_MAIN_PREF", 0).edit();
				editor.putString("mstate", state);
				// commit writes synchronously, so the value is stored before NewMainActivity
				// starts.
				editor.commit();

				Intent i=new Intent(getBaseContext(),NewMainActivity.class);
				startActivity(i);
				finish();
			}
		});

	}catch(Exception e)
	{
		e.printStackTrace();
	}
	}

	private ListView mLv;
}
