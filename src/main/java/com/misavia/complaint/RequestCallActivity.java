/*
 * Lets a retailer ask for a callback. It reads endpoint URLs, a signing key and ticket codes from
 * the launching intent's api_details JSON, then requests the list of service groups and fills a
 * spinner with them. On submit it sends a ticket built from the chosen service and the typed
 * query. Both requests go through AsynkJWTAPI with different tag strings, and returnToActivity
 * tells the two replies apart by the type it receives. SERVICE_GROUPID_MAP, filled from the
 * service-group reply, turns the spinner's display name back into a service id for the ticket, so
 * submitting depends on that reply having been handled first.
 */
package com.misavia.complaint;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class RequestCallActivity extends Activity implements AsynkJWTAPI.CallBackData {

    private Spinner spnSelectService;
    private EditText etQuery;
    private TextView tvSubmit;

    /**
     * The next six fields are read from api_details in onCreate. Any of them stays null if the
     * bundle is absent or the JSON lookup throws before reaching it.
     */
    private String masterDataApi;
    private String raiseTicketApi;
    private String jwtKey;
    private String ticketTypCode;
    private String ticketSubTypCode;
    private String campaignId;

    private String retCode;
    private final String source = "RETAILER";
    private final String Interface = "MOBILE";
    /**
     * This tag and the next are passed to AsynkJWTAPI, and returnToActivity compares the incoming
     * type against them to choose how to parse the reply.
     */
    private final String masterDataTag = "MASTERDATA";
    private final String raiseTicket = "RAISETICKET";

    /**
     * Maps each trimmed service group name to its id. If two groups share a name, the later id
     * overwrites the earlier one.
     */
    private HashMap<String, String> SERVICE_GROUPID_MAP = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_call);
        findViews();
        SetHeader();

        // With no extras, all API fields stay null, so the emptiness check below finishes the
        // activity.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            String api_details = bundle.getString("api_details");
            // The fields are read in order, so a missing key keeps the fields that were already
            // read. For example, if ticketTypCode is absent, the URLs and jwtKey are set but the
            // three ticket codes stay null.
            try {
                JSONObject jsonObject = new JSONObject(api_details);
                JSONObject urlObject = jsonObject.getJSONObject("urls");
                masterDataApi = urlObject.getString("masterdataticket");
                raiseTicketApi = urlObject.getString("raiseticket");

                JSONObject loginObject = jsonObject.getJSONObject("login_credentials");
                jwtKey = loginObject.getString("jwt_key").trim();
                ticketTypCode = loginObject.getString("ticketTypCode").trim();
                ticketSubTypCode = loginObject.getString("ticketSubTypCode").trim();
                campaignId = loginObject.getString("campaignId").trim();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the two URLs and the key are required here. Without them neither request can be
        // made, so the screen closes before any network call.
        if (TextUtils.isEmpty(masterDataApi) || TextUtils.isEmpty(raiseTicketApi) || TextUtils.isEmpty(jwtKey)) {
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        RetailerInfo retailerInfo = new RetailerInfo();
        retCode = retailerInfo.getMisavia_party_code(this);

        HashMap<String, Object> mapParamEncrypt = new HashMap<>();
        mapParamEncrypt.put("source", source);
        mapParamEncrypt.put("interface", Interface);
        mapParamEncrypt.put("userId", retCode);
        mapParamEncrypt.put("sessionId", "PW");

        // The service list is fetched as soon as the screen opens. The spinner has no adapter
        // until the reply is handled.
        new AsynkJWTAPI(mapParamEncrypt, this, this, masterDataTag, jwtKey, true).execute(masterDataApi);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateRequest()) {

                    HashMap<String, Object> mapParam = new HashMap<>();

                    mapParam.put("source", source);
                    mapParam.put("userId", retCode);
                    mapParam.put("interface", Interface);
                    mapParam.put("sessionId", "PW");
                    mapParam.put("partyCode", retCode);
                    mapParam.put("ticketTypCode", ticketTypCode);
                    mapParam.put("ticketSubTypCode", ticketSubTypCode);
                    mapParam.put("description", etQuery.getText().toString().trim());
                    mapParam.put("visitRequired", "NO");
                    mapParam.put("ticketFor", "HELPDESK");
                    // validateRequest has already excluded the prompt entry, so the selected text
                    // should be a name taken from the reply. A name not in the map would put a
                    // null service.
                    String serviceGroupId = SERVICE_GROUPID_MAP.get(spnSelectService.getSelectedItem().toString().trim());


                    mapParam.put("service", serviceGroupId);
                    mapParam.put("campaignId", campaignId);

                    Log.d(raiseTicket, "Params: "+mapParam.toString());



                    String key = jwtKey;

                    // Each tap that passes validation starts its own ticket request.
                    new AsynkJWTAPI(mapParam, RequestCallActivity.this, RequestCallActivity.this, raiseTicket, key, true).execute(raiseTicketApi);
                }
            }
        });


    }

    /**
     * The master-data branch fills the spinner. The raise-ticket branch reports the outcome. Any
     * other type is ignored.
     */
    @Override
    public void returnToActivity(String data, String type) {
        if (type.equals(masterDataTag)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // If the key is absent, the spinner is left as it was and a toast is shown.
                if (jsonObject.has("serviceGroupDetail")) {
                    JSONArray array = jsonObject.getJSONArray("serviceGroupDetail");
                    ArrayList<String> services = new ArrayList<>();
                    // The prompt goes at index 0, and validateRequest compares the selection
                    // against this same string to detect that no service was picked.
                    services.add(getResources().getString(R.string.select_service_type));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject sgObject = array.getJSONObject(i);
                        String serviceGroupId = sgObject.getString("serviceGroupId").trim();
                        String serviceGroupName = sgObject.getString("serviceGroupName").trim();

                        services.add(serviceGroupName);
                        SERVICE_GROUPID_MAP.put(serviceGroupName, serviceGroupId);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, services);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                    spnSelectService.setAdapter(dataAdapter);
                } else {
                    Toast.makeText(this, "Data not found properly.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (type.equals(raiseTicket)) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                String responseMsg = jsonObject.getString("responseMsg");
                // responseCode arrives as a string. A value of 0 means success and shows an alert
                // built by CommonFunction.displayFinishAlert, with the server message. Any other
                // code shows the message as a toast.
                int resCode = Integer.valueOf(jsonObject.getString("responseCode"));
                if ((resCode == 0)) {

                    CommonFunction.displayFinishAlert(this, responseMsg, true);
                } else {
                    Toast.makeText(this, responseMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a real service is selected and the trimmed query is non-empty. Before
     * the service list arrives, the spinner has no items, so getSelectedItem returns null. The
     * resulting exception is caught and ends in a generic error toast and false.
     */
    private boolean validateRequest() {
        try {
            if (spnSelectService.getSelectedItem().toString().trim().equals(getResources().getString(R.string.select_service_type))) {
                Toast.makeText(this, getResources().getString(R.string.please_select_service), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etQuery.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.enter_your_query), Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.ezetap_err_go_back_try), Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    /**
     * Binds the three views that onCreate and the callbacks use. It must run after setContentView.
     */
    private void findViews() {
        spnSelectService = (Spinner) findViewById(R.id.spnSelectService);
        etQuery = (EditText) findViewById(R.id.etQuery);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
    }

    /**
     * Sets the screen title and makes the back image close the activity.
     */
    private void SetHeader() {
        TextView title = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        title.setText(getResources().getString(R.string.sidemenu_support_requestcall));
        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
