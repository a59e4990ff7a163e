/*
 * Shows a retailer profile header, with username, balance and city read from RetailerInfo, above a
 * four-tab FragmentTabHost of business, bank, personal and document detail fragments. onCreateView
 * builds placeholder tabs with no arguments and then requests the profile through SignUpAPICall.
 * The reply arrives in returnDataToClass, which rebuilds the tabs with the JSON in a
 * "profile_data" bundle and keeps it in the response field. onTabChanged and callData later post
 * that shared response into the child fragment found by its tab tag. The callfrom field, set by
 * APICall, decides whether a reply rebuilds every tab or only refreshes the personal tab.
 */
package com.misavia.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.PayuHomeActivity;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;

import java.text.DecimalFormat;

import org.json.JSONObject;

import utility.RetailerInfo;

public class ProfileFragment extends Fragment implements SignUpAPICall.CallBackToClass, TabHost.OnTabChangeListener, View.OnClickListener {
    /**
     * Hosts the four detail tabs; after the rebuild, its tab ids double as the fragment tags used
     * to find the child fragments.
     */
    private FragmentTabHost mTabHost;
    /**
     * Last profile JSON, taken from a reply or from updateData; it is pushed into a child tab on
     * tab change and on a personal refresh.
     */
    private String response;
    /**
     * Host activity captured in onAttach; onClick uses it to open the drawer.
     */
    private MainActivity mainActivity;
    private ImageView drawer_click;
    private LinearLayout balance_update;
    /**
     * Mode passed to APICall; "personalrefresh" makes the next reply only refresh the personal tab
     * rather than rebuild all tabs.
     */
    private String callfrom;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, null);
        drawer_click = view.findViewById(R.id.drawer_click);
        drawer_click.setOnClickListener(this);

        balance_update = (LinearLayout) view.findViewById(R.id.balance_update);
        balance_update.setOnClickListener(this);
        TextView rupeesign = (TextView) view.findViewById(R.id.rupeesign);
        TextView username = (TextView) view.findViewById(R.id.username);
        TextView balance = (TextView) view.findViewById(R.id.balance);
        TextView city = (TextView) view.findViewById(R.id.city);

        RetailerInfo retailerInfo = new RetailerInfo();
        // Each header field is filled only when RetailerInfo holds a non-empty value, so the
        // layout's default text stays otherwise.
        if (!TextUtils.isEmpty(retailerInfo.getUsername(getActivity()))) {
            username.setText(retailerInfo.getUsername(getActivity()));
        }
        if (!TextUtils.isEmpty(retailerInfo.getBalance(getActivity()))) {
            String balanceString = "";
            // "##.##" keeps at most two decimals and drops trailing zeros, e.g. "1500.50" shows as
            // "1500.5" and "1500.00" as "1500"; a non-numeric balance is caught and leaves an
            // empty string, so the field shows only a space.
            try {
               balanceString = new DecimalFormat("##.##").format(Double.parseDouble(retailerInfo.getBalance(getActivity())));
            }catch (Exception e){
                e.printStackTrace();
            }
            balance.setText(" "+balanceString);
        } else {
            // With no stored balance the currency sign and the tappable balance area are both
            // hidden, so the payment screen cannot be opened from here.
            rupeesign.setVisibility(View.GONE);
            balance_update.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(retailerInfo.getCity(getActivity()))) {
            city.setText(retailerInfo.getCity(getActivity()));
        }
        mTabHost = view.findViewById( android.R.id.tabhost);
        // Tab fragments go into the android.R.id.tabcontent container under the child fragment
        // manager, so they are tied to this fragment's lifetime.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // These placeholder tabs get no arguments; returnDataToClass replaces them once the
        // profile reply arrives.
        mTabHost.addTab(mTabHost.newTabSpec("Dummy").setIndicator(getResources().getString(R.string.profile_tab1_business_detail), null), BusinessDetailsFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Dummy").setIndicator(getResources().getString(R.string.profile_tab2_bank_detail), null), BankDetailsFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Dummy").setIndicator(getResources().getString(R.string.profile_tab3_personal_detail), null), PersonalDetailsFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Dummy").setIndicator(getResources().getString(R.string.profile_tab4_my_documents), null), MyDocumentsFragment.class, null);
        // An empty mode sends the reply down the full rebuild path in returnDataToClass.
        APICall("");
        return view;
    }

    public void APICall(String s) {
        callfrom = s;
        // The tag "PROFILEDATA" comes back as the first argument of returnDataToClass and selects
        // the rebuild path there.
        SignUpAPICall signUpAPICall = new SignUpAPICall("https://api.retail-service.example/api/v1/retailer/profile", 1, "PROFILEDATA", this, getActivity());
        signUpAPICall.execute(new JSONObject[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a MainActivity; onClick depends on
        // this reference.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawer_click:
                mainActivity.drawer_Click();
                break;
            case R.id.balance_update:
                startActivity(new Intent(getActivity(), PayuHomeActivity.class));
                break;
        }
    }

    @Override
    public void returnDataToClass(String callfrom, String response) {
        // The first argument is the request tag. this.callfrom is the mode set by APICall. A
        // "personalrefresh" mode skips the rebuild even for a PROFILEDATA reply. A reply that comes
        // after the user has left the screen is dropped, as the fragment has no host to build tabs in.
        if (!isAdded()) return;
        // Rebuild path: a PROFILEDATA reply while the mode is anything but "personalrefresh"; any
        // other tag in such a mode does nothing.
        if (!TextUtils.isEmpty(callfrom) && callfrom.equalsIgnoreCase("PROFILEDATA") && !this.callfrom.equals("personalrefresh")) {
            Log.d("PW", "PROFILE DATA: " + response);
            Bundle bundle = new Bundle();
            // All four tabs share this one bundle under the key "profile_data".
            bundle.putString("profile_data", response);
            this.response = response;
            for (int i=0;i<=3;i++) {
                mTabHost.getTabWidget().removeView(mTabHost.getTabWidget().getChildTabViewAt(i));
            }
            // Dropping every tab spec lets the new tabs below be added with distinct tags.
            mTabHost.clearAllTabs();
            // These tags are the fragment tags that onTabChanged, callData and the personal
            // refresh path look up.
            mTabHost.addTab(mTabHost.newTabSpec("BusinessDetail").setIndicator(getResources().getString(R.string.profile_tab1_business_detail), null), BusinessDetailsFragment.class, bundle);
            mTabHost.addTab(mTabHost.newTabSpec("BankDetail").setIndicator(getResources().getString(R.string.profile_tab2_bank_detail), null), BankDetailsFragment.class, bundle);
            mTabHost.addTab(mTabHost.newTabSpec("PersonalDetail").setIndicator(getResources().getString(R.string.profile_tab3_personal_detail), null), PersonalDetailsFragment.class, bundle);
            mTabHost.addTab(mTabHost.newTabSpec("MyDocument").setIndicator(getResources().getString(R.string.profile_tab4_my_documents), null), MyDocumentsFragment.class, bundle);
            // The listener is registered only after the rebuild, so switching among the
            // placeholder tabs pushes no data.
            mTabHost.setOnTabChangedListener(this);
            // Pushes the new response into the business tab after a short delay.
            callData();
        }else if(this.callfrom.equals("personalrefresh")){
            // Personal refresh path: the stored response, not the reply just received, is handed
            // to the fragment tagged "PersonalDetail", which must already exist.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("PersonalDetail");
            PersonalDetailsFragment personalDetailsFragment = (PersonalDetailsFragment)fragment;
            personalDetailsFragment.refreshDATA(this.response);
        }
    }

    /**
     * Replaces the stored response without a request; the next tab change or personal refresh
     * passes it on.
     */
    public void updateData(String profile_data){
        this.response = profile_data;
    }

    /**
     * Only the business, bank and personal tabs are refreshed on selection; the documents tab gets
     * nothing here.
     */
    @Override
    public void onTabChanged(String tabId) {
        if ("BusinessDetail".equals(tabId)) {
            // The 50 ms delay gives the tab host time to attach the selected fragment so
            // findFragmentByTag can find it; a null result is skipped.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("BusinessDetail");
                    if (fragment != null) {
                        BusinessDetailsFragment businessDetailsFragment = (BusinessDetailsFragment) fragment;
                        businessDetailsFragment.refreshDATA(response);
                    }
                }
            }, 50);
        }else if ("BankDetail".equals(tabId)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("BankDetail");
                    if (fragment != null) {
                        BankDetailsFragment bankDetailsFragment = (BankDetailsFragment) fragment;
                        bankDetailsFragment.refreshDATA(response);
                    }
                }
            }, 50);
        }else if ("PersonalDetail".equals(tabId)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("PersonalDetail");
                    if (fragment != null) {
                        PersonalDetailsFragment personalDetailsFragment = (PersonalDetailsFragment) fragment;
                        personalDetailsFragment.refreshDATA(response);
                    }
                }
            }, 50);
        }
    }
    /**
     * Same delayed lookup as onTabChanged, but for the business tab only and with no null check.
     */
    void callData(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getChildFragmentManager().findFragmentByTag("BusinessDetail");
                BusinessDetailsFragment businessDetailsFragment = (BusinessDetailsFragment) fragment;
                businessDetailsFragment.refreshDATA(response);
            }
        }, 50);
    }
}
