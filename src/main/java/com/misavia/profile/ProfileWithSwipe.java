/*
 * Shows the retailer header and a swipeable four-page profile (business, bank, personal,
 * documents) backed by SwipeFragmentPagerAdapter and a TabLayout. onCreateView reads the
 * "profile_is_completed" argument, wires the views and requests the profile. returnDataToClass
 * feeds each reply to the adapter, which pushes it into the live pages. The callfrom field, set by
 * onPageSelected, follows the current page: on the personal or bank page a reply refreshes that
 * page's fragment directly, otherwise it may jump to the first incomplete section. Fields such as
 * drawer_click, balance, balance_view, refreshbalance and mainActivity are inherited from
 * TabBaseFragment.
 */
package com.misavia.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.data.model.Profile_completion;
import com.google.android.material.tabs.TabLayout;
import com.misavia.mobileapp.PayuHomeActivity;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;
import com.misavia.mobileapp.TabBaseFragment;

import java.text.DecimalFormat;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

public class ProfileWithSwipe extends TabBaseFragment implements SignUpAPICall.CallBackToClass, View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ImageView balance_update;
    private Button show_hide_balance;
    private TabLayout tabLayout;
    /**
     * Set by onPageSelected: "personalrefresh" on page 2, "bankrefresh" on page 1, empty on page
     * 3; it picks the branch in returnDataToClass.
     */
    private String callfrom = "";
    /**
     * Captured in onPageSelected, so these stay null until the user first selects those pages.
     */
    private PersonalDetailsFragment personalDetailsFragment;
    private BankDetailsFragment bankDetailsFragment;
    private SwipeFragmentPagerAdapter adapter;
    /**
     * Tells which profile sections are still incomplete; read once per view to choose a starting
     * page.
     */
    private Profile_completion profile_completion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_swipe_view, null);
        // Arguments must be present; a missing key gives null, which skips the jump to an
        // incomplete section.
        profile_completion = getArguments().getParcelable("profile_is_completed");
        findViewByIDs(view);
        APICall("");
        return view;
    }

    private void findViewByIDs(View view) {
        drawer_click = view.findViewById(R.id.drawer_click);
        balance_update = view.findViewById(R.id.balance_update);
        balance_view = view.findViewById(R.id.balance_view);
        TextView rupeesign = view.findViewById(R.id.rupeesign);
        TextView username = view.findViewById(R.id.username);
        balance = view.findViewById(R.id.balance);
        refreshbalance = view.findViewById(R.id.refreshbalance);
        refreshbalance.setOnClickListener(this);
        TextView city = (TextView) view.findViewById(R.id.city);
        RetailerInfo retailerInfo = new RetailerInfo();
        // This header shows the business name and the party code instead of username and city.
        if (!TextUtils.isEmpty(retailerInfo.getBusiness_name(getActivity()))) {
            username.setText(retailerInfo.getBusiness_name(getActivity()));
        }
        if (!TextUtils.isEmpty(retailerInfo.getBalance(getActivity()))) {
            String balanceString = "";
            try {
                // "##.##" keeps at most two decimals, e.g. "1500.50" shows as "1500.5"; a
                // non-numeric balance is caught and shows only a space.
                balanceString = new DecimalFormat("##.##").format(Double.parseDouble(retailerInfo.getBalance(getActivity())));
            }catch (Exception e){
                e.printStackTrace();
            }
            balance.setText(" "+balanceString);
        } else {
            rupeesign.setVisibility(View.GONE);
            balance_view.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(retailerInfo.getMisavia_party_code(getActivity()))) {
            city.setText(retailerInfo.getMisavia_party_code(getActivity()));
            // With no business name the party code line is given a fixed 120 px height.
            if(TextUtils.isEmpty(retailerInfo.getBusiness_name(getActivity()))){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) city.getLayoutParams();
                // Sets the height in pixels
                params.height = 120;
                city.setLayoutParams(params);
            }
        }
        getActivity();
        isAdded();
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        drawer_click.setOnClickListener(this);
        balance_update.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        show_hide_balance = (Button) view.findViewById(R.id.show_hide_balance);
        // The hidden flag lives on the host activity, so the choice outlasts this fragment; each
        // tap flips it and swaps the icon.
        show_hide_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NoT Notifica ");
                if (mainActivity.isIseyeHide()) {
                    balance_view.setVisibility(View.VISIBLE);
                    refreshbalance.setVisibility(View.VISIBLE);
                    if (mainActivity != null) {
                        mainActivity.setIseyeHide(false);
                    }
                    show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
                } else {
                    balance_view.setVisibility(View.GONE);
                    refreshbalance.setVisibility(View.GONE);
                    if (mainActivity != null) {
                        mainActivity.setIseyeHide(true);
                    }
                    show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));
                }
            }
        });
        // Restores the saved show or hide state each time the view is built.
        if (mainActivity != null) {
            if (mainActivity.isIseyeHide()) {
                balance_view.setVisibility(View.GONE);
                refreshbalance.setVisibility(View.GONE);
                show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));
            } else {
                show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
                balance_view.setVisibility(View.VISIBLE);
                refreshbalance.setVisibility(View.VISIBLE);
            }
        }
        // Starts with empty data; returnDataToClass supplies the profile through updateData.
        adapter = new SwipeFragmentPagerAdapter(getActivity(), getChildFragmentManager(), "");
        viewPager.setAdapter(adapter);
        // The TabLayout takes its tab titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void APICall(String s) {
        // The argument is not used; with no network no request is sent, so the pages keep the
        // empty data.
        if(CommonFunction.isNetworkConnected(getActivity())) {
            SignUpAPICall signUpAPICall = new SignUpAPICall("https://api.retail-service.example/api/v1/retailer/profile", 1, "PROFILEDATA", this, getActivity());
            signUpAPICall.execute(new JSONObject[0]);
        }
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
            case R.id.refreshbalance:
                if(mainActivity!=null){
                    // Balance refresh is delegated to the host activity with the source tag
                    // "profile".
                    mainActivity.updateBalanceAPI("profile");
                }
                break;
        }
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.custom_text);
        return v;
    }


    @Override
    public void returnDataToClass(String callfrom, String response) {
        // Full path: a PROFILEDATA reply while the user is on neither the personal nor the bank
        // page.
        if (!TextUtils.isEmpty(callfrom) && callfrom.equalsIgnoreCase("PROFILEDATA") && !this.callfrom.equals("personalrefresh") && !this.callfrom.equals("bankrefresh")) {
            adapter.updateData(response);
            // Runs after 90 ms, once the adapter has pushed the data into the pages.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (profile_completion != null) {
                        // "0" marks a section incomplete. Personal pending goes to page 2;
                        // otherwise documents pending goes to page 3; otherwise page 0, e.g.
                        // personal done and documents pending gives page 3.
                        if (profile_completion.getIs_profile_completed().equals("0")) {
                            int tabNumber = 0;
                            if (profile_completion.getPending_details().getPersonal_details().getIs_completed().equals("0")) {
                                tabNumber = 2;
                            } else if (profile_completion.getPending_details().getDocuments_details().getIs_completed().equals("0")) {
                                tabNumber = 3;
                            }
                            viewPager.setCurrentItem(tabNumber, true);
                            // Clearing the argument means a recreated view reads null and does not
                            // jump again.
                            getArguments().putParcelable("profile_is_completed", null);
                        }
                    }
                }
            },90);
        }else if(this.callfrom.equals("personalrefresh")&&personalDetailsFragment!=null){
            adapter.updateData(response);
            viewPager.setCurrentItem(2);
            personalDetailsFragment.refreshDATA(response);
        }else if(this.callfrom.equals("bankrefresh")&&bankDetailsFragment!=null){
            adapter.updateData(response);
            viewPager.setCurrentItem(1);
            bankDetailsFragment.refreshDATA(response);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 3 resets the mode and asks the documents fragment to update; instantiateItem hands
        // back the page fragment the adapter already holds for that position.
        if(viewPager.getCurrentItem()==3){
            callfrom = "";
            MyDocumentsFragment myDocumentsFragment=(MyDocumentsFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            myDocumentsFragment.updateValue();
        } else if(viewPager.getCurrentItem()==2){
            callfrom = "personalrefresh";
            personalDetailsFragment=(PersonalDetailsFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());

        } else if(viewPager.getCurrentItem()==1){
            callfrom = "bankrefresh";
            bankDetailsFragment=(BankDetailsFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
