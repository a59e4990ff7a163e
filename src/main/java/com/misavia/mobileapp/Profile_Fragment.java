package com.misavia.mobileapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import utility.RetailerInfo;

/**
 * Read-only profile screen that fills its text views from values read through RetailerInfo.
 * initializeWidgets has to run before setValues, because setValues writes to the views it looks
 * up.
 */
public class Profile_Fragment extends Fragment {



    private TextView tvRetaileName,tvBalance,tvRetailerCode,tvAgentName,tvMobileNo,tvLastTransno,tvRegion,tvAddress,tvCity,tvState;
    private LinearLayout profile_view,bottomview;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_misavia_my_profile, container,false);

        initializeWidgets(v);
        // The new parameters replace the ones from the layout. They keep the view full width and
        // wrap its height, and add a 200-pixel bottom margin.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0,200);
        profile_view.setLayoutParams(layoutParams);
        setValues();

        return v;
    }

    private void initializeWidgets(View v)
    {
        profile_view=(LinearLayout)v.findViewById(R.id.profile_view);
        bottomview=(LinearLayout)v.findViewById(R.id.bottomview);
        tvRetaileName=(TextView)v.findViewById(R.id.retailer_name);
        tvBalance=(TextView)v.findViewById(R.id.amount);
        tvRetailerCode=(TextView)v.findViewById(R.id.retailerCode);
        tvAgentName=(TextView)v.findViewById(R.id.agentName);
        tvMobileNo=(TextView)v.findViewById(R.id.mobile);
        tvLastTransno=(TextView)v.findViewById(R.id.lasttransno);
        tvRegion=(TextView)v.findViewById(R.id.region);
        tvAddress=(TextView)v.findViewById(R.id.address);
        tvCity=(TextView)v.findViewById(R.id.city);
        tvState=(TextView)v.findViewById(R.id.state);
    }
    private void setValues()
    {
        RetailerInfo ri = new RetailerInfo();
        tvRetaileName.setText(ri.getPersonal_name(getContext()));
        tvBalance.setText(getResources().getString(R.string.Rs)+" "+ri.getBalance(getContext()));
        tvRetailerCode.setText(ri.getMisavia_party_code(getContext()));
        tvAgentName.setText(ri.getAgentName(getContext()));
        tvMobileNo.setText(ri.getContact_no(getContext()));
        // Shows the transaction number that ReprintActivity saves through setLastTransNo.
        tvLastTransno.setText(ri.getLastTransNo(getContext()));
        tvRegion.setText(ri.getArea(getContext()));
        tvAddress.setText(ri.getAdddress_1(getContext())+" "+ri.getAdddress_2(getContext()));
        tvCity.setText(ri.getCity(getContext()));
        tvState.setText(ri.getState(getContext()));

    }

}
