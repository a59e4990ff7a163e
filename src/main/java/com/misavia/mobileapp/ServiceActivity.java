/*
 * Shows the services of one service group in a grid and sends each tap to the flow that matches
 * the service's status and menu setup. onCreate reads the group name and list from the intent,
 * drops services with no menus, hands everything to ServiceAdapter, and can open one position
 * straight away. For granted native services, onServiceClick parses API details into fields and
 * starts a signed device lookup, whose answer comes back in returnToActivity. For services not yet
 * bought, the plan request answers in returnDataToClass, and a successful purchase then triggers a
 * service-status refresh followed by a balance refresh.
 */
package com.misavia.mobileapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.data.model.AllServices;
import com.data.model.RetailerAllServices;
import com.data.model.Retailer_Plan_Model;
import com.data.model.ServiceClickDetails;
import com.data.model.ServiceData;
import com.data.model.Service_PostLogin;
import com.google.gson.Gson;
import com.misavia.aeps.AepsActivityNew;
import com.misavia.ezetap.AsynEzeTapDeviceNum;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.ezetap.CashPointActivateActivity;
import com.misavia.ezetap.CashPointRequestActivity;
import com.misavia.ezetap.EzeTapCard;
import com.misavia.ezetap.EzeTapCash;
import com.misavia.webviews.WorkFlowRequested;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.GetPwClassName;
import utility.Log;
import utility.RetailerInfo;

/**
 * The async helpers started here report back through returnDataToClass (SignUpAPICall tags) and
 * returnToActivity (the tag handed to AsyncJWTApi), so this activity must stay the callback target
 * for both.
 */
public class ServiceActivity extends AppCompatActivity implements SignUpAPICall.CallBackToClass, AsynEzeTapDeviceNum.CallBackData, AsyncJWTApi.CallBackData {

    private static final String TAG = "ServiceActivity";
    /**
     * Tag given to the AsyncJWTApi device lookup; returnToActivity ignores any response whose tag
     * does not match it.
     */
    private static final String GETDEVICENOTAG = "CASHOUTDEVICENUM";
    /**
     * Set to "fromservice" just before a logged-out user is sent to NewMainActivity; as a static
     * it keeps that value across activities until other code changes it.
     */
    public static String fromwhere = "";

    private TextView service_group_name_text, title, noservices;
    /**
     * Set on each native or plan click and read by later callbacks: serviceCode and display_name
     * choose and title the cash screen in startCashPoint, and cashOutApiDetails is passed raw by
     * the no-device dialog.
     */
    private String service_group_name, serviceCode, clickedItemName = "", cashOutApiDetails, display_name, api_username, api_password ;
    /**
     * activationWorkflow is cleared on every click and filled only for NOT_PURCHASED services; the
     * URL and key fields come from the parsed API details and are reused in returnToActivity and
     * startCashPoint.
     */
    private String activationWorkflow = "", transNoUrl, private_key, public_key, saveCashoutUrl, transactionUrl;
    /**
     * Only one of these two lists is read from the intent per launch, chosen by the login state in
     * onCreate; onServiceClick only reads sub_servicedata.
     */
    private ArrayList<ServiceData> service_data;
    private ArrayList<Service_PostLogin> sub_servicedata;
    private ArrayList<ServiceClickDetails> serviceClickDetails;
    GridView gridview;
    private ServiceAdapter serviceAdapter;
    /**
     * Index of this group in the service_groups list, used to pick the same group out of a refresh
     * response.
     */
    private int serviceGroupPos;
    boolean isLoggedIn;

    public static boolean refreshServiceStatus = false;
    private RetailerInfo retInfo = new RetailerInfo();
    /**
     * ServicePurchase is started with this code, and onActivityResult refreshes only when that
     * code returns with RESULT_OK.
     */
    private final int REQUEST_CODE = 1010;
    /**
     * -1 means no service should be opened automatically.
     */
    private int clickedposition = -1;

    /**
     * The grid position is used directly as an index into sub_servicedata, so the adapter must
     * show that same filtered list in the same order.
     */
    AdapterView.OnItemClickListener service_adapterClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                final int position, long id) {
            onServiceClick(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        // Views must be bound before the visibility and text calls below use them.
        initializeWidgets();
        Home_Fragment.callRetailerServiceApi = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            service_group_name = bundle.getString("service_group_name");
            // The same "service_data" extra is read as ServiceData when logged out and as
            // Service_PostLogin when logged in.
            if(!CommonFunction.isLoggedIn(this)) {
                service_data = bundle.getParcelableArrayList("service_data");
                // Only an empty list shows the no-services text; a missing extra gives null and
                // falls to the else branch, so the grid stays visible.
                if (service_data != null && service_data.size() == 0) {
                    noservices.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.GONE);
                } else {
                    noservices.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);
                }
            } else {
                sub_servicedata = bundle.getParcelableArrayList("service_data");
                if (sub_servicedata != null && sub_servicedata.size() == 0) {
                    noservices.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.GONE);
                } else {
                    noservices.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);
                }
            }
            // Bundle.getInt returns 0 when the key is absent, so a missing position selects the
            // first group on refresh.
            serviceGroupPos = bundle.getInt("serviceGroupPos");
        }

        service_group_name_text.setText(service_group_name);
        title.setText(service_group_name);

        // When logged out sub_servicedata is still null here, and requiredData returns that null
        // unchanged.
        sub_servicedata = requiredData(sub_servicedata);

        // The adapter receives both lists plus the login flag and picks which one to display.
        serviceAdapter = new ServiceAdapter(this, sub_servicedata, service_data, CommonFunction.isLoggedIn(this));
        // setting the data to the List adapter.
        gridview.setAdapter(serviceAdapter);

        // Open the requested service directly
        if(bundle != null && bundle.containsKey("positiontoopen")){
            // Lets the caller open a service without a tap; the index refers to the list after
            // requiredData has filtered it.
            clickedposition = bundle.getInt("positiontoopen");
            if(clickedposition != -1) {
               onServiceClick(clickedposition);
            }
        }
    }

    /**
     * Branches on the service's retailer status: Granted opens a web or native flow, NOT_PURCHASED
     * fetches plans, REQUESTED opens the request tracker, REJECTED shows the reason; any other
     * status does nothing.
     */
    private void onServiceClick(int position) {
        // Cleared first so a previous click's name and workflow cannot reach the purchase screen
        // or plan dialog.
        clickedItemName = "";
        activationWorkflow = "";
        if (!CommonFunction.isLoggedIn(ServiceActivity.this)) {
            fromwhere = "fromservice";
            startActivity(new Intent(ServiceActivity.this,
                    NewMainActivity.class));
        } else {
            String service_status = sub_servicedata.get(position).getRetailer_service_status();
            String RetailerServiceStatus_1 = sub_servicedata.get(position).getRetailer_service_status();
            serviceCode = sub_servicedata.get(position).getCode();
            display_name = sub_servicedata.get(position).getDisplay_name();
            // Granted services continue only while the stored rejection flag reads exactly "0";
            // any other value shows the upload prompt instead.
            if (!TextUtils.isEmpty(service_status) && service_status.equalsIgnoreCase("Granted")) {
                String is_adhaar_rejected = new RetailerInfo().getIs_Adhaar_Rejected(this);
                if (is_adhaar_rejected.equals("0")) {
                    serviceClickDetails = sub_servicedata.get(position).getService_menus();
                    // Only the first menu entry is used; its implementation type must be WEB or
                    // NATIVE, and any other non-empty value falls through with no action.
                    if (serviceClickDetails != null && serviceClickDetails.size() != 0) {
                        String webAppStatus = serviceClickDetails.get(0).getImplementation_type();
                        if (!TextUtils.isEmpty(webAppStatus)) {
                            Log.d("PW", "SERVICE CODE: " + serviceCode);
                            if (webAppStatus.equalsIgnoreCase("WEB")) {

                                // The service code is mapped to an activity class; when no mapping
                                // exists a toast is shown instead of starting anything.
                                Class pwClass = GetPwClassName.getPwClassName(serviceCode);
                                if (pwClass != null) {
                                    Intent intentWeb = new Intent(this, pwClass);
                                    intentWeb.putExtra("webUrl", serviceClickDetails.get(0).getWeb_url());
                                    intentWeb.putExtra("legacy_ref_code", serviceClickDetails.get(0).getLegacy_ref_code());
                                    intentWeb.putExtra("servicename", display_name);
                                    startActivity(intentWeb);
                                } else {
                                    Toast.makeText(this, getResources().getString(R.string.unable_to_load_class), Toast.LENGTH_SHORT).show();
                                }
                            } else if (webAppStatus.equalsIgnoreCase("NATIVE")) {

                                cashOutApiDetails = serviceClickDetails.get(0).getApi_details();

                                // These two legacy codes skip the device lookup and open
                                // AepsActivityNew directly, passing the API details with CRLF
                                // pairs removed, e.g. "{\r\n\"a\":1}" becomes "{\"a\":1}".
                                if (serviceClickDetails.get(0).getLegacy_ref_code().equalsIgnoreCase("AepsTxnYBL")) {
                                    Intent aepsNewIntent = new Intent(ServiceActivity.this, AepsActivityNew.class);
                                    aepsNewIntent.putExtra("service_group_name", serviceClickDetails.get(0).getCaption().trim());
                                    aepsNewIntent.putExtra("menu_name", serviceClickDetails.get(0).getLegacy_ref_code().trim());
                                    aepsNewIntent.putExtra("api_details", cashOutApiDetails.trim().replaceAll("\r\n", ""));
                                    startActivity(aepsNewIntent);
                                } else if (serviceClickDetails.get(0).getLegacy_ref_code().equalsIgnoreCase("AepsTxnFingPay")) {
                                    Intent aepsNewIntent = new Intent(ServiceActivity.this, AepsActivityNew.class);
                                    aepsNewIntent.putExtra("service_group_name", serviceClickDetails.get(0).getCaption().trim());
                                    aepsNewIntent.putExtra("menu_name", serviceClickDetails.get(0).getLegacy_ref_code().trim());
                                    aepsNewIntent.putExtra("api_details", cashOutApiDetails.trim().replaceAll("\r\n", ""));
                                    startActivity(aepsNewIntent);
                                } else {
                                    // This stays local and is cleared when parsing fails, so
                                    // the check below then skips the request.
                                    String getDeviceIdUrl = null;

                                    // The details must hold a "urls" object with four keys and a
                                    // "login_credentials" object with four keys; any missing key
                                    // throws JSONException.
                                    try {
                                        JSONObject jsonObject = new JSONObject(cashOutApiDetails);
                                        JSONObject UrlsJsonObject = jsonObject.getJSONObject("urls");
                                        getDeviceIdUrl = UrlsJsonObject.getString("getdeviceid");
                                        transNoUrl = UrlsJsonObject.getString("gettransno");
                                        saveCashoutUrl = UrlsJsonObject.getString("savecashout");
                                        transactionUrl = UrlsJsonObject.getString("transactiondetail");

                                        JSONObject credentialsJson = jsonObject.getJSONObject("login_credentials");
                                        api_username = credentialsJson.getString("api_username");
                                        api_password = credentialsJson.getString("api_password");
                                        private_key = credentialsJson.getString("private_key");
                                        public_key = credentialsJson.getString("public_key");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        getDeviceIdUrl = null;
                                    }

                                    // All four URLs must be non-empty before the lookup is sent;
                                    // the credentials and keys are not checked here.
                                    if (!TextUtils.isEmpty(getDeviceIdUrl) && !TextUtils.isEmpty(transNoUrl)
                                            && !TextUtils.isEmpty(saveCashoutUrl) && !TextUtils.isEmpty(transactionUrl)) {
                                        String partyCode = retInfo.getMisavia_party_code(this);
                                        String state = retInfo.getState(this);
                                        String machineId = retInfo.getMachine_id(this);

                                        // Request body for the device lookup: the party code,
                                        // state and machine id come from stored retailer info, and
                                        // the remaining entries are fixed values.
                                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                        hashMap.put("state", state);
                                        hashMap.put("brand", "PW");
                                        hashMap.put("countercode", partyCode);
                                        hashMap.put("device", "MOBILE");
                                        hashMap.put("apptype", "MPOS");
                                        hashMap.put("machineid", machineId);
                                        hashMap.put("appver", "4.66.9");
                                        hashMap.put("latitude", "0.0");
                                        hashMap.put("longitude", "0.0");

                                        // The JWT helper gets the body, the two keys and
                                        // GETDEVICENOTAG, and is run with the URL and credentials;
                                        // its reply arrives in returnToActivity.
                                        new AsyncJWTApi(hashMap, this, this, private_key, public_key, GETDEVICENOTAG)
                                                .execute(getDeviceIdUrl, api_username, api_password);
                                    } else {
                                        Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, "Service Data Not Available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Your Adhaar has been rejected. Please upload your adhaar document.", Toast.LENGTH_LONG).show();
                }
            } else if (!TextUtils.isEmpty(RetailerServiceStatus_1) && RetailerServiceStatus_1.equalsIgnoreCase("NOT_PURCHASED")) {
                String service_id = sub_servicedata.get(position).getId();
                if (!TextUtils.isEmpty(service_id)) {
                    clickedItemName = sub_servicedata.get(position).getDisplay_name();
                    activationWorkflow = sub_servicedata.get(position).getActivation_workflow();
                    String purchaseUrl = "https://api.retailhub.example/api/v1/retailer/plans/service/" + service_id.trim();

                    // The reply is routed back under the PLAN_AVAILABLE_BY_SERVICE_ID tag.
                    new SignUpAPICall(purchaseUrl, 1, "PLAN_AVAILABLE_BY_SERVICE_ID", this, ServiceActivity.this).execute();
                } else {
                    Toast.makeText(ServiceActivity.this,
                            getResources().getString(R.string.data_not_received), Toast.LENGTH_SHORT).show();

                }
            } else if (!TextUtils.isEmpty(RetailerServiceStatus_1) && RetailerServiceStatus_1.equalsIgnoreCase("REQUESTED")) {
                String service_request_id = sub_servicedata.get(position).getService_request_id();
                String service_name = sub_servicedata.get(position).getDisplay_name();
                Intent roaming = new Intent(ServiceActivity.this, WorkFlowRequested.class);
                roaming.putExtra("serviceId", service_request_id);
                roaming.putExtra("servicename", service_name);
                startActivity(roaming);
            } else if (!TextUtils.isEmpty(RetailerServiceStatus_1) && RetailerServiceStatus_1.equalsIgnoreCase("REJECTED")) {
                String reject_reason = sub_servicedata.get(position).getReject_reason() ;
                Toast.makeText(ServiceActivity.this, reject_reason, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Binds the title, empty-text and grid views, routes grid taps to onServiceClick and makes the
     * back image close the activity.
     */
    private void initializeWidgets() {

        noservices = (TextView) findViewById(R.id.noservices);

        title = (TextView) findViewById(R.id.title);
        service_group_name_text = (TextView) findViewById(R.id.service_group_name);

        gridview = (GridView) findViewById(R.id.gridview);
        ImageView imgback = (ImageView) findViewById(R.id.img_Back);
        gridview.setOnItemClickListener(service_adapterClick);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Removes, in place, each service whose menu list exists but is empty; services with a null
     * menu list are kept, and the same list object is returned. Example with menu sizes [0, 0, 2]:
     * index 0 is removed and i drops to -1, the loop moves back to 0, which now holds the second
     * empty entry, removes it too, and then keeps the last one, leaving one service.
     */
    private ArrayList<Service_PostLogin> requiredData(ArrayList<Service_PostLogin> servicedata_list1) {

        if (servicedata_list1 != null && servicedata_list1.size() > 0) {

            for (int i = 0; i < servicedata_list1.size(); i++) {

                if (servicedata_list1.get(i).getService_menus() != null
                        && servicedata_list1.get(i).getService_menus().size() == 0) {

                    servicedata_list1.remove(i);
                    // re-check the element that moved into this index
                    i--;
                }
            }
        }
        return servicedata_list1;
    }

    /**
     * Runs only after ServicePurchase finishes with RESULT_OK, and reloads every service's status
     * so the grid shows the new purchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String callingApi = "https://api.retailhub.example/api/v1/retailer/services_with_status?app_type=RETAILER_ANDROID";
            new SignUpAPICall(callingApi, 1, "RetailerServicesRefresh", this, this).execute();
        }
    }

    /**
     * Dispatches on the tag passed to SignUpAPICall; each branch catches and prints its own
     * exceptions, so a bad response leaves the screen unchanged.
     */
    @Override
    public void returnDataToClass(String serviceCode, String responseData) {
        if (!TextUtils.isEmpty(serviceCode) && serviceCode.equalsIgnoreCase("PLAN_AVAILABLE_BY_SERVICE_ID")) {
            try {

                // The plan JSON travels to ServicePurchase through its static field, not an extra,
                // so it must be set before the activity starts.
                ServicePurchase.data = responseData;
                Intent intent = new Intent(ServiceActivity.this, ServicePurchase.class);
                intent.putExtra("activation_workflow_data", activationWorkflow);
                // Started for a result so a completed purchase comes back through onActivityResult
                // with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(serviceCode) && serviceCode.equalsIgnoreCase("RetailerServicesRefresh")) {
            try {
                JSONObject responseobject = new JSONObject(responseData);
                Gson gson = new Gson();
                // Gson maps the whole response; the JSONObject step before it rejects a body that
                // is not a JSON object.
                RetailerAllServices retailer_services = gson.fromJson(responseobject.toString(), RetailerAllServices.class);

                // An index past the end of service_groups throws, and the catch below then skips
                // both the adapter update and the balance call.
                AllServices allservices = retailer_services.getService_groups().get(serviceGroupPos);
                ArrayList<Service_PostLogin> servicedata_list;
                servicedata_list = allservices.getServices();
                // Filtered the same way as in onCreate so adapter positions keep matching the
                // displayed services.
                servicedata_list = requiredData(servicedata_list);
                serviceAdapter.updateServiceStatus(servicedata_list);

                // Refresh the stored balance
                String balUrl = "https://api.retailhub.example/api/v1/retailer/balance";
                // The balance is fetched only after a successful services refresh, and its reply
                // returns under the RefreshBalance tag.
                new SignUpAPICall(balUrl, 1, "RefreshBalance", this, this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(serviceCode) && serviceCode.equalsIgnoreCase("RefreshBalance")) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                // A response without current_balance throws, leaving the stored balance as it was.
                String current_balance = jsonObject.getString("current_balance");
                new RetailerInfo().setBalance(this, current_balance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a dialog listing each plan's name, price with tax, validity in days and description,
     * with an activate button that opens ActivationWorkflow using the current activationWorkflow.
     */
    private void infoDialog(ArrayList<Retailer_Plan_Model> retailer_plan_model) {
        Log.d("PW", "List Data: " + retailer_plan_model.toString());
        RetailerInfo retailerInfo = new RetailerInfo();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        final Dialog dialogCONFIRMATION = new Dialog(this);
        dialogCONFIRMATION.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCONFIRMATION.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogCONFIRMATION.setContentView(R.layout.info_activate_layout);

        TextView service_name = dialogCONFIRMATION
                .findViewById(R.id.service_name);
        TextView current_bal = dialogCONFIRMATION.findViewById(R.id.current_bal);
        TextView tvActivate = dialogCONFIRMATION.findViewById(R.id.tvActivate);
        LinearLayout llMainContainer = dialogCONFIRMATION.findViewById(R.id.llMainContainer);
        service_name.setText(clickedItemName);
        current_bal.setText(getResources().getString(R.string.current_balance) + " "
                + getResources().getString(R.string.Rs) + " " + retailerInfo.getBalance(this));


        // One inflated row per plan is added to the dialog container, so an empty list shows only
        // the name and balance.
        for (Retailer_Plan_Model planData : retailer_plan_model) {
            View view = getLayoutInflater().inflate(R.layout.dynamic_row_plans, null);
            LinearLayout llDynamicContainer = view.findViewById(R.id.llDynamicContainer);
            TextView tvDisplayName = view.findViewById(R.id.tvDisplayName);
            TextView tvAmountValidity = view.findViewById(R.id.tvAmountValidity);
            TextView tvDesc = view.findViewById(R.id.tvDesc);

            tvDisplayName.setText(planData.getDisplay_name());
            tvAmountValidity.setText(getResources().getString(R.string.Rs) + " " + planData.getRetailer_total_amount_including_tax() + " ("
                    + getResources().getString(R.string.validity) + ": " + planData.getService_validity_in_days() + " Days)");

            tvDesc.setText(planData.getDescription());
            llMainContainer.addView(view);
        }

        tvActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ServiceActivity.this, ActivationWorkflow.class);
                intent.putExtra("activation_workflow_data", activationWorkflow);
                startActivity(intent);
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialogCONFIRMATION.getWindow().getAttributes());
        // The dialog width is seven-eighths of the screen, e.g. 1080 px gives 1080 - 135 = 945 px.
        params.width = width - (width / 8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogCONFIRMATION.show();
        // The attributes are applied after show() so the computed width lands on the displayed
        // window.
        dialogCONFIRMATION.getWindow().setAttributes(params);

    }

    /**
     * Handles only the device lookup; each branch either sets message for the single toast in
     * finally or acts itself and leaves message empty.
     */
    @Override
    public void returnToActivity(String strResponse, String Tag) {
        Log.d(TAG, "Response data: " + strResponse);
        String message = "";

        if (Tag.equalsIgnoreCase(GETDEVICENOTAG)) {
            try {
                // A blank body is treated as a network failure.
                if (strResponse.trim().equals("")) {
                    message = getResources().getString(R.string.network_error_message);
                } else {
                    JSONObject jObject = new JSONObject(strResponse);
                    // An error key shows its own toast immediately, using a generic retry text if
                    // the error is blank, then clears message so finally does not repeat it.
                    if (jObject.has("error")) {
                        message = jObject.getString("error");
                        Log.e("Error", jObject.getString("error"));
                        if (message.trim().equals("")) {
                            message = getResources().getString(R.string.ezetap_err_try_again)
                                    + " [55]";
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                        message = "";
                    } else if (jObject.has("refcode")) {
                        final String refcode = jObject.getString("refcode");
                        if (refcode.equalsIgnoreCase("E000")) {
                            if (jObject.has("device_id") && jObject.has("transno")) {
                                // The transaction number and device serial are saved before the
                                // cash screen starts so that screen can read them.
                                retInfo.setLastTransNo(this, jObject.getString("transno"));
                                retInfo.setEzetapDeviceSerno(this, jObject.getString("device_id"));
                                // The stored transaction response and its time are removed, with
                                // commit() writing synchronously, before the next transaction
                                // screen opens.
                                SharedPreferences dataTransactionResponse = getSharedPreferences("EzeTapTransactionResponse", 0);
                                SharedPreferences.Editor editdata = dataTransactionResponse.edit();
                                editdata.remove("ezetapTranscationRes");
                                editdata.remove("storeTime");
                                editdata.commit();

                                startCashPoint();
                                message = "";
                            } else if (!jObject.has("device_id")) {
                                message = getResources().getString(R.string.ezetap_err_problem_fetching_device_info);
                            } else if (!jObject.has("transno")) {
                                message = getResources().getString(R.string.ezetap_err_something_went_wrong) + " [0054]";
                            } else {
                                message = getResources().getString(R.string.ezetap_err_something_went_wrong) + " [0007]";
                            }
                        } else if (refcode.equalsIgnoreCase("E001")) {
                            ShowNoDeviceAlert();
                            message = "";
                        } else if (refcode.equalsIgnoreCase("E002")) {
                            Intent intent = new Intent(ServiceActivity.this, CashPointRequestActivity.class);
                            intent.putExtra("DeviceStatus", "BLOCKED");
                            intent.putExtra("saveCashoutUrl",saveCashoutUrl);
                            startActivity(intent);
                            message = "";
                        } else if (refcode.equalsIgnoreCase("E003")) {
                            Intent intent = new Intent(ServiceActivity.this, CashPointRequestActivity.class);
                            intent.putExtra("DeviceStatus", "WRONG");
                            intent.putExtra("saveCashoutUrl",saveCashoutUrl);
                            startActivity(intent);
                            message = "";
                        }
                    } else {
                        message = getResources().getString(R.string.ezetap_err_something_went_wrong) + " [0010]";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A message set before the exception is kept; otherwise a retry text plus the
                // exception message is shown.
                if (message.trim().equals("")) {
                    message = getResources().getString(R.string.ezetap_err_try_again) + " [05] " + e.getMessage();
                }
            } finally {
                if (!message.trim().equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Yes opens device activation with the raw API details; No opens a device request with status
     * NEW and the save URL. Tapping outside dismisses the dialog without either action.
     */
    public void ShowNoDeviceAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.have_a_device) + "?")
                .setTitle(getResources().getString(R.string.app_name))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.logout_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                Intent intent = new Intent(ServiceActivity.this, CashPointActivateActivity.class);
                                intent.putExtra("api_details", cashOutApiDetails);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.logout_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Intent intent = new Intent(ServiceActivity.this, CashPointRequestActivity.class);
                                intent.putExtra("DeviceStatus", "NEW");
                                intent.putExtra("saveCashoutUrl",saveCashoutUrl);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        // The left-icon feature must be requested before show(), and its drawable is set once the
        // window exists after show().
        alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        alert.show();
        Window window = alert.getWindow();
        window.setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.icon);
    }

    /**
     * Picks the card-sale or cash screen by serviceCode, passing the URLs, credentials and keys
     * parsed on the last native click; any other code opens nothing.
     */
    private void startCashPoint() {

        if(serviceCode.equalsIgnoreCase("CASHOUT-SALES")) {
            Intent intent = new Intent(ServiceActivity.this, EzeTapCard.class);
            intent.putExtra("title", display_name);
            intent.putExtra("transNoUrl", transNoUrl);
            intent.putExtra("transactionUrl", transactionUrl);
            intent.putExtra("apiUserName", api_username);
            intent.putExtra("apiPassword", api_password);
            intent.putExtra("privateKey", private_key);
            intent.putExtra("publicKey", public_key);
            startActivity(intent);
        } else if (serviceCode.equalsIgnoreCase("CASHOUT-CASH_CARD")) {
            Intent intent = new Intent(ServiceActivity.this, EzeTapCash.class);
            intent.putExtra("title", display_name);
            intent.putExtra("transNoUrl", transNoUrl);
            intent.putExtra("transactionUrl", transactionUrl);
            intent.putExtra("apiUserName", api_username);
            intent.putExtra("apiPassword", api_password);
            intent.putExtra("privateKey", private_key);
            intent.putExtra("publicKey", public_key);
            startActivity(intent);
        }

    }
}
