/*
 * Runs a withdrawal screen for an AEPS flow. onCreate copies configuration strings from the
 * fragment arguments. onActivityCreated builds the bank and device spinners and the withdraw-type
 * radio state from the bank JSON. The agent then scans an Aadhaar QR code, captures a fingerprint
 * through an external RD service app, and submits. Capture has to come first: onActivityResult
 * parses the returned PID XML into jsonObjPidData and captureSuccess locks the form, and the
 * submit branch of onClick reads that shared object to build mapData for AsyncJWTAeps. The server
 * reply arrives in returnToActivity, which opens the receipt screen, and a RESULT_OK from that
 * screen or the reset button calls fragmentBecameVisible to clear the form for the next
 * transaction.
 */
package com.misavia.aeps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.misavia.aeps.utility.BiometricProvider;
import com.misavia.mobileapp.R;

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
import utility.RetailerInfo;
import utility.SearchableSpinner;

public class FgmtWithdraw extends Fragment implements View.OnClickListener,
        AsyncJWTAeps.CallBackData, AEPSActivity.FragmentInterface {
    /**
     * Request codes given to startActivityForResult; onActivityResult compares against them to
     * tell which capture app, the device-info query or the receipt screen is answering, so they
     * must stay distinct from one another.
     */
    private static final int MORPHO_AUTHENTICATION_REQUEST = 1000;
    private static final int STARTEK_AUTHENTICATION_REQUEST = 2000;
    private static final int MANTRA_AUTHENTICATION_REQUEST = 3000;
    private static final int SECUGEN_AUTHENTICATION_REQUEST = 4000;
    private static final int PRECISION_AUTHENTICATION_REQUEST = 5000;
    /**
     * Used only for the device-info query that the morpho branch sends before its capture.
     */
    private static final int DEVICE_INFO = 500;
    /**
     * Returned by the receipt screen started in returnToActivity; a RESULT_OK with this code
     * resets the form.
     */
    private static final int PRINT_RECEIPT_REQUEST = 1100;

    /**
     * Filled from the fragment arguments in onCreate. device_type is later overwritten by the
     * device spinner. Only morphoDeviceSerno has an initial value (""); it is set from the
     * device-info reply and used as the serial number when the PID data carries no
     * additional_info.
     */
    private String partyCode, api_url, api_username, api_password, private_key, public_key,
            bankData, device_type, biometricFormat, provider_code, aepsLoginData,
            bc_agent_device_no, bc_agent_device_code, morphoDeviceSerno = "";
    private Spinner spnDeviceType;
    private EditText etAadhaarNo, etAmount, etMobileNo;
    private SearchableSpinner spnBank;
    private Button btnCapture, btnSubmit, btnReset;
    private ImageView imgFinger;
    private LinearLayout ll_submit;
    /**
     * Raw PID XML from the last capture; submit sends it base64-encoded as boimetricdata.
     */
    private String pidData;
    /**
     * Parsed form of pidData. It is null before any capture; reset replaces it with an empty
     * JSONObject, which has no PidData key, so a submit after reset fails at getJSONObject and
     * shows the JSON Error toast.
     */
    private JSONObject jsonObjPidData;
    /**
     * Rebuilt from scratch on each successful submit and handed to AsyncJWTAeps.
     */
    private HashMap<String, Object> mapData;
    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    /**
     * Compared case-insensitively against device_type to choose which RD service package and
     * request code the capture uses.
     */
    private String morpho = "Morpho", startek = "Startek", mantra = "Mantra", secugen = "Secugen", precision= "PB510";
    /**
     * Maps a bank's display name to its key in bankData, and submit sends that key as bankIIN. If
     * two keys share a display name, the later one wins because put overwrites.
     */
    private HashMap<String, String> BANK_NAME_CODE = new HashMap<String, String>();
    private ImageButton imgbtn_scanner;
    private IntentGenerate qrScan;
    /**
     * Built from deviceTypeOptions with a placeholder at index 0 whose id is "0". The device
     * spinner's positions map one-to-one onto this list, which its item listener relies on.
     */
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();
    private RelativeLayout deviceTypeLay;
    /**
     * Allowed first digits of the customer mobile number; a zero-length array means any first
     * digit is accepted.
     */
    private int[] mobNoPrefixArray;
    private RadioButton instant , nextday;
    /**
     * Either "INSTANT" or "NEXTDAY"; set from the withdraw_type radio group and sent as
     * marginType.
     */
    private String marginType;
    private RadioGroup withdraw_type;
    private String deviceTypesArray;



    public FgmtWithdraw() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every configuration field stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            partyCode = bundle.getString("partyCode");
            api_url = bundle.getString("api_url");
            api_username = bundle.getString("api_username");
            api_password = bundle.getString("api_password");
            private_key = bundle.getString("private_key");
            public_key = bundle.getString("public_key");
            bankData = bundle.getString("jsonBankList");
            device_type = bundle.getString("device_type");
            provider_code = bundle.getString("provider_code");
            aepsLoginData = bundle.getString("jsonLoginData");
            bc_agent_device_no = bundle.getString("bc_agent_device_no");
            bc_agent_device_code = bundle.getString("bc_agent_device_code");
            biometricFormat = bundle.getString("biometricFormat");

            // Example: the string "[6,7,8,9]" becomes int[]{6,7,8,9}. A missing or empty string
            // gives a zero-length array, which isNoPrefixValid treats as no restriction.
            String mobNoPrefix = bundle.getString("mobNoPrefixArray");
            try {
                if (!TextUtils.isEmpty(mobNoPrefix)) {
                    JSONArray jsonArrMob = new JSONArray(mobNoPrefix);
                    mobNoPrefixArray = new int[jsonArrMob.length()];
                    for (int i = 0; i < jsonArrMob.length(); i++) {
                        mobNoPrefixArray[i] = jsonArrMob.getInt(i);
                    }
                } else {
                    mobNoPrefixArray = new int[0];
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_aeps, container, false);

        spnDeviceType = view.findViewById(R.id.spnDeviceType);
        etAadhaarNo = view.findViewById(R.id.etAadhaarNo);
        etAmount = view.findViewById(R.id.etAmount);
        etMobileNo = view.findViewById(R.id.etMobileNo);
        TextInputLayout mobile_input_lay = view.findViewById(R.id.mobile_input_lay);
        // The shared layout's mobile field is made visible here because withdrawal needs a
        // customer mobile number, and validateRequest rejects an empty one.
        mobile_input_lay.setVisibility(View.VISIBLE);
        spnBank = view.findViewById(R.id.spnBank);
        withdraw_type = view.findViewById(R.id.withdraw_type);
        btnCapture = view.findViewById(R.id.btnCapture);
        btnCapture.setOnClickListener(this);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnReset = view.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(this);
        ll_submit = view.findViewById(R.id.ll_submit);
        deviceTypeLay = view.findViewById(R.id.deviceTypeLay);
        imgFinger = view.findViewById(R.id.imgFinger);
        cb_tnc_customer = view.findViewById(R.id.cb_tnc_customer);
        cb_tnc_agent = view.findViewById(R.id.cb_tnc_agent);
        tvTncCustomer = view.findViewById(R.id.tvTncCustomer);
        tvTncCustomer.setOnClickListener(this);
        tvTncAgent = view.findViewById(R.id.tvTncAgent);
        tvTncAgent.setOnClickListener(this);
        imgbtn_scanner = view.findViewById(R.id.imgbtn_scanner);
        imgbtn_scanner.setOnClickListener(this);
        instant = view.findViewById(R.id.instant);
        nextday = view.findViewById(R.id.nextday);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity, so it is created here rather than in onCreateView; the scanner
        // button in onClick starts it.
        qrScan = new IntentGenerate(getActivity());
        qrScan.forSupportFragmentT(this);
        try {
            // In bankData, every key except typeOptions is a bank code mapped to its display name.
            // typeOptions may hold deviceTypeOptions, hiddenParams or params.
            JSONObject deviceTypesTitle = new JSONObject(bankData);
            JSONArray jsonArrayDeviceOption = new JSONArray();
            if (deviceTypesTitle.has("typeOptions")) {
                JSONObject jsonObjectTypeOptions = deviceTypesTitle.getJSONObject("typeOptions");
                if (jsonObjectTypeOptions.has("deviceTypeOptions")) {
                    jsonArrayDeviceOption = jsonObjectTypeOptions.getJSONArray("deviceTypeOptions");
                }
            }
            // Gson turns the options array into BiometricProvider objects. With an empty or absent
            // array, the device row is hidden and providerList keeps its initial empty value.
            if(jsonArrayDeviceOption.length() > 0){
                providerList = new Gson().fromJson(jsonArrayDeviceOption.toString(),
                        new TypeToken<List<BiometricProvider>>() {}.getType());
                deviceTypeLay.setVisibility(View.VISIBLE);
            }else {
                deviceTypeLay.setVisibility(View.GONE);
            }

            // The placeholder is inserted first, so provider positions shift by one. The last
            // provider whose getSelected is true becomes the initial selection, or the placeholder
            // if none is. Example: providers A (not selected) and B (selected) give [placeholder,
            // A, B] with selected = 2.
            if(providerList.size() > 0){
                providerList.add(0, new BiometricProvider("0", getResources().
                        getString(R.string.payment_device_provider)));
                ArrayList<String> spinnerItemsStr = new ArrayList<>();
                int selected = 0;
                for (int i = 0; i < providerList.size(); i++) {
                    if(providerList.get(i).getSelected()){
                        selected = i;
                    }
                    spinnerItemsStr.add(providerList.get(i).getName());
                }
                ArrayAdapter<String> deviceProviderTitle = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.spinner_item, spinnerItemsStr);
                deviceProviderTitle.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnDeviceType.setAdapter(deviceProviderTitle);
                spnDeviceType.setSelection(selected);
            }else {
                deviceTypeLay.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        spnBank.setTitle(getResources().getString(R.string.payment_sdus_bank));
        // Any bank choice re-enables capture, so a new capture can be started after changing the
        // bank.
        spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                btnCapture.setClickable(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                btnCapture.setClickable(true);
            }
        });
        // The position indexes providerList directly. Picking the placeholder (id "0") leaves
        // device_type as it was, so the value from the arguments stays in effect until a real
        // provider is chosen.
        spnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BiometricProvider biometricProvider = providerList.get(position);
                btnCapture.setClickable(true);
                if(!biometricProvider.getId().equals("0")){
                    device_type =  biometricProvider.getValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                btnCapture.setClickable(true);
            }
        });
        // The placeholder goes first; validateRequest detects "no bank chosen" by comparing the
        // selection against the same string.
        ArrayList<String> bank_name = new ArrayList<String>();
        bank_name.add(getResources().getString(R.string.payment_sdus_bank));
        try {
            JSONObject jsonObject = new JSONObject(bankData);
            Iterator<String> temp = jsonObject.keys();
            while (temp.hasNext()) {
                String key = temp.next();
                String value = jsonObject.getString(key);
                if(!key.equals("typeOptions")) {
                    bank_name.add(value);
                    BANK_NAME_CODE.put(value, key);
                }
            }
            // Withdraw-type rules. If hiddenParams.display is true, the ACTIVE option is checked
            // and the other is disabled, and NEXTDAY wins when both are ACTIVE. If display is
            // false, both radios are hidden but the ACTIVE one is still checked, so submit still
            // sends it. Without hiddenParams, params only pre-checks the ACTIVE option. If nothing
            // is ACTIVE, nothing is checked and validateRequest asks the user to choose.
            if (jsonObject.has("typeOptions")) {
                JSONObject jsonObjectTypeOptions = jsonObject.getJSONObject("typeOptions");
                if (jsonObjectTypeOptions.has("hiddenParams")) {
                    JSONObject jsonObjectHiddenParams = jsonObjectTypeOptions.getJSONObject("hiddenParams");
                    boolean hiddenParamsFlag= jsonObjectHiddenParams.getBoolean("display");
                    if(hiddenParamsFlag==true) {
                        String NEXTDAY = jsonObjectHiddenParams.getString("NEXTDAY");
                        String INSTANT = jsonObjectHiddenParams.getString("INSTANT");
                        if (NEXTDAY.equals("ACTIVE")) {
                            nextday.setChecked(true);
                            instant.setEnabled(false);
                        } else if (INSTANT.equals("ACTIVE")) {
                            instant.setChecked(true);
                            nextday.setEnabled(false);
                        }
                    }else {
                        nextday.setVisibility(View.GONE);
                        instant.setVisibility(View.GONE);
                        String NEXTDAY = jsonObjectHiddenParams.getString("NEXTDAY");
                        String INSTANT = jsonObjectHiddenParams.getString("INSTANT");
                        if (NEXTDAY.equals("ACTIVE")) {
                            nextday.setChecked(true);
                        } else if (INSTANT.equals("ACTIVE")) {
                            instant.setChecked(true);
                        }
                    }
                }else if (jsonObjectTypeOptions.has("params")) {
                    JSONObject jsonObjectParams = jsonObjectTypeOptions.getJSONObject("params");
                    String NEXTDAY = jsonObjectParams.getString("NEXTDAY");
                    String INSTANT = jsonObjectParams.getString("INSTANT");
                    if (NEXTDAY.equals("ACTIVE")) {
                        nextday.setChecked(true);
                    } else if (INSTANT.equals("ACTIVE")) {
                        instant.setChecked(true);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayAdapter<String> bankName = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                R.layout.spinner_item, bank_name);
        bankName.setDropDownViewResource(R.layout.spinner_dopdown_item);
        spnBank.setAdapter(bankName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_scanner:
                qrScan.startScannerForResult();
                break;
            case R.id.tvTncCustomer:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
                break;
            case R.id.tvTncAgent:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
                break;
            case R.id.btnCapture:
                // Capture is made unclickable to block repeat taps while an external app is open.
                // onActivityResult, searchPackageName's missing-app path or the unknown-device
                // branch make it clickable again.
                try {
                    if (validateRequest()) {
                        btnCapture.setClickable(false);
                        if (device_type.trim().equalsIgnoreCase(morpho)) {
                            boolean search = searchPackageName(morpho);
                            if (search) {
                                // Morpho reads the device serial number first, capture follows in onActivityResult
                                Intent deviceInfo = new Intent();
                                deviceInfo.setAction("in.gov.uidai.rdservice.fp.INFO");
                                deviceInfo.setPackage("com.scl.rdservice");
                                startActivityForResult(deviceInfo, DEVICE_INFO);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(startek)) {
                            boolean search = searchPackageName(startek);
                            if (search) {
                                Intent i = new Intent();
                                i.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                i.setPackage("com.acpl.registersdk");
                                // PID_OPTIONS XML comes from AEPSActivity.createPidOptXML using
                                // biometricFormat; the precision branch uses its own builder
                                // instead.
                                i.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                startActivityForResult(i, STARTEK_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(mantra)) {
                            boolean search = searchPackageName(mantra);
                            if (search) {
                                Intent mantraIntent = new Intent();
                                mantraIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                mantraIntent.setPackage("com.mantra.rdservice");
                                mantraIntent.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                startActivityForResult(mantraIntent, MANTRA_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(secugen)) {
                            boolean search = searchPackageName(secugen);
                            if (search) {
                                Intent mantraIntent = new Intent();
                                mantraIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                mantraIntent.setPackage("com.secugen.rdservice");
                                mantraIntent.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                startActivityForResult(mantraIntent, SECUGEN_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(precision)) {
                            boolean search = searchPackageName(precision);
                            if (search) {
                                Intent precisionIntent = new Intent();
                                precisionIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                precisionIntent.setPackage("com.precision.pb510.rdservice");
                                precisionIntent.putExtra("PID_OPTIONS", AEPSActivity.createPrecisionPidOptXML(biometricFormat));
                                startActivityForResult(precisionIntent, PRECISION_AUTHENTICATION_REQUEST);
                            }
                        } else {
                            // A device_type matching none of the names launches nothing, so
                            // capture is re-enabled at once.
                            btnCapture.setClickable(true);
                        }
                    }
                } catch (Exception ex) {
                    // Errors raised during validation or launch, such as a NumberFormatException
                    // from non-numeric field text, are shown in this dialog.
                    AEPSActivity.showMessageDialogue(getActivity(), "EXCEPTION- " + ex.getMessage(), "EXCEPTION");
                }
                break;
            case R.id.btnReset:
                // Reset uses the same routine that clears the form after a receipt.
                fragmentBecameVisible();
                break;
            case R.id.btnSubmit:
                // Validation runs again because the terms checkboxes are only shown after capture.
                if (validateRequest()) {

                    // The radio group is read again so marginType follows the current selection;
                    // with nothing checked, marginType keeps its earlier value.
                    int selectedId = withdraw_type.getCheckedRadioButtonId();
                    switch (selectedId) {
                        case R.id.instant:
                            marginType="INSTANT";
                            break;
                        case R.id.nextday:
                            marginType="NEXTDAY";
                            break;
                    }
                    try {
                        if (jsonObjPidData != null) {
                            JSONObject jsonObjectRoot = jsonObjPidData.getJSONObject("PidData");
                            String responseCode = jsonObjectRoot.getJSONObject("Resp").getString("errCode");
                            // errCode "0" means the capture succeeded; any other code sends
                            // nothing and shows no message.
                            if (responseCode.equals("0")) {
                                JSONObject jsonObjDeviceInfo = jsonObjectRoot.getJSONObject("DeviceInfo");
                                String dpId = jsonObjDeviceInfo.getString("dpId");
                                String rdsId = jsonObjDeviceInfo.getString("rdsId");
                                String rdsVer = jsonObjDeviceInfo.getString("rdsVer");
                                String dc = jsonObjDeviceInfo.getString("dc");
                                String mi = jsonObjDeviceInfo.getString("mi");
                                String mc = jsonObjDeviceInfo.getString("mc");
                                String deviceSerno = "";
                                // XML.toJSONObject turns a single <Param> into an object and
                                // repeated ones into an array, so optJSONArray is tried first and
                                // a lone object is wrapped. If no Param is named srno, deviceSerno
                                // stays "".
                                if (jsonObjDeviceInfo.has("additional_info")) {
                                    JSONObject jsonObjAdditionalInfo = jsonObjDeviceInfo.getJSONObject("additional_info");
                                    JSONArray jsonArrayParam = jsonObjAdditionalInfo.optJSONArray("Param");
                                    if (jsonArrayParam == null) {
                                        jsonArrayParam = new JSONArray().put(jsonObjAdditionalInfo.getJSONObject("Param"));
                                    }
                                    for (int i = 0; i < jsonArrayParam.length(); i++) {
                                        JSONObject param = jsonArrayParam.getJSONObject(i);
                                        if (param.getString("name").equalsIgnoreCase("srno")) {
                                            deviceSerno = param.getString("value");
                                            break;
                                        }
                                    }
                                } else {
                                    deviceSerno = morphoDeviceSerno;
                                }
                                // org.json stores an element's text under "content" when the
                                // element also has attributes, so the session key text is content
                                // and ci is its attribute.
                                JSONObject jsonObjSkey = jsonObjectRoot.getJSONObject("Skey");
                                String sKey = jsonObjSkey.getString("content");
                                String ci = jsonObjSkey.getString("ci");
                                String hmac = jsonObjectRoot.getString("Hmac");
                                JSONObject jsonObjData = jsonObjectRoot.getJSONObject("Data");
                                String dataContent = jsonObjData.getString("content");
                                String dataType = jsonObjData.getString("type");
                                mapData = new HashMap<>();
                                // Converts the chosen display name back into the bank key through
                                // BANK_NAME_CODE.
                                mapData.put("bankIIN", BANK_NAME_CODE.get(spnBank.getSelectedItem().toString()));
                                mapData.put("mcattr", mc);
                                mapData.put("aadharNumber", etAadhaarNo.getText().toString());
                                mapData.put("dpid", dpId);
                                mapData.put("rdsid", rdsId);
                                mapData.put("rdsver", rdsVer);
                                mapData.put("dc", dc);
                                mapData.put("mi", mi);
                                mapData.put("skey", sKey);
                                mapData.put("ci", ci);
                                mapData.put("hmac", hmac);
                                mapData.put("data", dataContent);
                                mapData.put("dataType", dataType);
                                mapData.put("deviceSerno", deviceSerno);
                                mapData.put("aepsMode", "WITHDRAW");
                                // refcode carries the capture errCode, which is always "0" on this
                                // path.
                                mapData.put("refcode", responseCode);
                                mapData.put("partycode", partyCode);
                                mapData.put("amount", etAmount.getText().toString().trim());
                                mapData.put("customerMobileNo", etMobileNo.getText().toString().trim());
                                mapData.put("marginType", marginType);
                                mapData.put("boimetricdata", Base64Encoding.encodeBase64(pidData));

                                // The token-encryption key is the first 16 characters of newMd5 of
                                // the retailer party code; both tokens below are AES-encrypted
                                // with it.
                                String encryptionKey = CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(getActivity())).substring(0, 16);

                                String access_token = CommonFunction.AESEncrypt(encryptionKey, CommonFunction.getAccessToken(getActivity()));
                                String device_token = CommonFunction.AESEncrypt(encryptionKey, CommonFunction.getXDeviceToken(getActivity()));
                                mapData.put("accessToken", access_token);
                                mapData.put("deviceToken", device_token);
                                mapData.put("bc_agent_device_no", bc_agent_device_no);
                                mapData.put("bc_agent_device_code", bc_agent_device_code);
                                mapData.put("bc_provider_code", provider_code);

                                // The login data keys are copied last, so any key matching one set
                                // above overwrites that value in mapData.
                                JSONObject jsonObject = new JSONObject(aepsLoginData);
                                Iterator<String> temp = jsonObject.keys();
                                while (temp.hasNext()) {
                                    String key = temp.next();
                                    String value = jsonObject.getString(key);
                                    mapData.put(key, value);
                                }

                                // The fragment itself is passed as the callback for the server
                                // reply.
                                new AsyncJWTAeps(mapData, this, getActivity(), private_key, public_key).execute(api_url, api_username, api_password);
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
        }
    }

    /**
     * Checks run in a fixed order; the first failing check shows a toast, usually moves focus to
     * its field, and returns false. Example: mobile "5123456789" with prefixes [6,7,8,9] fails the
     * prefix test, while "98765" passes the prefix test and then fails the length test (5 < 10).
     */
    private boolean validateRequest() {
        String mobileNumber = etMobileNo.getText().toString().trim();
        String adharNumber = etAadhaarNo.getText().toString().trim();
        boolean flagValidation = false;
        if (TextUtils.isEmpty(mobileNumber)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_customer_mobile), Toast.LENGTH_SHORT).show();
            etMobileNo.requestFocus();
        } else if (!isNoPrefixValid(mobileNumber.substring(0, 1)) || Double.parseDouble(mobileNumber) <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.valid_customer_mobile), Toast.LENGTH_SHORT).show();
            etMobileNo.requestFocus();
        } else if (mobileNumber.length() < 10) {
            Toast.makeText(getActivity(), getResources().getString(R.string.ten_digit_mobile), Toast.LENGTH_SHORT).show();
            etMobileNo.requestFocus();
        } else if (TextUtils.isEmpty(adharNumber)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_aadhaar_number), Toast.LENGTH_SHORT).show();
            etAadhaarNo.requestFocus();
        } else if (Double.parseDouble(adharNumber) <= 0 || etAadhaarNo.getText().toString().substring(0, 1).equals("0") || etAadhaarNo.getText().toString().substring(0, 1).equals("1")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_adhar), Toast.LENGTH_SHORT).show();
            etAadhaarNo.requestFocus();
        } else if (adharNumber.length() < 12) {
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
            spnDeviceType.requestFocus();
        } else if(TextUtils.isEmpty(marginType)) {
            int selectedId = withdraw_type.getCheckedRadioButtonId();
            switch (selectedId) {
                case R.id.instant:
                    marginType="INSTANT";
                    flagValidation = true;
                    break;
                case R.id.nextday:
                    marginType="NEXTDAY";
                    flagValidation = true;
                    break;
                default:
                    Toast.makeText(getActivity(), "Please Select Withdraw Type Instant/Next Day", Toast.LENGTH_SHORT).show();
                    return false;
            }
        }else if(cb_tnc_customer.getVisibility() ==  View.VISIBLE && !cb_tnc_customer.isChecked()){
            Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_customer_tnc), Toast.LENGTH_SHORT).show();
        }else if(cb_tnc_agent.getVisibility() ==  View.VISIBLE && !cb_tnc_agent.isChecked()){
            Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_agent_tnc), Toast.LENGTH_SHORT).show();
        }else {
            flagValidation = true;
        }
        return flagValidation;
    }

    /**
     * Parses the one-digit string and looks for it among the allowed prefixes. Example: "9"
     * against [6,7,8,9] returns true, and any digit passes when the array is empty.
     */
    private boolean isNoPrefixValid(String phone) {
        if(mobNoPrefixArray.length < 1){
            return true;
        }
        boolean isValidMobileNo = false;
        for (int i = 0; i < mobNoPrefixArray.length; i++) {
            if (mobNoPrefixArray[i]==Integer.parseInt(phone)){
                isValidMobileNo = true;
                break;
            }
        }
        return isValidMobileNo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // IntentIntegrator returns a non-null result only for its own scan request code, so the
        // capture, device-info and receipt results fall through to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            //we have a result
            if (scanResult.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                String contents;
                try {
                    // The Aadhaar QR payload is XML, and the uid attribute of
                    // PrintLetterBarcodeData becomes a key after XML.toJSONObject; only that
                    // number is copied into the form.
                    JSONObject jsonObject = XML.toJSONObject(scanResult.getContents());
                    JSONObject jsonObjectdata = jsonObject.getJSONObject("PrintLetterBarcodeData");
                    contents = jsonObjectdata.getString("uid");
                    etAadhaarNo.setText(contents);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Capture becomes clickable again whatever the outcome, so a failed or cancelled
            // capture can be retried.
            btnCapture.setClickable(true);
            if (resultCode == Activity.RESULT_OK) {
                // Closing the receipt with OK ends the transaction, so the form is cleared for the
                // next one.
                if (requestCode == PRINT_RECEIPT_REQUEST) {
                    fragmentBecameVisible();
                    return;
                } else if (data.getExtras() != null) {
                    if (requestCode == DEVICE_INFO) {
                        String dnc = "";
                        String dnr = "";
                        String dpId = "";


                        String display = data.getStringExtra("DEVICE_INFO");
                        data.getStringExtra("RD_SERVICE_INFO");

                        dnc = data.getStringExtra("DNC");
                        dnr = data.getStringExtra("DNR");
                        // A non-empty DNC or DNR value from the service is shown as a toast, and
                        // no capture is started.
                        if (!TextUtils.isEmpty(dnc)) {
                            Toast.makeText(getActivity(), dnc, Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(dnr)) {
                            Toast.makeText(getActivity(), dnr, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject jsonObjectRoot = XML.toJSONObject(display);
                                JSONObject jsonObjectDeviceInfo = jsonObjectRoot.getJSONObject("DeviceInfo");
                                dpId = jsonObjectDeviceInfo.getString("dpId");
                                // Only for a dpId containing morpho: the serial_number Param is
                                // stored in morphoDeviceSerno and the capture request is then
                                // sent. Both the single-object and array forms of Param are
                                // handled. If no Param has that name, no capture starts and no
                                // message appears.
                                if (dpId.toUpperCase().contains(morpho.toUpperCase())) {
                                    if (jsonObjectDeviceInfo.has("additional_info")) {
                                        JSONObject jsonObjectAdditionalInfo = jsonObjectDeviceInfo.getJSONObject("additional_info");
                                        if (jsonObjectAdditionalInfo.get("Param") instanceof JSONObject) {
                                            JSONObject jsonObjectParam = jsonObjectAdditionalInfo.getJSONObject("Param");
                                            if (jsonObjectParam.getString("name").equalsIgnoreCase("serial_number")) {
                                                morphoDeviceSerno = jsonObjectParam.getString("value");
                                                Intent i = new Intent();
                                                i.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                                i.setPackage("com.scl.rdservice");
                                                i.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                                startActivityForResult(i, MORPHO_AUTHENTICATION_REQUEST);
                                            }
                                        } else {
                                            JSONArray jsonArrayParam = jsonObjectAdditionalInfo.getJSONArray("Param");
                                            for (int i = 0; i < jsonArrayParam.length(); i++) {
                                                JSONObject param = jsonArrayParam.getJSONObject(i);
                                                if (param.getString("name").equalsIgnoreCase("serial_number")) {
                                                    morphoDeviceSerno = param.getString("value");
                                                    Intent j = new Intent();
                                                    j.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                                    j.setPackage("com.scl.rdservice");
                                                    j.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                                    startActivityForResult(j, MORPHO_AUTHENTICATION_REQUEST);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Some error occurred.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    //Morpho, Startek, Mantra, Secugen, Precision
                    else if (requestCode == MORPHO_AUTHENTICATION_REQUEST || requestCode == STARTEK_AUTHENTICATION_REQUEST ||
                            requestCode == MANTRA_AUTHENTICATION_REQUEST || requestCode == SECUGEN_AUTHENTICATION_REQUEST ||
                            requestCode == PRECISION_AUTHENTICATION_REQUEST) {

                        // jsonObjPidData is replaced even when errCode is not "0", so a later
                        // submit sees the failed code and sends nothing.
                        pidData = data.getStringExtra("PID_DATA");
                        if (pidData != null) {
                            try {
                                jsonObjPidData = XML.toJSONObject(pidData);
                                JSONObject responseObj = jsonObjPidData.getJSONObject("PidData");
                                responseObj = responseObj.getJSONObject("Resp");
                                String quality = responseObj.getString("errCode");
                                if (quality.equals("0")) {
                                    // Success locks the form so the submitted values match the
                                    // captured fingerprint.
                                    captureSuccess();
                                } else if (responseObj.has("errInfo")) {
                                    String errInfo = responseObj.getString("errInfo");
                                    if (!TextUtils.isEmpty(errInfo))
                                        Toast.makeText(getActivity(), errInfo, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AEPSActivity.showMessageDialogue(getActivity(), "NULL STRING RETURNED", "PID DATA XML");
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The capture app was closed or cancelled without a result.
                AEPSActivity.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
            } else {
                AEPSActivity.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
            }
            // Hides the soft keyboard that may still be open from the input fields after the
            // external app returns.
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        currentFocus.getWindowToken(), 0);
            }
        }


    }

    /**
     * Disables every input field and the spinners so the data cannot change between capture and
     * submit. It shows the terms boxes already checked, and swaps the capture button for the
     * submit row.
     */
    private void captureSuccess() {
        Toast.makeText(getActivity(), "Capture Success", Toast.LENGTH_SHORT).show();
        imgFinger.setImageResource(R.drawable.thumb_blue);
        imgFinger.setVisibility(View.VISIBLE);
        btnCapture.setVisibility(View.GONE);
        ll_submit.setVisibility(View.VISIBLE);
        etAadhaarNo.setEnabled(false);
        etMobileNo.setEnabled(false);
        etAmount.setEnabled(false);
        spnBank.setEnabled(false);
        spnDeviceType.setEnabled(false);

        cb_tnc_customer.setVisibility(View.VISIBLE);
        cb_tnc_agent.setVisibility(View.VISIBLE);
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);
        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the device type to its RD service package; any name that is not one of the first four
     * falls to the precision package. A non-empty result from queryIntentActivities counts as
     * installed.
     */
    private boolean searchPackageName(String deviceType) {
        String packageName;
        String messsage;
        if (deviceType.equalsIgnoreCase(morpho)) {
            packageName = "com.scl.rdservice";
            messsage = "Please install `Morpho SCL RDService` App.";
        } else if (deviceType.equalsIgnoreCase(startek)) {
            packageName = "com.acpl.registersdk";
            messsage = "Please install `ACPL FM220 Registered Device` Service.";
        } else if (deviceType.equalsIgnoreCase(mantra)) {
            packageName = "com.mantra.rdservice";
            messsage = "Please install `Mantra RDService` App.";
        } else if (deviceType.equalsIgnoreCase(secugen)) {
            packageName = "com.secugen.rdservice";
            messsage = "Please install `SecuGen RD Service` App.";
        } else {
            packageName = "com.precision.pb510.rdservice";
            messsage = "Please install `PB510 RDService` App.";
        }
        final PackageManager pm = getActivity().getPackageManager();
        final Intent appstore = new Intent();
        appstore.setPackage(packageName);
        List<ResolveInfo> list = pm.queryIntentActivities(appstore, 0);
        if (list.size() > 0) {
            return true;
        } else {
            // Capture is re-enabled before the dialog so the user can retry after installing the
            // app.
            btnCapture.setClickable(true);
            final String pkgingName = packageName;
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle("Message")
                    .setMessage(messsage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent marketIntent = new Intent("android.intent.action.VIEW");
                            marketIntent.setData(Uri.parse("market://details?id=" + pkgingName));
                            startActivity(marketIntent);
                            dialog.cancel();
                        }
                    })
                    .show();
        }
        // Reached only when the package was not found, so the caller starts no capture.
        return false;
    }

    /**
     * Parses the server reply's response object and opens the receipt screen with it. trans_mode
     * is "AEPS " plus aepsmode, for example "AEPS WITHDRAW". Using PRINT_RECEIPT_REQUEST makes
     * onActivityResult reset the form when the receipt returns OK.
     */
    @Override
    public void returnToActivity(String result) {
        try {
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");
            Intent i = new Intent(getActivity(), AEPSReportOld.class);
            i.putExtra("pdf_generate", jsonResponse.toString());
            i.putExtra("trans_mode", "AEPS " + jsonResponse.getString("aepsmode"));
            i.putExtra("provider_id", CommonFunction.getProviderId(provider_code));
            startActivityForResult(i, PRINT_RECEIPT_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a malformed reply the capture is discarded and the capture button returns, but
            // the fields that captureSuccess disabled are not re-enabled here.
            jsonObjPidData = new JSONObject();
            imgFinger.setVisibility(View.GONE);
            btnCapture.setVisibility(View.VISIBLE);
            btnCapture.setClickable(true);
            ll_submit.setVisibility(View.GONE);
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // Restores the form to its pre-capture state. marginType is not cleared, so on later calls
        // validateRequest skips its radio branch and submit re-reads the radio group.
        etAadhaarNo.setText("");
        etAmount.setText("");
        etMobileNo.setText("");
        etAadhaarNo.setEnabled(true);
        etMobileNo.setEnabled(true);
        etAmount.setEnabled(true);
        spnBank.setEnabled(true);
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.setSelection(0);
        spnDeviceType.requestFocus();
        // An empty object rather than null, so a submit before a new capture shows the JSON Error
        // toast instead of the Capture Data Not Found toast.
        jsonObjPidData = new JSONObject();
        imgFinger.setVisibility(View.INVISIBLE);
        btnCapture.setVisibility(View.VISIBLE);
        btnCapture.setClickable(true);
        ll_submit.setVisibility(View.GONE);

        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    currentFocus.getWindowToken(), 0);
        }
    }
}
