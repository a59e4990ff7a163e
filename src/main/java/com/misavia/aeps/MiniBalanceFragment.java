/*
 * Runs one AEPS tab whose mode comes from tabKey. It reads its configuration from the fragment
 * arguments, builds the bank, provider, device, recent-bank and fast-cash lists in
 * PrepareViewData, and checks the customer's input in validateRequest. On capture it launches an
 * external RD service app and parses the returned PID XML in onActivityResult; captureSuccess then
 * locks the form. Submit copies that capture, the form values and the login data into a map for
 * AsyncJWTAeps, whose result reaches returnToActivity and opens the receipt screen. Returning from
 * the receipt calls fragmentBecameVisible, which resets the form; device_type, bankNameCode,
 * marginType and jsonObjPidData carry state between these steps.
 */
package com.misavia.aeps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.misavia.aeps.utility.BiometricDeviceAdapter;
import com.misavia.aeps.utility.BiometricProvider;
import com.misavia.aeps.utility.ProviderBankModel;
import com.misavia.mobileapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import utility.Base64Encoding;
import utility.CommonFunction;
import utility.RetailerInfo;
import utility.SearchableSpinner;

/**
 * Serves as click handler, as callback for AsyncJWTAeps (returnToActivity), as the activity's
 * visibility hook (fragmentBecameVisible) and as listener for the four list adapters. Every
 * adapter callback re-enables btnCapture, because a capture click disables it until something
 * changes.
 */
public class MiniBalanceFragment extends Fragment implements View.OnClickListener,
        AsyncJWTAeps.CallBackData, AepsActivityNew.FragmentInterface,
        FastCashAdapter.AmountSelectListener, BiometricDeviceAdapter.BiometricProviderListener,
        RecentUsedBankAdapter.BankSelectListener, ProviderBankAdapter.ProviderChangeListener {

    /**
     * Backs spnBank. It holds every tab bank when no provider list is configured; otherwise it
     * starts empty and onProviderChanged fills it with the chosen provider's banks.
     */
    private ArrayAdapter<String> bankAdapter;
    private SearchableSpinner spnBank;
    private ImageView imgFinger;
    private Button btnCapture, btnSubmit;
    private LinearLayout ll_submit;
    private EditText etAadhaarNo, etAmount, etMobileNo;
    /**
     * Stays empty until onBiometricDeviceSelected stores a BiometricProvider value;
     * validateRequest refuses to go on while it is empty.
     */
    private String device_type = "";
    /**
     * Holds the serial read from the DEVICE_INFO response of the first device branch. Submit falls
     * back to it when the PID DeviceInfo has no additional_info block.
     */
    private String morphoDeviceSerno = "";

    /**
     * Request codes that tell the device results apart in onActivityResult. Scanner results are
     * told apart first by IntentIntegrator.parseActivityResult, so these codes only need to differ
     * from each other and from PRINT_RECEIPT_REQUEST and DEVICE_INFO.
     */
    private final int MORPHO_AUTHENTICATION_REQUEST = 1000;
    private final int STARTEK_AUTHENTICATION_REQUEST = 2000;
    private final int MANTRA_AUTHENTICATION_REQUEST = 3000;
    private final int SECUGEN_AUTHENTICATION_REQUEST = 4000;
    private final int PRECISION_AUTHENTICATION_REQUEST = 5000;
    private final int PRINT_RECEIPT_REQUEST = 1100;
    private final int DEVICE_INFO = 500;
    /**
     * Compared case-insensitively with the trimmed device_type, both in onClick and in
     * searchPackageName, to choose the RD service package and the request code.
     */
    private final String morpho = "Morpho";
    private final String startek = "Startek";
    private final String mantra = "Mantra";
    private final String secugen = "Secugen";
    private final String precision = "PB510";

    private Spinner spnDeviceType;
    /**
     * Raw PID XML from the last capture; submit sends it Base64-encoded under the key
     * "boimetricdata".
     */
    private String pidData;
    /**
     * JSON from the arguments with a "bank_list" object keyed by bank code and an optional
     * "typeOptions" object that holds device types and withdraw-type settings.
     */
    private String bankData;
    private String aepsLoginData;
    /**
     * Bank code string, the bank_list key, for the bank currently chosen. validateRequest parses
     * it as a long and treats 0 as no bank.
     */
    private String bankNameCode;
    private String partyCode;
    /**
     * Either "INSTANT" or "NEXTDAY", taken from the withdraw_type radio group in validateRequest
     * and again on submit.
     */
    private String marginType;
    /**
     * Names the boolean field each bank_list entry must have set to true for the bank to be
     * listed. Upper-cased, it is sent as aepsMode.
     */
    private String tabKey;
    /**
     * Permitted first digits of the customer mobile number; an empty array allows any digit. It is
     * assigned only when the mobile input is shown, which is also the only case in which
     * validateRequest reads it.
     */
    private int[] mobNoPrefixArray;
    /**
     * Inclusive bounds for the amount, read only when the tab enables the amount field. For
     * example, minAmt 100 and maxAmt 10000 accept 100 and 10000 and reject 99.
     */
    private int minAmount, maxAmount;
    private String bc_agent_device_no, bc_agent_device_code;
    private String provider_code, api_url, api_username, api_password,
            private_key, public_key, biometricFormat, fragmentData,
            whatsAppCallBackUrl, noteMessage, choseProviderText;
    /**
     * PID XML after XML.toJSONObject. Resets replace it with an empty object, so a later submit
     * fails on the missing "PidData" key and shows the JSON error toast.
     */
    private JSONObject jsonObjPidData;
    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    private RadioButton instant, nextday;
    private RadioGroup withdraw_type;
    /**
     * Maps a bank display name to its bank_list key. If two entries share a name, the later key
     * wins.
     */
    private HashMap<String, String> BANK_NAME_CODE = new HashMap<>();
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();
    private RecyclerView deviceTypes, providerBanks, fastWithdrawal, lastUsedBanks;
    private RecentUsedBankAdapter usedBankAdapter;
    private BiometricDeviceAdapter bioDeviceAdapter;
    private ProviderBankAdapter proBankAdapter;
    private FastCashAdapter cashAdapter;
    private IntentGenerate qrScan;
    private RelativeLayout deviceTypeLay;
    private View viewBlocker;
    /**
     * Maps a provider id, narrowed to int, to the names of the banks that provider supports.
     * onProviderChanged reads it to refill the bank spinner.
     */
    private HashMap<Integer, ArrayList<String>> hashMapBanks = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every value is a string argument; a key that is absent leaves its field null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            partyCode = bundle.getString("partyCode");
            api_url = bundle.getString("api_url");
            api_username = bundle.getString("api_username");
            api_password = bundle.getString("api_password");
            private_key = bundle.getString("private_key");
            public_key = bundle.getString("public_key");
            bankData = bundle.getString("jsonBankList");
            provider_code = bundle.getString("provider_code");
            aepsLoginData = bundle.getString("jsonLoginData");
            bc_agent_device_no = bundle.getString("bc_agent_device_no");
            bc_agent_device_code = bundle.getString("bc_agent_device_code");
            biometricFormat = bundle.getString("biometricFormat");
            fragmentData = bundle.getString("tabData");
            whatsAppCallBackUrl = bundle.getString("whatsAppCallBackUrl");
            noteMessage = bundle.getString("noteMessage");
            choseProviderText = bundle.getString("choseProviderText");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up first because fragmentData decides which ones are shown. Any
        // lookup or JSON failure in the try block is shown as an Error.1102 dialog, but the
        // inflated view is still returned.
        View view = inflater.inflate(R.layout.fgmt_aeps, container, false);
        try {
            spnDeviceType = view.findViewById(R.id.spnDeviceType);
            etAadhaarNo = view.findViewById(R.id.etAadhaarNo);
            etAmount = view.findViewById(R.id.etAmount);
            etMobileNo = view.findViewById(R.id.etMobileNo);
            LinearLayout mobile_input_lay = view.findViewById(R.id.mobile_input_lay);
            LinearLayout amount_lay = view.findViewById(R.id.amount_lay);
            spnBank = view.findViewById(R.id.spnBank);
            withdraw_type = view.findViewById(R.id.withdraw_type);

            btnCapture = view.findViewById(R.id.btnCapture);
            btnCapture.setOnClickListener(this);

            btnSubmit = view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            Button btnReset = view.findViewById(R.id.btnReset);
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
            ImageButton imgbtn_scanner = view.findViewById(R.id.imgbtn_scanner);
            imgbtn_scanner.setOnClickListener(this);
            instant = view.findViewById(R.id.instant);
            nextday = view.findViewById(R.id.nextday);

            viewBlocker = view.findViewById(R.id.viewBlocker);

            TextView note = view.findViewById(R.id.note);
            note.setText(noteMessage);

            TextView focus_thief = view.findViewById(R.id.focus_thief);
            focus_thief.setText(choseProviderText);

            providerBanks = view.findViewById(R.id.providerBanks);
            lastUsedBanks = view.findViewById(R.id.lastUsedBankList);
            fastWithdrawal = view.findViewById(R.id.fastWithdrawal);
            deviceTypes = view.findViewById(R.id.deviceTypeList);

            // Each of the three lists gets its own three-column grid. providerBanks gets its
            // layout manager later in PrepareViewData, because its column count depends on how
            // many providers there are.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
            GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 3);
            GridLayoutManager layoutManager3 = new GridLayoutManager(getActivity(), 3);
            lastUsedBanks.setLayoutManager(mLayoutManager);
            fastWithdrawal.setLayoutManager(layoutManager2);
            deviceTypes.setLayoutManager(layoutManager3);

            // fragmentData is the tab configuration: tabKey, the optional providerBanks,
            // lastUsedBanks and fastCash arrays, and the mobile and amount flags and limits.
            JSONObject jsonObject = new JSONObject(fragmentData);
            JSONArray providerBanks = jsonObject.optJSONArray("providerBanks");
            // When providers are configured, viewBlocker is shown together with the prompt text.
            // onProviderChanged hides it, so a provider has to be chosen before the form can be
            // used.
            if (providerBanks == null || providerBanks.length() == 0) {
                focus_thief.setVisibility(View.GONE);
                viewBlocker.setVisibility(View.GONE);
            } else {
                focus_thief.setVisibility(View.VISIBLE);
                viewBlocker.setVisibility(View.VISIBLE);
            }

            // getString throws when tabKey is absent. The catch below then reports it, and
            // PrepareViewData is never started.
            tabKey = jsonObject.getString("tabKey");

            // The mobile field appears only when "customerMobileNo" is true, and then
            // "mobNoPrefixArray" must exist. For example, [6,7,8,9] becomes {6,7,8,9}, while []
            // leaves an empty array that accepts any first digit.
            if (jsonObject.has("customerMobileNo") && jsonObject.getBoolean("customerMobileNo")) {
                mobile_input_lay.setVisibility(View.VISIBLE);
                etMobileNo.setVisibility(View.VISIBLE);
                JSONArray mobNoPrefixArrayStr = jsonObject.getJSONArray("mobNoPrefixArray");
                if (mobNoPrefixArrayStr.length() > 0) {
                    mobNoPrefixArray = new int[mobNoPrefixArrayStr.length()];
                    for (int i = 0; i < mobNoPrefixArrayStr.length(); i++) {
                        mobNoPrefixArray[i] = mobNoPrefixArrayStr.getInt(i);
                    }
                } else {
                    mobNoPrefixArray = new int[0];
                }
            } else {
                mobile_input_lay.setVisibility(View.GONE);
                etMobileNo.setVisibility(View.GONE);
            }

            // With the amount flag on, both "minAmt" and "maxAmt" are required; getInt throws when
            // either is missing.
            if (jsonObject.has("amount") && jsonObject.getBoolean("amount")) {
                amount_lay.setVisibility(View.VISIBLE);
                etAmount.setVisibility(View.VISIBLE);
                minAmount = jsonObject.getInt("minAmt");
                maxAmount = jsonObject.getInt("maxAmt");
            } else {
                amount_lay.setVisibility(View.GONE);
                etAmount.setVisibility(View.GONE);
            }

            // Builds the lists off the main thread. The string argument is never read by
            // doInBackground.
            new PrepareViewData().execute("testing");
        } catch (Exception e) {
            AepsActivityNew.showMessageDialogue(getActivity(), e.getCause() + " : " + e.getMessage(), "Error.1102");
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // qrScan is created here because it needs the host activity; the scanner button uses it.
        qrScan = new IntentGenerate(getActivity());
        qrScan.forSupportFragmentT(this);

        // The title doubles as the placeholder text that validateRequest compares against to
        // detect that no bank was chosen.
        spnBank.setTitle(getResources().getString(R.string.payment_sdus_bank));
        spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Turns the chosen display name back into a bank code through BANK_NAME_CODE, then
                // tells the recent-bank list which code to mark as clicked.
                bankNameCode = BANK_NAME_CODE.get(spnBank.getSelectedItem().toString());
                if (usedBankAdapter != null && !bankNameCode.isEmpty()) {
                    usedBankAdapter.updateClick(Long.parseLong(bankNameCode));
                }
                // The spinner selection may have changed the request, so capture is allowed again.
                btnCapture.setClickable(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                btnCapture.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnCapture:
                try {
                    // Blocks a second launch while one is pending. Capture is enabled again when
                    // validation fails, when the device type is unknown, by searchPackageName when
                    // the app is missing, and at the start of the non-scanner path in
                    // onActivityResult.
                    btnCapture.setClickable(false);
                    if (validateRequest()) {
                        if (device_type.trim().equalsIgnoreCase(morpho)) {
                            if (searchPackageName(morpho)) {
                                // This device type asks for device information first (DEVICE_INFO)
                                // to learn the serial number; onActivityResult starts the actual
                                // capture afterwards under MORPHO_AUTHENTICATION_REQUEST.
                                intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.scl.rdservice");
                                startActivityForResult(intent, DEVICE_INFO);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(startek)) {
                            if (searchPackageName(startek)) {
                                // The other device types capture straight away, passing the PID
                                // options XML built from biometricFormat; the precision type uses
                                // its own options builder.
                                intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.acpl.registersdk");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, STARTEK_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(mantra)) {
                            if (searchPackageName(mantra)) {
                                intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.mantra.rdservice");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, MANTRA_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(secugen)) {
                            if (searchPackageName(secugen)) {
                                intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.secugen.rdservice");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, SECUGEN_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(precision)) {
                            if (searchPackageName(precision)) {
                                intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.precision.pb510.rdservice");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPrecisionPidOptXML(biometricFormat));
                                startActivityForResult(intent, PRECISION_AUTHENTICATION_REQUEST);
                            }
                        } else {
                            // device_type matched none of the five constants, so no app is
                            // launched and capture is enabled again.
                            btnCapture.setClickable(true);
                        }
                    } else {
                        btnCapture.setClickable(true);
                    }
                } catch (Exception e) {
                    AepsActivityNew.showMessageDialogue(getActivity(), "EXCEPTION- " + e.getMessage(), "EXCEPTION");
                }
                break;

            case R.id.btnSubmit:

                // Submit stays disabled while the request is in flight. It is enabled again on a
                // validation failure, on a JSON error here, or when returnToActivity cannot parse
                // the response.
                btnSubmit.setClickable(false);
                if (validateRequest()) {
                    // The radio group is read again so that a change made after validation is
                    // sent. If neither button is checked, the value left by validateRequest stays.
                    int optionID = withdraw_type.getCheckedRadioButtonId();

                    switch (optionID) {
                        case R.id.instant:
                            marginType = "INSTANT";
                            break;

                        case R.id.nextday:
                            marginType = "NEXTDAY";
                            break;
                    }
                    try {
                        if (jsonObjPidData != null) {

                            // XML.toJSONObject turns attributes and child elements into keys, and
                            // an element's text becomes its "content" key. So PidData/Resp@errCode
                            // is read as PidData.Resp.errCode.
                            JSONObject pidDataJson = jsonObjPidData.getJSONObject("PidData");
                            JSONObject respJson = pidDataJson.getJSONObject("Resp");
                            String refcode = respJson.getString("errCode");

                            // errCode "0" marks a good capture. Submit is only made visible by
                            // captureSuccess, which needs the same code, so another value sends
                            // nothing.
                            if (refcode.equals("0")) {

                                JSONObject deviceInfoJson = pidDataJson.getJSONObject("DeviceInfo");
                                String dpid = deviceInfoJson.getString("dpId");
                                String rdsid = deviceInfoJson.getString("rdsId");
                                String rdsver = deviceInfoJson.getString("rdsVer");
                                String dc = deviceInfoJson.getString("dc");
                                String mi = deviceInfoJson.getString("mi");
                                String mc = deviceInfoJson.getString("mc");

                                String deviceSerno = "";
                                // A single Param element arrives as an object and several arrive
                                // as an array, so the object is wrapped into a one-item array. The
                                // loop takes the value of the Param named "srno".
                                if (deviceInfoJson.has("additional_info")) {
                                    JSONObject additional_infoJson = deviceInfoJson.getJSONObject("additional_info");
                                    JSONArray paramJsonObjArray = additional_infoJson.optJSONArray("Param");
                                    if (paramJsonObjArray == null) {
                                        paramJsonObjArray = new JSONArray().put(additional_infoJson.getJSONObject("Param"));
                                    }

                                    for (int i = 0; i < paramJsonObjArray.length(); i++) {

                                        JSONObject paramXmlObj = paramJsonObjArray.getJSONObject(i);

                                        if (paramXmlObj.getString("name").equalsIgnoreCase("srno")) {
                                            deviceSerno = paramXmlObj.getString("value");
                                            break;
                                        }
                                    }
                                } else {
                                    deviceSerno = morphoDeviceSerno;
                                }
                                // The session key and the Data block carry their text under
                                // "content" and their attributes as sibling keys: ci on Skey, type
                                // on Data.
                                JSONObject pidSkeyXml = pidDataJson.getJSONObject("Skey");
                                String skey = pidSkeyXml.getString("content");
                                String ci = pidSkeyXml.getString("ci");
                                String hmac = pidDataJson.getString("Hmac");
                                JSONObject pidDataXml = pidDataJson.getJSONObject("Data");
                                String data = pidDataXml.getString("content");
                                String dataType = pidDataXml.getString("type");

                                // Field names here are the request keys the server receives;
                                // bankIIN comes from bankNameCode and aepsMode from tabKey.
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("bankIIN", bankNameCode);
                                map.put("mcattr", mc);
                                map.put("aadharNumber", etAadhaarNo.getText().toString());
                                map.put("dpid", dpid);
                                map.put("rdsid", rdsid);
                                map.put("rdsver", rdsver);
                                map.put("dc", dc);
                                map.put("mi", mi);
                                map.put("skey", skey);
                                map.put("ci", ci);
                                map.put("hmac", hmac);
                                map.put("data", data);
                                map.put("dataType", dataType);
                                map.put("deviceSerno", deviceSerno);
                                map.put("aepsMode", tabKey.toUpperCase());
                                map.put("refcode", refcode);
                                map.put("partycode", partyCode);
                                map.put("amount", etAmount.getText().toString().trim());
                                map.put("customerMobileNo", etMobileNo.getText().toString().trim());
                                map.put("marginType", marginType);
                                map.put("boimetricdata", Base64Encoding.encodeBase64(pidData));

                                // The AES key is the first 16 characters of CommonFunction.newMd5
                                // applied to the stored party code. Both tokens are encrypted with
                                // it before being added.
                                RetailerInfo retailerInfo = new RetailerInfo();
                                String md5 = CommonFunction.newMd5(retailerInfo.getMisavia_party_code(getActivity()));
                                String newSecretKey = md5.substring(0, 16);

                                String accessToken = CommonFunction.AESEncrypt(newSecretKey, CommonFunction.getAccessToken(getActivity()));
                                String deviceToken = CommonFunction.AESEncrypt(newSecretKey, CommonFunction.getXDeviceToken(getActivity()));
                                map.put("accessToken", accessToken);
                                map.put("deviceToken", deviceToken);

                                map.put("bc_agent_device_no", bc_agent_device_no);
                                map.put("bc_agent_device_code", bc_agent_device_code);
                                map.put("bc_provider_code", provider_code);

                                // The login data keys go in last, so any key they share with the
                                // entries above replaces that entry's value.
                                JSONObject jsonObject = new JSONObject(aepsLoginData);
                                Iterator<String> i = jsonObject.keys();

                                while (i.hasNext()) {
                                    String key = i.next();
                                    map.put(key, jsonObject.getString(key));
                                }

                                // The task is given this fragment as its callback, and its result
                                // comes back through returnToActivity.
                                AsyncJWTAeps jwtAeps = new AsyncJWTAeps(map, this, getActivity(),
                                        private_key, public_key);
                                jwtAeps.execute(api_url, api_username, api_password);
                            }
                        } else {
                            // Nothing has been captured since the last parse, so no request is
                            // sent.
                            Toast.makeText(getActivity(), "Capture Data Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btnSubmit.setClickable(true);
                        Toast.makeText(getActivity(), "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    btnSubmit.setClickable(true);
                }
                break;

            case R.id.btnReset:
                // Reset clears the form and unlocks every input and list, the same as returning
                // from the receipt.
                fragmentBecameVisible();
                break;

            case R.id.tvTncCustomer:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
                break;

            case R.id.tvTncAgent:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
                break;
            case R.id.imgbtn_scanner:
                // The scan result comes back in onActivityResult, where IntentIntegrator parses it
                // and the uid fills the Aadhaar field.
                qrScan.startScannerForResult();
                break;
        }
    }

    /**
     * The checks run in blocks: mobile, then Aadhaar and bank, then amount, then device, withdraw
     * type and terms. Each block runs only if validationDone is still true, so the user sees just
     * the first failure as a toast.
     */
    private boolean validateRequest() {
        boolean validationDone = false;

        String adhaarStr = etAadhaarNo.getText().toString().trim();
        String mobileStr = etMobileNo.getText().toString().trim();
        String amountStr = etAmount.getText().toString().trim();


        // isShown is false when the mobile field or one of its parents is hidden, so tabs without
        // a mobile input skip this block and count as passed.
        if (etMobileNo.isShown()) {
            if (TextUtils.isEmpty(mobileStr)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_customer_mobile), Toast.LENGTH_SHORT).show();
                etMobileNo.requestFocus();
                validationDone = false;
            } else if ((isNoPrefixValid(mobileStr.substring(0, 1))
                    && Double.parseDouble(mobileStr) > 0)) {
                // The first digit must be in mobNoPrefixArray and the value must be above zero,
                // which rejects a string of zeros. For example, with prefixes {6,7,8,9},
                // "5123456789" gets the invalid-number toast and "98765" gets the ten-digit toast.
                if (mobileStr.length() < 10) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ten_digit_mobile), Toast.LENGTH_SHORT).show();
                    etMobileNo.requestFocus();
                    validationDone = false;
                } else {
                    validationDone = true;
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.valid_customer_mobile), Toast.LENGTH_SHORT).show();
                etMobileNo.requestFocus();
                validationDone = false;
            }
        } else {
            validationDone = true;
        }

        if (validationDone) {
            // The Aadhaar number must be non-empty and above zero, must not start with 0 or 1, and
            // must have at least 12 characters. For example, "123456789012" fails on its first
            // digit and "23456789" fails on its length.
            if (TextUtils.isEmpty(adhaarStr)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_aadhaar_number), Toast.LENGTH_SHORT).show();
                etAadhaarNo.requestFocus();
                validationDone = false;
            } else if ((Double.parseDouble(adhaarStr) <= 0)
                    || etAadhaarNo.getText().toString().substring(0, 1).equals("0")
                    || etAadhaarNo.getText().toString().substring(0, 1).equals("1")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_adhar), Toast.LENGTH_SHORT).show();
                etAadhaarNo.requestFocus();
                validationDone = false;
            } else if (adhaarStr.length() < 12) {
                Toast.makeText(getActivity(), getResources().getString(R.string.twenter_adhar), Toast.LENGTH_SHORT).show();
                etAadhaarNo.requestFocus();
                validationDone = false;
            } else if (spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
                validationDone = false;
            } else {
                // A bank code of "0" counts as no bank. A null code is let through to the next
                // block.
                if (bankNameCode != null && Long.parseLong(bankNameCode) == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
                    validationDone = false;
                }
            }
        }

        if (validationDone) {
            // Checked only when the amount field is shown; Integer.parseInt reads the trimmed
            // text. For example, with bounds 100 and 10000, "50" shows the range toast ending in
            // "100 & 10000".
            if (etAmount.isShown()) {
                if (TextUtils.isEmpty(amountStr)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.mobileno_amount_enter_amount), Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    validationDone = false;
                } else if (Integer.parseInt(amountStr) <= 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_valid_amt), Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    validationDone = false;
                } else if ((Integer.parseInt(amountStr) > maxAmount)
                        || (Integer.parseInt(amountStr) < minAmount)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.amount_should_be_in) + minAmount + " & " + maxAmount, Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                    validationDone = false;
                }
            }
        }

        if(validationDone){
            // A device must have been picked in the device list before anything else in this block
            // is checked.
            if(TextUtils.isEmpty(device_type) ){
                Toast.makeText(getActivity(), getResources().getString(R.string.select_device_provider), Toast.LENGTH_SHORT).show();
                validationDone = false;
            } else {
                // When marginType is still empty, this branch fills it from the radio group or
                // fails if neither is checked. In that call the terms checks below are skipped,
                // because they are else-if branches of this one.
                if(TextUtils.isEmpty(marginType)){
                    int optionID = withdraw_type.getCheckedRadioButtonId();
                    switch (optionID) {
                        case R.id.instant:
                            marginType = "INSTANT";
                            break;

                        case R.id.nextday:
                            marginType = "NEXTDAY";
                            break;
                        default:
                            validationDone = false;
                            Toast.makeText(getActivity(), "Please Select Withdraw Type Instant/Next Day", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else if(cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_customer_tnc), Toast.LENGTH_SHORT).show();
                    validationDone = false;
                } else if(cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_agent_tnc), Toast.LENGTH_SHORT).show();
                    validationDone = false;
                }
            }
        }

        return validationDone;
    }

    /**
     * Returns true when no prefixes are configured; otherwise the digit must equal one of them.
     * For example, with {6,7,8,9}, "9" gives true and "5" gives false.
     */
    private boolean isNoPrefixValid(String first_digit) {
        boolean flag = true;
        if (mobNoPrefixArray.length < 1) {
            flag = true;
        } else {
            int first_digit_No = Integer.parseInt(first_digit);
            flag = false;
            for (int prefix : mobNoPrefixArray) {
                if (prefix == first_digit_No) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        // Scanner results are tried first; parseActivityResult returns null for any other request
        // code, which sends those results to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, Data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The QR content is read as XML with a PrintLetterBarcodeData element, whose
                    // uid attribute fills the Aadhaar field.
                    org.json.JSONObject jsonObj = XML.toJSONObject(result.getContents());
                    JSONObject jsonObject1 = jsonObj.getJSONObject("PrintLetterBarcodeData");
                    String uid = jsonObject1.getString("uid");

                    etAadhaarNo.setText(uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // The second try swaps every "</?" for "<?" and parses again. Only if that
                        // also fails is the code reported as invalid.
                        org.json.JSONObject jsonObj = XML.toJSONObject(result.getContents().replace("</?", "<?"));
                        JSONObject jsonObject1 = jsonObj.getJSONObject("PrintLetterBarcodeData");
                        String uid = jsonObject1.getString("uid");

                        etAadhaarNo.setText(uid);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, Data);
            // Every device or receipt result, whatever its outcome, makes capture clickable again.
            btnCapture.setClickable(true);

            if (resultCode == Activity.RESULT_OK) {
                // Coming back from the receipt screen with OK resets the form for the next
                // customer.
                if (requestCode == PRINT_RECEIPT_REQUEST) {
                    fragmentBecameVisible();
                    return;
                } else if (Data.getExtras() != null) {
                    // DNC and DNR carry device error texts and are shown as toasts. Only when both
                    // are empty is the DEVICE_INFO XML parsed.
                    if (requestCode == DEVICE_INFO) {
                        String info = Data.getStringExtra("DEVICE_INFO");
                        String dnc = Data.getStringExtra("DNC");
                        String dnr = Data.getStringExtra("DNR");
                        if (!TextUtils.isEmpty(dnc)) {
                            Toast.makeText(getActivity(), dnc, Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(dnr)) {
                            Toast.makeText(getActivity(), dnr, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                org.json.JSONObject jsonObj = XML.toJSONObject(info);
                                JSONObject jsonObject1 = jsonObj.getJSONObject("DeviceInfo");
                                String dpId = jsonObject1.getString("dpId");
                                // The serial lookup is done only when dpId contains the
                                // upper-cased morpho constant. Param may be a single object or an
                                // array, as in the PID parse on submit.
                                if (dpId.toUpperCase().contains(morpho.toUpperCase())) {
                                    if (jsonObject1.has("additional_info")) {
                                        JSONObject additionalInfoObj = jsonObject1.getJSONObject("additional_info");
                                        if (additionalInfoObj.get("Param") instanceof JSONObject) {
                                            JSONObject paramObj = additionalInfoObj.getJSONObject("Param");

                                            // The capture is started only once a Param named
                                            // "serial_number" is found. Without one, no capture
                                            // starts and nothing is shown.
                                            if (paramObj.getString("name").equalsIgnoreCase("serial_number")) {
                                                morphoDeviceSerno = paramObj.getString("value");

                                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                intent.setPackage("com.scl.rdservice");
                                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                                startActivityForResult(intent, MORPHO_AUTHENTICATION_REQUEST);

                                            }
                                        } else {
                                            JSONArray paramArray = additionalInfoObj.getJSONArray("Param");
                                            for (int i = 0; i < paramArray.length(); i++) {
                                                JSONObject paramObj = paramArray.getJSONObject(i);

                                                if (paramObj.getString("name").equalsIgnoreCase("serial_number")) {
                                                    morphoDeviceSerno = paramObj.getString("value");

                                                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                    intent.setPackage("com.scl.rdservice");
                                                    intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                                    startActivityForResult(intent, MORPHO_AUTHENTICATION_REQUEST);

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
                    } else if (requestCode == MORPHO_AUTHENTICATION_REQUEST ||
                            requestCode == STARTEK_AUTHENTICATION_REQUEST ||
                            requestCode == MANTRA_AUTHENTICATION_REQUEST ||
                            requestCode == SECUGEN_AUTHENTICATION_REQUEST ||
                            requestCode == PRECISION_AUTHENTICATION_REQUEST) {
                        // The raw XML is kept for submit, and the parsed copy replaces
                        // jsonObjPidData. errCode "0" locks the form through captureSuccess; any
                        // other code shows errInfo when the device sent one.
                        pidData = Data.getStringExtra("PID_DATA");
                        if (pidData != null) {
                            try {
                                jsonObjPidData = XML.toJSONObject(pidData);
                                JSONObject pidDataJson = jsonObjPidData.getJSONObject("PidData");
                                JSONObject respJson = pidDataJson.getJSONObject("Resp");
                                String refcode = respJson.getString("errCode");
                                if (refcode.equals("0")) {
                                    captureSuccess();
                                } else if(respJson.has("errInfo")){
                                    String err = respJson.getString("errInfo");
                                    if(!TextUtils.isEmpty(err)){
                                        Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AepsActivityNew.showMessageDialogue(getActivity(), "NULL STRING RETURNED", "PID DATA XML");
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AepsActivityNew.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
            } else {
                AepsActivityNew.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
            }

            // The keyboard is hidden after every device result so that it does not cover the
            // dialogs or the locked form.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Locks everything that went into the capture: the inputs, both spinners and the list
     * adapters, through isViewClickable. This keeps the submitted values equal to what was
     * captured, and fragmentBecameVisible undoes all of it.
     */
    private void captureSuccess() {
        Toast.makeText(getActivity(), "Capture Success", Toast.LENGTH_SHORT).show();
        imgFinger.setImageResource(R.drawable.biometric_icon);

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

        // The terms boxes appear already ticked; the user has to untick one for validateRequest to
        // stop on it.
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);

        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);

        if(usedBankAdapter != null) usedBankAdapter.isViewClickable = false;
        if(bioDeviceAdapter != null) bioDeviceAdapter.isViewClickable = false;
        if(proBankAdapter != null) proBankAdapter.isViewClickable = false;
        if(cashAdapter != null) cashAdapter.isViewClickable = false;
    }

    /**
     * Maps the device type to its RD service package and install message; any unmatched name falls
     * through to the precision package. If the package is missing, capture is enabled again and an
     * OK dialog opens the store page for that package, and false is returned.
     */
    private boolean searchPackageName(String device) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean isRDServiceExists = false;
        String serviceAppToast, packageName;
        if (device.equalsIgnoreCase(morpho)) {
            packageName = "com.scl.rdservice";
            serviceAppToast = "Please install `Morpho SCL RDService` App.";
        } else if (device.equalsIgnoreCase(startek)) {
            packageName = "com.acpl.registersdk";
            serviceAppToast = "Please install `ACPL FM220 Registered Device` Service.";
        } else if (device.equalsIgnoreCase(mantra)) {
            packageName = "com.mantra.rdservice";
            serviceAppToast = "Please install `Mantra RDService` App.";
        } else if (device.equalsIgnoreCase(secugen)) {
            packageName = "com.secugen.rdservice";
            serviceAppToast = "Please install `SecuGen RD Service` App.";
        } else {
            packageName = "com.precision.pb510.rdservice";
            serviceAppToast = "Please install `PB510 RDService` App.";
        }

        isRDServiceExists = isPackageExisted(packageName);
        if (!isRDServiceExists) {
            btnCapture.setClickable(true);
            new AlertDialog.Builder(getActivity()).setCancelable(false)
                    .setTitle("Message")
                    .setMessage(serviceAppToast)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + packageName));
                            startActivity(i);
                            dialog.cancel();
                        }
                    }).show();
        }
        return isRDServiceExists;
    }

    /**
     * Scans the list of installed applications for an exact package name match and stops at the
     * first hit.
     */
    private boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getActivity().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean isExisted = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    @Override
    public void returnToActivity(String result) {
        try {

            JSONObject jsonObject = new JSONObject(result);
            JSONObject response = jsonObject.getJSONObject("response");
            String message = "";
            if (jsonObject.has("failedCustomMsg")) {
                message = jsonObject.getString("failedCustomMsg");
            }


            Intent intent = new Intent(getActivity(), ReportNewAEPS.class);
            intent.putExtra("pdf_generate", response.toString());
            intent.putExtra("tabKey", tabKey);
            intent.putExtra("trans_mode", "AEPS " + response.getString("aepsmode"));
            // The provider id is worked out from provider_code, which onProviderChanged may have
            // replaced with the chosen provider's value.
            intent.putExtra("provider_id", CommonFunction.getProviderId(provider_code));
            // getText returns the field's CharSequence, so that is what the extra carries.
            intent.putExtra("customerMobileNo", etMobileNo.getText());
            intent.putExtra("public_key", public_key);
            intent.putExtra("private_key", private_key);
            intent.putExtra("api_username", api_username);
            intent.putExtra("api_password", api_password);
            intent.putExtra("whatsAppCallBackUrl", whatsAppCallBackUrl);
            intent.putExtra("message", message);

            // Started for a result so that a return with OK under PRINT_RECEIPT_REQUEST resets the
            // form.
            startActivityForResult(intent, PRINT_RECEIPT_REQUEST);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a response that cannot be parsed, the capture is dropped and the capture button
            // comes back; the inputs stay as captureSuccess left them.
            jsonObjPidData = new JSONObject();
            imgFinger.setVisibility(View.GONE);
            btnCapture.setVisibility(View.VISIBLE);
            btnCapture.setClickable(true);
            btnSubmit.setClickable(true);
            ll_submit.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the reset button, after the receipt returns, and by the host activity through
     * FragmentInterface. device_type, bankNameCode, marginType and pidData keep their values
     * across it.
     */
    @Override
    public void fragmentBecameVisible() {
        etAadhaarNo.setText("");
        etAmount.setText("");
        etMobileNo.setText("");
        etAadhaarNo.setEnabled(true);
        etMobileNo.setEnabled(true);
        etAmount.setEnabled(true);
        spnBank.setEnabled(true);
        // Position 0 is the placeholder only when the adapter has one there; with providers
        // configured, the list is whatever onProviderChanged last loaded.
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.requestFocus();
        jsonObjPidData = new JSONObject();
        imgFinger.setVisibility(View.GONE);
        btnCapture.setVisibility(View.VISIBLE);
        btnCapture.setClickable(true);
        btnSubmit.setClickable(true);
        ll_submit.setVisibility(View.GONE);
        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The list adapters are unlocked last, the reverse of what captureSuccess did.
        if(usedBankAdapter != null) usedBankAdapter.isViewClickable = true;
        if(bioDeviceAdapter != null) bioDeviceAdapter.isViewClickable = true;
        if(proBankAdapter != null) proBankAdapter.isViewClickable = true;
        if(cashAdapter != null) cashAdapter.isViewClickable = true;
    }

    @Override
    public void onAmountSelect(String amount) {
        btnCapture.setClickable(true);
        // The fast-cash tap fills the amount field, and validateRequest checks it against
        // minAmount and maxAmount like typed input.
        etAmount.setText(amount);
    }

    @Override
    public void onBiometricDeviceSelected(BiometricProvider provider) {
        btnCapture.setClickable(true);
        // This provider value is what onClick and searchPackageName compare with the device
        // constants.
        device_type = provider.getValue();
    }

    @Override
    public void onBankSelect(ProviderBankModel model) {
        btnCapture.setClickable(true);
        // The code is set directly, and the spinner is then moved to the same bank by name; its
        // listener then sets bankNameCode again through BANK_NAME_CODE.
        bankNameCode = String.valueOf(model.getProviderId());
        spnBank.setSelection(bankAdapter.getPosition(model.getBankName()));
    }

    @Override
    public void onProviderChanged(ProviderBankModel model) {
        // provider_code takes the model's bank name as it stands; submit sends it as
        // bc_provider_code and the receipt uses it to work out the provider id.
        provider_code = model.getBankName();
        if(viewBlocker.getVisibility() == View.VISIBLE){
            viewBlocker.setVisibility(View.GONE);
        }

        // The spinner is refilled with only this provider's banks. If the bank chosen earlier is
        // among them, it is selected again by reversing BANK_NAME_CODE from code to name;
        // otherwise the selection is left to the adapter.
        if(bankAdapter!=null){
            bankAdapter.clear();
            bankAdapter.notifyDataSetChanged();
            if(hashMapBanks.containsKey((int)model.getProviderId())){
                bankAdapter.addAll(hashMapBanks.get((int)model.getProviderId()));
                bankAdapter.notifyDataSetChanged();

                String bankName = "";
                if(bankNameCode!=null && !bankNameCode.isEmpty()){
                    for (Map.Entry<String, String> entry : BANK_NAME_CODE.entrySet()) {
                        System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                        if(bankNameCode.equals(entry.getValue())){
                            bankName = entry.getKey();
                            break;
                        }
                    }
                }

                if(!bankName.isEmpty()) spnBank.setSelection(bankAdapter.getPosition(bankName));

            } else {
                // A provider without an entry in hashMapBanks leaves the bank spinner empty.
                Toast.makeText(getActivity(), "This provider is temporarily unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses bankData and fragmentData off the main thread into BANK_NAME_CODE, hashMapBanks and
     * the four list adapters; onPostExecute then attaches them and sets the withdraw-type radios.
     * It writes fragment fields, so it must finish before any bank or provider selection can use
     * them.
     */
    class PrepareViewData extends AsyncTask<String, String, String> {
        private ProgressDialog ringProgressDialog;
        private ArrayList<String> bankNames;
        private HashMap<Long, ArrayList<String>> bankModeBean = new HashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is dismissed in onPostExecute, after any error dialog has been
            // shown.
            ringProgressDialog = CommonFunction.getProgressDialog(getActivity());
            bankNames = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Each bank_list entry is a bank code mapped to an object with bank_name, the
                // tabKey flag and optional flags keyed by provider id. For example, "1001" with
                // bank_name "A" and tabKey true is mapped "A" to "1001"; if its "7" flag is true,
                // "A" is added to hashMapBanks[7].
                JSONObject bankListObj = new JSONObject(bankData);
                JSONObject bank_list = bankListObj.getJSONObject("bank_list");

                JSONObject jsonObject = new JSONObject(fragmentData);
                JSONArray providerBanksArray = jsonObject.optJSONArray("providerBanks");
                String providerBanksStr = providerBanksArray != null ? providerBanksArray.toString() : "[]";
                Gson providerBanksGson = new Gson();
                ArrayList<ProviderBankModel> providerBanksList = providerBanksGson.fromJson(providerBanksStr,
                        new TypeToken<ArrayList<ProviderBankModel>>(){}.getType());

                Iterator<String> iterator = bank_list.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject jo_inside = bank_list.getJSONObject(key);

                    // getBoolean throws when an entry lacks the tabKey field, which ends the whole
                    // task with that error message.
                    if (jo_inside.getBoolean(tabKey)) {
                        String bankName = jo_inside.getString("bank_name");
                        BANK_NAME_CODE.put(bankName, key);

                        // Filter banklist on the basis of providers
                        if(providerBanksList.size() > 0){
                            for(ProviderBankModel item : providerBanksList){
                                if(jo_inside.has(String.valueOf(item.getProviderId()))) {
                                    if (jo_inside.getBoolean(String.valueOf(item.getProviderId()))) {

                                        if (hashMapBanks.containsKey((int) item.getProviderId())) {
                                            ArrayList<String> banks = hashMapBanks.get((int) item.getProviderId());
                                            banks.add(bankName);
                                            hashMapBanks.put((int) item.getProviderId(), banks);
                                        } else {
                                            ArrayList<String> banks = new ArrayList<>();
                                            banks.add(bankName);
                                            hashMapBanks.put((int) item.getProviderId(), banks);
                                        }
                                    }
                                }
                            }
                        } else {
                            bankNames.add(bankName);
                        }
                    }
                }

                // Device choices come from typeOptions.deviceTypeOptions; without them
                // providerList stays empty.
                JSONArray deviceTypeArray = new JSONArray();
                if (bankListObj.has("typeOptions")) {
                    JSONObject typeOptionsObj = bankListObj.getJSONObject("typeOptions");
                    if (typeOptionsObj.has("deviceTypeOptions")) {
                        deviceTypeArray = typeOptionsObj.getJSONArray("deviceTypeOptions");
                    }

                    if (typeOptionsObj.has("bank_array")) {
                        typeOptionsObj.getJSONObject("bank_array").keys();
                    }
                }


                if (deviceTypeArray.length() > 0) {
                    Gson mGson = new Gson();
                    providerList = mGson.fromJson(deviceTypeArray.toString(),
                            new TypeToken<List<BiometricProvider>>() {
                            }.getType());
                }

                try {
                    bioDeviceAdapter = new BiometricDeviceAdapter(getActivity(),
                            MiniBalanceFragment.this, providerList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    GridLayoutManager providerLayoutManager;
                    // The grid gets one column per provider, up to three. With no providers, a
                    // span count of zero makes GridLayoutManager throw, and the catch leaves
                    // proBankAdapter null.
                    if (providerBanksList.size() < 3) {
                        providerLayoutManager = new GridLayoutManager(getActivity(), providerBanksList.size());
                    } else {
                        providerLayoutManager = new GridLayoutManager(getActivity(), 3);
                    }
                    // The layout manager is posted to the view so that it is set on the main
                    // thread.
                    providerBanks.post(() -> providerBanks.setLayoutManager(providerLayoutManager));

                    proBankAdapter = new ProviderBankAdapter(getActivity(),
                            MiniBalanceFragment.this, providerBanksList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With providers, the spinner starts empty until a provider is picked; without
                // them it shows every bank of this tab.
                if(providerBanksList.size() > 0){
                    bankAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                            R.layout.spinner_item, new ArrayList<>());
                } else {
                    bankAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                            R.layout.spinner_item, bankNames);
                }
                bankAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);

                try {
                    Gson providerGson = new Gson();
                    Type type = new TypeToken<ArrayList<ProviderBankModel>>(){}.getType();
                    // "lastUsedBanks" is required by getJSONArray; if it is missing, the catch
                    // leaves usedBankAdapter null, and every caller checks for null.
                    ArrayList<ProviderBankModel> lastUsedBanks = providerGson.fromJson(jsonObject.getJSONArray("lastUsedBanks").toString(), type);
                    usedBankAdapter = new RecentUsedBankAdapter(getActivity(),
                            MiniBalanceFragment.this, lastUsedBanks);
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // The fast-cash list appears only when the tab sends a "fastCash" array of
                    // amount strings.
                    if(jsonObject.has("fastCash")){
                        Gson providerGson = new Gson();
                        Type type = new TypeToken<ArrayList<String>>(){}.getType();
                        ArrayList<String> fastCash = providerGson.fromJson(jsonObject.getJSONArray("fastCash").toString(), type);
                        cashAdapter = new FastCashAdapter(MiniBalanceFragment.this, fastCash);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
                // The error text goes to onPostExecute, which shows it; adapters created before
                // the failure are still attached.
                return e.getCause() + " : " + e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                AepsActivityNew.showMessageDialogue(getActivity(), result, "Error");
            }
            Handler handler = new Handler();
            // The adapters are attached with delays from 100 to 1000 ms, spinner first; an adapter
            // left null is attached as null.
            handler.postDelayed(() -> spnBank.setAdapter(bankAdapter), 100);


            // deviceTypeLay is hidden when device types were loaded and shown when none were.
            if(providerList.size() > 0){
                deviceTypeLay.setVisibility(View.GONE);
            } else {
                deviceTypeLay.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(() -> deviceTypes.setAdapter(bioDeviceAdapter), 400);
            handler.postDelayed(() -> providerBanks.setAdapter(proBankAdapter), 600);
            handler.postDelayed(() -> lastUsedBanks.setAdapter(usedBankAdapter), 800);
            handler.postDelayed(() -> fastWithdrawal.setAdapter(cashAdapter), 1000);

            try {
                ringProgressDialog.dismiss();

                JSONObject bankListObj = new JSONObject(bankData);
                if (bankListObj.has("typeOptions")) {
                    JSONObject typeOptionsObj = bankListObj.getJSONObject("typeOptions");

                    // With "hiddenParams", display true checks the ACTIVE option and disables the
                    // other; display false hides both radios but still checks the ACTIVE one, so
                    // validateRequest finds a marginType. NEXTDAY is tested first, so it wins when
                    // both are ACTIVE.
                    if (typeOptionsObj.has("hiddenParams")) {

                        JSONObject paramArrayObj = typeOptionsObj.getJSONObject("hiddenParams");
                        String nextDay = paramArrayObj.getString("NEXTDAY");
                        String instant1 = paramArrayObj.getString("INSTANT");

                        if (paramArrayObj.getBoolean("display")) {
                            if (nextDay.equalsIgnoreCase("ACTIVE")) {
                                nextday.setChecked(true);
                                instant.setEnabled(false);
                            } else if (instant1.equals("ACTIVE")) {
                                instant.setChecked(true);
                                nextday.setEnabled(false);
                            }
                        } else {
                            nextday.setVisibility(View.GONE);
                            instant.setVisibility(View.GONE);
                            if (nextDay.equalsIgnoreCase("ACTIVE")) {
                                nextday.setChecked(true);
                            } else if (instant1.equalsIgnoreCase("ACTIVE")) {
                                instant.setChecked(true);
                            }
                        }
                    } else if (typeOptionsObj.has("params")) {
                        // With plain "params", both radios stay enabled and only the ACTIVE one is
                        // pre-checked.
                        JSONObject paramArrayObj = typeOptionsObj.getJSONObject("params");
                        String nextDay = paramArrayObj.getString("NEXTDAY");
                        String instant1 = paramArrayObj.getString("INSTANT");

                        if (nextDay.equals("ACTIVE")) {
                            nextday.setChecked(true);
                        } else if (instant1.equals("ACTIVE")) {
                            instant.setChecked(true);
                        }
                    }
                }
            } catch (Exception ex) {
                // A missing NEXTDAY or INSTANT key, or bad bankData, is shown as Error 2101; the
                // progress dialog was already dismissed at the top of the try.
                AepsActivityNew.showMessageDialogue(getActivity(), ex.getMessage(), "Error 2101");
            }
        }
    }

}
