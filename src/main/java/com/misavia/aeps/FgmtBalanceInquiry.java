/*
 * Runs the balance-inquiry screen: it takes an ID number and a bank, captures a fingerprint
 * through an external RD service app, and sends the captured data to the server. Launch arguments
 * supply the API settings, the bank list and the login data. onActivityCreated fills the bank and
 * device spinners from the `jsonBankList` JSON. A capture tap checks the form and starts the
 * chosen provider's capture intent, sometimes after a device-info step. onActivityResult parses
 * the returned PID XML into jsonObjPidData. Submit turns that object into a request map for
 * AsyncJWTAeps, whose reply comes back through returnToActivity and opens a receipt screen.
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

import androidx.annotation.Nullable;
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
import utility.RetailerInfo;
import utility.SearchableSpinner;

/**
 * Acts as the click handler for its own buttons and as the AsyncJWTAeps callback, which receives
 * the server reply in returnToActivity. It also implements the host activity's FragmentInterface,
 * whose fragmentBecameVisible both the host and the Reset button use to clear the form.
 */
public class FgmtBalanceInquiry extends Fragment implements View.OnClickListener, AsyncJWTAeps.CallBackData, AEPSActivity.FragmentInterface {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     * DEVICE_INFO is the first step for the `morpho` and `tatvik` providers, and the remaining
     * codes mark capture results. PRINT_RECEIPT_REQUEST marks the return from the receipt screen.
     */
    private static final int PRINT_RECEIPT_REQUEST = 1050;
    private static final int MANTRA_AUTHENTICATION_REQUEST = 3500;
    private static final int DEVICE_INFO = 1100;
    private static final int MORPHO_AUTHENTICATION_REQUEST = 1200;
    private static final int STARTEK_AUTHENTICATION_REQUEST = 1500;
    private static final int SECUGEN_AUTHENTICATION_REQUEST = 4500;
    private static final int PRECISION_AUTHENTICATION_REQUEST = 5500;
    private static final int TATVIK_AUTHENTICATION_REQUEST = 1300;
    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    private Button btnCapture, btnSubmit, btnReset;
    private SearchableSpinner spnBank;
    private EditText etAadhaarNo, etAmount;
    /**
     * Starts as an empty string and is copied into the request map unchanged on each submit.
     */
    private String partyCode, marginType = "";
    /**
     * Maps each bank display name shown in spnBank to its key in the bank JSON, which is sent as
     * `bankIIN`. If two keys share a display name, the later one overwrites the earlier.
     */
    private HashMap<String, String> BANK_NAME_CODE = new HashMap<>();
    /**
     * Rebuilt from scratch on every successful submit, so no values carry over from an earlier
     * request.
     */
    private HashMap<String, Object> mapData;
    private String api_url, api_username, api_password, private_key, public_key;
    private String bankData, device_type, provider_code;
    private String aepsLoginData;
    /**
     * PID XML from the last capture result, converted by XML.toJSONObject. It is stored even when
     * the capture reports an error, which is why submit checks errCode again. Reset sets it to an
     * empty object rather than null.
     */
    private JSONObject jsonObjPidData;
    /**
     * Raw PID XML string exactly as the RD service returned it; submit Base64-encodes it into
     * `boimetricdata`.
     */
    private String pidData;
    private String bc_agent_device_no, bc_agent_device_code;
    /**
     * Provider names compared case-insensitively with device_type to choose a capture path.
     * morphoDeviceSerno holds the serial number read during the device-info step for both two-step
     * providers, and submit falls back to it when the PID data has no `additional_info`.
     */
    private String morpho = "Morpho", morphoDeviceSerno = "", startek = "Startek", mantra = "Mantra", secugen = "Secugen", precision = "PB510", tatvik = "TATVIK";
    private Spinner spnDeviceType;
    private RelativeLayout deviceTypeLay;
    /**
     * Once the spinner is built, index 0 is a placeholder with id "0", and every later index
     * matches the same position in spnDeviceType. The item listener depends on that alignment.
     */
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();
    private LinearLayout ll_submit;
    private ImageView imgFinger;
    private ImageButton imgbtn_scanner;
    private IntentGenerate qrScan;
    private RadioButton instant, nextday;
    private RadioGroup withdraw_type;
    private String biometricFormat;

    // PID options used for the Tatvik capture request
    private static String GeneratePidOptions() {
        // Builds a fixed PID options XML with a finger count of one. The otp and wadh attributes
        // are both filled from the same local value. Only the `tatvik` capture uses it; the other
        // providers get their options from AEPSActivity helpers.
        String value = "";
        int fCount = 1;

        String pidOpts = "<PidOptions><Opts fCount='" + fCount + "' fType='0' format='1' pidVer='2.0' timeout='15000' otp='" + value + "' env='P' wadh='" + value + "' posh='UNKNOWN' /><CustOpts></CustOpts></PidOptions>";

        return pidOpts;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the launch arguments into fields, and later steps read them from there. Without
        // arguments every field stays null. device_type here is the default provider, which the
        // device spinner may replace.
        Bundle arguments = getArguments();
        if (arguments != null) {
            partyCode = arguments.getString("partyCode");
            api_url = arguments.getString("api_url");
            api_username = arguments.getString("api_username");
            api_password = arguments.getString("api_password");
            private_key = arguments.getString("private_key");
            public_key = arguments.getString("public_key");
            bankData = arguments.getString("jsonBankList");
            device_type = arguments.getString("device_type");
            provider_code = arguments.getString("provider_code");
            aepsLoginData = arguments.getString("jsonLoginData");
            bc_agent_device_no = arguments.getString("bc_agent_device_no");
            bc_agent_device_code = arguments.getString("bc_agent_device_code");
            biometricFormat = arguments.getString("biometricFormat");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and wires the views. Data loading waits for onActivityCreated,
        // and all taps go to onClick.
        View view = inflater.inflate(R.layout.fgmt_aeps, container, false);
        spnDeviceType = view.findViewById(R.id.spnDeviceType);
        etAadhaarNo = view.findViewById(R.id.etAadhaarNo);
        etAmount = view.findViewById(R.id.etAmount);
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scanner helper is bound to this fragment. imgbtn_scanner starts it, and its result
        // comes back through onActivityResult.
        qrScan = new IntentGenerate(getActivity());
        qrScan.forSupportFragmentT(this);
        // A balance inquiry reads no amount, so the amount field and withdrawal-type group are
        // hidden. Submit sends a fixed `aepsMode` of BALANCE.
        withdraw_type.setVisibility(View.GONE);
        etAmount.setVisibility(View.GONE);
        ArrayList<String> bankListName = new ArrayList<>();
        // Index 0 holds a placeholder label. validateRequest rejects it, and fragmentBecameVisible
        // selects it again on reset.
        bankListName.add(getResources().getString(R.string.payment_sdus_bank));
        try {
            // Every key except `typeOptions` is treated as a bank code whose value is the display
            // name. For example, {"K1":"Bank A","typeOptions":{...}} gives the list [placeholder,
            // "Bank A"] and the map entry "Bank A" -> "K1".
            JSONObject jsonObject = new JSONObject(bankData);
            Iterator<String> temp1 = jsonObject.keys();
            while (temp1.hasNext()) {
                String key = temp1.next();
                String value = jsonObject.getString(key);
                if (!key.equals("typeOptions")) {
                    bankListName.add(value);
                    BANK_NAME_CODE.put(value, key);
                }
            }
            // Stays empty unless `typeOptions.deviceTypeOptions` exists, which keeps the
            // device-type row hidden.
            JSONArray deviceTypeOptions = new JSONArray();
            if (jsonObject.has("typeOptions")) {
                JSONObject typeOptions = jsonObject.getJSONObject("typeOptions");
                if (typeOptions.has("deviceTypeOptions"))
                    deviceTypeOptions = typeOptions.getJSONArray("deviceTypeOptions");
            }

            if (deviceTypeOptions.length() > 0) {
                Type listType = new TypeToken<List<BiometricProvider>>() {
                }.getType();
                // Gson replaces the field's list with a new one parsed from the JSON array, so the
                // earlier empty list is discarded.
                providerList = new Gson().fromJson(deviceTypeOptions.toString(), listType);
                deviceTypeLay.setVisibility(View.VISIBLE);
            } else
                deviceTypeLay.setVisibility(View.GONE);
            // Finds the provider flagged as selected. The placeholder is inserted first, so every
            // index shifts up by one. With two providers where the second is flagged, the list
            // becomes [placeholder, p1, p2] and position is 2. If none is flagged, the placeholder
            // at 0 stays selected.
            int position = 0;
            if (providerList.size() > 0) {
                // The id "0" marks this entry as the placeholder; the device listener checks for
                // it and does not overwrite device_type when it is chosen.
                providerList.add(0, new BiometricProvider("0", getResources().getString(R.string.payment_device_provider)));
                ArrayList<String> providerListName = new ArrayList<>();
                for (int i = 0; i < providerList.size(); i++) {
                    if (providerList.get(i).getSelected())
                        position = i;
                    providerListName.add(providerList.get(i).getName());
                }
                ArrayAdapter aa2 = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, providerListName);
                aa2.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnDeviceType.setAdapter(aa2);
                spnDeviceType.setSelection(position);
            } else
                deviceTypeLay.setVisibility(View.GONE);
            spnBank.setTitle(getResources().getString(R.string.payment_sdus_bank));
            // Any bank selection makes the capture button clickable again, undoing the disable
            // that a capture tap applies.
            spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    btnCapture.setClickable(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    btnCapture.setClickable(true);
                }
            });
            spnDeviceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // i indexes providerList directly, because the adapter was built from the same
                    // list in the same order. Choosing the placeholder keeps whatever device_type
                    // already holds, such as the launch-argument default.
                    BiometricProvider providerObj = providerList.get(i);
                    btnCapture.setClickable(true);
                    if (!providerObj.getId().equals("0"))
                        device_type = providerObj.getValue();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    btnCapture.setClickable(true);
                }
            });
            // `hiddenParams` takes precedence over `params`. With display true, both radios stay
            // visible, the ACTIVE one is checked and the other is disabled. With display false,
            // both are hidden but still checked the same way. NEXTDAY wins when both are ACTIVE.
            if (jsonObject.has("typeOptions")) {
                JSONObject typeOptions = jsonObject.getJSONObject("typeOptions");
                if (typeOptions.has("hiddenParams")) {
                    JSONObject hiddenParams = typeOptions.getJSONObject("hiddenParams");
                    boolean display = hiddenParams.getBoolean("display");
                    if (display) {
                        String nextday_param = hiddenParams.getString("NEXTDAY");
                        String instant_param = hiddenParams.getString("INSTANT");
                        if (nextday_param.equals("ACTIVE")) {
                            nextday.setChecked(true);
                            instant.setEnabled(false);
                        } else if (instant_param.equals("ACTIVE")) {
                            instant.setChecked(true);
                            nextday.setEnabled(false);
                        }
                    } else {
                        nextday.setVisibility(View.GONE);
                        instant.setVisibility(View.GONE);
                        String nextday_param = hiddenParams.getString("NEXTDAY");
                        String instant_param = hiddenParams.getString("INSTANT");
                        if (nextday_param.equals("ACTIVE")) {
                            nextday.setChecked(true);
                        } else if (instant_param.equals("ACTIVE")) {
                            instant.setChecked(true);
                        }
                    }
                } else if (typeOptions.has("params")) {
                    JSONObject params = typeOptions.getJSONObject("params");
                    String nextday_param = params.getString("NEXTDAY");
                    String instant_param = params.getString("INSTANT");
                    if (nextday_param.equals("ACTIVE")) {
                        nextday.setChecked(true);
                    } else if (instant_param.equals("ACTIVE")) {
                        instant.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure stops at the failing step. Banks added before it remain in the list,
            // and the bank adapter below is still set.
            e.printStackTrace();
        }
        // Set after the try block, so spnBank always gets an adapter that holds at least the
        // placeholder.
        ArrayAdapter<String> aa2 = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.spinner_item, bankListName);
        aa2.setDropDownViewResource(R.layout.spinner_dopdown_item);
        spnBank.setAdapter(aa2);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Capture and Submit both run validateRequest first,
        // so the same field rules guard both steps.
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Submit works only on an existing capture. It reads the PID fields, builds the
                // request map and starts the asynchronous server call.
                if (validateRequest()) {
                    try {
                        if (jsonObjPidData != null) {
                            JSONObject jsonData = jsonObjPidData.getJSONObject("PidData");
                            JSONObject resp = jsonData.getJSONObject("Resp");
                            String errCode = resp.getString("errCode");
                            // Only errCode "0" builds a request. Any other code leaves the screen
                            // unchanged with no message, since the capture result already showed
                            // errInfo.
                            if (errCode.equals("0")) {
                                JSONObject deviceInfo = jsonData.getJSONObject("DeviceInfo");
                                String dpId = deviceInfo.getString("dpId");
                                String rdsId = deviceInfo.getString("rdsId");
                                String rdsVer = deviceInfo.getString("rdsVer");
                                String dc = deviceInfo.getString("dc");
                                String mi = deviceInfo.getString("mi");
                                String mc = deviceInfo.getString("mc");
                                String srno = "";
                                // The serial number comes from `additional_info.Param`.
                                // XML.toJSONObject returns a single object for one Param element
                                // and an array for repeated ones, so both shapes are handled.
                                // Without `additional_info`, the value stored by the device-info
                                // step is used, or "" if that step never ran.
                                if (deviceInfo.has("additional_info")) {
                                    Object addInfo = deviceInfo.getJSONObject("additional_info").get("Param");
                                    if (addInfo instanceof JSONArray) {
                                        JSONArray info = (JSONArray) addInfo;
                                        for (int k = 0; k < info.length(); k++) {
                                            JSONObject param = info.getJSONObject(k);
                                            String name = param.getString("name");
                                            if (name.equalsIgnoreCase("srno")) {
                                                srno = param.getString("value");
                                                break;
                                            }
                                        }
                                    } else {
                                        JSONObject param = (JSONObject) addInfo;
                                        String name = param.getString("name");
                                        if (name.equalsIgnoreCase("srno")) {
                                            srno = param.getString("value");
                                        }
                                    }
                                } else {
                                    srno = morphoDeviceSerno;
                                }
                                JSONObject skey = jsonData.getJSONObject("Skey");
                                String content = "";
                                // Skey `content` is optional, and an empty string is sent when it
                                // is absent. `ci` is required, and its absence throws
                                // JSONException, which shows the JSON Error toast.
                                if (skey.has("content"))
                                    content = skey.getString("content");
                                String ci = skey.getString("ci");
                                String hmac = jsonData.getString("Hmac");
                                JSONObject data = jsonData.getJSONObject("Data");
                                String dataContent = data.getString("content");
                                String dataType = data.getString("type");
                                mapData = new HashMap<>();
                                // Looks up the bank code by the spinner's display text through
                                // BANK_NAME_CODE. validateRequest has already ruled out the
                                // placeholder, which has no entry.
                                mapData.put("bankIIN", BANK_NAME_CODE.get(spnBank.getSelectedItem().toString()));
                                mapData.put("mcattr", mc);
                                mapData.put("aadharNumber", etAadhaarNo.getText().toString());
                                mapData.put("dpid", dpId);
                                mapData.put("rdsid", rdsId);
                                mapData.put("rdsver", rdsVer);
                                mapData.put("dc", dc);
                                mapData.put("mi", mi);
                                mapData.put("skey", content);
                                mapData.put("ci", ci);
                                mapData.put("hmac", hmac);
                                mapData.put("data", dataContent);
                                mapData.put("dataType", dataType);
                                mapData.put("deviceSerno", srno);
                                mapData.put("aepsMode", "BALANCE");
                                // refcode carries the PID errCode, which is always "0" on this
                                // path.
                                mapData.put("refcode", errCode);
                                mapData.put("partycode", partyCode);
                                mapData.put("marginType", marginType);
                                mapData.put("boimetricdata", Base64Encoding.encodeBase64(pidData));
                                // The key for AESEncrypt is the first 16 characters of
                                // CommonFunction.newMd5 applied to the retailer party code.
                                // substring throws if that result is shorter than 16 characters.
                                // Both the access token and the device token are encrypted with
                                // this one key.
                                String transactionKey = CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(getActivity())).substring(0, 16);
                                String accessToken = CommonFunction.AESEncrypt(transactionKey, CommonFunction.getAccessToken(getActivity()));
                                String deviceToken = CommonFunction.AESEncrypt(transactionKey, CommonFunction.getXDeviceToken(getActivity()));
                                mapData.put("accessToken", accessToken);
                                mapData.put("deviceToken", deviceToken);
                                mapData.put("bc_agent_device_no", bc_agent_device_no);
                                mapData.put("bc_agent_device_code", bc_agent_device_code);
                                mapData.put("bc_provider_code", provider_code);
                                // Login data keys are merged last. Any key that matches one set
                                // above, such as `partycode`, replaces the earlier value in the
                                // request.
                                JSONObject userJsonObj = new JSONObject(aepsLoginData);
                                Iterator<String> temp = userJsonObj.keys();
                                while (temp.hasNext()) {
                                    String key = temp.next();
                                    String value = userJsonObj.getString(key);
                                    mapData.put(key, value);
                                }
                                // Passes this fragment as the callback. The server reply arrives
                                // in returnToActivity.
                                AsyncJWTAeps asyncAEPS = new AsyncJWTAeps(mapData, this, getActivity(), private_key, public_key);
                                asyncAEPS.execute(api_url, api_username, api_password);
                            }
                        } else {
                            // Reached only before any capture has stored PID data. After a reset
                            // the field is an empty object, not null.
                            Toast.makeText(getActivity(), "Capture Data Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btnReset:
                // Reset reuses the same routine the host calls, so both leave the form in one
                // state.
                fragmentBecameVisible();
                break;
            case R.id.btnCapture:
                try {
                    if (validateRequest()) {
                        // Disabled to block repeat taps while an external app runs. It is enabled
                        // again in onActivityResult, when a package is missing, for an unknown
                        // device_type, or on a spinner selection.
                        btnCapture.setClickable(false);
                        // `morpho` and `tatvik` first send an INFO intent under DEVICE_INFO so the
                        // serial number can be read; onActivityResult then starts their capture.
                        // The other providers go straight to a CAPTURE intent with PID options and
                        // their own request code.
                        if (device_type.trim().equalsIgnoreCase(morpho)) {
                            boolean inst = searchPackageName(morpho);
                            if (inst) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.scl.rdservice");
                                startActivityForResult(intent, DEVICE_INFO);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(tatvik)) {
                            boolean inst = searchPackageName(tatvik);
                            if (inst) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                                intent.setPackage("com.tatvik.bio.tmf20");
                                startActivityForResult(intent, DEVICE_INFO);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(startek)) {
                            boolean inst = searchPackageName(startek);
                            if (inst) {
                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.acpl.registersdk");
                                // An empty options string shows an error dialog and stops before
                                // any intent is sent.
                                String pidOption = AEPSActivity.createPidOptXML(biometricFormat);
                                if (pidOption.equals("")) {
                                    AEPSActivity.showMessageDialogue(getActivity(), "EXCEPTION- In Creating PID Request Data!", "EXCEPTION");
                                    return;
                                }
                                intent.putExtra("PID_OPTIONS", pidOption);
                                startActivityForResult(intent, STARTEK_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(mantra)) {
                            boolean inst = searchPackageName(mantra);
                            if (inst) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.mantra.rdservice");
                                intent.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, MANTRA_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(secugen)) {
                            boolean inst = searchPackageName(secugen);
                            if (inst) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.secugen.rdservice");
                                intent.putExtra("PID_OPTIONS", AEPSActivity.createSecugenPidXML(biometricFormat));
                                startActivityForResult(intent, SECUGEN_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(precision)) {
                            boolean inst = searchPackageName(precision);
                            if (inst) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.precision.pb510.rdservice");
                                intent.putExtra("PID_OPTIONS", AEPSActivity.createPrecisionPidOptXML(biometricFormat));
                                startActivityForResult(intent, PRECISION_AUTHENTICATION_REQUEST);
                            }
                        } else {
                            btnCapture.setClickable(true);
                        }
                    }
                } catch (Exception ex) {
                    AEPSActivity.showMessageDialogue(getActivity(), "EXCEPTION- " + ex.getMessage(), "EXCEPTION");
                }
                break;
            case R.id.imgbtn_scanner:
                // Scanning fills the ID field from a QR code; see the IntentIntegrator branch of
                // onActivityResult.
                qrScan.startScannerForResult();
                break;
            case R.id.tvTncAgent:
                // Both terms links show their text through CommonFunction.displayFinishAlert with
                // `false` as its third argument.
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
                break;
            case R.id.tvTncCustomer:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
                break;
        }
    }

    /**
     * Checks the rules in order and shows only the first failure as a toast. For example,
     * "012345678901" parses to a value above zero, does not start with "1" and has 12 characters,
     * so it passes the ID checks. Text longer than 12 characters is not rejected by this method.
     */
    private boolean validateRequest() {
        boolean status = false;
        String text = "";
        if (TextUtils.isEmpty(etAadhaarNo.getText().toString().trim())) {
            text = getResources().getString(R.string.enter_aadhaar_number);
            etAadhaarNo.requestFocus();
        } else if (Double.parseDouble(etAadhaarNo.getText().toString().trim()) <= 0 || etAadhaarNo.getText().toString().substring(0, 1).equals("1")) {
            text = getResources().getString(R.string.enter_valid_adhar);
            etAadhaarNo.requestFocus();
        } else if (etAadhaarNo.getText().length() < 12) {
            text = getResources().getString(R.string.twenter_adhar);
            etAadhaarNo.requestFocus();
        } else if (spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))) {
            text = getResources().getString(R.string.select_bank_option);
        } else if ((providerList.size() > 0) && (spnDeviceType.getSelectedItem().toString().equals(getResources().getString(R.string.payment_device_provider)))) {
            text = getResources().getString(R.string.select_device_provider);
        } else if (cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()) {
            text = getResources().getString(R.string.error_aeps_customer_tnc);
        } else if (cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()) {
            text = getResources().getString(R.string.error_aeps_agent_tnc);
        } else
            status = true;
        if (!TextUtils.isEmpty(text))
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        return status;
    }

    /**
     * Maps a provider name to its RD service package and install prompt. Any name not matched
     * earlier falls through to the `precision` package. Returns true when the package manager
     * resolves at least one activity for an intent limited to that package. Otherwise it
     * re-enables capture, offers a store link in a dialog and returns false.
     */
    private boolean searchPackageName(final String name) {
        String packageName = null;
        String notFoundMess = "";
        PackageManager pm = getActivity().getPackageManager();
        if (name.equalsIgnoreCase(morpho)) {
            packageName = "com.scl.rdservice";
            notFoundMess = "Please install `Morpho SCL RDService` App.";
        } else if (name.equalsIgnoreCase(startek)) {
            packageName = "com.acpl.registersdk";
            notFoundMess = "Please install `ACPL FM220 Registered Device` Service.";
        } else if (name.equalsIgnoreCase(mantra)) {
            packageName = "com.mantra.rdservice";
            notFoundMess = "Please install `Mantra RDService` App.";
        } else if (name.equalsIgnoreCase(secugen)) {
            packageName = "com.secugen.rdservice";
            notFoundMess = "Please install `SecuGen RD Service` App.";
        } else if (name.equalsIgnoreCase(tatvik)) {
            packageName = "com.tatvik.bio.tmf20";
            notFoundMess = "Please install `Tatvik TMF20 RDService` App.";
        } else {
            packageName = "com.precision.pb510.rdservice";
            notFoundMess = "Please install `PB510 RDService` App.";
        }
        boolean status = false;
        Intent intent = new Intent();
        intent.setPackage(packageName);
        // The intent carries only a package, so the result counts activities in that package. Zero
        // means the service app is treated as not installed.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        int count = resolveInfos.size();
        if (count <= 0) {
            btnCapture.setClickable(true);
            final String finalPackageName = packageName;
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setTitle("Message")
                    .setMessage(notFoundMess)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open the store page of the missing RD service
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + finalPackageName));
                            startActivity(i);
                            dialog.cancel();
                        }
                    })
                    .show();
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Expects a JSON reply with a `response` object containing `aepsmode`. It passes the whole
     * response to AEPSReportOld under PRINT_RECEIPT_REQUEST, and a RESULT_OK return from that
     * screen resets the form. A malformed reply clears the captured PID data and shows the capture
     * button again, so the user must capture again before another submit.
     */
    @Override
    public void returnToActivity(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject response = jsonObject.getJSONObject("response");
            Intent intent = new Intent(getActivity(), AEPSReportOld.class);
            intent.putExtra("pdf_generate", response.toString());
            // A response with `aepsmode` "BALANCE" gives the label "AEPS BALANCE".
            intent.putExtra("trans_mode", "AEPS " + response.getString("aepsmode"));
            intent.putExtra("provider_id", CommonFunction.getProviderId(provider_code));
            startActivityForResult(intent, PRINT_RECEIPT_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObjPidData = new JSONObject();
            imgFinger.setVisibility(View.GONE);
            btnCapture.setVisibility(View.VISIBLE);
            btnCapture.setClickable(true);
            ll_submit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // IntentIntegrator.parseActivityResult returns non-null only for its own scan request
        // code. Scan results are therefore handled first, and every other request falls to the
        // else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The QR payload is parsed as XML with a PrintLetterBarcodeData root whose
                    // `uid` attribute becomes a JSON key. For example, a root element with uid="X"
                    // gives {"PrintLetterBarcodeData":{"uid":"X"}}. Any other shape throws and
                    // shows "Invalid QR Code".
                    JSONObject xmlToJson = XML.toJSONObject(result.getContents());
                    JSONObject jsonData = xmlToJson.getJSONObject("PrintLetterBarcodeData");
                    String uid = jsonData.getString("uid");
                    etAadhaarNo.setText(uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            // Re-enabled for every result that is not a scan, whether it succeeded or failed, so
            // the user can try the capture again.
            btnCapture.setClickable(true);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == PRINT_RECEIPT_REQUEST) {
                    // Returns before the keyboard-hiding code below, since the reset already hides
                    // the keyboard.
                    fragmentBecameVisible();
                    return;
                } else if (intent.getExtras() != null) {
                    if (requestCode == DEVICE_INFO) {
                        String rdServiceData = intent.getStringExtra("DEVICE_INFO");
                        intent.getStringExtra("RD_SERVICE_INFO");
                        String DNC = intent.getStringExtra("DNC");
                        String DNR = intent.getStringExtra("DNR");
                        // A non-empty DNC or DNR extra is shown as a toast, and device info is not
                        // parsed. The user can then tap capture again.
                        if (!TextUtils.isEmpty(DNC)) {
                            Toast.makeText(getActivity(), DNC, Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(DNR)) {
                            Toast.makeText(getActivity(), DNR, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject xmlToJson = XML.toJSONObject(rdServiceData);
                                JSONObject jsonData = xmlToJson.getJSONObject("DeviceInfo");
                                // The provider is chosen by a case-insensitive substring match on
                                // `dpId`. Capture starts only after a `serial_number` param is
                                // found and stored in morphoDeviceSerno. If none is found, nothing
                                // is launched.
                                if (jsonData.getString("dpId").toUpperCase().contains(morpho.toUpperCase())) {
                                    if (jsonData.has("additional_info")) {
                                        JSONObject additionalInfo = jsonData.getJSONObject("additional_info");
                                        // A single Param arrives as an object and repeated Params
                                        // as an array, so both forms are handled. The array branch
                                        // returns after launching the first match.
                                        if (additionalInfo.get("Param") instanceof JSONObject) {
                                            JSONObject param = additionalInfo.getJSONObject("Param");
                                            String name = param.getString("name");
                                            if (name.equalsIgnoreCase("serial_number")) {
                                                morphoDeviceSerno = param.getString("value");
                                                Intent intenti = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                intenti.setPackage("com.scl.rdservice");
                                                intenti.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                                startActivityForResult(intenti, MORPHO_AUTHENTICATION_REQUEST);
                                            }
                                        } else {
                                            JSONArray info = additionalInfo.getJSONArray("Param");
                                            for (int k = 0; k < info.length(); k++) {
                                                JSONObject param = info.getJSONObject(k);
                                                String name = param.getString("name");
                                                if (name.equalsIgnoreCase("serial_number")) {
                                                    morphoDeviceSerno = param.getString("value");
                                                    Intent intenti = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                    intenti.setPackage("com.scl.rdservice");
                                                    intenti.putExtra("PID_OPTIONS", AEPSActivity.createPidOptXML(biometricFormat));
                                                    startActivityForResult(intenti, MORPHO_AUTHENTICATION_REQUEST);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } else if (jsonData.getString("dpId").toUpperCase().contains(tatvik.toUpperCase())) {
                                    if (jsonData.has("additional_info")) {
                                        JSONObject additionalInfo = jsonData.getJSONObject("additional_info");
                                        // optJSONArray returns null when Param is a single object.
                                        // Wrapping it in a one-element array lets one loop handle
                                        // both forms.
                                        JSONArray info = additionalInfo.optJSONArray("Param");
                                        if (info == null) {
                                            info = new JSONArray().put(additionalInfo.getJSONObject("Param"));
                                        }
                                        for (int k = 0; k < info.length(); k++) {
                                            JSONObject param = info.getJSONObject(k);
                                            String name = param.getString("name");
                                            if (name.equalsIgnoreCase("srno")) {
                                                morphoDeviceSerno = param.getString("value");
                                                Intent intenti = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                intenti.setPackage("com.tatvik.bio.tmf20");
                                                // Unlike the other capture paths, this request uses
                                                // the local GeneratePidOptions XML instead of an
                                                // AEPSActivity helper.
                                                intenti.putExtra("PID_OPTIONS", GeneratePidOptions());
                                                startActivityForResult(intenti, TATVIK_AUTHENTICATION_REQUEST);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (requestCode == MORPHO_AUTHENTICATION_REQUEST || requestCode == STARTEK_AUTHENTICATION_REQUEST || requestCode == MANTRA_AUTHENTICATION_REQUEST || requestCode == SECUGEN_AUTHENTICATION_REQUEST || requestCode == PRECISION_AUTHENTICATION_REQUEST || requestCode == TATVIK_AUTHENTICATION_REQUEST) {
                        // Every capture request code lands here. The PID XML is kept in both
                        // pidData and jsonObjPidData before errCode is checked, and submit later
                        // checks errCode again before sending.
                        pidData = intent.getStringExtra("PID_DATA");
                        if (pidData != null) {
                            try {
                                jsonObjPidData = XML.toJSONObject(pidData);
                                JSONObject dataObj = jsonObjPidData.getJSONObject("PidData");
                                JSONObject respObj = dataObj.getJSONObject("Resp");
                                String capturedStatus = respObj.getString("errCode");
                                // Only errCode "0" moves the screen into the submit state. Other
                                // codes show errInfo when it is present and leave capture
                                // available.
                                if (capturedStatus.equals("0")) {
                                    captureSuccess();
                                } else if (respObj.has("errInfo")) {
                                    String errInfo = respObj.getString("errInfo");
                                    if (!TextUtils.isEmpty(errInfo))
                                        Toast.makeText(getActivity(), errInfo, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            AEPSActivity.showMessageDialogue(getActivity(), "NULL STRING RETURNED", "PID DATA XML");
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED)
                AEPSActivity.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
            else
                AEPSActivity.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
            // Hides the soft keyboard on the focused view after any non-scan result, except a
            // receipt return, which has already exited above.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Swaps the capture button for the submit area and disables the ID field and both spinners, so
     * the ID, bank and provider cannot change between capture and submit. It also shows the terms
     * checkboxes already ticked, so validateRequest passes unless the user unticks one.
     */
    private void captureSuccess() {
        Toast.makeText(getActivity(), "Capture Success", Toast.LENGTH_SHORT).show();
        imgFinger.setImageResource(R.drawable.thumb_blue);
        imgFinger.setVisibility(View.VISIBLE);
        btnCapture.setVisibility(View.GONE);
        ll_submit.setVisibility(View.VISIBLE);
        etAadhaarNo.setEnabled(false);
        spnBank.setEnabled(false);
        spnDeviceType.setEnabled(false);
        cb_tnc_customer.setVisibility(View.VISIBLE);
        cb_tnc_agent.setVisibility(View.VISIBLE);
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);
        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
    }

    @Override
    public void fragmentBecameVisible() {
        etAadhaarNo.setText("");
        etAmount.setText("");
        etAadhaarNo.setEnabled(true);
        etAmount.setEnabled(true);
        spnBank.setEnabled(true);
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.setSelection(0);
        // An empty object rather than null. A submit attempted after reset would reach the JSON
        // Error path, not the "Capture Data Not Found" toast.
        jsonObjPidData = new JSONObject();
        imgFinger.setVisibility(View.INVISIBLE);
        btnCapture.setVisibility(View.VISIBLE);
        btnCapture.setClickable(true);
        ll_submit.setVisibility(View.GONE);
        imgFinger.requestFocus();
        cb_tnc_customer.setVisibility(View.GONE);
        cb_tnc_agent.setVisibility(View.GONE);
        tvTncCustomer.setVisibility(View.GONE);
        tvTncAgent.setVisibility(View.GONE);
        // Hides the keyboard with flag 0, which unlike HIDE_NOT_ALWAYS also hides a keyboard the
        // user opened explicitly.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
