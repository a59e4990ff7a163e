/*
 * A base fragment that fills a header with name, party code and balance from RetailerInfo,
 * reformatting balances to at most two decimals. Subclasses must bind the protected views before
 * calling either update method.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

import utility.RetailerInfo;

public class TabBaseFragment extends Fragment {

	protected TextView username, city;
	protected TextView balance;
	protected LinearLayout balance_view;
	protected TextView refreshbalance, rupeesign;
	protected ImageView drawer_click, balance_update;
	protected MainActivity mainActivity;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// A host that is not a MainActivity makes this cast throw ClassCastException at attach
		// time.
		mainActivity = (MainActivity) activity;
	}

	protected void balanceUpdate(String curBal) {
		try {
			String strBalance = "";
			if (!TextUtils.isEmpty(curBal)) {
				try {
					// For example, "1234.567" becomes "1234.57" and "100.0" becomes "100";
					// unparsable text leaves the field blank.
					strBalance = new DecimalFormat("##.##").format(Double.parseDouble(curBal));
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			balance.setText(strBalance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateProfiledat() {
		RetailerInfo retailerInfo = new RetailerInfo();
		String business_name = retailerInfo.getBusiness_name(getActivity());
		if (!TextUtils.isEmpty(business_name)) {
			username.setText(business_name);
		}
		String retailerBalTxt = retailerInfo.getBalance(getActivity());
		if (!TextUtils.isEmpty(retailerBalTxt)) {
			String strRetailerBal = "";
			try {
				strRetailerBal = new DecimalFormat("##.##").format(Double.parseDouble(retailerBalTxt));
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			balance.setText(strRetailerBal);
		} else {
			// With no stored balance, the rupee sign and refresh icon are hidden instead of
			// showing an empty amount.
			rupeesign.setVisibility(View.GONE);
			balance_update.setVisibility(View.GONE);
		}
		String city_strTxt = retailerInfo.getMisavia_party_code(getActivity());
		if (!TextUtils.isEmpty(city_strTxt)) {
			city.setText(city_strTxt);
		}
	}

}
