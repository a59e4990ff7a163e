/*
 * Shows the retailer plans that can be bought in a RecyclerView, under a header with the business
 * name, party code and balance. onCreateView wires the views, reads the fragment arguments and
 * then calls callBackToFragment, which starts the "Plans" request and attaches an adapter over the
 * current plan list. Each server reply comes back through returnDataToClass and is routed by its
 * request tag. The skip button starts a chain: "SKIPPLAN" leads to "ONBOARDINGDATA", which either
 * restarts MainActivity or hands control back to the parent onboarding fragment. Whether the
 * balance is hidden is stored on mainActivity, so that setting is shared with the activity.
 */
package com.misavia.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.model.Retailer_Plan_Data_Model;
import com.data.model.Retailer_Plan_Model;
import com.data.model.Steps_Status;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utility.RetailerInfo;

public class PlanFragment extends TabBaseFragment implements SignUpAPICall.CallBackToClass, View.OnClickListener, RetailerPlanAdapter.adapterCall {
    private View view;
    private ImageView  balance_update;
    /**
     * Replaced as a whole by each successful "Plans" reply. Before the first reply it is empty, so
     * the adapter starts with no rows.
     */
    private ArrayList<Retailer_Plan_Model> retailer_plans=new ArrayList<>();
    private RecyclerView recycler_view;
    private RetailerPlanAdapter planAdapter;
    private TextView blank_fragtv,title;
    private Button skip;
    /**
     * Comes from the "KYC_status" argument and is passed to every adapter this fragment creates.
     * It stays null when there are no arguments.
     */
    private String isKYC_step_completed;
    private Button show_hide_balance;


    @Override
    public void callBackToFragment() {
        // The reply arrives in returnDataToClass under the tag "Plans". That branch calls
        // planAdapter.updatePlansView, so it depends on the adapter attached just below.
        new SignUpAPICall("https://api.example/api/v1/retailer/plans/available", 1, "Plans", PlanFragment.this, getActivity()).execute();
        // If the fragment is not attached, no adapter is set and planAdapter keeps its earlier
        // value, which may be null. A later "Plans" reply then throws inside the try block, and
        // the catch shows the blank message.
        if (isAdded()){
            planAdapter=new RetailerPlanAdapter(getActivity(),retailer_plans,PlanFragment.this,isKYC_step_completed);
            recycler_view.setAdapter(planAdapter);
        }
    }

    /**
     * Formats a balance string for the header. "123.456" becomes "123.46" and "5.0" becomes "5".
     * If the text cannot be parsed, the header shows only a space. It uses the root view saved in
     * onCreateView, so it must not be called before that method has run.
     */
    public void setBalance(String balancestr) {

        if (!TextUtils.isEmpty(balancestr)) {
            String balance = "";
            try {
                DecimalFormat value_df = new DecimalFormat("##.##");
                balance = value_df.format(Double.parseDouble(balancestr));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) view.findViewById(R.id.balance)).setText(" " + balance);
        }
    }

    @Override
    public void callForTabSwitch() {
        // This cast works only when the fragment is nested in an OnBoardingMainFragment. With no
        // parent fragment the method does nothing.
        OnBoardingMainFragment onBoardingMainFragment= (OnBoardingMainFragment) getParentFragment();
        if(onBoardingMainFragment!=null){
            onBoardingMainFragment.tabChange(1);
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.plan_layout, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        blank_fragtv=view.findViewById(R.id.blank_frag);
        skip=view.findViewById(R.id.skip);
        skip.setOnClickListener(this);
        // drawer_click, balance_view, refreshbalance, balance and mainActivity are inherited
        // fields; this method assigns the view-backed ones.
        drawer_click = (ImageView) view.findViewById(R.id.drawer_click);
        drawer_click.setOnClickListener(this);
        balance_update = (ImageView) view.findViewById(R.id.balance_update);
        balance_view=(LinearLayout)view.findViewById(R.id.balance_view);
        balance_update.setOnClickListener(this);
        refreshbalance = view.findViewById(R.id.refreshbalance);
        refreshbalance.setOnClickListener(this);
        TextView rupeesign=(TextView)view.findViewById(R.id.rupeesign);
        TextView topusername = (TextView)view.findViewById(R.id.username);
        balance = (TextView)view.findViewById(R.id.balance);
        TextView city=(TextView)view.findViewById(R.id.city);
        RetailerInfo ri = new RetailerInfo();
        if (!TextUtils.isEmpty(ri.getBusiness_name(getActivity()))) {
            topusername.setText(ri.getBusiness_name(getActivity()));
        }
        if (!TextUtils.isEmpty(ri.getBalance(getActivity()))) {
            String bal = "";
            try {
                DecimalFormat value_df = new DecimalFormat("##.##");
                bal = value_df.format(Double.parseDouble(ri.getBalance(getActivity())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            balance.setText(" " + bal);
        } else {
            rupeesign.setVisibility(View.GONE);
            balance_view.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(ri.getMisavia_party_code(getActivity()))){
           city.setText(ri.getMisavia_party_code(getActivity()));
            // When there is no business name, the party code row is given a fixed height of 120
            // pixels instead of the height set in the layout.
            if(TextUtils.isEmpty(ri.getBusiness_name(getActivity()))){
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) city.getLayoutParams();
                layoutParams.height=120;
                city.setLayoutParams(layoutParams);
            }
        }

        show_hide_balance = view.findViewById(R.id.show_hide_balance);
        show_hide_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vv) {

                System.out.println("NoT Notifica ");
                // Flips the hide flag kept on mainActivity. Hidden means the balance block and
                // refresh icon are GONE and the hide icon is shown; visible is the reverse.
                if (mainActivity.isIseyeHide()) {
                    balance_view.setVisibility(View.VISIBLE);
                    refreshbalance.setVisibility(View.VISIBLE);
                    if(mainActivity != null) {
                        mainActivity.setIseyeHide(false);
                    }
                    show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
                } else {
                    balance_view.setVisibility(View.GONE);
                    refreshbalance.setVisibility(View.GONE);
                    if(mainActivity != null) {
                        mainActivity.setIseyeHide(true);
                    }
                    show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));
                }
            }
        });
        // Matches the views to the saved flag when the view is created, so a choice made earlier
        // still applies.
        if(mainActivity != null) {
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

        Bundle data=getArguments();
        if(data != null){
            // A missing "fromOnBoarding" key reads as false, so the plan header stays visible.
            boolean fromOnboarding=data.getBoolean("fromOnBoarding");
            isKYC_step_completed=data.getString("KYC_status");
            if(fromOnboarding){
                view.findViewById(R.id.plan_header).setVisibility(View.GONE);
            }
            // The skip button stays visible only when "service_skip" is present and its value is
            // neither "skipped" nor "completed". In every other case it is hidden, including when
            // there are no arguments.
            if (data.containsKey("service_skip")){
                String skippedStatus=data.getString("service_skip");
                if(skippedStatus.equals("skipped") || skippedStatus.equals("completed")){
                    skip.setVisibility(View.GONE);
                }
            }else {
                skip.setVisibility(View.GONE);
            }

        }else {
            skip.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(linearLayoutManager);
         // The adapter is created only after isKYC_step_completed has been read from the
         // arguments.
         callBackToFragment();
        return view;
    }

    @Override
    public void returnDataToClass(String apiCall, String response) {
        switch (apiCall){
            case "Plans":
                try {
                    JSONObject mainobj=new JSONObject(response);
                    Gson gson = new Gson();
                    Retailer_Plan_Data_Model retailer_plan_data_model = gson.fromJson(mainobj.toString(),Retailer_Plan_Data_Model.class);
                    // A reply with a null or empty data list, or any parsing error, hides the list
                    // and shows the blank-fragment text instead.
                    retailer_plans=retailer_plan_data_model.getData();
                    if(retailer_plans != null && retailer_plans.size() != 0) {
                        planAdapter.updatePlansView( retailer_plans);
                    }else {
                        blank_fragtv.setVisibility(View.VISIBLE);
                        recycler_view.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    blank_fragtv.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.GONE);
                }
                break;
            case "SKIPPLAN":
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The skip counts as accepted only when "success_message" is present. Then the
                    // button is hidden and the onboarding status is fetched again.
                    if(jsonObject.has("success_message")){
                        skip.setVisibility(View.GONE);
                        new SignUpAPICall("https://api.example/api/v1/retailer/onboarding", 1, "ONBOARDINGDATA", PlanFragment.this, getActivity()).execute();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "ONBOARDINGDATA":
                try {
                    JSONObject mainobj=new JSONObject(response);
                    Gson gson = new Gson();
                    Steps_Status steps_status = gson.fromJson(mainobj.getJSONObject("steps_status").toString(), Steps_Status.class);
                    // Writes the service-setup status back into the arguments. A view created
                    // again from these arguments then hides the skip button through the
                    // "service_skip" check in onCreateView.
                    getArguments().putString("service_skip",steps_status.getSERVICE_SETUP().getStatus());
                    if(mainobj.has("is_onboarding_completed")){
                        // "1" means onboarding is finished: MainActivity is started on a cleared
                        // task and this activity is closed. Any other value returns to the
                        // parent's tab 1 and passes it the service-setup status.
                        if(mainobj.getString("is_onboarding_completed").equals("1")){
                            Intent in=new Intent(getActivity(), MainActivity.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                            getActivity().finish();
                        }
                        else {
                            OnBoardingMainFragment onBoardingMainFragment=(OnBoardingMainFragment)getParentFragment();
                            if (onBoardingMainFragment!=null) {
                                onBoardingMainFragment.TabChange(1);
                                onBoardingMainFragment.check(0, steps_status.getSERVICE_SETUP().getStatus());
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.drawer_click:
                mainActivity.drawer_Click();
                break;
            case R.id.refreshbalance:
                if(mainActivity != null) {
                    // The "plan" tag is passed to mainActivity's balance refresh.
                    mainActivity.updateBalanceAPI("plan");
                }
                break;
            case R.id.balance_update:
                startActivity(new Intent(getActivity(), PayuHomeActivity.class));
                break;
            case R.id.skip:
                // The skip request body names the step being skipped; the reply comes back under
                // "SKIPPLAN".
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("step_key","SERVICE_SETUP");
                    new SignUpAPICall("https://api.example/api/v1/retailer/onboarding/skip_step", 0, "SKIPPLAN", PlanFragment.this, getActivity()).execute(jsonObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;
        }
    }
}
