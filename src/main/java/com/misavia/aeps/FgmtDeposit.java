/*
 * Runs one deposit request: it collects an Aadhaar number, bank, amount and fingerprint-device
 * choice, gets a fingerprint capture from an external RD service app, and sends the result to a
 * remote API. onActivityCreated fills the bank and device spinners from the bankData JSON, and
 * onClick checks the form before starting a capture intent. onActivityResult turns the returned
 * PID XML into jsonObjPidData, which the submit click reads to build mapData for AsyncJWTAeps. The
 * response comes back through returnToActivity, which opens the receipt screen, and when that
 * screen returns OK, fragmentBecameVisible resets the form. The morpho device must answer a
 * device-info request before its capture starts, so it takes two activity round trips instead of
 * one.
 */
package com.misavia.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.misavia.aeps.utility.BiometricProvider;
import com.misavia.mobileapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import utility.Base64Encoding;
import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;
import utility.SearchableSpinner;

/**
 * The AsyncJWTAeps.CallBackData role brings in returnToActivity for the API response, and the
 * AEPSActivity.FragmentInterface role brings in fragmentBecameVisible, which the reset button and
 * the receipt result also call.
 */
public class FgmtDeposit extends Fragment implements View.OnClickListener, AsyncJWTAeps.CallBackData, AEPSActivity.FragmentInterface {

    private Button btnCapture, btnSubmit, btnReset;
    private EditText etAadhaarNo, etAmount;
    private SearchableSpinner spnBank;
    private Spinner spnDeviceType;
    private ImageView imgFinger;
    /**
     * Raw PID XML from the most recent capture result, whether it succeeded or failed; submit
     * sends it Base64-encoded as boimetricdata.
     */
    private String pidData;
    /**
     * PID XML converted to JSON by XML.toJSONObject; submit reads
     * PidData/Resp/DeviceInfo/Skey/Data from it, and reset replaces it with an empty object, not
     * null.
     */
    private JSONObject jsonObjPidData;
    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    private LinearLayout ll_submit;
    private RelativeLayout deviceTypeLay;
    private String partyCode;
    /**
     * Rebuilt from scratch on every submit and handed to AsyncJWTAeps.
     */
    private HashMap<String, Object> mapData;
    private ImageButton imgbtn_scanner;
    private IntentGenerate qrScan;
    private RadioGroup withdraw_type;
    private RadioButton instant, nextday;

    /**
     * Request codes that onActivityResult uses to tell the receipt screen, the morpho info step
     * and each vendor's capture apart; the five capture codes share one parsing branch.
     */
    private static final int PRINT_RECEIPT_REQUEST = 1040;
    private static final int MORPHO_DEVICE_INFO = 2100;
    private static final int MORPHO_AUTHENTICATION_REQUEST = 1400;
    private static final int STARTEK_AUTHENTICATION_REQUEST = 2200;
    private static final int MANTRA_AUTHENTICATION_REQUEST = 3200;
    private static final int SECUGEN_AUTHENTICATION_REQUEST = 4200;
    private static final int PRECISION_AUTHENTICATION_REQUEST = 5200;
    /**
     * Sent as marginType with every submit; no method in this class changes it.
     */
    private String marginType = "INSTANT";
    /**
     * Serial number from the morpho info step; submit uses it only when the PID DeviceInfo has no
     * additional_info, and it is "" until an info step has set it.
     */
    private String morphoDeviceSerno = "";
    /**
     * Device names that onClick and searchPackageName compare, ignoring case, against the trimmed
     * device_type; any name other than the first four gets the precision package in
     * searchPackageName.
     */
    private String morpho = "Morpho", bc_agent_device_no, bc_agent_device_code, biometricFormat;
    private String startek = "Startek";
    private String mantra = "Mantra";
    private String secugen = "Secugen";
    private String precision = "PB510";
    /**
     * Filled from the fragment arguments in onCreate. device_type can later be overwritten by the
     * device spinner.
     */
    private String api_url, api_username, api_password, private_key, public_key, bankData, device_type, provider_code, aepsLoginData;
    /**
     * Maps each bank display name back to its code; submit looks up the spinner's selected text
     * here to get bankIIN.
     */
    private HashMap<String, String> BANK_NAME_CODE = new HashMap<>();
    /**
     * Kept index-aligned with spnDeviceType's items, so a spinner position can index it directly;
     * it is empty when bankData has no deviceTypeOptions.
     */
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field below stays null.
        Bundle extras = getArguments();
        if (extras != null) {
            partyCode = extras.getString("partyCode");
            api_url = extras.getString("api_url");
            api_username = extras.getString("api_username");
            api_password = extras.getString("api_password");
            private_key = extras.getString("private_key");
            public_key = extras.getString("public_key");
            bankData = extras.getString("jsonBankList");
            device_type = extras.getString("device_type");
            provider_code = extras.getString("provider_code");
            aepsLoginData = extras.getString("jsonLoginData");
            bc_agent_device_no = extras.getString("bc_agent_device_no");
            bc_agent_device_code = extras.getString("bc_agent_device_code");
            biometricFormat = extras.getString("biometricFormat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_aeps, container, false);

        spnDeviceType = (Spinner) view.findViewById(R.id.spnDeviceType);
        etAadhaarNo = (EditText) view.findViewById(R.id.etAadhaarNo);
        etAmount = (EditText) view.findViewById(R.id.etAmount);
        spnBank = (SearchableSpinner) view.findViewById(R.id.spnBank);
        withdraw_type = (RadioGroup) view.findViewById(R.id.withdraw_type);

        btnCapture = (Button) view.findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(this);

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        btnReset = (Button) view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);

        ll_submit = (LinearLayout) view.findViewById(R.id.ll_submit);
        deviceTypeLay = (RelativeLayout) view.findViewById(R.id.deviceTypeLay);

        imgFinger = (ImageView) view.findViewById(R.id.imgFinger);
        cb_tnc_customer = (CheckBox) view.findViewById(R.id.cb_tnc_customer);
        cb_tnc_agent = (CheckBox) view.findViewById(R.id.cb_tnc_agent);
        tvTncCustomer = (TextView) view.findViewById(R.id.tvTncCustomer);
        tvTncCustomer.setOnClickListener(this);
        tvTncAgent = (TextView) view.findViewById(R.id.tvTncAgent);
        tvTncAgent.setOnClickListener(this);
        imgbtn_scanner = (ImageButton) view.findViewById(R.id.imgbtn_scanner);
        imgbtn_scanner.setOnClickListener(this);
        instant = (RadioButton) view.findViewById(R.id.instant);
        nextday = (RadioButton) view.findViewById(R.id.nextday);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because it needs getActivity(); the
        // imgbtn_scanner click calls it and assumes it is set.
        qrScan = new IntentGenerate(getActivity());
        qrScan.forSupportFragmentT(FgmtDeposit.this);

        // The withdraw-type radio group is always hidden, although the code below still sets its
        // buttons' checked and enabled states.
        withdraw_type.setVisibility(View.GONE);
        // Index 0 is a placeholder; validateRequest rejects a submit while this text is still
        // selected.
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.payment_sdus_bank));
        try {

            // Every top-level key except "typeOptions" is taken as a bank code whose string value
            // is the display name, e.g. {"607094":"Bank A","typeOptions":{...}} gives list
            // ["<placeholder>","Bank A"] and maps "Bank A" to "607094".
            JSONObject dataObj = new JSONObject(bankData);
            Iterator<String> iterator = dataObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = dataObj.getString(key);
                if (!key.equals("typeOptions")) {
                    list.add(value);
                    // If two codes share a display name, the name appears twice in the spinner but
                    // the map keeps only the code seen last.
                    BANK_NAME_CODE.put(value, key);
                }

            }

            // Starts empty so that a bankData with no typeOptions or no deviceTypeOptions hides
            // the device row.
            JSONArray jsonArray = new JSONArray();
            if (dataObj.has("typeOptions")) {
                JSONObject obj = dataObj.getJSONObject("typeOptions");
                if (obj.has("deviceTypeOptions")) {
                    jsonArray = obj.getJSONArray("deviceTypeOptions");
                }
            }

            if (jsonArray.length() > 0) {
                String json = jsonArray.toString();
                Type biometricType = new TypeToken<List<BiometricProvider>>() {
                }.getType();
                // Replaces the field's initial empty list with the Gson-parsed providers.
                providerList = new Gson().fromJson(json, biometricType);
                deviceTypeLay.setVisibility(View.VISIBLE);
            } else {
                deviceTypeLay.setVisibility(View.GONE);
            }

            if (providerList.size() > 0) {
                // A placeholder with id "0" goes first, so JSON provider i lands at spinner
                // position i+1; e.g. two providers with the second marked selected give three
                // items and pos 2.
                providerList.add(0, new BiometricProvider("0", getResources().getString(R.string.payment_device_provider)));

                int pos = 0;
                List<String> nameList = new ArrayList<>();
                for (int i = 0; i < providerList.size(); i++) {
                    // If several providers are marked selected, the last one wins; if none are,
                    // pos stays 0 and the placeholder shows.
                    if (providerList.get(i).getSelected()) {
                        pos = i;
                    }
                    nameList.add(providerList.get(i).getName());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, nameList);
                adapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnDeviceType.setAdapter(adapter);
                // Selecting a position makes the spinner call the listener set below, which can
                // replace the device_type that came from the arguments.
                spnDeviceType.setSelection(pos);
            } else {
                // No providers were parsed, so the device row stays hidden and validateRequest
                // skips the provider check.
                deviceTypeLay.setVisibility(View.GONE);
            }

            spnBank.setTitle(getResources().getString(R.string.payment_sdus_bank));
            // Picking a bank only makes the capture button clickable again; the chosen bank is
            // read at submit time.
            spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    btnCapture.setClickable(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    btnCapture.setClickable(true);
                }
            });

            spnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes providerList directly because nameList was built from it in
                    // the same order.
                    BiometricProvider biometricProvider = providerList.get(position);
                    btnCapture.setClickable(true);
                    // Choosing the placeholder leaves device_type as it was, either the argument
                    // value or an earlier pick.
                    if (!biometricProvider.getId().equals("0")) {
                        device_type = biometricProvider.getValue();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            if (dataObj.has("typeOptions")) {
                JSONObject jsonObject = dataObj.getJSONObject("typeOptions");
                if (jsonObject.has("hiddenParams")) {
                    JSONObject hiddenParamsObj = jsonObject.getJSONObject("hiddenParams");
                    // When display is true the radio buttons stay visible; the active mode is
                    // checked and the other one is disabled.
                    if (hiddenParamsObj.getBoolean("display")) {
                        String nextday_status = hiddenParamsObj.getString("NEXTDAY");
                        String instant_status = hiddenParamsObj.getString("INSTANT");
                        // If both modes are "ACTIVE", NEXTDAY takes precedence in all three
                        // branches.
                        if (nextday_status.equals("ACTIVE")) {
                            nextday.setChecked(true);
                            instant.setEnabled(false);
                        } else if (instant_status.equals("ACTIVE")) {
                            instant.setChecked(true);
                            nextday.setEnabled(false);
                        }
                    } else {
                        // When display is false both buttons are hidden but still get checked by
                        // the same rules.
                        nextday.setVisibility(View.GONE);
                        instant.setVisibility(View.GONE);
                        String nextday_status = hiddenParamsObj.getString("NEXTDAY");
                        String instant_status = hiddenParamsObj.getString("INSTANT");

                        if (nextday_status.equals("ACTIVE")) {
                            nextday.setChecked(true);
                        } else if (instant_status.equals("ACTIVE")) {
                            instant.setChecked(true);
                        }
                    }
                } else if (jsonObject.has("params")) {
                    JSONObject hiddenParamsObj = jsonObject.getJSONObject("params");
                    String nextday_status = hiddenParamsObj.getString("NEXTDAY");
                    String instant_status = hiddenParamsObj.getString("INSTANT");

                    if (nextday_status.equals("ACTIVE")) {
                        nextday.setChecked(true);
                    } else if (instant_status.equals("ACTIVE")) {
                        instant.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set after the try/catch, so the bank spinner always gets at least the placeholder, even
        // when bankData could not be parsed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
        spnBank.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Reset reuses the same method the activity calls, clearing the form and any capture.
            case R.id.btnReset:
                fragmentBecameVisible();
                break;

            case R.id.btnCapture:
                try {
                    // Validation runs before capture too, so the fields must be valid before any
                    // device app is launched.
                    if (validateRequest()) {
                        // A null device_type throws here and ends in the catch below as an
                        // "EXCEPTION- ..." dialog; a name that matches no branch does nothing.
                        if (device_type.trim().equalsIgnoreCase(morpho)) {
                            if (searchPackageName(morpho)) {
                                // For morpho the first intent asks only for device info; the
                                // capture itself starts from onActivityResult once a serial number
                                // is found.
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.scl.rdservice");
                                startActivityForResult(intent, MORPHO_DEVICE_INFO);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(startek)) {
                            if (searchPackageName(startek)) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.acpl.registersdk");

                                String pidoptxml = AEPSActivity.createPidOptXML(biometricFormat);
                                // Only this branch stops on an empty PID options string; the other
                                // vendors pass whatever createPidOptXML returns.
                                if (pidoptxml.equals("")) {
                                    AEPSActivity.showMessageDialogue(getActivity(), "EXCEPTION- In Creating PID Request Data!", "EXCEPTION");
                                    return;
                                }
                                intent.putExtra("PID_OPTIONS", pidoptxml);
                                startActivityForResult(intent, STARTEK_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(mantra)) {
                            if (searchPackageName(mantra)) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.mantra.rdservice");
                                intent.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, MANTRA_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(secugen)) {
                            if (searchPackageName(secugen)) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.secugen.rdservice");
                                intent.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, SECUGEN_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(precision)) {
                            if (searchPackageName(precision)) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.precision.pb510.rdservice");
                                // The precision device gets its options XML from
                                // createPrecisionPidOptXML instead of createPidOptXML.
                                intent.putExtra("PID_OPTIONS", AEPSActivity.createPrecisionPidOptXML(biometricFormat));
                                startActivityForResult(intent, PRECISION_AUTHENTICATION_REQUEST);
                            }
                        }
                    }
                } catch (Exception ex) {
                    AEPSActivity.showMessageDialogue(getActivity(), "EXCEPTION- " + ex.getMessage(), "EXCEPTION");
                }

                break;

            case R.id.imgbtn_scanner:
                // Its result comes back through onActivityResult, where IntentIntegrator parses it
                // and the Aadhaar field is filled from the QR data.
                qrScan.startScannerForResult();
                break;

            case R.id.btnSubmit:
                // Validation runs again here, and now the terms checkboxes are visible, so
                // unchecking either one blocks the submit.
                if (validateRequest()) {
                    try {
                        // After a reset this is an empty object, not null, so the getJSONObject
                        // below throws and the "JSON Error" toast shows instead of "Capture Data
                        // Not Found."
                        if (jsonObjPidData != null) {

                            JSONObject pidDataObj = jsonObjPidData.getJSONObject("PidData");
                            JSONObject rdRespObj = pidDataObj.getJSONObject("Resp");
                            String errCode = rdRespObj.getString("errCode");
                            // A non-zero errCode sends nothing and shows no message here;
                            // onActivityResult has already shown errInfo for it.
                            if (errCode.equals("0")) {
                                JSONObject dinfoObject = pidDataObj.getJSONObject("DeviceInfo");

                                String dpId = dinfoObject.getString("dpId");
                                String rdsId = dinfoObject.getString("rdsId");
                                String rdsVer = dinfoObject.getString("rdsVer");
                                String dc = dinfoObject.getString("dc");
                                String mi = dinfoObject.getString("mi");
                                String mc = dinfoObject.getString("mc");

                                // Stays "" when additional_info exists but no Param is named
                                // "srno".
                                String deviceSerno = "";
                                // When additional_info is present, "Param" is read as an array or
                                // as a single object.
                                if (dinfoObject.has("additional_info")) {

                                    JSONObject jsonObject = dinfoObject.getJSONObject("additional_info");
                                    JSONArray paramArray = jsonObject.optJSONArray("Param");
                                    if (paramArray == null) {
                                        paramArray = new JSONArray().put(jsonObject.getJSONObject("Param"));
                                    }

                                    for (int i = 0; i < paramArray.length(); i++) {
                                        JSONObject jsonObj = paramArray.getJSONObject(i);
                                        if (jsonObj.getString("name").equalsIgnoreCase("srno")) {
                                            deviceSerno = jsonObj.getString("value");
                                            break;
                                        }
                                    }
                                } else {
                                    // Falls back to the serial number from the morpho info step,
                                    // which is "" if that step never ran.
                                    deviceSerno = morphoDeviceSerno;
                                }

                                // Session key, its ci attribute, Hmac and the encrypted Data are
                                // copied unchanged from the capture into the request.
                                JSONObject skeyObj = pidDataObj.getJSONObject("Skey");
                                String skey = skeyObj.getString("content");
                                String ci = skeyObj.getString("ci");
                                String hmac = pidDataObj.getString("Hmac");

                                JSONObject dataObj = pidDataObj.getJSONObject("Data");
                                String data = dataObj.getString("content");
                                String dataType = dataObj.getString("type");

                                mapData = new HashMap<>();

                                // The selected spinner text is mapped back to the bank code. It is
                                // used untrimmed, as the keys stored in BANK_NAME_CODE are.
                                mapData.put("bankIIN", BANK_NAME_CODE.get(spnBank.getSelectedItem().toString()));
                                mapData.put("mcattr", mc);
                                // The Aadhaar text is sent untrimmed, while the amount below is
                                // trimmed.
                                mapData.put("aadharNumber", etAadhaarNo.getText().toString());
                                mapData.put("dpid", dpId);
                                mapData.put("rdsid", rdsId);
                                mapData.put("rdsver", rdsVer);
                                mapData.put("dc", dc);
                                mapData.put("mi", mi);
                                mapData.put("skey", skey);
                                mapData.put("ci", ci);
                                mapData.put("hmac", hmac);
                                mapData.put("data", data);
                                mapData.put("dataType", dataType);
                                mapData.put("deviceSerno", deviceSerno);
                                mapData.put("aepsMode", "DEPOSIT");
                                // errCode is always "0" at this point, because only that value
                                // reaches this block.
                                mapData.put("refcode", errCode);
                                mapData.put("partycode", partyCode);
                                mapData.put("amount", etAmount.getText().toString().trim());
                                mapData.put("marginType", marginType);
                                // The whole raw PID XML is sent again, Base64-encoded, next to the
                                // fields taken from it above.
                                mapData.put("boimetricdata", Base64Encoding.encodeBase64(pidData));
                                // The AES key is the first 16 characters of the MD5 result for the
                                // stored party code; the same key encrypts both tokens below.
                                String md5Key = new RetailerInfo().getMisavia_party_code(getActivity());
                                md5Key = CommonFunction.newMd5(md5Key).substring(0, 16);

                                String access_token = CommonFunction.AESEncrypt(md5Key, CommonFunction.getAccessToken(getActivity()));
                                String device_token = CommonFunction.AESEncrypt(md5Key, CommonFunction.getXDeviceToken(getActivity()));

                                mapData.put("accessToken", access_token);
                                mapData.put("deviceToken", device_token);
                                mapData.put("bc_agent_device_no", bc_agent_device_no);
                                mapData.put("bc_agent_device_code", bc_agent_device_code);
                                mapData.put("bc_provider_code", provider_code);

                                // Login keys are copied last, so any key that duplicates one of
                                // the entries above replaces that entry.
                                JSONObject aepsLoginObj = new JSONObject(aepsLoginData);
                                Iterator<String> iterator = aepsLoginObj.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = aepsLoginObj.getString(key);
                                    mapData.put(key, value);
                                }

                                // The request runs asynchronously; its response arrives in
                                // returnToActivity, the CallBackData method this class implements.
                                AsyncJWTAeps jwtAsync = new AsyncJWTAeps(mapData, FgmtDeposit.this, getActivity(), private_key, public_key);
                                jwtAsync.execute(api_url, api_username, api_password);

                            }
                        } else {
                            Toast.makeText(getActivity(), "Capture Data Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.tvTncAgent:
                // Shows the agent terms text in an alert; the checkbox states are not changed.
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
                break;

            case R.id.tvTncCustomer:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for results the scanner integration does not recognise, so device, info and
        // receipt results drop to the else branch.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanningResult != null) {
            if (scanningResult.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The QR text is parsed as XML, and only the uid attribute of
                    // PrintLetterBarcodeData is used; any other layout gives "Invalid QR Code".
                    String qrcode_data = XML.toJSONObject(scanningResult.getContents()).getJSONObject("PrintLetterBarcodeData").getString("uid");
                    etAadhaarNo.setText(qrcode_data);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Hides the keyboard that may still be open from typing before an external app was
            // launched.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == PRINT_RECEIPT_REQUEST) {
                    // A completed receipt screen starts a new transaction with a cleared form.
                    fragmentBecameVisible();
                } else if (data.getExtras() != null) {
                    if (requestCode == MORPHO_DEVICE_INFO) {

                        String deviceInfo = data.getStringExtra("DEVICE_INFO");
                        String rdServiceInfo = data.getStringExtra("RD_SERVICE_INFO");
                        String dnc = data.getStringExtra("DNC");
                        String dnr = data.getStringExtra("DNR");

                        // If either the DNC or the DNR extra is non-empty, its text is shown and
                        // no capture starts.
                        if (!TextUtils.isEmpty(dnc)) {
                            Toast.makeText(getActivity(), dnc, Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(dnr)) {
                            Toast.makeText(getActivity(), dnr, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // DEVICE_INFO is XML; only DeviceInfo/additional_info is read, so
                                // info without additional_info ends here without starting a
                                // capture.
                                JSONObject jsonObject = XML.toJSONObject(deviceInfo);
                                JSONObject devInfoObj = jsonObject.getJSONObject("DeviceInfo");
                                if (devInfoObj.has("additional_info")) {
                                    jsonObject = devInfoObj.getJSONObject("additional_info");
                                    // "Param" is read as an array or as a single object.
                                    JSONArray paramArray = jsonObject.optJSONArray("Param");
                                    if (paramArray == null) {
                                        paramArray = new JSONArray().put(jsonObject.getJSONObject("Param"));
                                    }
                                    for (int i = 0; i < paramArray.length(); i++) {
                                        JSONObject paramObj = paramArray.getJSONObject(i);
                                        // The capture starts only if a parameter is named
                                        // "serial_number". Otherwise the INFO result is silently
                                        // dropped.
                                        if (paramObj.getString("name").equalsIgnoreCase("serial_number")) {
                                            morphoDeviceSerno = paramObj.getString("value");
                                            Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                            intent.setPackage("com.scl.rdservice");
                                            intent.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                            startActivityForResult(intent, MORPHO_AUTHENTICATION_REQUEST);
                                            break;
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (requestCode == MORPHO_AUTHENTICATION_REQUEST || requestCode == STARTEK_AUTHENTICATION_REQUEST || requestCode == MANTRA_AUTHENTICATION_REQUEST || requestCode == SECUGEN_AUTHENTICATION_REQUEST || requestCode == PRECISION_AUTHENTICATION_REQUEST) {
                        // Kept even when it reports an error, so jsonObjPidData can hold a failed
                        // capture until the next capture or reset.
                        pidData = data.getStringExtra("PID_DATA");

                        if (pidData != null) {
                            Log.e("Data :", pidData);
                            try {
                                jsonObjPidData = XML.toJSONObject(pidData);
                                JSONObject pidDataObj = jsonObjPidData.getJSONObject("PidData");
                                JSONObject rdRespObj = pidDataObj.getJSONObject("Resp");
                                String errCode = rdRespObj.getString("errCode");

                                // Only errCode "0" unlocks the submit section; any other code
                                // leaves the capture button showing.
                                if (errCode.equals("0")) {
                                    captureSuccess();
                                } else {
                                    if (rdRespObj.has("errInfo")) {
                                        String errInfo = rdRespObj.getString("errInfo");
                                        if (!TextUtils.isEmpty(errInfo)) {
                                            Toast.makeText(getActivity(), errInfo, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The device app returned OK with extras but no PID_DATA.
                            AEPSActivity.showMessageDialogue(getActivity(), "NULL STRING RETURNED", "PID DATA XML");
                        }
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // This dialog appears for a cancel under every request code, including the receipt
                // screen.
                AEPSActivity.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");

            } else {
                // Any result code other than OK or CANCELED ends here.
                AEPSActivity.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
            }

        }
    }

    /**
     * Switches the form from capture to submit mode: the identity, bank and device inputs are
     * locked so the sent values match the capture.
     */
    private void captureSuccess() {
        Toast.makeText(getActivity(), "Capture Success", Toast.LENGTH_SHORT).show();
        imgFinger.setImageResource(R.drawable.thumb_blue);
        imgFinger.setVisibility(View.VISIBLE);
        btnCapture.setVisibility(View.GONE);
        ll_submit.setVisibility(View.VISIBLE);

        // The amount stays editable after capture; only the Aadhaar, bank and device inputs are
        // locked.
        etAadhaarNo.setEnabled(false);
        spnBank.setEnabled(false);
        spnDeviceType.setEnabled(false);

        cb_tnc_customer.setVisibility(View.VISIBLE);
        cb_tnc_agent.setVisibility(View.VISIBLE);

        // Both terms boxes start checked; validateRequest checks them only while they are visible,
        // so unchecking one blocks the submit.
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);

        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast. Returns true
     * only when every check passes.
     */
    private boolean validateRequest() {
        boolean ret = false;
        if (TextUtils.isEmpty(etAadhaarNo.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_aadhaar_number), Toast.LENGTH_SHORT).show();
            etAadhaarNo.requestFocus();
        } else if (Double.parseDouble(etAadhaarNo.getText().toString().trim()) <= 0 || etAadhaarNo.getText().toString().substring(0, 1).equals("1")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_adhar), Toast.LENGTH_SHORT).show();
            etAadhaarNo.requestFocus();
        } else if (etAadhaarNo.getText().length() < 12) {
            Toast.makeText(getActivity(), getResources().getString(R.string.twenter_adhar), Toast.LENGTH_SHORT).show();
            etAadhaarNo.requestFocus();
        } else if (spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etAmount.getText().toString().trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.mobileno_amount_enter_amount), Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        } else if (Integer.parseInt(etAmount.getText().toString().trim()) <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_valid_amt), Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
        } else if (providerList.size() > 0 && spnDeviceType.getSelectedItem().toString().equals(getResources().getString(R.string.payment_device_provider))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.select_device_provider), Toast.LENGTH_SHORT).show();
        } else if (cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_customer_tnc), Toast.LENGTH_SHORT).show();
        } else if (cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_agent_tnc), Toast.LENGTH_SHORT).show();
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Maps a device name to its RD service package and tells whether an activity in that package
     * can be found; if not, it offers the store page and returns false.
     */
    private boolean searchPackageName(String deviceType) {
        PackageManager pm = getActivity().getPackageManager();
        String packName = "";
        String message = "";
        if (deviceType.equalsIgnoreCase(morpho)) {
            packName = "com.scl.rdservice";
            message = "Please install `Morpho SCL RDService` App.";
        } else if (deviceType.equalsIgnoreCase(startek)) {
            packName = "com.acpl.registersdk";
            message = "Please install `ACPL FM220 Registered Device` Service.";
        } else if (deviceType.equalsIgnoreCase(mantra)) {
            packName = "com.mantra.rdservice";
            message = "Please install `Mantra RDService` App.";
        } else if (deviceType.equalsIgnoreCase(secugen)) {
            packName = "com.secugen.rdservice";
            message = "Please install `SecuGen RD Service` App.";
        } else {
            packName = "com.precision.pb510.rdservice";
            message = "Please install `PB510 RDService` App.";
        }

        Intent intent = new Intent();
        intent.setPackage(packName);
        // An empty result is taken to mean the service app is not installed.
        List<?> resolveInfoList = pm.queryIntentActivities(intent, 0);

        // RD service not installed: offer to open its store page
        if (resolveInfoList.size() <= 0) {
            final String packageName = packName;
            // The OK button opens the market: details page for the package; the capture has to be
            // started again after installing.
            new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle("Message").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(marketIntent);
                    dialog.cancel();
                }
            }).show();
            return false;
        }
        return true;
    }

    @Override
    public void returnToActivity(String data) {
        try {
            JSONObject respObj = new JSONObject(data);
            JSONObject dataObj = respObj.getJSONObject("response");

            Intent intent = new Intent(getActivity(), AEPSReportOld.class);
            // The whole response object is passed as a JSON string for the receipt screen to
            // render.
            intent.putExtra("pdf_generate", dataObj.toString());

            // For example, an aepsmode of "DEPOSIT" gives "AEPS DEPOSIT".
            intent.putExtra("trans_mode", "AEPS " + dataObj.getString("aepsmode"));
            intent.putExtra("provider_id", CommonFunction.getProviderId(provider_code));
            // A RESULT_OK return from this screen resets the form in onActivityResult.
            startActivityForResult(intent, PRINT_RECEIPT_REQUEST);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a malformed response the capture is dropped and the capture button comes back,
            // but the fields locked by captureSuccess stay disabled.
            jsonObjPidData = new JSONObject();
            imgFinger.setVisibility(View.GONE);
            btnCapture.setVisibility(View.VISIBLE);
            ll_submit.setVisibility(View.GONE);
        }

    }

    @Override
    public void fragmentBecameVisible() {

        etAadhaarNo.setText("");
        etAmount.setText("");
        etAadhaarNo.setEnabled(true);
        etAmount.setEnabled(true);
        spnBank.setEnabled(true);
        // Position 0 is the placeholder in both spinners, so validateRequest will demand a new
        // choice.
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.setSelection(0);
        spnDeviceType.requestFocus();
        // Replaced with an empty object rather than null, so a submit reaching the PID read now
        // throws a JSONException.
        jsonObjPidData = new JSONObject();
        imgFinger.setVisibility(View.INVISIBLE);
        btnCapture.setVisibility(View.VISIBLE);
        ll_submit.setVisibility(View.GONE);

        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);

        // Hides the keyboard for whichever view has focus, in the same way onActivityResult does.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
