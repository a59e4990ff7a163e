/*
 * Lets a retailer send a payout request to a saved beneficiary. The launching intent carries two
 * JSON strings: party details with the balance and beneficiary list, and endpoint URLs with login
 * credentials. finilizeView turns the party details into a spinner whose selection fills read-only
 * beneficiary fields. onClickProceed checks the amount against the balance, reads the URLs and
 * credentials, and posts the request through AsyncJWTApi. The reply arrives in returnToActivity,
 * which shows it in an alert through CommonFunction.displayFinishAlert.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.Added_Beneficiary;
import com.data.model.Beneficiary_Data;
import com.google.gson.Gson;
import com.misavia.ezetap.AsyncJWTApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class PayoutRequestActivity extends Activity implements AsyncJWTApi.CallBackData{

    private static final String TAG = "PayoutRequestActivity";
    private EditText etBeneficiaryName,etAccountNo,etBankName,
    etState,etIfscCode,etAmount,etStatus;
    private Spinner added_benefeciary;
    /**
     * Parsed party details. This stays null when parsing fails or there is no "Beneficiary" key,
     * and the last-request link then does nothing.
     */
    private Beneficiary_Data gsonObj;
    /**
     * Raw JSON string, parsed only when Proceed is tapped.
     */
    private String payoutApiDetails;
    /**
     * account_type and id come from the selected beneficiary; avlBalance is the trimmed balance
     * string compared against the amount in validate.
     */
    private String account_type, id, avlBalance;
    private static final String PAYOUTREQTAG = "PAYOUTREQUEST";
    private TextView lastrequest, tv_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_request);


        setHeaderView();
        initializeWidgets();
        Intent intent = getIntent();
        Log.d(TAG,"--Party Details: " +intent.getStringExtra("partyDetails"));
        // Must run after initializeWidgets, because it fills the views found there.
        finilizeView(intent.getStringExtra("partyDetails"));
        payoutApiDetails = intent.getStringExtra("payoutApiDetails");

    }

    private void setHeaderView(){
        TextView textViewTitle = (TextView)findViewById(R.id.title);
        textViewTitle.setText(getResources().getString(R.string.ezetap_payout_request));
        ImageView imgViewBack = (ImageView)findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayoutRequestActivity.this.finish();
            }
        });
    }

    private void initializeWidgets() {

        lastrequest = findViewById(R.id.lastrequest);
        tv_message = findViewById(R.id.tv_message);
        added_benefeciary = (Spinner) findViewById(R.id.added_benefeciary);
        etBeneficiaryName = (EditText) findViewById(R.id.etBeneficiary);
        etAccountNo = (EditText) findViewById(R.id.etAccountNumber);
        etBankName = (EditText) findViewById(R.id.etBankName);
        etState = (EditText) findViewById(R.id.etState);
        etIfscCode = (EditText) findViewById(R.id.etIfscCode);
        etStatus = (EditText) findViewById(R.id.etStatus);
        etAmount = (EditText) findViewById(R.id.etAmount);

        lastrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is nothing to show until party details with beneficiaries have been
                // parsed.
                if (gsonObj == null) {
                    return;
                }
                Intent lasttransaction = new Intent(PayoutRequestActivity.this,LasttransactionPayout.class);
                lasttransaction.putParcelableArrayListExtra("lasttransaction",gsonObj.getPreviosRequest());
                startActivity(lasttransaction);
            }
        });
    }

    private void finilizeView(String party_details){
        try {
            JSONObject jobal = new JSONObject(party_details);
            // "balance" is required: without it getString throws and the catch below skips all of
            // the spinner setup.
            avlBalance = jobal.getString("balance").trim();
            if (jobal.has("Beneficiary")) {


                Gson gson = new Gson();
                // The whole party-details object is mapped into Beneficiary_Data, so Gson fills
                // the beneficiary and previous-request lists from their matching keys.
                gsonObj = gson.fromJson(jobal.toString(), Beneficiary_Data.class);

                ArrayList<String> beneficiary_name = new ArrayList<String>();
                // Each spinner label is the bank name plus the account number in parentheses,
                // built in list order, so spinner position i matches beneficiary i.
                for (int i = 0; i < gsonObj.getBeneficiary().size(); i++) {
                    beneficiary_name.add(((Added_Beneficiary) gsonObj.getBeneficiary().get(i)).getBank_name() + " (" + ((Added_Beneficiary) gsonObj.getBeneficiary().get(i)).getAccount_number() +
                            ")");
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, beneficiary_name);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                added_benefeciary.setAdapter(dataAdapter);
                added_benefeciary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the beneficiary list directly, which relies on the
                        // labels having been built in the same order.
                        Added_Beneficiary beneficiary = (Added_Beneficiary) gsonObj.getBeneficiary().get(position);
                        // A beneficiary that is not approved only shows tv_message, and the
                        // request can still be submitted; getStatus must not return null here.
                        if (beneficiary.getStatus().equalsIgnoreCase("APPROVED")) {
                            tv_message.setVisibility(View.GONE);
                        } else {
                            tv_message.setVisibility(View.VISIBLE);
                        }

                        account_type = beneficiary.getAccount_type();
                        // Qualified with the activity name because the listener's own id parameter
                        // shadows the field.
                        PayoutRequestActivity.this.id = beneficiary.getId();
                        etBeneficiaryName.setText(beneficiary.getBeneficiary_name());
                        etAccountNo.setText(beneficiary.getAccount_number());
                        etBankName.setText(beneficiary.getBank_name());
                        etState.setText(beneficiary.getState());
                        etIfscCode.setText(beneficiary.getIfsc_code());
                        etStatus.setText(beneficiary.getStatus());

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                added_benefeciary.setSelection(0);

                // The beneficiary fields are display-only, while the amount stays editable.
                setAllEditableTextDisable();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onClickProceed(View v){
        if (validate()) {
            RetailerInfo retailerInfo = new RetailerInfo();
            String state = retailerInfo.getState(this);
            String party_code = retailerInfo.getMisavia_party_code(this);
            String machineid = retailerInfo.getMachine_id(this);

            String payoutrequest_url = "";
            String api_username = "";
            String api_password = "";
            String private_key = "";
            String public_key = "";

            // On a JSON error these values stay empty strings, and the request is still sent with
            // them.
            try {
                JSONObject jsonObject = new JSONObject(payoutApiDetails);
                JSONObject urlJsonObj = jsonObject.getJSONObject("urls");
                payoutrequest_url = urlJsonObj.getString("payoutrequest");

                JSONObject loginJsonObj = jsonObject.getJSONObject("login_credentials");
                api_username = loginJsonObj.getString("api_username");
                api_password = loginJsonObj.getString("api_password");
                private_key = loginJsonObj.getString("private_key");
                public_key = loginJsonObj.getString("public_key");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, Object> datamap = new HashMap<>();
            datamap.put("state", state);
            datamap.put("brand", "PW");
            datamap.put("agentcode", party_code);
            datamap.put("device", "MOBILE");
            datamap.put("apptype", "MPOS");
            datamap.put("machineid", machineid);
            datamap.put("appver", "4.66.9");
            datamap.put("benifname", etBeneficiaryName.getText().toString().trim());
            datamap.put("accno", etAccountNo.getText().toString().trim());
            datamap.put("bankname", etBankName.getText().toString().trim());
            datamap.put("bankstate", etState.getText().toString().trim());
            datamap.put("ifsc", etIfscCode.getText().toString().trim());
            // account_type and id stay null until a beneficiary has been selected.
            datamap.put("account_type", account_type);
            datamap.put("benif_status", etStatus.getText().toString().trim());
            datamap.put("benif_id", id);
            datamap.put("amount", etAmount.getText().toString().trim());

            // Runs asynchronously; returnToActivity recognizes this reply by the "PAYOUTREQUEST"
            // tag.
            new AsyncJWTApi(datamap,this,this,private_key,public_key,"PAYOUTREQUEST").execute(payoutrequest_url,api_username,api_password);
        }
    }


    /**
     * Checks the fields in screen order and reports only the first blank one; only the amount
     * field also takes focus.
     */
    private boolean validate() {
        if (etBeneficiaryName.getText().toString().trim().equals("")) {
            etBeneficiaryName.setError(getResources().getString(R.string.can_not_be_blank));
            return false;
        } else if (etAccountNo.getText().toString().trim().equals("")) {
            etAccountNo.setError(getResources().getString(R.string.can_not_be_blank));
            return false;
        } else if (etBankName.getText().toString().trim().equals("")) {
            etBankName.setError(getResources().getString(R.string.can_not_be_blank));
            return false;
        } else if (etState.getText().toString().trim().equals("")) {
            etState.setError(getResources().getString(R.string.can_not_be_blank));
            return false;
        } else if (etIfscCode.getText().toString().trim().equals("")){
            etIfscCode.setError(getResources().getString(R.string.can_not_be_blank));
            return false;
        }else if (etAmount.getText().toString().trim().equals("")) {
            etAmount.setError(getResources().getString(R.string.can_not_be_blank));
            etAmount.requestFocus();
            return false;
        }
        // Both values must parse as numbers; a null or non-numeric balance or amount falls into
        // the catch and blocks the request. For example, balance "500.00" and amount "750" give
        // 750 > 500, so the balance-check toast is shown.
        try {
            double amtln = Double.parseDouble(avlBalance);
            double enterAmount = Double.parseDouble(etAmount.getText().toString().trim());

            if (enterAmount > amtln) {
                // The literal 1 equals Toast.LENGTH_LONG.
                Toast.makeText(this, getResources().getString(R.string.amount_avail_check), 1).show();
                return false;
            }

            return true;
        } catch (Exception e1) {
            Toast.makeText(this, getResources().getString(R.string.ezetap_err_some_problem_occuder), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void setAllEditableTextDisable() {
        disableEditText(etBeneficiaryName);
        disableEditText(etAccountNo);
        disableEditText(etBankName);
        disableEditText(etState);
        disableEditText(etIfscCode);
        disableEditText(etStatus);
    }
    /**
     * Removes focus and cursor so the field cannot be edited, while its text stays visible.
     */
    private void disableEditText(EditText editText) {
        editText.setClickable(false);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }

    @Override
    public void returnToActivity(String result, String tag) {
        Log.d(PAYOUTREQTAG, "Response data: " + result);

        String messageToDisplay = "";
        boolean response = false;

        // Replies with any other tag are ignored.
        if (tag.equalsIgnoreCase("PAYOUTREQUEST")) {
            try
            {
                // An empty body is treated as a network failure.
                if (result.trim().isEmpty())
                {
                    messageToDisplay = getResources().getString(R.string.network_error_message);
                }
                else
                {
                    JSONObject payoutRequestRespJson = new JSONObject(result);

                    // "response" takes precedence over "error" when both keys are present, and
                    // only this branch passes success to the alert.
                    if (payoutRequestRespJson.has("response"))
                    {
                        response = true;
                        messageToDisplay = payoutRequestRespJson.getString("response");

                    }
                    else if (payoutRequestRespJson.has("error"))
                    {
                        response = false;
                        messageToDisplay = payoutRequestRespJson.getString("error");
                        Log.e(TAG, payoutRequestRespJson.getString("error"));
                    }
                    else
                    {
                        response = false;
                        // The bracketed code separates a reply with neither key from a parse
                        // failure, which uses 00606.
                        messageToDisplay = getResources().getString(R.string.ezetap_err_something_went_wrong) + "[00505]";
                    }
                }
            }
            catch (Exception e)
            {
                response = false;
                messageToDisplay = getResources().getString(R.string.ezetap_err_something_went_wrong) + " [00606] " +e.getMessage();
                Log.e(TAG, "Error: " + e.getMessage());

            }
            finally
            {
                // Runs after every branch; each path inside the try sets a message, so the alert
                // is shown in every case.
                if (!TextUtils.isEmpty(messageToDisplay))
                {
                    CommonFunction.displayFinishAlert(this,messageToDisplay,response);
                }
            }
        }
    }
}
