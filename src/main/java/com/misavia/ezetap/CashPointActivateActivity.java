/*
 * Builds a device-activation form. On creation it reads endpoint URLs, credentials and keys from
 * the api_details JSON extra, and finishes at once if a URL or credential is missing. It then
 * requests the option lists. returnToActivity fills the provider, model, bank and rent-frequency
 * spinners from the details reply and caches amounts per frequency in frequencyParm. Picking a
 * rent frequency copies the cached amounts into the amount fields. Submitting validates the form,
 * maps each selected display name back to its code through the name-to-code maps, and posts the
 * activation request; a successful reply shows a dialog whose Ok closes the screen.
 */
package com.misavia.ezetap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.RetailerInfo;

/**
 * Implements the AsyncJWTApi callback so both network replies come back to returnToActivity, told
 * apart by tag.
 */
public class CashPointActivateActivity extends Activity implements AdapterView.OnItemSelectedListener,AsyncJWTApi.CallBackData{
    /**
     * Display lists backing the spinners. Each gets a placeholder prompt at index 0 in onCreate,
     * and server names are appended after it.
     */
    private ArrayList diviceProvider=new ArrayList();
    private ArrayList diviceBank=new ArrayList();
    private ArrayList diviceFrequency=new ArrayList();
    private ArrayList diviceModelNo=new ArrayList();
    private ArrayAdapter<String> providerAdapter;
    /**
     * Amount fields are written only by onItemSelected and setRentFrequencyParametersInEditText,
     * from cached server values.
     */
    private EditText etSerialNo,etDeviceRent,etServiceTax,etRentDiscount,etNetAmt;
    private Spinner spnDeviceBank,spnDeviceProvider,spnRentFreq,spnModelNo;
    /**
     * Amounts per rent frequency, keyed by the FREQUENCY_* constants, each holding the four DATA_*
     * keys as strings; filled only for frequency codes 1, 3, 6 and 12.
     */
    private HashMap<String,HashMap<String,String>> frequencyParm=new HashMap<>();
    /**
     * Name-to-code maps filled from the details reply; submit looks up the selected spinner text
     * here, so when a name repeats only the last code is kept.
     */
    private HashMap<String,String> bankPair=new HashMap<>();
    private HashMap<String,String> vendorPair=new HashMap<>();
    private HashMap<String,String> modelPair=new HashMap<>();
    private HashMap<String,String> rentFreq=new HashMap<>();
    private ImageView imgViewBack;
    private TextView mTvActivityTitle;
    /**
     * Keys into frequencyParm only; onItemSelected matches the spinner text against its own
     * literal names, not these constants.
     */
    private final String FREQUENCY_MONTHLY = "Monthly";
    private final String FREQUENCY_QUARTERLY = "Quarterly";
    private final String FREQUENCY_HALF_YEARLY = "HalfYearly";
    private final String FREQUENCY_YEARLY = "Yearly";
    /**
     * Map keys for one frequency's amounts, shared by returnToActivity, where they are written,
     * and setRentFrequencyParametersInEditText, where they are read.
     */
    private final String DATA_DEVICE_RENT ="devicerent";
    private final String DATA_DISCOUNT  ="discount";
    private final String DATA_SERVICE_TAX ="servicetax";
    private final String DATA_TOTAL ="total";
    private String serviceDetailsUrl,serviceRequestUrl;
    private String api_username,api_password, private_key, public_key;
    /**
     * Passed to AsyncJWTApi and compared ignoring case in returnToActivity to tell the details
     * reply from the activation reply.
     */
    private final String getDetailsTag="GETDETAILSTAG";
    private final String getRequestTag="GETREQUESTTAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posdevice_activate);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Malformed JSON or a missing key lands in the catch below. Fields read before the
            // failing key keep their values and later ones stay null, so the empty check that
            // follows ends the activity.
            String api_details=getIntent().getExtras().getString("api_details");

            try {
                JSONObject jo=new JSONObject(api_details);
                JSONObject login_credentials=jo.getJSONObject("login_credentials");
                JSONObject urls=jo.getJSONObject("urls");
                serviceDetailsUrl=urls.getString("servicedetails");
                serviceRequestUrl=urls.getString("servicerequest");
                api_username=login_credentials.getString("api_username");
                api_password=login_credentials.getString("api_password");
                private_key =login_credentials.getString("private_key");
                public_key =login_credentials.getString("public_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The keys are not part of this check.
        if (TextUtils.isEmpty(serviceDetailsUrl) ||
                TextUtils.isEmpty(serviceRequestUrl) ||
                TextUtils.isEmpty(api_username) || TextUtils.isEmpty(api_password)) {
            // Finishing and returning here stops setup before any view lookup or network call is
            // made.
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //Object Creation

        mTvActivityTitle = findViewById(R.id.title);
        mTvActivityTitle.setText(getResources().getString(R.string.activate_device_header));

        etSerialNo      = findViewById(R.id.etSerialNo);
        spnModelNo      = findViewById(R.id.spnModelNo);
        etDeviceRent    = findViewById(R.id.etDeviceRent);
        etServiceTax    = findViewById(R.id.etServiceTax);
        etRentDiscount  = findViewById(R.id.etRentDiscount);
        etNetAmt        = findViewById(R.id.etNetAmt);
        spnDeviceBank   = findViewById(R.id.spnDeviceBank);
        spnRentFreq     = findViewById(R.id.spnRentFreq);
        spnDeviceProvider=findViewById(R.id.spnDeviceProvider);
        imgViewBack     = findViewById(R.id.img_Back);
        etSerialNo.clearFocus();

        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        String agentCode= new RetailerInfo().getMisavia_party_code(this);

        // The details request sends the agent code with fixed brand and app-version values; submit
        // later sends the same three plus the form fields.
        HashMap<String,Object> reqData=new HashMap();
        reqData.put("agentcode",agentCode);
        reqData.put("brand","PW");
        reqData.put("appver","4.66.9");

        // Starts the details request; returnToActivity handles its reply under getDetailsTag and
        // appends to the lists below.
        new AsyncJWTApi(reqData, this,
                this, private_key, public_key, getDetailsTag)
                .execute(serviceDetailsUrl,api_username,api_password);


        // Placeholders must sit at index 0: onItemSelected treats position 0 as "nothing chosen"
        // and validate rejects these exact texts.
        diviceProvider.add("Select Device Provider");
        diviceModelNo.add("Select Model No.");
        diviceBank.add("Select Bank");
        diviceFrequency.add("Select Rent Frequency");


        // Only the provider spinner gets its adapter now, bound to the live list so
        // notifyDataSetChanged in returnToActivity shows the appended names; the other spinners
        // get new adapters when the reply arrives.
        providerAdapter = new ArrayAdapter<String>(CashPointActivateActivity.this, R.layout.spinner_item, diviceProvider);
        providerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDeviceProvider.setAdapter(providerAdapter);

        // spnModelNo gets no listener, since its selection is only read at submit time.
        spnDeviceProvider.setOnItemSelectedListener(this);
        spnDeviceBank.setOnItemSelectedListener(this);
        spnRentFreq.setOnItemSelectedListener(this);

    }

    @Override
    public void returnToActivity(String response, String tag) {
        if(tag.equalsIgnoreCase(getDetailsTag)) {

            // All four arrays must be present. A missing one throws into the outer catch, which
            // shows the improper-response toast; spinners filled before that point keep their
            // entries.
            try {
                // Json Parsing
                JSONObject jobMain = new JSONObject(response);
                //reading Device vendor name and Code

                JSONArray jsonArrayData = jobMain.getJSONArray("devicevendor");
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jobpost = jsonArrayData.getJSONObject(i);
                    // Each name is both shown in the spinner and used as the key that submit looks
                    // up to get the code.
                    vendorPair.put(jobpost.getString("name"), jobpost.getString("code"));
                    diviceProvider.add(jobpost.getString("name"));
                }
                providerAdapter.notifyDataSetChanged();


                //reading Model name and Code

                jsonArrayData = jobMain.getJSONArray("devicemodel");
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jobpost = jsonArrayData.getJSONObject(i);
                    modelPair.put(jobpost.getString("name"), jobpost.getString("code"));
                    diviceModelNo.add(jobpost.getString("name"));
                }

                ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(CashPointActivateActivity.this, R.layout.spinner_item, diviceModelNo);
                modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnModelNo.setAdapter(modelAdapter);


                //reading Bank name and code

                jsonArrayData = jobMain.getJSONArray("devicebank");

                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jobpost = jsonArrayData.getJSONObject(i);
                    bankPair.put(jobpost.getString("name"), jobpost.getString("code"));
                    diviceBank.add(jobpost.getString("name"));
                }

                ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(CashPointActivateActivity.this, R.layout.spinner_item, diviceBank);
                bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnDeviceBank.setAdapter(bankAdapter);


                //reading rent Frequency

                jsonArrayData = jobMain.getJSONArray("frequency");

                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jobpost = jsonArrayData.getJSONObject(i);
                    rentFreq.put(jobpost.getString("name"), jobpost.getString("code"));
                    diviceFrequency.add(jobpost.getString("name"));

                    // reading Monthly Quarterly Rent Discount Services Tax Total Amount

                    try {
                        // The frequency code picks the frequencyParm slot, for example code 3
                        // fills Quarterly; other codes still appear in the spinner but cache no
                        // amounts. Values are stored as Double strings, so 250 becomes "250.0". A
                        // missing or non-numeric field only skips this entry's amounts, because
                        // the name was already added above.
                        if (jobpost.getInt("code") == 1) {
                            HashMap<String, String> freq = new HashMap<String, String>();
                            freq.put(DATA_DEVICE_RENT, "" + jobpost.getDouble("devicerent"));
                            freq.put(DATA_DISCOUNT, "" + jobpost.getDouble("discount"));
                            freq.put(DATA_SERVICE_TAX, "" + jobpost.getDouble("servicetax"));
                            freq.put(DATA_TOTAL, "" + jobpost.getDouble("total"));

                            frequencyParm.put(FREQUENCY_MONTHLY, freq);
                        } else if (jobpost.getInt("code") == 3) {
                            HashMap<String, String> freq = new HashMap<String, String>();
                            freq.put(DATA_DEVICE_RENT, "" + jobpost.getDouble("devicerent"));
                            freq.put(DATA_DISCOUNT, "" + jobpost.getDouble("discount"));
                            freq.put(DATA_SERVICE_TAX, "" + jobpost.getDouble("servicetax"));
                            freq.put(DATA_TOTAL, "" + jobpost.getDouble("total"));
                            frequencyParm.put(FREQUENCY_QUARTERLY, freq);
                        } else if (jobpost.getInt("code") == 6) {
                            HashMap<String, String> freq = new HashMap<String, String>();
                            freq.put(DATA_DEVICE_RENT, "" + jobpost.getDouble("devicerent"));
                            freq.put(DATA_DISCOUNT, "" + jobpost.getDouble("discount"));
                            freq.put(DATA_SERVICE_TAX, "" + jobpost.getDouble("servicetax"));
                            freq.put(DATA_TOTAL, "" + jobpost.getDouble("total"));
                            frequencyParm.put(FREQUENCY_HALF_YEARLY, freq);
                        } else if (jobpost.getInt("code") == 12) {
                            HashMap<String, String> freq = new HashMap<String, String>();
                            freq.put(DATA_DEVICE_RENT, "" + jobpost.getDouble("devicerent"));
                            freq.put(DATA_DISCOUNT, "" + jobpost.getDouble("discount"));
                            freq.put(DATA_SERVICE_TAX, "" + jobpost.getDouble("servicetax"));
                            freq.put(DATA_TOTAL, "" + jobpost.getDouble("total"));
                            frequencyParm.put(FREQUENCY_YEARLY, freq);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // The frequency adapter is set last, so it is only installed when every array
                // parsed.
                ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(CashPointActivateActivity.this, R.layout.spinner_item, diviceFrequency);
                freqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnRentFreq.setAdapter(freqAdapter);
            }catch(Exception e){
                Toast.makeText(this,getResources().getString(R.string.improper_response),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else if(tag.equalsIgnoreCase(getRequestTag)){
            // The activation reply counts as success only when it has a msg field, whose text is
            // shown in a dialog that finishes the activity on Ok.
            try {
                JSONObject jo = new JSONObject(response);
                if(jo.has("msg")){
                    showMyAlert("Success",jo.getString("msg"),false,true);
                }else{
                    Toast.makeText(this, getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(this, getResources().getString(R.string.ezetap_err_something_went_wrong), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public void onClickXmlSubmit(View view) {
        // Codes are looked up by spinner text, so validate must first rule out the placeholders,
        // which have no code in the maps.
        if(validate()) {
            // Post Parameter Key agentCode, frequency,devicebank,devicevendor,devicemodel,device_serno

            String agentCode = new RetailerInfo().getMisavia_party_code(this);
            HashMap<String,Object> reqData=new HashMap<>();
            reqData.put("agentcode",agentCode);
            reqData.put("device_serno",etSerialNo.getText().toString().trim());
            // A name absent from its map puts a null value into reqData.
            reqData.put("frequency",rentFreq.get(spnRentFreq.getSelectedItem().toString()));
            reqData.put("devicebank",bankPair.get(spnDeviceBank.getSelectedItem().toString()));
            reqData.put("devicevendor",vendorPair.get(spnDeviceProvider.getSelectedItem().toString()));
            reqData.put("devicemodel",modelPair.get(spnModelNo.getSelectedItem().toString()));
            reqData.put("device", "MOBILE");
            reqData.put("brand","PW");
            reqData.put("appver","4.66.9");

            new AsyncJWTApi(reqData, this,
                    this, private_key, public_key, getRequestTag)
                    .execute(serviceRequestUrl,api_username,api_password);
        }
    }

    /**
     * @Objective : To validate the field entered by the vendor to check the consistency
     * @Params : In this we didn't pass any params but take the entered data  inside the functions
     * @return : This will return true/false based on entered/Selected data
     */
    private boolean validate(){
        // Checks run in form order and stop at the first failure, so only one message shows at a
        // time. Placeholders are detected by their text, compared ignoring case.
        if(spnDeviceProvider.getSelectedItem().toString().trim().equalsIgnoreCase("Select Device Provider")){
            Toast.makeText(CashPointActivateActivity.this,getResources().getString(R.string.select_device_provider) ,Toast.LENGTH_SHORT).show();
            return false;
        }

        if(spnModelNo.getSelectedItem().toString().trim().equalsIgnoreCase("Select Model No.")){
            Toast.makeText(CashPointActivateActivity.this, getResources().getString(R.string.select_model_number), Toast.LENGTH_SHORT).show();
            return false;
        }


        if(spnDeviceBank.getSelectedItem().toString().trim().equalsIgnoreCase("Select Bank")){
            Toast.makeText(CashPointActivateActivity.this,getResources().getString(R.string.select_bank_option) ,Toast.LENGTH_SHORT).show();
            return false;
        }

        // The serial number is trimmed before both checks, and its errors appear on the field
        // itself rather than as a toast.
        if(etSerialNo.getText().toString().trim().equals("")){
            etSerialNo.setError(getResources().getString(R.string.provide_input));
            return false;
        }else if(etSerialNo.getText().toString().trim().length()<6){
            etSerialNo.setError(getResources().getString(R.string.invalid_device_sno));
            return false;
        }

        if(spnRentFreq.getSelectedItem().toString().trim().equalsIgnoreCase("Select Rent Frequency")){
            Toast.makeText(CashPointActivateActivity.this, getResources().getString(R.string.select_rent_frequency), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Only the rent spinner changes the amount fields; provider and bank selections reach this
        // method but do nothing.
        if (parent.getId() == R.id.spnRentFreq) {
            // Position 0 is the placeholder, so all four amounts reset to "0.00".
            if (position == 0) {
                etDeviceRent.setText("0.00");
                etServiceTax.setText("0.00");
                etRentDiscount.setText("0.00");
                etNetAmt.setText("0.00");
            } else if (parent.getItemAtPosition(position).toString().trim().equalsIgnoreCase("Monthly")) {
                if (frequencyParm!=null)
                    setRentFrequencyParametersInEditText(frequencyParm.get(FREQUENCY_MONTHLY));
            } else if (parent.getItemAtPosition(position).toString().trim().equalsIgnoreCase("Quarterly")) {
                if (frequencyParm!=null)
                    setRentFrequencyParametersInEditText(frequencyParm.get(FREQUENCY_QUARTERLY));

            } else if (parent.getItemAtPosition(position).toString().trim().equalsIgnoreCase("Half Yearly")) {
                if (frequencyParm!=null)
                    setRentFrequencyParametersInEditText(frequencyParm.get(FREQUENCY_HALF_YEARLY));
            } else if (parent.getItemAtPosition(position).toString().trim().equalsIgnoreCase("Yearly")) {
                if (frequencyParm!=null)
                    setRentFrequencyParametersInEditText(frequencyParm.get(FREQUENCY_YEARLY));
            }
        }
    }


    /**
     * @objective: To set the Rent Frequency parameter to the text field
     * @param data: Paircode of a frequency type
     *            {"devicerent":"DeviceRent amount","servicetax":"servicetax amount","discount":"discount amount", "total":"net Amount"}
     */
    private void setRentFrequencyParametersInEditText(HashMap<String,String> data){
        // Expects a map holding the four DATA_* keys, as built in returnToActivity. A null map
        // clears the fields.
        if (data == null) data = new HashMap<String, String>();
        // Strings are shown exactly as stored, for example "250.0", with no reformatting to two
        // decimals.
        etDeviceRent.setText(data.get(DATA_DEVICE_RENT));
        etRentDiscount.setText(data.get(DATA_DISCOUNT));
        etServiceTax.setText(data.get(DATA_SERVICE_TAX));
        etNetAmt.setText(data.get(DATA_TOTAL));
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Builds and shows a dialog whose Ok button closes it and, when isToFinish is true, also
     * finishes the activity.
     */
    private void showMyAlert(String title, String msg, final boolean isDisabled,final boolean isToFinish) {
        android.app.AlertDialog.Builder alertdialogBuilder = new android.app.AlertDialog.Builder(this);
        alertdialogBuilder.setTitle(title);

        alertdialogBuilder.setMessage(msg);
        // Not cancelable, so back press or an outside touch cannot dismiss it; the user must press
        // a button.
        alertdialogBuilder.setCancelable(false);
        alertdialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                if(isToFinish){
                    finish();
                }
            }
        });
        // a Cancel button is added only on request
        if(isDisabled){
            alertdialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        android.app.AlertDialog alertDialog = alertdialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
