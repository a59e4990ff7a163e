/*
 * Runs one biometric banking transaction on a single tab: it collects the customer's mobile
 * number, Aadhaar number, bank, amount and fingerprint device, then starts an external capture app
 * through an intent and reads back the PID XML. onCreate reads the fragment arguments.
 * onCreateView applies the tab JSON and starts PrepareViewData, which builds the bank, provider,
 * device, recent-bank, fast-cash and mode lists in the background and attaches their adapters
 * afterwards. Adapter and spinner callbacks write shared fields such as bankNameCode, device_type,
 * transactionMode and provider_code, and validateRequest and the submit branch read them. A
 * capture whose errCode is "0" triggers submit at once, which posts the parameter map through
 * AsyncJWTAeps. returnToActivity then opens the receipt screen, and a RESULT_OK return from that
 * screen resets the form.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.misavia.aeps.utility.AvailableModeAdapter;
import com.misavia.aeps.utility.BiometricDeviceAdapter;
import com.misavia.aeps.utility.BiometricProvider;
import com.misavia.aeps.utility.ModeModel;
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
import utility.Log;
import utility.RetailerInfo;
import utility.SearchableSpinner;
import utility.VerhoeffAlgorithm;

/**
 * Acts as the listener for every adapter and callback it creates: the fast-cash, device,
 * recent-bank, provider and mode grids, AsyncJWTAeps results, and the host activity's visibility
 * notice. Each callback writes a field or a view that the capture and submit path reads later.
 */
public class AepsUiFragment extends Fragment implements View.OnClickListener, AsyncJWTAeps.CallBackData, AepsActivityNew.FragmentInterface,
        FastCashAdapter.AmountSelectListener, BiometricDeviceAdapter.BiometricProviderListener, RecentUsedBankAdapter.BankSelectListener,
        ProviderBankAdapter.ProviderChangeListener, AvailableModeAdapter.ModeChangedListener {

    /**
     * Request code for the device-information step. Only the morpho device uses it: the info
     * result supplies the serial number, and onActivityResult then launches the real capture with
     * MORPHO_AUTHENTICATION_REQUEST.
     */
    private static final int DEVICE_INFO = 500;
    /**
     * The five capture request codes below get identical handling in onActivityResult, which reads
     * PID_DATA from the result. They differ only so that the originating device can be told apart.
     */
    private static final int MORPHO_AUTHENTICATION_REQUEST = 1000;
    private static final int STARTEK_AUTHENTICATION_REQUEST = 2000;
    private static final int MANTRA_AUTHENTICATION_REQUEST = 3000;
    private static final int SECUGEN_AUTHENTICATION_REQUEST = 4000;
    private static final int PRECISION_AUTHENTICATION_REQUEST = 5000;
    /**
     * Request code for the receipt screen opened in returnToActivity. When that screen returns
     * RESULT_OK, the whole form is reset for the next transaction.
     */
    private static final int PRINT_RECEIPT_REQUEST = 1100;
    private Button btnCapture, btnSubmit;
    private String bankNameCode;
    private EditText etAadhaarNo,etAmount,etMobileNo;
    /**
     * Holds the PID XML converted to JSON. It is null until the first capture. After a reset it is
     * an empty object rather than null, so a submit without a new capture goes to the
     * JSONException branch and never shows the "Capture Data Not Found" toast.
     */
    private JSONObject jsonObjPidData;
    /**
     * morphoDeviceSerno is filled only by the morpho device-info step. It becomes deviceSerno on
     * submit when the PID DeviceInfo has no additional_info. device_type defaults to "" so that
     * the trim() calls in onClick always have a string to work on.
     */
    private String morphoDeviceSerno = "", public_key, private_key, api_url, api_username, api_password, partyCode, device_type = "";
    /**
     * pidData is the raw PID XML as the capture app returned it, and it is sent Base64-encoded as
     * "boimetricdata". biometricFormat is passed unchanged to the PID-options builders for every
     * device.
     */
    private String pidData,biometricFormat;
    private ArrayAdapter<String> bankAdapter;
    private Spinner spnDeviceType;
    private SearchableSpinner spnBank;
    /**
     * bankData carries "bank_list" and an optional "typeOptions". aepsLoginData is a JSON object
     * whose top-level keys are all copied into the submit map. onProviderChanged replaces
     * provider_code.
     */
    private String bankData, provider_code, aepsLoginData;
    /**
     * tabKey serves two purposes. Each bank in bank_list uses it as a boolean key, and a tabKey
     * containing "minibalance" in any case turns on per-bank mode selection and mode validation.
     */
    private String bc_agent_device_no, bc_agent_device_code, tabKey, fragmentData, whatsAppCallBackUrl, defaultShareUrl;
    /**
     * device_type is compared with these names case-insensitively after trimming. The last one is
     * the literal "PB510", not a vendor name.
     */
    private String morpho = "Morpho", startek = "Startek", mantra = "Mantra", secugen = "Secugen", precision = "PB510";
    private RelativeLayout deviceTypeLay;
    /**
     * Both bounds are read only when the tab enables the amount field. Otherwise they stay 0, but
     * validation skips the hidden field, so the zeros never take effect.
     */
    private int minAmount,maxAmount;
    private LinearLayout ll_submit;
    private ImageView imgFinger;
    /**
     * Holds "INSTANT" or "NEXTDAY". validateRequest assigns it only while it is empty. Submit
     * reassigns it from whichever radio button is checked, and a reset never clears it.
     */
    private String marginType;
    private CheckBox cb_tnc_customer, cb_tnc_agent;
    private TextView tvTncCustomer, tvTncAgent;
    private IntentGenerate qrScan;
    private String noteMessage,choseProviderText;
    /**
     * Maps a displayed bank name to its bank_list key, which is the code sent as bankIIN. If two
     * banks share a name, the one read later replaces the earlier code.
     */
    private HashMap<String, String> BANK_NAME_CODE = new HashMap<>();
    private RecyclerView providerBanks,deviceTypes,lastUsedBanks,fastWithdrawal,availableModes;
    /**
     * Device types read from typeOptions.deviceTypeOptions. When this list is non-empty, the
     * device grid replaces the device spinner layout and validateRequest requires device_type to
     * be set.
     */
    private ArrayList<BiometricProvider> providerList = new ArrayList<>();
    private FastCashAdapter  cashAdapter;
    private RecentUsedBankAdapter usedBankAdapter;
    private ProviderBankAdapter proBankAdapter;
    private BiometricDeviceAdapter bioDeviceAdapter;
    /**
     * The allowed first digits for the customer's mobile number. An empty array allows any digit.
     * The field is assigned only when the tab enables the mobile field, and isNoPrefixValid is
     * called only in that case.
     */
    private int[] mobNoPrefixArray;
    /**
     * Covers the form until a provider is chosen. It is shown only when the tab lists provider
     * banks.
     */
    private View viewBlocker;
    /**
     * The mode key chosen in the mode grid. Minibalance tabs require it and send it as aepsMode;
     * other tabs never read it.
     */
    private String transactionMode = "";
    /**
     * Maps a provider id to the names of the banks that provider supports for this tab.
     * onProviderChanged uses it to refill the bank spinner.
     */
    private HashMap<Integer, ArrayList<String>> hashMapBanks = new HashMap<>();
    /**
     * Maps a bank code to the transaction modes offered for it. It is filled only for minibalance
     * tabs.
     */
    private HashMap<String, ArrayList<ModeModel>> bankWiseModeMap = new HashMap<>();
    private AvailableModeAdapter modeAdapter;
    private RadioGroup withdraw_type;
    private RadioButton instant,nextday;

    /**
     * Copies the launch arguments into fields. Nothing here touches views, so onCreateView can use
     * noteMessage, choseProviderText and fragmentData immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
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
            defaultShareUrl = bundle.getString("defaultShareUrl");
            // The "" default keeps device_type non-null when the argument is missing, so onClick's
            // trim() and validateRequest's isEmpty check work without a null check.
            device_type = bundle.getString("device_type", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_aeps, container, false);
        try {
            spnDeviceType = view.findViewById(R.id.spnDeviceType);
            etAadhaarNo = view.findViewById(R.id.etAadhaarNo);
            etAmount = view.findViewById(R.id.etAmount);
            etMobileNo = view.findViewById(R.id.etMobileNo);
            LinearLayout mobileLayout = view.findViewById(R.id.mobile_input_lay);
            LinearLayout amountLayout = view.findViewById(R.id.amount_lay);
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
            ImageButton imgbtnScanner = view.findViewById(R.id.imgbtn_scanner);
            imgbtnScanner.setOnClickListener(this);
            instant = view.findViewById(R.id.instant);
            nextday = view.findViewById(R.id.nextday);
            viewBlocker = view.findViewById(R.id.viewBlocker);
            TextView note = view.findViewById(R.id.note);
            note.setText(noteMessage);
            TextView focus = view.findViewById(R.id.focus_thief);
            focus.setText(choseProviderText);
            providerBanks = view.findViewById(R.id.providerBanks);
            lastUsedBanks = view.findViewById(R.id.lastUsedBankList);
            fastWithdrawal = view.findViewById(R.id.fastWithdrawal);
            deviceTypes = view.findViewById(R.id.deviceTypeList);
            availableModes = view.findViewById(R.id.availableModes);
            // Recent banks, fast-cash amounts and device types use three-column grids, and modes
            // use two. The provider grid gets its own manager later, sized from the provider
            // count.
            GridLayoutManager bankManager = new GridLayoutManager(getActivity(), 3);
            GridLayoutManager fastWithdrawManager = new GridLayoutManager(getActivity(), 3);
            GridLayoutManager devTypeManager = new GridLayoutManager(getActivity(),3);
            GridLayoutManager txnModeManager = new GridLayoutManager(getActivity(),2);
            lastUsedBanks.setLayoutManager(bankManager);
            fastWithdrawal.setLayoutManager(fastWithdrawManager);
            deviceTypes.setLayoutManager(devTypeManager);
            availableModes.setLayoutManager(txnModeManager);
            // If tabKey is missing or a flag has the wrong type, the getters below throw. The
            // outer catch then shows the Error.1102 dialog, and PrepareViewData is never started.
            JSONObject tabJson = new JSONObject(fragmentData);
            JSONArray providerBankArr = tabJson.optJSONArray("providerBanks");
            // Provider banks mean the user has to pick a provider first. The prompt text and the
            // blocker stay visible until onProviderChanged hides the blocker.
            if (providerBankArr==null || providerBankArr.length()==0){
                focus.setVisibility(View.GONE);
                viewBlocker.setVisibility(View.GONE);
            } else {
                focus.setVisibility(View.VISIBLE);
                viewBlocker.setVisibility(View.VISIBLE);
            }
            tabKey = tabJson.getString("tabKey");
            // When the mobile flag is true, "mobNoPrefixArray" must also be present, because
            // getJSONArray throws without it.
            if (tabJson.has("customerMobileNo") && tabJson.getBoolean("customerMobileNo")) {
                mobileLayout.setVisibility(View.VISIBLE);
                etMobileNo.setVisibility(View.VISIBLE);
                JSONArray array = tabJson.getJSONArray("mobNoPrefixArray");
                if (array.length() > 0) {
                    mobNoPrefixArray = new int[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        mobNoPrefixArray[i] = array.getInt(i);
                    }
                } else {
                    // An empty array makes isNoPrefixValid accept any first digit.
                    mobNoPrefixArray = new int[0];
                }
            } else {
                mobileLayout.setVisibility(View.GONE);
                etMobileNo.setVisibility(View.GONE);
            }
            if (tabJson.has("amount") && tabJson.getBoolean("amount")) {
                amountLayout.setVisibility(View.VISIBLE);
                etAmount.setVisibility(View.VISIBLE);
                // The limits are integers in rupee units, as entered in etAmount. validateRequest
                // also parses the amount with Integer.parseInt, so decimal input cannot pass.
                minAmount = tabJson.getInt("minAmt");
                maxAmount = tabJson.getInt("maxAmt");
            } else {
                amountLayout.setVisibility(View.GONE);
                etAmount.setVisibility(View.GONE);
            }

            // Moves focus to the Aadhaar field once the mobile number reaches exactly 10
            // characters, which matches the 10-digit minimum in validateRequest.
            etMobileNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 10) {
                        etAadhaarNo.requestFocus();
                    }
                }
            });

            // SET VIEW/GET REQUIRED VIEW DATA
            PrepareViewData loadData = new PrepareViewData();
            // doInBackground ignores this argument and reads bankData, fragmentData and tabKey
            // from the fragment instead.
            loadData.execute("testing");

        } catch (Exception e) {
            // e.getCause() is often null, so the dialog text may begin with "null : ".
            AepsActivityNew.showMessageDialogue(getActivity(), e.getCause() + " : " + e.getMessage(), "Error.1102");
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding the scanner to this fragment makes scan results arrive in this fragment's
        // onActivityResult, where IntentIntegrator tells them apart from capture results.
        qrScan = new IntentGenerate(getActivity());
        qrScan.forSupportFragmentT(this);
        // validateRequest rejects a selected item whose text equals this same string, so the
        // placeholder wording and the check must stay in step.
        spnBank.setTitle(getResources().getString(R.string.payment_sdus_bank));
        spnBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name lookup returns null for a name missing from BANK_NAME_CODE. In that
                // case bankNameCode keeps its previous value and the grids are not updated.
                bankNameCode = BANK_NAME_CODE.get(spnBank.getSelectedItem().toString());
                if (bankNameCode!=null && !bankNameCode.isEmpty()) {
                    if (usedBankAdapter!=null) {
                        // Long.parseLong requires the bank code to be numeric. It highlights the
                        // matching entry in the recent-bank grid so the two pickers agree.
                        usedBankAdapter.updateClick(Long.parseLong(bankNameCode));
                    }
                    if (modeAdapter!=null) {
                        // Replaces the mode grid with the modes for the new bank. If that bank has
                        // no modes, transactionMode is cleared so that a mode chosen for an
                        // earlier bank cannot be submitted with this one.
                        modeAdapter.clearAdapter();
                        modeAdapter.updateAdapterData(bankWiseModeMap.get(bankNameCode));
                        if (bankWiseModeMap.get(bankNameCode)==null || bankWiseModeMap.get(bankNameCode).size()==0) {
                            transactionMode = "";
                        }
                    }
                }
                // Re-enables capture, because the capture branch of onClick disables the button
                // before validating.
                btnCapture.setClickable(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                btnCapture.setClickable(true);
            }
        });


    }

    @Override
    public void onModeChange(ModeModel model) {
        transactionMode = model.getKey();
    }

    /**
     * Dispatches by view id. Capture validates and launches the right capture app. Submit
     * validates, unpacks the PID JSON and posts the request. The remaining ids reset the form,
     * start the QR scanner or show terms text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCapture:
                try {
                    // Blocks a second capture launch while one is pending. Every path that does
                    // not launch an app sets the button clickable again, and onActivityResult does
                    // the same for any returned result.
                    btnCapture.setClickable(false);
                    if (validateRequest()) {
                        // For the morpho device, a device-info request goes first so that its
                        // serial number can be read. The other four devices go straight to the
                        // capture action with their own package.
                        if (device_type.trim().equalsIgnoreCase(morpho)) {
                            if (searchPackageName(morpho)) {
                                String PACKAGE_NAME = "com.scl.rdservice";
                                Intent intent1 = new Intent("in.gov.uidai.rdservice.fp.INFO");
                                intent1.setPackage(PACKAGE_NAME);
                                startActivityForResult(intent1, DEVICE_INFO);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(startek)) {
                            if (searchPackageName(startek)) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.acpl.registersdk");
                                // The PID options XML comes from AepsActivityNew.createPidOptXML.
                                // The "PB510" device alone uses createPrecisionPidOptXML.
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, STARTEK_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(mantra)) {
                            if (searchPackageName(mantra)) {

                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.mantra.rdservice");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, MANTRA_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(secugen)) {
                            if (searchPackageName(secugen)) {
                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.secugen.rdservice");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                startActivityForResult(intent, SECUGEN_AUTHENTICATION_REQUEST);
                            }
                        } else if (device_type.trim().equalsIgnoreCase(precision)) {
                            if (searchPackageName(precision)) {

                                Intent intent = new Intent();
                                intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                intent.setPackage("com.precision.pb510.rdservice");
                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPrecisionPidOptXML(biometricFormat));
                                startActivityForResult(intent, PRECISION_AUTHENTICATION_REQUEST);
                            }
                        } else {
                            btnCapture.setClickable(true);
                            Toast.makeText(getActivity(), getResources().getString(R.string.select_device_provider), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btnCapture.setClickable(true);
                    }
                } catch (Exception e) {
                    // Catches runtime errors from validation as well, such as a
                    // NumberFormatException from parsing a non-numeric Aadhaar number.
                    AepsActivityNew.showMessageDialogue(getActivity(), "EXCEPTION- " + e.getMessage(), "EXCEPTION");
                }
                break;
            case R.id.btnSubmit:
                // Submit is made clickable again here only when validation fails. Otherwise
                // fragmentBecameVisible re-enables it on reset or after the receipt screen.
                btnSubmit.setClickable(false);
                if (validateRequest()) {
                    // The checked radio button overrides any earlier marginType. If neither is
                    // checked, the value validateRequest just set stays in place.
                    int checkedId = withdraw_type.getCheckedRadioButtonId();
                    switch (checkedId) {
                        case R.id.instant:
                            marginType = "INSTANT";
                            break;
                        case R.id.nextday:
                            marginType = "NEXTDAY";
                            break;
                    }
                    try {
                        // XML.toJSONObject turns elements into nested objects and attributes into
                        // keys, and puts element text under "content". That is why Skey and Data
                        // are read through "content" below.
                        if (jsonObjPidData != null) {
                            JSONObject pidjsonObj = jsonObjPidData.getJSONObject("PidData");
                            JSONObject respObject = pidjsonObj.getJSONObject("Resp");
                            String errCode = respObject.getString("errCode");
                            // The request is built only when the capture reported errCode "0". Any
                            // other code ends this branch without a message.
                            if (errCode.equals("0")) {
                                JSONObject deviceInfoObj = pidjsonObj.getJSONObject("DeviceInfo");
                                String dpId = deviceInfoObj.getString("dpId");
                                String rdsId = deviceInfoObj.getString("rdsId");
                                String rdsVer = deviceInfoObj.getString("rdsVer");
                                String dc = deviceInfoObj.getString("dc");
                                String mi = deviceInfoObj.getString("mi");
                                String mc = deviceInfoObj.getString("mc");
                                String deviceSerno = "";
                                // A single Param element converts to a JSONObject, while repeated
                                // ones convert to a JSONArray, so a single object is wrapped into
                                // a one-item array first. If no "srno" entry is found, deviceSerno
                                // stays "".
                                if (deviceInfoObj.has("additional_info")) {
                                    JSONObject addInfo = deviceInfoObj.getJSONObject("additional_info");
                                    JSONArray arrParams = addInfo.optJSONArray("Param");
                                    if (arrParams == null) {
                                        arrParams = new JSONArray().put(addInfo.getJSONObject("Param"));
                                    }
                                    for (int i = 0; i < arrParams.length(); i++) {
                                        JSONObject jsonParams = arrParams.getJSONObject(i);
                                        if (jsonParams.getString("name").equalsIgnoreCase("srno")) {
                                            deviceSerno = jsonParams.getString("value");
                                            break;
                                        }
                                    }
                                } else {
                                    // Falls back to the serial from the morpho device-info step.
                                    // For other devices, that value is "" unless a morpho capture
                                    // ran earlier in this fragment's life.
                                    deviceSerno = morphoDeviceSerno;
                                }
                                JSONObject skeyObject = pidjsonObj.getJSONObject("Skey");
                                String skey = skeyObject.getString("content");
                                String ci = skeyObject.getString("ci");

                                String hmac = pidjsonObj.getString("Hmac");

                                JSONObject DataObject = pidjsonObj.getJSONObject("Data");
                                String data = DataObject.getString("content");
                                String dataType = DataObject.getString("type");

                                HashMap<String, Object> WithdrawParamMap = new HashMap<>();
                                WithdrawParamMap.put("bankIIN", bankNameCode);
                                WithdrawParamMap.put("mcattr", mc);
                                WithdrawParamMap.put("aadharNumber", etAadhaarNo.getText().toString());
                                WithdrawParamMap.put("dpid", dpId);
                                WithdrawParamMap.put("rdsid", rdsId);
                                WithdrawParamMap.put("rdsver", rdsVer);
                                WithdrawParamMap.put("dc", dc);
                                WithdrawParamMap.put("mi", mi);
                                WithdrawParamMap.put("skey", skey);
                                WithdrawParamMap.put("ci", ci);
                                WithdrawParamMap.put("hmac", hmac);
                                WithdrawParamMap.put("data", data);
                                WithdrawParamMap.put("dataType", dataType);
                                WithdrawParamMap.put("deviceSerno", deviceSerno);
                                // Minibalance tabs send the mode picked in the grid. Other tabs
                                // send the upper-cased tabKey, so a tabKey of "cw" is sent as
                                // "CW".
                                if (tabKey.toLowerCase().contains("minibalance")) {
                                    WithdrawParamMap.put("aepsMode", transactionMode);
                                } else {
                                    WithdrawParamMap.put("aepsMode", tabKey.toUpperCase());
                                }
                                // refcode carries the capture errCode, which is always "0" at this
                                // point.
                                WithdrawParamMap.put("refcode", errCode);
                                WithdrawParamMap.put("partycode", partyCode);
                                WithdrawParamMap.put("amount", etAmount.getText().toString().trim());
                                WithdrawParamMap.put("customerMobileNo", etMobileNo.getText().toString().trim());
                                WithdrawParamMap.put("marginType", marginType);
                                // Sends the whole PID XML Base64-encoded, alongside the individual
                                // fields extracted above.
                                WithdrawParamMap.put("boimetricdata", Base64Encoding.encodeBase64(pidData));

                                // Add UserAccess token & device token
                                RetailerInfo retailerInfo = new RetailerInfo();
                                // The AES key is the first 16 characters of the
                                // CommonFunction.newMd5 result for the party code, and the access
                                // and device tokens are both encrypted with it.
                                String misavia_party_code = retailerInfo.getMisavia_party_code(getActivity());
                                String AES_Key = CommonFunction.newMd5(misavia_party_code);
                                String mAES_Key = AES_Key.substring(0, 16);
                                String accessToken = CommonFunction.getAccessToken(getActivity());
                                String deviceToken = CommonFunction.getXDeviceToken(getActivity());
                                String encryptedParameterAToken = CommonFunction.AESEncrypt(mAES_Key, accessToken);
                                String encryptedParameterDToken = CommonFunction.AESEncrypt(mAES_Key, deviceToken);
                                WithdrawParamMap.put("accessToken", encryptedParameterAToken);
                                WithdrawParamMap.put("deviceToken", encryptedParameterDToken);

                                WithdrawParamMap.put("bc_agent_device_no", bc_agent_device_no);
                                WithdrawParamMap.put("bc_agent_device_code", bc_agent_device_code);
                                WithdrawParamMap.put("bc_provider_code", provider_code);
                                // Login keys are copied last, so any key that matches one already
                                // in the map, such as "partycode", replaces the value set above.
                                JSONObject aepsLogin = new JSONObject(aepsLoginData);
                                Iterator<String> keys = aepsLogin.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    WithdrawParamMap.put(key, aepsLogin.getString(key));
                                }

                                // The network call runs inside AsyncJWTAeps, and its output comes
                                // back through returnToActivity.
                                new AsyncJWTAeps(WithdrawParamMap, this, getActivity(), private_key, public_key).execute(api_url, api_username, api_password);
                            }
                        } else {
                            // Reached only while jsonObjPidData is still null, that is, before any
                            // capture in this fragment.
                            Toast.makeText(getActivity(), "Capture Data Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "JSON Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    btnSubmit.setClickable(true);
                }
                break;
            case R.id.btnReset:
                // Reset reuses the same routine that the host activity and the receipt screen's
                // return call.
                fragmentBecameVisible();
                break;
            case R.id.imgbtn_scanner:
                qrScan.startScannerForResult();
                break;
            case R.id.tvTncAgent:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_agent), false);
                break;
            case R.id.tvTncCustomer:
                CommonFunction.displayFinishAlert(getActivity(), getResources().getString(R.string.aeps_tnc_customer), false);
                break;
        }
    }

    /**
     * Checks the input in a fixed order: mobile number if shown, Aadhaar number, bank and mode,
     * amount if shown, device and withdrawal type, then the terms checkboxes. Each group runs only
     * while all earlier ones passed, so at most one toast appears and focus goes to the first bad
     * field.
     */
    private boolean validateRequest() {
        boolean valid = true;
        String aadhaarNo = etAadhaarNo.getText().toString().trim();
        // isShown is true only when the view and all its ancestors are visible, so tabs that hide
        // the mobile layout skip this block entirely.
        if (etMobileNo.isShown()) {
            String mobileNo = etMobileNo.getText().toString().trim();
            if (TextUtils.isEmpty(mobileNo)) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_customer_mobile), Toast.LENGTH_SHORT).show();
                etMobileNo.requestFocus();
            } else if (!isNoPrefixValid(mobileNo.substring(0,1)) || Double.parseDouble(mobileNo) <= 0) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.valid_customer_mobile), Toast.LENGTH_SHORT).show();
                etMobileNo.requestFocus();
            } else {
                if (mobileNo.length() < 10) {
                    valid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.ten_digit_mobile), Toast.LENGTH_SHORT).show();
                    etMobileNo.requestFocus();
                }
            }
        }
        if (valid) {
            if (TextUtils.isEmpty(aadhaarNo)) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_aadhaar_number), Toast.LENGTH_SHORT).show();
                etAadhaarNo.requestFocus();
            } else if (Double.parseDouble(aadhaarNo) <= 0 || etAadhaarNo.getText().toString().substring(0,1).equals("0") || etAadhaarNo.getText().toString().substring(0,1).equals("1")) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_adhar), Toast.LENGTH_SHORT).show();
                etAadhaarNo.requestFocus();
            } else {
                if (aadhaarNo.length() < 12) {
                    valid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.twenter_adhar), Toast.LENGTH_SHORT).show();
                    etAadhaarNo.requestFocus();
                } else if (AepsActivityNew.adhaarVerifyReruired && !VerhoeffAlgorithm.validateVerhoeff(aadhaarNo)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_adhar), Toast.LENGTH_SHORT).show();
                    valid = false;
                    etAadhaarNo.requestFocus();
                } else if (spnBank.getSelectedItem().toString().equals(getResources().getString(R.string.payment_sdus_bank))) {
                    valid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
                } else if (bankNameCode!=null && Long.parseLong(bankNameCode) == 0) {
                    valid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
                } else if (tabKey.toLowerCase().contains("minibalance") && transactionMode.isEmpty()) {
                    valid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_txn_type), Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (valid && etAmount.isShown()) {
            String amount = etAmount.getText().toString().trim();
            if (TextUtils.isEmpty(amount)) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.mobileno_amount_enter_amount), Toast.LENGTH_SHORT).show();
                etAmount.requestFocus();
            } else if (Integer.parseInt(amount) <= 0) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_valid_amt), Toast.LENGTH_SHORT).show();
                etAmount.requestFocus();
            } else {
                if (Integer.parseInt(amount) > maxAmount || Integer.parseInt(amount) < minAmount) {
                    valid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.amount_should_be_in) + minAmount + " & " + maxAmount, Toast.LENGTH_SHORT).show();
                    etAmount.requestFocus();
                }
            }
        }
        if (valid) {
            // A device type is required only when the device grid is populated. Otherwise
            // device_type may stay empty, and onClick then falls through to its "select device"
            // toast.
            if (providerList.size()>0 && TextUtils.isEmpty(device_type)){
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.select_device_provider), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(marginType)) {
                int checkedId = withdraw_type.getCheckedRadioButtonId();
                switch (checkedId) {
                    case R.id.instant:
                        marginType = "INSTANT";
                        break;
                    case R.id.nextday:
                        marginType = "NEXTDAY";
                        break;
                    default:
                        valid = false;
                        Toast.makeText(getActivity(), "Please Select Withdraw Type Instant/Next Day", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (valid) {
            // Each checkbox is checked only while it is visible. captureSuccess ticks both, so the
            // automatic submit after a capture passes this step.
            if (cb_tnc_customer.getVisibility() == View.VISIBLE && !cb_tnc_customer.isChecked()) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_customer_tnc), Toast.LENGTH_SHORT).show();
            } else if (cb_tnc_agent.getVisibility() == View.VISIBLE && !cb_tnc_agent.isChecked()) {
                valid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_aeps_agent_tnc), Toast.LENGTH_SHORT).show();
            }
        }
        return valid;
    }

    /**
     * Expects a one-character string holding the mobile number's first digit. For example, "9"
     * against [6,7,8,9] returns true. An empty prefix array accepts anything.
     */
    private boolean isNoPrefixValid(String s) {
        if (mobNoPrefixArray.length < 1) {
            return true;
        }
        boolean valid = false;
        String am = s;
        int no = Integer.parseInt(am);
        for (int i : mobNoPrefixArray) {
            if (i == no) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IntentIntegrator returns non-null only for its own scanner request code. Capture,
        // device-info and receipt results therefore all fall to the else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The scanned Aadhaar QR payload is XML whose PrintLetterBarcodeData element
                    // carries the number in its "uid" attribute.
                    JSONObject obj = XML.toJSONObject(result.getContents());
                    String uid = obj.getJSONObject("PrintLetterBarcodeData").getString("uid");
                    etAadhaarNo.setText(uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // If the first parse fails, every "</?" is turned into "<?" before parsing
                        // again. A second failure shows the invalid-QR toast.
                        JSONObject obj = XML.toJSONObject(result.getContents().replace("</?", "<?"));
                        String uid = obj.getJSONObject("PrintLetterBarcodeData").getString("uid");
                        etAadhaarNo.setText(uid);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        Toast.makeText(getActivity(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Re-enables capture for every non-scan result, whether it succeeded, was cancelled or
            // failed.
            btnCapture.setClickable(true);
            if (resultCode == Activity.RESULT_OK) {
                // The receipt screen returned OK, so the form is reset and the rest of this
                // method, including the keyboard hiding, is skipped.
                if (requestCode == PRINT_RECEIPT_REQUEST) {
                    fragmentBecameVisible();
                    return;
                } else {
                    if (data.getExtras() != null) {
                        if (requestCode == DEVICE_INFO) {
                            // The device-info result carries the info XML. If the DNC or DNR
                            // extras are non-empty, that text is shown instead and no capture
                            // starts.
                            String DEVICE_INFO =  data.getStringExtra("DEVICE_INFO");
                            String DNC =  data.getStringExtra("DNC");
                            String DNR =  data.getStringExtra("DNR");
                            if (!TextUtils.isEmpty(DNC)) {
                                Toast.makeText(getActivity(), DNC, Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.isEmpty(DNR)) {
                                Toast.makeText(getActivity(), DNR, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject JsonObject = XML.toJSONObject(DEVICE_INFO);
                                    JSONObject informationObj = JsonObject.getJSONObject("DeviceInfo");
                                    // Continues only when dpId contains the morpho name, compared
                                    // in upper case, and the info has additional_info. Param may
                                    // be one object or an array, so both shapes are searched for
                                    // "serial_number".
                                    if (informationObj.getString("dpId").toUpperCase().contains(morpho.toUpperCase()) && informationObj.has("additional_info")) {
                                        JSONObject addInfo = informationObj.getJSONObject("additional_info");
                                        Object objectParam = addInfo.get("Param");
                                        if (objectParam instanceof JSONObject) {
                                            JSONObject jsonParams = addInfo.getJSONObject("Param");
                                            if (jsonParams.getString("name").equalsIgnoreCase("serial_number")) {
                                                // Stores the serial for use as deviceSerno on
                                                // submit, then starts the actual capture. If no
                                                // serial_number entry exists, no capture is
                                                // launched.
                                                morphoDeviceSerno = jsonParams.getString("value");
                                                // morpho capture
                                                String PACKAGE_NAME = "com.scl.rdservice";
                                                Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                intent.setPackage(PACKAGE_NAME);
                                                intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                                startActivityForResult(intent, MORPHO_AUTHENTICATION_REQUEST);
                                            }
                                        } else {
                                            JSONArray arrParams = addInfo.getJSONArray("Param");
                                            for (int i = 0; i < arrParams.length(); i++) {
                                                JSONObject jsonParams = arrParams.getJSONObject(i);
                                                if (jsonParams.getString("name").equalsIgnoreCase("serial_number")) {
                                                    morphoDeviceSerno = jsonParams.getString("value");
                                                    // morpho capture
                                                    String PACKAGE_NAME = "com.scl.rdservice";
                                                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                                    intent.setPackage(PACKAGE_NAME);
                                                    intent.putExtra("PID_OPTIONS", AepsActivityNew.createPidOptXML(biometricFormat));
                                                    startActivityForResult(intent, MORPHO_AUTHENTICATION_REQUEST);
                                                    // The early return ends the loop after the first
                                                    // match and also skips the keyboard hiding at the
                                                    // end of the method.
                                                    return;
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
                            // The capture result is the PID_DATA extra. It is kept as raw XML for
                            // the Base64 field and parsed into jsonObjPidData for the individual
                            // fields.
                            pidData = data.getStringExtra("PID_DATA");
                            if (pidData != null) {
                                Log.e("Morpho Data :", "PID data received");
                                try {
                                    jsonObjPidData = XML.toJSONObject(pidData);
                                    JSONObject pidjsonObj = jsonObjPidData.getJSONObject("PidData");
                                    JSONObject respObject = pidjsonObj.getJSONObject("Resp");
                                    String errCode = respObject.getString("errCode");
                                    if (errCode.equals("0")) {
                                        // A successful capture locks the form and submits at once,
                                        // so the user never presses submit for a good capture.
                                        captureSuccess();

                                        // call submit button code
                                        onClick(btnSubmit);

                                    } else if (respObject.has("errInfo")) {
                                        String errInfo = respObject.getString("errInfo");
                                        if (!TextUtils.isEmpty(errInfo)) {
                                            Toast.makeText(getActivity(), errInfo, Toast.LENGTH_SHORT).show();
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
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED from the capture or info app means the scan was aborted. Any
                // other non-OK code is reported as a device-connection problem.
                AepsActivityNew.showMessageDialogue(getActivity(), "Scan Failed/Aborted!", "CAPTURE RESULT");
            } else {
                AepsActivityNew.showMessageDialogue(getActivity(), "Please Connect Device", "RESULT");
            }
            // Hides the soft keyboard for whichever view holds focus after the external app
            // returns.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Freezes the inputs between capture and submit. Text fields, spinners and all four grids stop
     * accepting changes, and both terms boxes are shown and ticked, so the submitted values match
     * what was captured.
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
        cb_tnc_customer.setChecked(true);
        cb_tnc_agent.setChecked(true);
        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
        if (usedBankAdapter!=null) {
            usedBankAdapter.isViewClickable = false;
        }
        if (bioDeviceAdapter!=null) {
            bioDeviceAdapter.isViewClickable = false;
        }
        if (proBankAdapter!=null) {
            proBankAdapter.isViewClickable = false;
        }
        if (cashAdapter!=null) {
            cashAdapter.isViewClickable  = false;
        }
    }

    /**
     * Maps one of the five device names to its capture service package and install message. Any
     * other name falls to the "PB510" package, but onClick calls this only after matching a name.
     */
    private boolean searchPackageName(String package_name) {
        PackageManager packageManager = getActivity().getPackageManager();
        String packages;
        String text;
        if (package_name.equalsIgnoreCase(morpho)) {
            packages = "com.scl.rdservice";
            text = "Please install `Morpho SCL RDService` App.";
        } else if (package_name.equalsIgnoreCase(startek)) {
            packages = "com.acpl.registersdk";
            text = "Please install `ACPL FM220 Registered Device` Service.";
        } else if (package_name.equalsIgnoreCase(mantra)) {
            packages = "com.mantra.rdservice";
            text = "Please install `Mantra RDService` App.";
        } else if (package_name.equalsIgnoreCase(secugen)) {
            packages = "com.secugen.rdservice";
            text = "Please install `SecuGen RD Service` App.";
        } else {
            packages = "com.precision.pb510.rdservice";
            text = "Please install `PB510 RDService` App.";
        }
        if (!isPackageExisted(packages)) {
            btnCapture.setClickable(true);
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle("Message")
                    .setMessage(text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + packages));
                            startActivity(intent);
                            dialog.cancel();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Searches the installed-application list linearly for an exact package name match.
     */
    private boolean isPackageExisted(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getActivity().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects the AsyncJWTAeps output to hold a "response" object with an "aepsmode" field, plus
     * an optional top-level "failedCustomMsg". It hands both, together with this fragment's
     * credentials and URLs, to the receipt screen.
     */
    @Override
    public void returnToActivity(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            JSONObject obj = jsonObject.getJSONObject("response");
            String message = jsonObject.has("failedCustomMsg") ? jsonObject.getString("failedCustomMsg") : "";
            Intent intent = new Intent(getActivity(), ReportNewAEPS.class);
            intent.putExtra("pdf_generate", obj.toString());
            intent.putExtra("tabKey", tabKey);
            intent.putExtra("trans_mode", "AEPS " + obj.getString("aepsmode"));
            intent.putExtra("provider_id", CommonFunction.getProviderId(provider_code));
            // getText() returns an Editable, so the mobile number is passed as a CharSequence
            // extra rather than a String.
            intent.putExtra("customerMobileNo", etMobileNo.getText());
            intent.putExtra("public_key", public_key);
            intent.putExtra("private_key", private_key);
            intent.putExtra("api_username", api_username);
            intent.putExtra("api_password", api_password);
            intent.putExtra("whatsAppCallBackUrl", whatsAppCallBackUrl);
            intent.putExtra("message", message);
            intent.putExtra("defaultShareUrl", defaultShareUrl);
            startActivityForResult(intent, PRINT_RECEIPT_REQUEST);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a malformed response, the screen goes back to the capture state. Inputs locked by
            // captureSuccess stay locked until Reset runs fragmentBecameVisible.
            jsonObjPidData = new JSONObject();
            imgFinger.setVisibility(View.GONE);
            btnCapture.setVisibility(View.VISIBLE);
            btnCapture.setClickable(true);
            ll_submit.setVisibility(View.GONE);
        }
    }

    @Override
    public void fragmentBecameVisible() {
        etAadhaarNo.setText("");
        etAmount.setText("");
        etMobileNo.setText("");
        etAadhaarNo.setEnabled(true);
        etMobileNo.setEnabled(true);
        etAmount.setEnabled(true);
        spnBank.setEnabled(true);
        spnBank.setSelection(0);
        spnDeviceType.setEnabled(true);
        spnDeviceType.requestFocus();
        // An empty object, not null, so the next submit without a capture ends in the JSON error
        // toast.
        jsonObjPidData = new JSONObject();
        imgFinger.setVisibility(View.GONE);
        btnCapture.setVisibility(View.VISIBLE);
        btnCapture.setClickable(true);
        btnSubmit.setClickable(true);
        ll_submit.setVisibility(View.GONE);
        // The terms boxes are made visible but not re-ticked, so they keep whatever state the user
        // left them in.
        cb_tnc_customer.setVisibility(View.VISIBLE);
        cb_tnc_agent.setVisibility(View.VISIBLE);
        tvTncCustomer.setVisibility(View.VISIBLE);
        tvTncAgent.setVisibility(View.VISIBLE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (usedBankAdapter!=null) {
            usedBankAdapter.isViewClickable = true;
        }
        if (bioDeviceAdapter!=null){
            bioDeviceAdapter.isViewClickable = true;
        }
        if (proBankAdapter!=null) {
            proBankAdapter.isViewClickable = true;
        }
        if (cashAdapter!=null) {
            cashAdapter.isViewClickable = true;
        }
    }

    /**
     * Picking a fast-cash amount fills the amount field, which validateRequest then checks against
     * minAmt and maxAmt.
     */
    @Override
    public void onAmountSelect(String amount) {
        btnCapture.setClickable(true);
        etAmount.setText(amount);
    }

    @Override
    public void onBiometricDeviceSelected(BiometricProvider biometricProvider) {
        // device_type takes the provider's value string, which onClick and searchPackageName
        // compare with the five device names.
        btnCapture.setClickable(true);
        device_type = biometricProvider.getValue();
    }

    /**
     * Sets the code directly, then moves the spinner to the bank's name. The spinner's own
     * listener then recomputes bankNameCode from BANK_NAME_CODE and refreshes the modes.
     */
    @Override
    public void onBankSelect(ProviderBankModel item) {
        btnCapture.setClickable(true);
        bankNameCode = String.valueOf(item.getProviderId());
        // ArrayAdapter.getPosition returns -1 when the name is not in the spinner's current list,
        // for example when the bank belongs to another provider.
        spnBank.setSelection(bankAdapter.getPosition(item.getBankName()));
    }

    /**
     * Choosing a provider sets provider_code to the item's bank-name field, removes the blocker
     * and refills the bank spinner with that provider's banks. It then tries to keep the previous
     * bank selected.
     */
    @Override
    public void onProviderChanged(ProviderBankModel item) {
        provider_code = item.getBankName();
        if (viewBlocker.getVisibility()==View.VISIBLE) {
            viewBlocker.setVisibility(View.GONE);
        }
        if (bankAdapter!=null) {
            bankAdapter.clear();
            bankAdapter.notifyDataSetChanged();
            // Provider ids are cast to int to match the Integer keys built in doInBackground. A
            // provider with no banks for this tab gets the toast and leaves the spinner empty.
            if (hashMapBanks.containsKey((int) item.getProviderId())) {
                bankAdapter.addAll(hashMapBanks.get((int) item.getProviderId()));
                bankAdapter.notifyDataSetChanged();
                String bankName = "";
                if (bankNameCode!=null && !bankNameCode.isEmpty()) {
                    // iterate over the map and search the value matches to the bank_code
                    for (Map.Entry<String, String> entry : BANK_NAME_CODE.entrySet()) {
                        System.out.println("Key = " + entry.getKey() +
                                ", Value = " + entry.getValue());
                        if (bankNameCode.equals(entry.getValue())) {
                            bankName = entry.getKey();
                            break;
                        }
                    }
                }
                // Reselects the bank only when its name was found. getPosition gives -1 if the new
                // provider does not list that bank.
                if (!bankName.isEmpty()) {
                    spnBank.setSelection(bankAdapter.getPosition(bankName));
                }
            } else {
                Toast.makeText(getActivity(), "This provider is temporarily unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses bankData and fragmentData off the main thread and fills the fragment's maps, lists
     * and adapters. onPostExecute runs after doInBackground returns, so all those fields are
     * complete when it attaches the adapters to the views.
     */
    class PrepareViewData extends AsyncTask<String, String, String> {
        private ProgressDialog ringProgressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is dismissed at the start of the try block in
            // onPostExecute.
            ringProgressDialog = CommonFunction.getProgressDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject obj = new JSONObject(bankData);
                // Each bank_list entry is keyed by bank code and holds "bank_name", a boolean
                // under tabKey, and optional booleans keyed by provider id strings.
                JSONObject bank_list = obj.getJSONObject("bank_list");
                JSONObject tabObj = new JSONObject(fragmentData);
                String provBanks = tabObj.optJSONArray("providerBanks") != null ? tabObj.optJSONArray("providerBanks").toString() : "[]";
                Gson gson = new Gson();
                ArrayList<ProviderBankModel> providerBanks = gson.fromJson(provBanks, new TypeToken<ArrayList<ProviderBankModel>>() {
                }.getType());
                ArrayList<String> list = new ArrayList<>();
                for (Iterator<String> iterator = bank_list.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    JSONObject jsonObject = bank_list.getJSONObject(key);
                    try {
                        // A bank without a tabKey flag throws, and the inner catch skips just that
                        // bank. For example, entry "101" with {"bank_name":"A", tabKey:true,
                        // "7":true} maps A to 101 and adds A under provider 7.
                        if (jsonObject.getBoolean(tabKey)) {
                            String bankName = jsonObject.getString("bank_name");
                            BANK_NAME_CODE.put(bankName, key);
                            // With providers, bank names go into the per-provider lists. Without
                            // providers, they go into the flat list used directly by the spinner.
                            // Every eligible bank enters BANK_NAME_CODE either way.
                            if (providerBanks.size()>0) {
                                for (ProviderBankModel model: providerBanks) {
                                    if (jsonObject.has(String.valueOf(model.getProviderId())) && jsonObject.getBoolean(String.valueOf(model.getProviderId()))) {
                                        if (hashMapBanks.containsKey((int) model.getProviderId())) {
                                            ArrayList<String> arrayList = hashMapBanks.get((int) model.getProviderId());
                                            arrayList.add(bankName);
                                            hashMapBanks.put((int) model.getProviderId(), arrayList);
                                        } else {
                                            ArrayList<String> newList = new ArrayList<>();
                                            newList.add(bankName);
                                            hashMapBanks.put((int) model.getProviderId(), newList);
                                        }
                                    }
                                }
                            } else {
                                list.add(bankName);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray deviceJsonArr = new JSONArray();
                // Device types are optional. An empty array leaves providerList as it was.
                if (obj.has("typeOptions")) {
                    JSONObject typeObj = obj.getJSONObject("typeOptions");
                    if (typeObj.has("deviceTypeOptions")) {
                        deviceJsonArr = typeObj.getJSONArray("deviceTypeOptions");
                    }
                }
                // The mode map and the mode adapter exist only for minibalance tabs. On other tabs
                // modeAdapter stays null, and the mode grid receives a null adapter.
                if (tabKey.toLowerCase().contains("minibalance")) {
                    if (obj.has("typeOptions")) {
                        JSONObject typeObj = obj.getJSONObject("typeOptions");
                        if (typeObj.has("bank_array")) {
                            JSONObject bank_arr = typeObj.getJSONObject("bank_array");
                            for (Iterator<String> iterator = bank_arr.keys(); iterator.hasNext(); ) {
                                String bankCode = iterator.next();
                                JSONArray modeArray = bank_arr.getJSONArray(bankCode);
                                Gson gson2 = new Gson();
                                // Each bank_array key is a bank code whose value is a list of
                                // ModeModel objects. These are shown in the mode grid when that
                                // bank is selected in the spinner.
                                ArrayList<ModeModel> arrayList = gson2.fromJson(modeArray.toString(), new TypeToken<List<ModeModel>>() {
                                }.getType());
                                bankWiseModeMap.put(bankCode,arrayList);
                            }
                        }
                    }
                    modeAdapter = new AvailableModeAdapter(getActivity(),AepsUiFragment.this,new ArrayList<ModeModel>());
                }
                if (deviceJsonArr.length()>0) {
                    providerList = gson.fromJson(deviceJsonArr.toString(), new TypeToken<List<BiometricProvider>>() {
                    }.getType());
                }
                try {
                    bioDeviceAdapter = new BiometricDeviceAdapter(getActivity(),AepsUiFragment.this,providerList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
               try {
                   // The span count equals the provider count, capped at 3, so two providers give
                   // two columns. With no providers, GridLayoutManager rejects a span count of 0,
                   // and the catch below leaves proBankAdapter null.
                   GridLayoutManager bankManager = providerBanks.size()<3 ? new GridLayoutManager(getActivity(), providerBanks.size()) : new GridLayoutManager(getActivity(), 3);
                   // The layout manager is posted to the RecyclerView so that it is set on the
                   // main thread.
                   AepsUiFragment.this.providerBanks.post(() -> AepsUiFragment.this.providerBanks.setLayoutManager(bankManager));
                    proBankAdapter = new ProviderBankAdapter(getActivity(),AepsUiFragment.this,providerBanks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With providers, the spinner starts empty and is filled only when a provider is
                // chosen. Without providers, it shows the flat list at once.
                if (providerBanks.size()>0) {
                    bankAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                            R.layout.spinner_item, new ArrayList<String>());
                } else {
                    bankAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                            R.layout.spinner_item, list);
                }
                bankAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);

                try {
                    Type type = new TypeToken<ArrayList<ProviderBankModel>>() {}.getType();
                    // "lastUsedBanks" is required for the recent-bank grid. If it is missing, the
                    // catch leaves usedBankAdapter null.
                    String usedBankList = tabObj.getJSONArray("lastUsedBanks").toString();
                    ArrayList<ProviderBankModel> listOfLastUsed = gson.fromJson(usedBankList, type);
                    usedBankAdapter = new RecentUsedBankAdapter(getActivity(),AepsUiFragment.this,listOfLastUsed);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Fast cash is optional. Without it, cashAdapter stays null and the fast-cash
                    // grid gets no items.
                    if (tabObj.has("fastCash")) {
                        Type type = new TypeToken<ArrayList<String>>(){}.getType();
                        String fastCashAr = tabObj.getJSONArray("fastCash").toString();
                        ArrayList<String> fcList = gson.fromJson(fastCashAr,type);
                        cashAdapter = new FastCashAdapter(AepsUiFragment.this,fcList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused. onPostExecute reads the fields set above instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Handler bankHandler = new Handler();
            // Adapters are attached one after another on the main thread, from 100 ms up to 1200
            // ms. Until the bank adapter arrives, the spinner has no items.
            bankHandler.postDelayed(() -> spnBank.setAdapter(bankAdapter), 100);
            // When device types came from the data, the grid is used and the device spinner layout
            // is hidden. Otherwise the spinner layout is shown.
            if (providerList.size()>0) {
                deviceTypeLay.setVisibility(View.GONE);
            } else {
                deviceTypeLay.setVisibility(View.VISIBLE);
            }
            Handler deviceHandler = new Handler();
            deviceHandler.postDelayed(()->deviceTypes.setAdapter(bioDeviceAdapter),400);
            Handler pbHandler = new Handler();
            pbHandler.postDelayed(()-> providerBanks.setAdapter(proBankAdapter),600);
            Handler recentHandler = new Handler();
            recentHandler.postDelayed(()-> lastUsedBanks.setAdapter(usedBankAdapter),800);
            Handler amountHandler = new Handler();
            amountHandler.postDelayed(()-> fastWithdrawal.setAdapter(cashAdapter),1000);
            Handler modeHandler = new Handler();
            modeHandler.postDelayed(()-> availableModes.setAdapter(modeAdapter),1200);
            cb_tnc_customer.setVisibility(View.VISIBLE);
            cb_tnc_agent.setVisibility(View.VISIBLE);
            tvTncCustomer.setVisibility(View.VISIBLE);
            tvTncAgent.setVisibility(View.VISIBLE);
            try {
                ringProgressDialog.dismiss();
                // GET MARGIN TYPE HIDDEN PARAMS ACC TO MODE
                JSONObject obj = new JSONObject(bankData);
                // Sets the withdrawal type. With hiddenParams, "display" true shows both radios,
                // checks the ACTIVE one and disables the other. "display" false hides both radios
                // but still checks the ACTIVE one, so submit can read it. NEXTDAY wins when both
                // are ACTIVE.
                if (obj.has("typeOptions")) {
                    JSONObject typeOptions = obj.getJSONObject("typeOptions");
                    if (typeOptions.has("hiddenParams")) {
                        JSONObject hiddenParams = typeOptions.getJSONObject("hiddenParams");
                        String nextDay = hiddenParams.getString("NEXTDAY");
                        String instant = hiddenParams.getString("INSTANT");
                        if (hiddenParams.getBoolean("display")) {
                            if (nextDay.equalsIgnoreCase("ACTIVE")) {
                                nextday.setChecked(true);
                                AepsUiFragment.this.instant.setEnabled(false);
                            } else if (instant.equals("ACTIVE")) {
                                AepsUiFragment.this.instant.setChecked(true);
                                nextday.setEnabled(false);
                            }
                        } else {
                            nextday.setVisibility(View.GONE);
                            AepsUiFragment.this.instant.setVisibility(View.GONE);
                            if (nextDay.equalsIgnoreCase("ACTIVE")) {
                                AepsUiFragment.this.nextday.setChecked(true);
                            } else if (instant.equalsIgnoreCase("ACTIVE")) {
                                AepsUiFragment.this.instant.setChecked(true);
                            }
                        }
                    } else {
                        // Without hiddenParams, "params" only preselects the ACTIVE radio and
                        // leaves both enabled. If neither is ACTIVE, nothing is checked and
                        // validateRequest later asks for a choice.
                        if (typeOptions.has("params")) {
                            JSONObject margins = typeOptions.getJSONObject("params");
                            String nextDay = margins.getString("NEXTDAY");
                            String instant = margins.getString("INSTANT");
                            if (nextDay.equals("ACTIVE")) {
                                nextday.setChecked(true);
                            } else if (instant.equals("ACTIVE")) {
                                AepsUiFragment.this.instant.setChecked(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A missing NEXTDAY or INSTANT key, or a failed parse, shows the Error 2101
                // dialog. The adapters were already scheduled above, so the lists still appear.
                AepsActivityNew.showMessageDialogue(getActivity(), e.getMessage(), "Error 2101");
            }
        }
    }
}
