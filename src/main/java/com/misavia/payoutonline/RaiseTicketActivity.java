/*
 * Lets a retailer file a support ticket for a payout transaction. onCreate reads the transaction
 * and API settings from the launching Intent and sends a master-data request; returnToActivity
 * then picks the service group matching serviceName and fills the ticket-type spinner with the
 * types mapped to it. onClickGenerateTicket validates the form, builds a request from
 * crm_apidetails, the chosen type's code and a date-based token, and sends it; the reply's message
 * goes to an alert on success or a toast otherwise. Both requests go through AsynkJWTAPI, and
 * returnToActivity tells their replies apart by the tag each was sent with.
 */
package com.misavia.payoutonline;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.complaint.AsynkJWTAPI;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.Base64Encoding;
import utility.CommonFunction;
import utility.RetailerInfo;

public class RaiseTicketActivity extends Activity implements AsynkJWTAPI.CallBackData {

    /**
     * Tags passed with each AsynkJWTAPI request and compared in returnToActivity to route the
     * reply.
     */
    private final String MASTERDATA_TAG = "MASTERDATA";
    private final String RAISE_TAG = "RAISETICKET";
    /**
     * Fixed values sent as source and interface in both request bodies.
     */
    private final String source = "RETAILER";
    private final String Interface = "MOBILE";
    /**
     * Party code from RetailerInfo, sent as userId in both requests.
     */
    private String retailerCode;
    private RetailerInfo retailerInfo;
    private EditText etTransId, etDesc, etService;
    private Spinner spnTicketType;
    /**
     * serviceGroupId is set only when the master-data reply arrives, so a ticket must be generated
     * after that reply to carry a serviceGroup value.
     */
    private String serviceGroupId, serviceName, snd_trans_no, trans_date, crm_apidetails, masterDataTicketApi, raiseTicketApi, jwtKey;
    /**
     * Service group id mapped to its comma-separated MappedTickets text from master data.
     */
    private HashMap<String, String> mappedTicketMap;
    /**
     * Ticket type display name mapped to its type_id; the spinner shows names and the request
     * sends the code.
     */
    private HashMap<String, String> ticketTypeCodeMap;
    /**
     * Backing list of the spinner adapter, cleared and refilled in place so the same adapter sees
     * the new items.
     */
    private ArrayList<String> tcktTypeList = new ArrayList<>();
    private String tag = "RaiseTicket";
    private RelativeLayout rl_service, rl_imageupload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_ticket);

        if ("live".equalsIgnoreCase("live")) {
            // Must equal, ignoring case, the trimmed "name" of a service group in the master data,
            // or no ticket types are loaded.
            serviceName = "PAYOUT-Payout"; //For live
        } else {
            serviceName = "PAYOUT"; //For testing
        }

        initializWidgetsAndVars();
        setHeaderView();

        retailerInfo = new RetailerInfo();
        retailerCode = retailerInfo.getMisavia_party_code(this);

        String transId = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            transId = bundle.getString("transactionId");
            snd_trans_no = bundle.getString("snd_trans_no");
            trans_date = bundle.getString("trans_date");
            crm_apidetails = bundle.getString("crm_apidetails");
            masterDataTicketApi = bundle.getString("master_data_url");
            raiseTicketApi = bundle.getString("raise_ticket_url");
            jwtKey = bundle.getString("jwt_key");
        }

        etTransId.setText(transId);
        etService.setText("PAYOUT");

        // An id passed in locks the field, and with none the user can type one; the request body
        // uses snd_trans_no from the Intent, not this field's text.
        if (TextUtils.isEmpty(transId)) {
            etTransId.setEnabled(true);
        } else {
            etTransId.setEnabled(false);
        }

        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the field when its whole text is a single space, so a description cannot
                // start with one; setText re-enters this watcher with empty text, which fails the
                // " " check, so it does not loop.
                if (etDesc.getText().toString().trim().equals("")) {
                    if (s.toString().equals(" ")) {
                        etDesc.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes any error mark as soon as the text changes.
                etDesc.setError(null);
            }
        });

        spnTicketType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only logs the selection; the code is looked up again when the ticket is sent.
                String code = ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString());
                System.out.println("Selected Position: " + position + " Code: " + code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        // Master-data request body; sessionId is a fixed value here.
        HashMap<String, Object> data = new HashMap<>();
        data.put("source", source);
        data.put("interface", Interface);
        data.put("userId", retailerCode);
        data.put("sessionId", "PW");
        // The reply arrives in returnToActivity under MASTERDATA_TAG, and the spinner's ticket
        // types are filled only from it.
        new AsynkJWTAPI(data, this, this, MASTERDATA_TAG, jwtKey, true).execute(masterDataTicketApi);
    }

    private void initializWidgetsAndVars() {

        // The service row and image-upload row are hidden on this screen.
        rl_service = findViewById(R.id.rl_service);
        rl_service.setVisibility(View.GONE);


        rl_imageupload = findViewById(R.id.rl_imageupload);
        rl_imageupload.setVisibility(View.GONE);

        etTransId = findViewById(R.id.etTransId);
        etService = findViewById(R.id.etService);
        spnTicketType = findViewById(R.id.spnTicketType);
        etDesc = findViewById(R.id.etDesc);

        mappedTicketMap = new HashMap<>();
        ticketTypeCodeMap = new HashMap<>();
    }

    private void setHeaderView() {
        // The title id comes from the a1pay.pgsdk resource class, not the app's R.
        TextView txt_Header = findViewById(a1pay.pgsdk.R.id.title);
        txt_Header.setText(getResources().getString(R.string.complaint));

        ImageView img_Back = findViewById(R.id.img_Back);

        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a toast and sends nothing when validation fails or crm_apidetails lacks a needed key;
     * otherwise sends one raise request whose reply goes to returnToActivity under RAISE_TAG.
     */
    public void onClickGenerateTicket(View v) {
        try {
            if (!validate()) {
                return;
            }

            //-----Cheksum Variable Start-----//
            String serviceGroupName = "";
            String url = "";
            String username = "";
            String password = "";
            String headerTag1 = "", headerValue1 = "";
            String jwtAlgo = "";
            String privateKey = "", publicKey = "";
            //-----Cheksum Variable End-----//


            try {
                // crm_apidetails must hold ServiceGroupId, jwtAlgo, url, username, password, a
                // header array of at least two strings and a salt object with privateKey and
                // publicKey; any missing key ends here with the toast before a request is built.
                JSONObject object = new JSONObject(crm_apidetails);
                serviceGroupName = object.getString("ServiceGroupId");
                jwtAlgo = object.getString("jwtAlgo");

                //-----Cheksum Code Start-----//

                url = object.getString("url");
                username = object.getString("username");
                password = object.getString("password");

                JSONArray headerArray = object.getJSONArray("header");
                headerTag1 = headerArray.getString(0);
                headerValue1 = headerArray.getString(1);

                JSONObject saltJson = object.getJSONObject("salt");
                privateKey = saltJson.getString("privateKey");
                publicKey = saltJson.getString("publicKey");

                //-----Cheksum Code End-----//
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "Invalid ticket details found.", Toast.LENGTH_SHORT).show();
                return;
            }

            //-----Cheksum Code Start-----//

            String date = CommonFunction.getCurrentyyyyMMddDate();
            date = CommonFunction.newMd5(date);

            String s1 = CommonFunction.newMd5(password);

            // token = md5(password) + md5(today) + base64(username)
            String cipherText = s1 + date + Base64Encoding.encodeBase64(username);

            // The third header element is the token with its "token: " label already attached.
            cipherText = "token: " + cipherText;

            //-----Cheksum Code End-----//


            HashMap<String, Object> data = new HashMap<>();
            data.put("source", source);
            data.put("interface", Interface);
            data.put("userId", retailerCode);
            // transactionServiceGroupId comes from crm_apidetails, while serviceGroup below comes
            // from the master-data reply; they are separate values.
            data.put("transactionServiceGroupId", serviceGroupName);
            data.put("pwReferenceno", snd_trans_no);
            data.put("trans_date", trans_date);
            data.put("serviceGroup", serviceGroupId);
            // Sends the type_id for the chosen name; a name missing from ticketTypeCodeMap sends
            // null.
            data.put("ticketSubTypeID", ticketTypeCodeMap.get(spnTicketType.getSelectedItem().toString().trim()));
            data.put("customerMobileNo", "");
            data.put("description", etDesc.getText().toString().trim());
            data.put("customerId", "");
            data.put("url", url);

            //-----Cheksum Code Start-----//

            Object[] HEADER = new Object[3];
            HEADER[0] = headerTag1;
            HEADER[1] = headerValue1;
            HEADER[2] = cipherText;
            data.put("header", HEADER);

            HashMap<String, Object> saltMap = new HashMap<>();
            saltMap.put("privateKey", privateKey);
            saltMap.put("publicKey", publicKey);
            data.put("salt", saltMap);
            data.put("algo", jwtAlgo);

            //-----Cheksum Code End-----//

            new AsynkJWTAPI(data, this, this, RAISE_TAG, jwtKey, true).execute(raiseTicketApi);
        } catch (Exception e) {
            // Catches anything else, such as a spinner with no selection, and shows the same
            // message as a bad crm_apidetails.
            e.printStackTrace();
            Toast.makeText(this, "Invalid ticket details found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects an item whose trimmed text is "Type" in any case and a blank description, toasting
     * only the first failing check; with no spinner items getSelectedItem returns null and this
     * throws, which onClickGenerateTicket's outer catch turns into its generic toast.
     */
    private boolean validate() {

        if (spnTicketType.getSelectedItem().toString().trim().equalsIgnoreCase("Type")) {
            Toast.makeText(this, "Please select ticket type!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (etDesc.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Please enter problem description!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void returnToActivity(String result1, String value) {
        // result is the returned string from the webservice
        String result = result1;
        System.out.println("Result data :" + result);

        if (value.equalsIgnoreCase(MASTERDATA_TAG)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("serviceGroupDetail")) {
                    JSONArray jarr = object.getJSONArray("serviceGroupDetail");

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jsonObject = jarr.getJSONObject(i);

                        // For each group whose name matches serviceName, its id and MappedTickets
                        // are kept; with several matches the last one's id is used, though each id
                        // keeps its own map entry.
                        if (serviceName.equalsIgnoreCase(jsonObject.getString("name").trim())) {
                            serviceGroupId = jsonObject.getString("service_group_id").trim();
                            mappedTicketMap.put(serviceGroupId, jsonObject.getString("MappedTickets").trim());
                        }
                    }

                    // Skipped, leaving the spinner as it was, when no group matched or there is no
                    // ticketTypeDetails.
                    if (object.has("ticketTypeDetails") && mappedTicketMap.get(serviceGroupId) != null) {
                        String mappedTicket = mappedTicketMap.get(serviceGroupId);
                        String[] mappedArry = mappedTicket.split(",");
                        JSONObject jsonObject = object.getJSONObject("ticketTypeDetails");

                        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),
                                R.layout.spinner_item,
                                tcktTypeList);
                        // The adapter is set before the list is cleared and filled; because it
                        // holds the same list object, notifyDataSetChanged below shows the new
                        // items.
                        spnTicketType.setAdapter(adapter);
                        tcktTypeList.clear();
                        ticketTypeCodeMap.clear();

                        // Example: MappedTickets "4, 9" splits into "4" and " 9", each trimmed;
                        // for each, every ticketTypeDetails entry is scanned, so types with
                        // parent_id 4 come first in the spinner, then those with 9, each group in
                        // JSON key order. A repeated name is listed twice but maps to the last
                        // type_id read.
                        for (int i = 0; i < mappedArry.length; i++) {
                            Iterator<String> it = jsonObject.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                JSONObject keyJsonObject = jsonObject.getJSONObject(key);

                                if (keyJsonObject.has("parent_id") && keyJsonObject.getString("parent_id").trim().equals(mappedArry[i].trim())) {
                                    System.out.println("Name: " + keyJsonObject.getString("name") + "  Code: " + keyJsonObject.getString("type_id"));

                                    String tcktName = keyJsonObject.getString("name").trim();
                                    tcktTypeList.add(tcktName);
                                    ticketTypeCodeMap.put(tcktName, keyJsonObject.getString("type_id").trim());
                                }
                            }

                        }

                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Reached when the reply has no serviceGroupDetail array.
                    Toast.makeText(this, "Data not found properly.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (value.equals(RAISE_TAG)) {
            try {
                JSONObject object = new JSONObject(result);
                String msg = object.getString("responseMsg");

                // The code arrives as a string and is parsed to an int.
                int responseCode = Integer.valueOf(object.getString("responseCode"));
                // A code of 0 passes the message to CommonFunction.displayFinishAlert; any other
                // code shows it as a toast and leaves the form open.
                if (responseCode == 0) {
                    CommonFunction.displayFinishAlert(this, msg, true);
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
