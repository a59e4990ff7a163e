/*
 * Builds the home screen: a header with name, party code and balance, an optional scrolling
 * marquee, and a grid of service groups whose taps lead to other screens. Before login the grid
 * comes from a parcelled version-check response in the fragment arguments. After login it comes
 * from mainActivity.getMyData(). Grid taps and notification deep links both run the same decision
 * chain on KYC state, the group-only flag, the service status and the implementation type. Every
 * request goes through SignUpAPICall and comes back to returnDataToClass under the name it was
 * started with; a RetailerServices reload, for example, then starts a RefreshBalance call. Static
 * flags let other screens ask for a service reload, a balance refresh or a replayed tap the next
 * time this fragment resumes or rebuilds its view.
 */
package com.misavia.mobileapp;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.AllServices;
import com.data.model.Login_Data_Model;
import com.data.model.RetailerAllServices;
import com.data.model.Service;
import com.data.model.ServiceData;
import com.data.model.ServiceGroupData;
import com.data.model.Service_PostLogin;
import com.data.model.VersionCheckData;
import com.google.gson.Gson;
import com.misavia.aeps.AepsActivityNew;
import com.misavia.flexi.FlexiRechargeHome;
import com.misavia.micro_atm.MicroATM;
import com.misavia.webviews.WorkFlowRequested;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.GetPwClassName;
import utility.HttpConnection;
import utility.Log;
import utility.RetailerInfo;

/**
 * Implements the SignUpAPICall callback, so each request started here, whether marquee, services,
 * plans or balance, comes back to returnDataToClass with the name passed to its constructor.
 */
public class Home_Fragment extends TabBaseFragment implements View.OnClickListener, SignUpAPICall.CallBackToClass {

    /**
     * Adapter behind the grid; the RetailerServices and AFTER_LOGIN_DATA responses swap its groups
     * through updateView.
     */
    private Home_Adapter home_adapter;
    /**
     * Pre-login response; callClick reads its group list by grid position for logged-out taps, so
     * it must be set whenever the logged-out grid can be tapped.
     */
    private VersionCheckData vrc;
    /**
     * Post-login groups, indexed by grid position in callClick and scanned in order by
     * callFromNotification. The same list instance is handed to the adapter.
     */
    private ArrayList<AllServices> service = new ArrayList<>();
    private ArrayList<ServiceGroupData> servicegroup = new ArrayList<>();
    /**
     * Set once registration has been attempted for this fragment instance. It stays false while no
     * FCM token is stored, so a later onCreateView tries again.
     */
    private boolean isFCMsend;
    private LinearLayout balance_view;
    private Button show_hide_balance;
    /**
     * When true, onResume reloads the service list. It is cleared as soon as a RetailerServices
     * response reaches returnDataToClass, before that response is parsed.
     */
    public static boolean callRetailerServiceApi;
    /**
     * When true, onResume refreshes the balance once. It is cleared only while logged in, so a
     * logged-out resume leaves it set.
     */
    public static boolean isFromWeb;
    /**
     * Last tapped grid position. onCreateView replays it after a return from ServiceActivity
     * marked with fromwhere "fromservice".
     */
    public static int performclick;
    /**
     * Limits the marquee request to one per fragment instance, even if the view is recreated.
     */
    private boolean isloaded;
    private TextView tv_marquee_message;
    /**
     * Cached marquee text, so a recreated view can show it without fetching it again.
     */
    private String marqueeText;
    /**
     * Request name for the marquee call; returnDataToClass matches on this exact string.
     */
    private final String MARQUEE = "MARQUEE";

    /**
     * Inflates the view and fills the header from stored retailer info. It then picks the data
     * source by login state, installs the adapter, and starts one-time work: a replayed tap, the
     * notification dialog, the marquee fetch, FCM registration and any deep link in the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout, container, false);
        tv_marquee_message = rootView.findViewById(R.id.tv_message);
        // setSelected(true) lets a marquee-ellipsized TextView scroll. The view stays hidden until
        // there is text for it.
        tv_marquee_message.setSelected(true);
        tv_marquee_message.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(marqueeText)) {
            tv_marquee_message.setText(marqueeText);
            tv_marquee_message.setVisibility(View.VISIBLE);
        }
        drawer_click = (ImageView) rootView.findViewById(R.id.drawer_click);
        drawer_click.setOnClickListener(this);

        ImageView balance_update = (ImageView) rootView.findViewById(R.id.balance_update);
        balance_view = (LinearLayout) rootView.findViewById(R.id.balance_view);
        balance_update.setOnClickListener(this);
        show_hide_balance = (Button) rootView.findViewById(R.id.show_hide_balance);

        GridView gv_services = (GridView) rootView.findViewById(R.id.gridview);
        TextView tv_username = (TextView) rootView.findViewById(R.id.username);
        balance = (TextView) rootView.findViewById(R.id.balance);

        TextView tv_rupeesign = (TextView) rootView.findViewById(R.id.rupeesign);
        refreshbalance = (TextView) rootView.findViewById(R.id.refreshbalance);
        refreshbalance.setOnClickListener(this);

        TextView tv_city = (TextView) rootView.findViewById(R.id.city);

        // Logged-out users see a grey profile icon; tapping it opens NewMainActivity instead of
        // the drawer.
        if (!CommonFunction.isLoggedIn(getActivity())) {
            drawer_click.setImageResource(R.drawable.prof_grey);
        }
        RetailerInfo retailerInfo = new RetailerInfo();
        if (!TextUtils.isEmpty(retailerInfo.getBusiness_name(getActivity())))
            tv_username.setText(retailerInfo.getBusiness_name(getActivity()));
        String balance1 = "";
        if (!TextUtils.isEmpty(retailerInfo.getBalance(getActivity()))) {
            try {
                // The "##.##" pattern drops trailing zeros and rounds to two decimals: "1234.567"
                // shows as "1234.57" and "100.0" as "100". If parsing fails, balance1 stays empty
                // and the label is blank.
                balance1 = new DecimalFormat("##.##").format(Double.parseDouble(retailerInfo.getBalance(getActivity())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            balance.setText(balance1);
        } else {
            // With no stored balance, the whole balance area is hidden, including the refresh,
            // show/hide and top-up controls.
            tv_rupeesign.setVisibility(View.GONE);
            balance_view.setVisibility(View.GONE);
            refreshbalance.setVisibility(View.GONE);
            show_hide_balance.setVisibility(View.GONE);
            balance_update.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(retailerInfo.getMisavia_party_code(getActivity()))) {
            tv_city.setText(retailerInfo.getMisavia_party_code(getActivity()));
            // With no business name to show, the party code row is made 120 px tall.
            if (TextUtils.isEmpty(retailerInfo.getBusiness_name(getActivity()))) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_city.getLayoutParams();
                params.height = 120;
                tv_city.setLayoutParams(params);
            }
        }

        Bundle bundle = getArguments();

        // Without arguments neither list is filled, so the grid starts empty.
        if (bundle != null) {
            if (!CommonFunction.isLoggedIn(getActivity())) {
                // A missing parcel restarts NewMainActivity in a cleared task, because callClick
                // reads vrc for every logged-out tap.
                vrc = bundle.getParcelable("pre_login_response_frag");
                if (vrc != null) {
                    servicegroup = vrc.getServicegroupdata();
                } else {
                    Intent intent = new Intent(getActivity(), NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            } else {
                if (service != null) {
                    // Refilled in place rather than replaced, so the adapter created below and
                    // callClick share one list object.
                    service.clear();
                    service.addAll(mainActivity.getMyData());
                }
            }
        }

        if (isAdded()) {
            home_adapter = new Home_Adapter(getActivity(), service, servicegroup, CommonFunction.isLoggedIn(getActivity()), null);
            gv_services.setAdapter(home_adapter);
            gv_services.setOnItemClickListener(adapterClick);

            if (CommonFunction.isLoggedIn(getActivity())) {
                // A return from ServiceActivity clears its marker and re-runs the last tap. The
                // call is posted 100 ms later, so it runs after this method has returned.
                if (ServiceActivity.fromwhere.equals("fromservice")) {
                    ServiceActivity.fromwhere = "";
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callClick(performclick);
                        }
                    }, 100);
                }
            }
        }

        show_hide_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hidden/visible state is kept on mainActivity rather than in this fragment.
                // The block below reapplies it each time the view is rebuilt.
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

        // The dialog appears on every view creation until the allow flag is stored, either by
        // Allow or by the don't-show-again checkbox.
        if (!CommonFunction.getAllowNotification(getActivity())) {
            notificationAllowDialog();
        }

        if (CommonFunction.isLoggedIn(getActivity()) && !isloaded) {
            isloaded = true;
            String url = "https://api.example/api/v1/retailer/marquees/" + retailerInfo.getBranch_id(getActivity());
            SignUpAPICall signUpAPICall = new SignUpAPICall(url, 1, MARQUEE, this, getActivity());
            signUpAPICall.execute();
        }

        // isFCMsend is set even when sendFCM skips sending because the user is logged out, so that
        // instance will not try again.
        if (!isFCMsend) {
            if (!TextUtils.isEmpty(CommonFunction.getFCMToken(getActivity()))) {
                sendFCM();
                isFCMsend = true;
            }
        }

        // Deep link from a notification. The stored value is then set to "", so a rebuilt view
        // hits the empty-string guard in callFromNotification and does not reopen the target.
        if (bundle != null && bundle.containsKey("menu_location")) {
            callFromNotification(bundle.getString("menu_location"));
            getArguments().putString("menu_location", "");
        }

        // Reapplies mainActivity's show/hide balance state, with the matching icon: hide_32x when
        // hidden, show_32x when visible.
        if (CommonFunction.isLoggedIn(getActivity())) {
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
        }

        return rootView;
    }

    /**
     * Posts the FCM token with app_type RETAILER_ANDROID on a new thread, off the UI thread. The
     * response is only logged, and any exception is printed and ignored.
     */
    private void sendFCM() {
        if (CommonFunction.isLoggedIn(getActivity())) {
            Thread thread = new Thread(() -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("android_fcm_id", CommonFunction.getFCMToken(getActivity()));
                    jsonObject.put("app_type", "RETAILER_ANDROID");

                    String url = "https://api.example/api/v1/retailer/android_fcm_id/register";
                    String response = HttpConnection.performPostCall(url, jsonObject, getActivity());
                    Log.d("android_fcm_id: ", response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();
        }
    }

    /**
     * Shows a non-cancelable, untitled dialog in the centre of the screen, 50 px narrower than the
     * screen: a 1080 px wide screen gives a 1030 px dialog.
     */
    private void notificationAllowDialog() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.allow_notification);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width - 50;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setAttributes(lp);

        ((CheckBox) dialog.findViewById(R.id.dontshowagain))
                .setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    // Checking the box stores the flag at once; unchecking it again does not clear
                    // it.
                    if (isChecked) {
                        CommonFunction.setAllowNotification(getActivity(), true);
                    }
                });

        Button btn_allow = (Button) dialog.findViewById(R.id.allow);
        Button btn_deny = (Button) dialog.findViewById(R.id.deny);

        btn_allow.setOnClickListener(view -> {
            CommonFunction.setAllowNotification(getActivity(), true);
            dialog.dismiss();
        });

        // Deny only dismisses the dialog without storing anything, so the dialog returns on the
        // next onCreateView.
        btn_deny.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Resume is where other screens' static requests take effect: a service reload when
     * callRetailerServiceApi is set, and a balance refresh through mainActivity when isFromWeb is
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (callRetailerServiceApi) {
            String url = "https://api.example/api/v1/retailer/services_with_status?app_type=RETAILER_ANDROID";
            SignUpAPICall signUpAPICall = new SignUpAPICall(url, 1, "RetailerServices", this, getActivity());
            signUpAPICall.execute();
        }

        if (isFromWeb) {
            if (CommonFunction.isLoggedIn(getActivity())) {
                isFromWeb = false;
                if (mainActivity != null) {
                    mainActivity.updateBalanceAPI("home");
                }
            }
        }

    }

    /**
     * Shows a short toast and cancels it after 500 ms, sooner than LENGTH_SHORT would end it.
     */
    public void showToast() {
        final Toast toast = Toast.makeText(getActivity(), "This message will disappear in half a second", Toast.LENGTH_SHORT);

        toast.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, 500);
    }

    /**
     * Stores the position in performclick before dispatching it, so a later view rebuild can
     * replay the same tap.
     */
    AdapterView.OnItemClickListener adapterClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            performclick = i;
            callClick(i);
        }
    };

    /**
     * Routes a grid tap at position i. Logged out, it opens ServiceActivity with the group from
     * vrc; only a non-null empty list gets the "not available" toast. Logged in, the KYC status
     * must equal "completed", then display_group_only decides. With 0, the group's services open
     * as a list in ServiceActivity. With 1, the tile stands for a single service: its status
     * decides between launching it, showing a request workflow, or fetching plans.
     */
    private void callClick(int i) {
        if (!CommonFunction.isLoggedIn(getActivity())) {
            ArrayList<ServiceData> serviceData = vrc.getServicegroupdata().get(i).getServiceData();

            if (serviceData != null && serviceData.size() == 0) {
                Toast.makeText(getActivity(), "Services not available", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                intent.putParcelableArrayListExtra("service_data", serviceData);
                intent.putExtra("service_group_name", vrc.getServicegroupdata().get(i).getName());
                startActivity(intent);
            }
        } else {
            RetailerInfo retailerInfo = new RetailerInfo();
            String retailer_kyc_status = retailerInfo.getKYC(getActivity());

            // Case-sensitive comparison; any other status only shows the KYC string resource as a
            // toast.
            if (retailer_kyc_status.equals("completed")) {
                // A group with display_group_only 0 opens as a list; serviceGroupPos carries the
                // grid position to ServiceActivity.
                if (service.get(i) != null && service.get(i).getDisplay_group_only() == 0) {
                    ArrayList<Service_PostLogin> service_postLoginArrayList;

                    if (service.get(i).getServices() != null) {
                        service_postLoginArrayList = service.get(i).getServices();
                        if (service_postLoginArrayList != null) {
                            Intent intent = new Intent(getActivity(), ServiceActivity.class);
                            intent.putParcelableArrayListExtra("service_data", service_postLoginArrayList);
                            intent.putExtra("service_group_name", service.get(i).getDisplay_name());
                            intent.putExtra("serviceGroupPos", i);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Service Data Empty", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Services not available", Toast.LENGTH_SHORT).show();
                    }

                } else if (service.get(i) != null && service.get(i).getDisplay_group_only() == 1) {
                    Service menus = service.get(i).getMenu();
                    ArrayList<Service_PostLogin> services = service.get(i).getServices();
                    if (services == null || services.isEmpty()) {
                        Toast.makeText(getActivity(), "Services not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The first service's status decides the whole group.
                    String retailer_service_status = services.get(0).getRetailer_service_status();

                    if (retailer_service_status.equalsIgnoreCase("Granted")) {
                        String is_Adhaar_Rejected = new RetailerInfo().getIs_Adhaar_Rejected(getActivity());
                        // Launching needs the Aadhaar-rejected value to be exactly "0"; any other
                        // value opens nothing.
                        if (is_Adhaar_Rejected.equals("0")) {
                            String implementation_type = menus.getImplementation_type();
                            // Native groups are chosen by code, ignoring case: RECHARGE, AEPS or
                            // MATM. Any other code opens nothing.
                            if (implementation_type.equalsIgnoreCase("NATIVE")) {
                                if (service.get(i).getCode().equalsIgnoreCase("RECHARGE")) {
                                    if (service.get(i).getServices() != null) {
                                        ArrayList<Service_PostLogin> service_postLoginArrayList = service.get(i).getServices();
                                        if (service_postLoginArrayList != null) {
                                            Intent intent = new Intent(getActivity(), FlexiRechargeHome.class);
                                            intent.putParcelableArrayListExtra("service_data", service_postLoginArrayList);
                                            intent.putExtra("service_group_name", service.get(i).getDisplay_name());
                                            intent.putExtra("api_details", service.get(i).getMenu().getApi_details());
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity(), "Service Data Empty.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }else if (service.get(i).getCode().equalsIgnoreCase("AEPS")) {
                                    Intent intent = new Intent(getActivity(), AepsActivityNew.class);
                                    intent.putExtra("service_group_name",service.get(i).getDisplay_name().trim());
                                    intent.putExtra("menu_name",service.get(i).getName().trim());
                                    // api_details is trimmed and stripped of CRLF pairs before it
                                    // is passed on.
                                    intent.putExtra("api_details",service.get(i).getMenu().getApi_details().trim().replaceAll("\r\n",""));
                                    startActivity(intent);
                                }else if (service.get(i).getCode().equalsIgnoreCase("MATM")) {
                                    Intent intent = new Intent(getActivity(), MicroATM.class);
                                    intent.putExtra("service_group_name",service.get(i).getDisplay_name().trim());
                                    intent.putExtra("api_details",service.get(i).getMenu().getApi_details().trim().replaceAll("\r\n",""));
                                    startActivity(intent);
                                }
                            } else {
                                if (implementation_type.equalsIgnoreCase("WEB")) {
                                    String code = service.get(i).getCode();
                                    Log.d("PW","SERVICE CODE: "+code);
                                    // Web groups map their code to an activity class; an unknown
                                    // code gives a null class and a toast instead.
                                    Class activity = GetPwClassName.getPwClassName(code);
                                    if (activity != null){
                                        Intent intent = new Intent(getActivity(), activity);
                                        intent.putExtra("webUrl", menus.getWeb_url());
                                        intent.putExtra("legacy_ref_code", menus.getLegacy_ref_code());
                                        intent.putExtra("servicename", service.get(i).getName());
                                        startActivity(intent);
                                    }else {
                                        Toast.makeText(getActivity(), "Service Code Invalid", Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    if (implementation_type.equalsIgnoreCase("BOTH")){}
                                }
                            }
                        } else {
                            new RetailerInfo().getIs_Adhaar_Rejected(getActivity());
                        }
                    } else if (retailer_service_status.equalsIgnoreCase("Requested")) {
                        // Requested status opens the workflow screen with the first service's
                        // request id and display name.
                        if (services.size() > 0) {
                            String service_request_id = services.get(0).getService_request_id();
                            String display_name = services.get(0).getDisplay_name();
                            Intent intent = new Intent(getActivity(), WorkFlowRequested.class);
                            intent.putExtra("serviceId", service_request_id);
                            intent.putExtra("servicename", display_name);
                            startActivity(intent);
                        }

                    } else {
                        // Any other status fetches plans for the first service. activationWorkflow
                        // must be stored before execute, because the PLAN_AVAILABLE_BY_SERVICE_ID
                        // branch reads it when the response arrives.
                        String service_id = services.get(0).getId();
                        activationWorkflow = services.get(0).getActivation_workflow();
                        String url = "https://api.example/api/v1/retailer/plans/service/" + service_id.trim();
                        SignUpAPICall signUpAPICall = new SignUpAPICall(url, 1, "PLAN_AVAILABLE_BY_SERVICE_ID", this, getActivity());
                        signUpAPICall.execute();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.kyc_step_cpmplete), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Activation workflow of the last service sent to the plan lookup; the purchase screen
     * receives it as an extra.
     */
    private String activationWorkflow = "";

    /**
     * Handles header clicks. The profile icon opens NewMainActivity when logged out and the drawer
     * otherwise; the refresh label asks mainActivity to reload the balance.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drawer_click:
                if (!CommonFunction.isLoggedIn(getActivity())) {
                    startActivity(new Intent(getActivity(), NewMainActivity.class));
                } else {
                    if (mainActivity != null)
                        mainActivity.drawer_Click();
                }
                break;

            case R.id.balance_update:
                Intent i = new Intent(getActivity(), PayuHomeActivity.class);
                startActivity(i);
                break;
            case R.id.refreshbalance:
                if (mainActivity != null) {
                    mainActivity.updateBalanceAPI("home");
                }
                break;
        }
    }

    /**
     * Finds the first service whose code equals menu_location exactly and opens its screen the way
     * a grid tap would. i counts every group, nulls included, so it matches the grid position; jj
     * is the service's index inside its group. For example, the third service of the second group
     * gives i = 1 and jj = 2, sent as serviceGroupPos and positiontoopen. Nothing happens when
     * logged out or when no code matches.
     */
    protected void callFromNotification(String menu_location) {
        if (TextUtils.isEmpty(menu_location)) {
            return;
        }
        if (CommonFunction.isLoggedIn(getActivity())) {
            int i = 0;
            for (AllServices serviceGroupData : service) {
                // For list groups, any matching service opens the whole group in ServiceActivity
                // with that service's index.
                if (serviceGroupData != null && serviceGroupData.getDisplay_group_only() == 0) {
                    ArrayList<Service_PostLogin> service_postLoginArrayList;
                    if (serviceGroupData.getServices() != null) {

                        int jj = 0;
                        for (Service_PostLogin service : serviceGroupData.getServices()) {

                            System.out.println(menu_location + "  getLegacy_ref_code " + service.getCode());

                            if (service.getCode().equals(menu_location)) {
                                service_postLoginArrayList = serviceGroupData.getServices();
                                if (service_postLoginArrayList != null) {
                                    System.out.println("ServiceActivity");
                                    Intent intent = new Intent(getActivity(), ServiceActivity.class);
                                    intent.putParcelableArrayListExtra("service_data", service_postLoginArrayList);
                                    intent.putExtra("service_group_name", serviceGroupData.getDisplay_name());
                                    intent.putExtra("serviceGroupPos", i);
                                    intent.putExtra("positiontoopen", jj);
                                    startActivity(intent);
                                } else {
                                    Log.d("PW", "Service Data Empty ");
                                }
                                return;
                            }
                            jj++;
                        }

                    } else {
                        Log.d("PW", "Services not available ");
                    }

                } else if (serviceGroupData != null && serviceGroupData.getDisplay_group_only() == 1) {
                    Service menus;
                    String implementation_type;
                    ArrayList<Service_PostLogin> services;

                    int jj = 0;
                    for (Service_PostLogin service : serviceGroupData.getServices()) {

                        System.out.println(menu_location + " getLegacy_ref_code " + service.getCode());

                        if (service.getCode().equals(menu_location)) {
                            menus = serviceGroupData.getMenu();
                            services = serviceGroupData.getServices();
                            String retailer_service_status = services.get(0).getRetailer_service_status();

                            if (retailer_service_status.equalsIgnoreCase("Granted")) {
                                implementation_type = menus.getImplementation_type();
                                if (implementation_type.equalsIgnoreCase("NATIVE")) {

                                    // Only RECHARGE and AEPS are handled here; a MATM match opens
                                    // nothing.
                                    if (serviceGroupData.getCode().equalsIgnoreCase("RECHARGE")) {
                                        if (serviceGroupData.getServices() != null) {
                                            ArrayList<Service_PostLogin> service_postLoginArrayList = serviceGroupData.getServices();


                                            if (service_postLoginArrayList != null) {
                                                Intent intent = new Intent(getActivity(), FlexiRechargeHome.class);
                                                intent.putParcelableArrayListExtra("service_data", service_postLoginArrayList);
                                                intent.putExtra("service_group_name", serviceGroupData.getDisplay_name());
                                                intent.putExtra("api_details", serviceGroupData.getMenu().getApi_details());
                                                intent.putExtra("positiontoopen", jj);
                                                startActivity(intent);
                                            } else {
                                                Log.d("PW", "Service Data Empty. ");
                                            }
                                        }
                                    } else if (serviceGroupData.getCode().equalsIgnoreCase("AEPS")) {
                                        Intent intent = new Intent(getActivity(), AepsActivityNew.class);
                                        intent.putExtra("menu_name",serviceGroupData.getName().trim());
                                        intent.putExtra("service_group_name",serviceGroupData.getDisplay_name().trim());
                                        intent.putExtra("api_details",serviceGroupData.getMenu().getApi_details().trim().replaceAll("\r\n",""));
                                        startActivity(intent);
                                    }

                                } else {
                                    if (implementation_type.equalsIgnoreCase("WEB")) {
                                        String code = serviceGroupData.getCode();
                                        Log.d("PW","SERVICE CODE: "+code);
                                        Class activity = GetPwClassName.getPwClassName(code);
                                        if (activity != null){
                                            Intent intent = new Intent(getActivity(), activity);
                                            intent.putExtra("webUrl", menus.getWeb_url());
                                            intent.putExtra("legacy_ref_code", menus.getLegacy_ref_code());
                                            intent.putExtra("servicename", serviceGroupData.getName());
                                            startActivity(intent);
                                        }else {
                                            Log.d("PW", "Service Code Invalid ");
                                        }
                                    }
                                }
                            }
                            // Returns on the first match even when no screen was started, so later
                            // groups with the same code are never tried.
                            return;
                        }

                        jj++;
                    }


                }
                i++;
            }
        }
    }

    /**
     * Handles every SignUpAPICall response started here, switching on the name given to that
     * request. Each branch catches its own exceptions and only prints them, so a malformed
     * response leaves the screen unchanged.
     */
    @Override
    public void returnDataToClass(String apiName, String response) {
        switch (apiName) {
            case "AFTER_LOGIN_DATA":
                try {
                    RetailerInfo retailerInfo = new RetailerInfo();
                    Gson gson = new Gson();
                    // Both tokens are read before setAllRetailerInfo runs and written back after
                    // it. The token type is the first space-separated word of the stored access
                    // token: "Bearer abc" gives "Bearer", and an empty token gives "".
                    String a_token = CommonFunction.getAccessToken(getActivity());
                    String access_token = CommonFunction.getAccessToken(getActivity());
                    String xDeviceToken = CommonFunction.getXDeviceToken(getActivity());
                    String token_type = "";
                    if (!TextUtils.isEmpty(access_token)) {
                        String[] split = access_token.split(" ");
                        token_type = split[0];
                    }
                    JSONObject jObject1 = new JSONObject(response);
                    retailerInfo.setAllRetailerInfo(getActivity(), jObject1);

                    //save accessToken in shared preferences again
                    CommonFunction.setAuthToken(getActivity(), token_type, a_token);

                    //save x-deviceToken information in shared preferences again
                    if (!TextUtils.isEmpty(xDeviceToken))
                        CommonFunction.setXDeviceToken(getActivity(), xDeviceToken);

                    // The "data" object is mapped with Gson, and its service_groups replace the
                    // adapter's contents.
                    JSONObject data = jObject1.getJSONObject("data");
                    Login_Data_Model loginDataModel = gson.fromJson(data.toString(), Login_Data_Model.class);

                    ArrayList<AllServices> get_service_group = loginDataModel.getService_groups();
                    home_adapter.updateView(get_service_group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "RetailerServices":
                try {
                    // Cleared first, so even a response that fails to parse stops further reloads
                    // on resume.
                    callRetailerServiceApi = false;
                    JSONObject jsonObject = new JSONObject(response);
                    Gson gson = new Gson();
                    RetailerAllServices allServices = gson.fromJson(jsonObject.toString(), RetailerAllServices.class);
                    // The whole response maps to RetailerAllServices. After the grid is updated, a
                    // RefreshBalance request is chained to run next.
                    ArrayList<AllServices> services_groups = allServices.getService_groups();
                    home_adapter.updateView(services_groups);
                    String url = "https://api.example/api/v1/retailer/balance";
                    SignUpAPICall signUpAPICall = new SignUpAPICall(url, 1, "RefreshBalance", this, getActivity());
                    signUpAPICall.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "PLAN_AVAILABLE_BY_SERVICE_ID":
                try {
                    // The raw plan response goes through a static field on ServicePurchase instead
                    // of an intent extra; only the workflow string travels in the intent.
                    ServicePurchase.data = response;
                    Intent intent = new Intent(getActivity(), ServicePurchase.class);
                    intent.putExtra("activation_workflow_data", activationWorkflow);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "MARQUEE":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the first entry's "content" is shown. An empty array or a missing field
                    // throws, and the catch leaves the marquee as it was.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    String text = jsonArray.getJSONObject(0).getString("content");
                    if (!TextUtils.isEmpty(text)) {
                        marqueeText = text;
                        tv_marquee_message.setText(text);
                        tv_marquee_message.setVisibility(View.VISIBLE);
                        tv_marquee_message.setSelected(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "RefreshBalance":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // optString gives "" for a missing current_balance, which blanks the
                        // label. A value such as "250.456" shows as "250.46", while the
                        // unformatted string is what gets stored through setBalance.
                        String balance_na = jsonObject.optString("current_balance");
                        String balance1 = "";
                        if (!TextUtils.isEmpty(balance_na)) {
                            try {
                                balance1 = new DecimalFormat("##.##").format(Double.parseDouble(balance_na));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        balance.setText(balance1);
                        RetailerInfo retailerInfo = new RetailerInfo();
                        retailerInfo.setBalance(getActivity(), balance_na);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Tells whether a component is enabled. An explicit enabled or disabled setting from
     * PackageManager decides directly. The default state falls back to the manifest's own flag,
     * found by searching the package's activities, services and providers, disabled ones included.
     * An unknown package, a class not in those lists, or any other exception gives false.
     */
    private boolean isComponentEnabled(PackageManager packageManager,
                                       String packageName, String className) {

        try {
            // Get the enabled status
            int enableStatus = packageManager.getComponentEnabledSetting(new ComponentName(packageName, className));
            switch (enableStatus) {
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    // Enabled
                    return true;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                    // Disabled
                    return false;
                // COMPONENT_ENABLED_STATE_DEFAULT and any other value mean no runtime override, so
                // the manifest's declared state applies.
                default:
                    // Found default status. Check if the component is enabled in the manifest
                    try {
                        // Grab package info with its components, including disabled ones
                        int flag = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                                | PackageManager.MATCH_DISABLED_COMPONENTS;
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flag);
                        List<ComponentInfo> componentList = new ArrayList<>();
                        // Concat package components
                        if (packageInfo.activities != null)
                            Collections.addAll(componentList, packageInfo.activities);
                        if (packageInfo.services != null)
                            Collections.addAll(componentList, packageInfo.services);
                        if (packageInfo.providers != null)
                            Collections.addAll(componentList, packageInfo.providers);
                        // Check for our component
                        for (ComponentInfo component : componentList) {
                            // Exact string match on the component's class name, so className must
                            // be written the same way as the name the package reports.
                            if (component.name.equals(className)) {
                                // Found our component in the list. Return enable status
                                return component.isEnabled();
                            }
                        }
                    } catch (PackageManager.NameNotFoundException exception) {
                        // Do nothing
                    }
                    return false;
            }
        } catch (Exception exception) {
            return false;
        }
    }
}
