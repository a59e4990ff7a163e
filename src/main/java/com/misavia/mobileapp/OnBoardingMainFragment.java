/*
 * Builds the onboarding screen. It has a header with the retailer's business name, party code and
 * formatted balance, and a tab host whose three placeholder tabs are replaced once the onboarding
 * request returns. onCreateView fills the header from RetailerInfo and applies the balance-hide
 * flag kept on mainActivity. It then adds the placeholders and starts a SignUpAPICall, whose
 * response arrives in returnDataToClass. That callback rebuilds the tabs from the step statuses,
 * picks a starting tab, and only then registers this fragment as the tab-change listener.
 * onTabChanged maps each tab id to a progress range, which a background thread animates using the
 * counter i and a generation number shared under progressLock.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;

import com.data.model.Onboarding_Steps;
import com.data.model.Steps_Status;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.json.JSONObject;

import utility.RetailerInfo;

public class OnBoardingMainFragment extends TabBaseFragment implements SignUpAPICall.CallBackToClass, TabHost.OnTabChangeListener, View.OnClickListener {



    private FragmentTabHost mTabHost;

    /**
     * Holds the key iterator of the last onboarding response; only returnDataToClass sets and
     * reads it.
     */
    private Iterator<String> iter = null;
    private ImageView balance_update;
    private Button show_hide_balance;

    private ProgressBar ProgressBar;
    /**
     * Current progress value. The current animation thread advances it under progressLock, and
     * each call to aniamteProgressBar resets it to its start value.
     */
    private int i=1;
    /**
     * Guards i and progressGen, which the UI thread and the animation threads both read and write.
     */
    private final Object progressLock = new Object();
    /**
     * Incremented each time an animation starts. A thread or a posted UI update whose captured
     * generation no longer matches stops, so only the newest animation moves the bar.
     */
    private int progressGen = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.onboarding_layout,null);
        drawer_click =(ImageView) v.findViewById(R.id.drawer_click);
        drawer_click.setOnClickListener(this);

        balance_view = (LinearLayout) v.findViewById(R.id.balance_view);
        balance_update = (ImageView) v.findViewById(R.id.balance_update);
        balance_update.setOnClickListener(this);
        refreshbalance=(TextView)v.findViewById(R.id.refreshbalance);
        refreshbalance.setOnClickListener(this);
        TextView rupeesign=(TextView)v.findViewById(R.id.rupeesign);
        TextView username=(TextView)v.findViewById(R.id.username);



        show_hide_balance = (Button) v.findViewById(R.id.show_hide_balance);
        balance = (TextView)v.findViewById(R.id.balance);
        TextView city=(TextView)v.findViewById(R.id.city);

        RetailerInfo retailerInfo=new RetailerInfo();

        // The name is shown only when one is stored; otherwise the layout's own text stays.
        if(!TextUtils.isEmpty(retailerInfo.getBusiness_name(getActivity()))){
            username.setText(retailerInfo.getBusiness_name(getActivity()));
        }

        if(!TextUtils.isEmpty(retailerInfo.getBalance(getActivity()))){

            String s = "";
            try {
                // The "##.##" pattern keeps at most two fraction digits, so "1234.567" becomes
                // "1234.57" and "100.0" becomes "100". If parsing fails, s stays empty and the
                // balance text is cleared.
                s = new DecimalFormat("##.##").format(Double.parseDouble(retailerInfo.getBalance(getActivity())));
            } catch (Exception e) {
                e.printStackTrace();

            }
            balance.setText(s);
        } else{
            // With no stored balance, every balance control is hidden, including the show/hide
            // toggle.
            rupeesign.setVisibility(View.GONE);
            balance_update.setVisibility(View.GONE);
            balance_view.setVisibility(View.GONE);
            refreshbalance.setVisibility(View.GONE);
            show_hide_balance.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(retailerInfo.getMisavia_party_code(getActivity()))){
            city.setText(retailerInfo.getMisavia_party_code(getActivity()));
           // With no business name, the party-code line takes a fixed height of 120 pixels.
           if(TextUtils.isEmpty(retailerInfo.getBusiness_name(getActivity()))){
               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) city.getLayoutParams();
               params.height = 120;
               city.setLayoutParams(params);
           }
        }
        // The toggle flips the hide flag on mainActivity and swaps the icon. Because the flag
        // lives on the activity, the block below can reapply it when this fragment's view is
        // created again.
        show_hide_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NoT Notifica ");

                if(mainActivity.isIseyeHide() == true){


                    balance_view.setVisibility(View.VISIBLE);
                    refreshbalance.setVisibility(View.VISIBLE);

                    if(mainActivity!=null){
                        mainActivity.setIseyeHide(false);
                    }
                    show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
                }else{
                    balance_view.setVisibility(View.GONE);
                    refreshbalance.setVisibility(View.GONE);
                    if(mainActivity!=null){
                        mainActivity.setIseyeHide(true);
                    }
                    show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));

                }
            }
        });

        // Applies the saved hide state. When mainActivity is null, the layout's default visibility
        // stays.
        if (mainActivity!=null) {
            if(mainActivity.isIseyeHide() == true){
                balance_view.setVisibility(View.GONE);
                refreshbalance.setVisibility(View.GONE);
                show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));
            }else{

                show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
                balance_view.setVisibility(View.VISIBLE);
                refreshbalance.setVisibility(View.VISIBLE);
            }

        }
        ProgressBar=(ProgressBar)v.findViewById(R.id.ProgressBar);
        mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call on the host.
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        // Placeholder tabs shown until the onboarding steps are loaded
        mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator("",getResources().getDrawable(R.drawable.plan_tab_selector)),PlaceHolder.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator("",getResources().getDrawable(R.drawable.plan_tab_selector)), PlaceHolder.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator("",getResources().getDrawable(R.drawable.plan_tab_selector)), PlaceHolder.class, null);
        // Runs asynchronously; the response comes back through returnDataToClass under the name
        // "ONBOARDINGDATA".
        new SignUpAPICall("https://api.retailer-app.example/api/v1/retailer/onboarding", 1, "ONBOARDINGDATA", this, getActivity()).execute(new JSONObject[0]);


        return v;
    }

    @Override
    public void onClick(View v) {
        // The drawer opens through the main activity, the balance icon opens the payment home
        // activity, and refresh asks the main activity to reload the balance, tagged "Onboard".
        switch (v.getId()) {
            case R.id.drawer_click:
                mainActivity.drawer_Click();
                break;
            case R.id.balance_update:
                Intent i = new Intent(getActivity(),PayuHomeActivity.class);
                startActivity(i);
                break;
            case R.id.refreshbalance:
                if(mainActivity!=null) {
                    mainActivity.updateBalanceAPI("Onboard");
                }
                break;
        }
    }

    /**
     * Once the listener is registered after loading, selecting a tab here also triggers
     * onTabChanged.
     */
    public void TabChange(int pos) {
        mTabHost.setCurrentTab(pos);
    }

    @Override
    public void returnDataToClass(String requestName, String responsedata) {
        // Any request name other than "ONBOARDINGDATA" maps to -1 and is ignored.
        int switch_var = !requestName.equals("ONBOARDINGDATA") ? -1 : 0;
        switch (switch_var) {
            case 0:
                System.out.println("data  "+responsedata );
                try {
                    JSONObject jobj = new JSONObject(responsedata);
                    Gson gson = new Gson();
                    // steps_status supplies each step's name and status. The KYC step data and the
                    // documents JSON go to the KYC tab through bundle b, and the step statuses go
                    // to the other two tabs through b1.
                    Steps_Status STATUS = gson.fromJson(jobj.getJSONObject("steps_status").toString(),
                            Steps_Status.class);

                    Onboarding_Steps KYC_DATA = gson.fromJson(jobj.getJSONObject("onboarding_steps").getJSONObject("KYC").toString(),
                            Onboarding_Steps.class);

                    String BOARD_DOC = jobj.getJSONObject("onboarding_documents").toString();

                    for(int i = 0 ; i <= 4;i++){
                    mTabHost.getTabWidget().removeView(mTabHost.getTabWidget().getChildTabViewAt(i));}

                    // Removes the placeholder tabs before the real ones are added.
                    mTabHost.clearAllTabs();

                    Bundle b = new Bundle();
                    b.putParcelable("KYC_DATA", KYC_DATA);
                    b.putParcelable("STEPS_STATUS", STATUS);
                    b.putString("BOARD_DOC", BOARD_DOC);

                    Bundle b1 = new Bundle();
                    b1.putBoolean("fromOnBoarding", true);
                    b1.putString("service_skip",STATUS.getSERVICE_SETUP().getStatus());
                    b1.putString("payment_skip",STATUS.getADD_MONEY().getStatus());
                    b1.putString("KYC_status",STATUS.getKYC().getStatus());
                    // Tabs are added in the order the iterator yields keys; keys other than the
                    // three handled ones get no tab.
                    iter=jobj.getJSONObject("onboarding_steps").keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            switch (key) {
                                case "SERVICE_SETUP":
                                    // The setup tab shows a check when its status matches the
                                    // completed string, ignoring case, or is exactly "skipped".
                                    mTabHost.addTab(mTabHost.newTabSpec("tab1").
                                                    setIndicator(getTabIndicator2(getActivity(), STATUS.getSERVICE_SETUP().getName(),
                                                            (STATUS.getSERVICE_SETUP().getStatus().equalsIgnoreCase(getResources().getString(R.string.completed))||STATUS.getSERVICE_SETUP().getStatus().equals("skipped")))),
                                            PlanFragment.class, b1);
                                    break;
                                case "KYC":
                                    // Only a completed status, not a skipped one, marks the KYC
                                    // tab.
                                    mTabHost.addTab(mTabHost.newTabSpec("tab2").
                                                    setIndicator(getTabIndicator1(getActivity(), STATUS.getKYC().getName(),
                                                            STATUS.getKYC().getStatus().equalsIgnoreCase(getResources().getString(R.string.completed)))),
                                            OnBoardingKVC.class, b);

                                    break;
                                case "ADD_MONEY":
                                    mTabHost.addTab(mTabHost.newTabSpec("tab3").
                                                    setIndicator(getTabIndicator3(getActivity(), STATUS.getADD_MONEY().getName(),
                                                            (STATUS.getADD_MONEY().getStatus().equalsIgnoreCase(getResources().getString(R.string.completed)) ||STATUS.getADD_MONEY().getStatus().equals("skipped")))),
                                            PayUHomeNew.class, b1);

                                    break;
                            }

                        }

                    // Jumps to index 2, the third tab added, only when onboarding is unfinished,
                    // setup is completed or skipped, KYC is completed and add-money is pending.
                    // For example, flag "0" with statuses completed/completed/pending selects tab
                    // 2 and animates 66 to 100.
                    if (jobj.getString("is_onboarding_completed").equals("0")
                            && ((STATUS.getSERVICE_SETUP().getStatus().equals("completed")|| STATUS.getSERVICE_SETUP().getStatus().equals("skipped"))
                            && STATUS.getKYC().getStatus().equals("completed")
                            && STATUS.getADD_MONEY().getStatus().equals("pending"))) {
                        mTabHost.setCurrentTab(2);
                        // The listener is not yet registered, so onTabChanged is called directly
                        // to start the animation.
                        onTabChanged("tab3");
                    } else {

                        // Otherwise the first added tab stays selected and the bar animates 0 to
                        // 34.
                        onTabChanged("tab1");

                    }
                    // Registered last, so the programmatic selection above does not trigger it a
                    // second time.
                    mTabHost.setOnTabChangedListener(this);
                    }catch(Exception e){
                        // A missing key or malformed JSON stops the rebuild at that point, and the
                        // listener is never registered.
                        e.printStackTrace();
                    }
                    break;
            }
        }


    /**
     * The three indicator builders differ only in their layout; the check image is set only when
     * at_state is true.
     */
    private View getTabIndicator1(Context context,String title,boolean at_state) {
        View view = LayoutInflater.from(context).inflate(R.layout.kyc_tab_layout, null);
        if(at_state) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.check);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(title);
        return view;
    }
    private View getTabIndicator2(Context context,String title,boolean at_state) {
        View view = LayoutInflater.from(context).inflate(R.layout.plan_tab_layout, null);

        if(at_state) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.check);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(title);
        return view;
    }

    private View getTabIndicator3(Context context,String title,boolean at_state) {
        View view = LayoutInflater.from(context).inflate(R.layout.addmoney_tab_layout, null);

        if(at_state) {
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setImageResource(R.drawable.check);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(title);
        return view;
    }


    @Override
    public void onTabChanged(String tabId) {

     // The ranges overlap by one (0–34, 33–67, 66–100), so each animation starts just below where
     // the previous one ended. Unknown ids do nothing.
     if(tabId.equals("tab1"))
      {
          aniamteProgressBar(0,34);
          hidekey();
     }
     else if(tabId.equals("tab2"))
      {
          aniamteProgressBar(33,67);
          hidekey();
      }
      else if(tabId.equals("tab3"))
      {
          aniamteProgressBar(66,100);
          hidekey();
      }
    }


    public void check(int position,String at_state ){

        // Only the exact strings "skipped" and "completed" mark the tab, and the tab at position
        // must contain an imageView.
        if(at_state.equals("skipped")||at_state.equals("completed")) {
            ImageView imageView = (ImageView) mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.imageView);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.check));
        }
    }
    void hidekey()
    {        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if(getActivity().getCurrentFocus()!=null)
        {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        }

    }

    private void hiddenKeyboard(View c) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(c.getWindowToken(), 0);
    }

    private void aniamteProgressBar(int start,final int max_limit){
        // The bar jumps to start at once. The counter reset and generation bump happen together
        // under the lock, so an older thread exits on its next step.
        ProgressBar.setProgress(start);
        final int gen;
        synchronized (progressLock) {
         i=start;
         gen = ++progressGen;
        }

        // Adds 1 every 20 ms until max_limit; for example, 33 to 67 takes 34 steps, roughly 0.7 s.
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (true) {

                    final int value;
                    synchronized (progressLock) {
                        // Stops when a newer animation has started or the limit is reached.
                        if (gen != progressGen || i >= max_limit) break;
                        i+=1;
                        value = i;
                    }

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Activity activity = getActivity();
                    // Stops once the fragment is detached and has no activity.
                    if (activity == null) break;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Checks the generation again on the UI thread, because a newer
                            // animation may have started after this update was posted.
                            if (gen == progressGen) {
                                ProgressBar.setProgress(value);
                            }

                        }
                    });
                }
            }
        }).start();
    }


    public void tabChange(int pos)
    {
        mTabHost.setCurrentTab(pos);

    }
}
