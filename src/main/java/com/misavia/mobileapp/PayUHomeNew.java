/*
 * Runs the add-money screen as a fragment. It loads the online payment modes and bank lists from a
 * server, lets the user pick a mode, an amount and a bank, and then sends the payment through one
 * of several gateways. Every server call goes through AsyncJWTApi with a string tag, and every
 * answer comes back to returnToActivity, which dispatches on that tag. Each payment flow is
 * therefore a chain: request, tagged answer, next request. The picked mode is kept in
 * selected_mode and turned into a code through PAYMENT_MODE_MAP, and the transaction values from
 * the TRANSNO answer sit in fields that the later gateway steps read. Results of launched screens
 * arrive in onActivityResult under request codes 100, 7281 and 1, and onboarding skip answers
 * arrive in returnDataToClass.
 */
package com.misavia.mobileapp;

import a1pay.pgsdk.AES4all;
import a1pay.pgsdk.PGParams;
import a1pay.pgsdk.PGWebView;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.model.OLP_Mode_Master;
import com.data.model.Steps_Status;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.payuui.Activity.PayUBaseActivity;
import com.razorpay.BaseRazorpay;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.razorpay.Razorpay;
import com.belretec.intent.modules.intentpay.IntentPayActivity;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

/**
 * Implements three callback interfaces so it can receive onboarding answers in returnDataToClass,
 * JWT API answers in returnToActivity and the grid's mode pick in sendbackmode. Its fields carry
 * state between these asynchronous callbacks, so later steps depend on earlier answers having
 * filled them.
 */
public
class PayUHomeNew extends Fragment implements View.OnClickListener, SignUpAPICall.CallBackToClass,
        AsyncJWTApi.CallBackData, ModeRecycle_Adapetr.PaymwntMode {

    /**
     * amount holds the trimmed amount text read at submit time. transId, merchantKey, successUrl
     * and failureUrl are assigned only from the TRANSNO answer and are read by the PayU, TPSL,
     * OnePay and Razorpay steps that follow it.
     */
    private String amount, merchantKey, successUrl, failureUrl, transId;
    /**
     * Checkout flags set by the submit handler from the mode code and passed to PayUBaseActivity
     * as extras. netBankingeEnable, creditEnable and debitEnable also decide between the order
     * flow and the card flow when the provider is 10.
     */
    private boolean netBankingeEnable, debitEnable, creditEnable,payuMoneyEnable,storedCardEnable;
    private PaymentParams mPaymentParams;
    private PayuConfig payuConfig;
    /**
     * Time of the last accepted submit tap, from SystemClock.elapsedRealtime. It is used to drop
     * taps that arrive within two seconds.
     */
    private long mLastClickTime = 0;
    /**
     * selected_mode is the mode name reported by the grid and stays empty until the first pick.
     * razorResponseApi is the endpoint from master data that receives Razorpay outcomes.
     */
    private String selected_mode = "",razorResponseApi;
    /**
     * Endpoint from master data used to create a Razorpay order for net banking. It stays null
     * until a MASTERDATA answer carries createOrderApi.
     */
    private String createOrderApi;
    private String desc;
    /**
     * providerId comes from the TRANSNO answer and is sent back with Razorpay outcomes.
     * upiResponse holds a small JSON with orderNo and txnAmount that the UPI status dialog shows.
     */
    private String providerId,upiResponse;

    /**
     * Maps each mode name to its code, and maps the localized placeholder string to an empty code.
     * It is filled only when MASTERDATA arrives.
     */
    private HashMap<String, String> PAYMENT_MODE_MAP = new HashMap<>();
    /**
     * Maps each mode name to its full master record. validateFields reads the min and max amount
     * limits from it.
     */
    private HashMap<String, OLP_Mode_Master> olp_master = new HashMap<>();
    /**
     * Maps each bank name shown in the spinner to its code, with the placeholder mapped to empty.
     * Entries accumulate across mode changes and are not cleared, so a bank name repeated in
     * another mode's list replaces the earlier code.
     */
    private HashMap<String, String> PAYYES_MAP = new HashMap<>();

    private RecyclerView mode_selection;
    private WebView webView;
    private RelativeLayout payOptionBox;
    private RetailerInfo ri;
    private EditText ettxtPayUAmount,etDesc;
    private RelativeLayout rl_selectBank;
    private Spinner spnPayBank;
    /**
     * jsonBankInfo holds bank lists keyed by mode code from master data. It starts empty, so has()
     * is false until MASTERDATA answers. payload is the last Razorpay request; its order_id is
     * read again when the outcome is reported.
     */
    private JSONObject jsonBankInfo = new JSONObject(), payload;
    private Button skip;
    /**
     * Razorpay client bound to the host activity. Its checkout is drawn in webView while
     * payOptionBox is hidden.
     */
    private Razorpay razorpay;
    private TextInputLayout amountLay,desout;

    /**
     * Builds the screen, wires the controls and sends the MASTERDATA request. Nothing can be paid
     * until that request answers, because the mode grid and PAYMENT_MODE_MAP are filled only from
     * its response, and selected_mode is set only by picks from that grid.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pay_u, container, false);
        ri = new RetailerInfo();

        mode_selection=(RecyclerView)view.findViewById(R.id.mode_selection);
        // Payment modes are laid out as a vertical grid four columns wide.
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),4,GridLayoutManager.VERTICAL,false);
        mode_selection.setLayoutManager(layoutManager);
        ImageView backImage=(ImageView)view.findViewById(R.id.img_Back);
        etDesc=(EditText)view.findViewById(R.id.txtUPIDesc);
        desout=(TextInputLayout)view.findViewById(R.id.desout);
        spnPayBank = (Spinner) view.findViewById(R.id.spnPayBank);
        rl_selectBank = (RelativeLayout) view.findViewById(R.id.rl_selectBank);
        ettxtPayUAmount =(EditText)view.findViewById(R.id.txtPayUAmount);
        amountLay = (TextInputLayout)view.findViewById(R.id.amount_lay);
        Button submit=(Button)view.findViewById(R.id.submit_button);

        skip = view.findViewById(R.id.skip);
        skip.setOnClickListener(this);

        TextView title = view.findViewById(R.id.title);

        razorpay = new Razorpay(getActivity());
        webView = view.findViewById(R.id.payment_webview);
        payOptionBox = view.findViewById(R.id.payment_option_box);

        //// Get data from Main Activity
        Intent intent = getActivity().getIntent();
        // These extras come from the host activity's intent, not from the fragment arguments read
        // further down.
        Bundle mBundle = intent.getExtras();
        if (mBundle != null)
        {
            if (mBundle.containsKey("AmountToAdd"))
            {
                try {
                    float amountTemp = mBundle.getFloat("AmountToAdd");
                    // A float amount passed in is shown rounded to a whole number, e.g. 1499.6
                    // becomes 1500. The cursor is then moved to the end of the text.
                    ettxtPayUAmount.setText(""+String.format("%.0f",amountTemp));
                    ettxtPayUAmount.setSelection(ettxtPayUAmount.getText().toString().length());
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        else {
            // Runs only when the intent carries no extras at all.
            CommonFunction.clearFileData(getActivity());
        }

        //// back click action
        backImage.setOnClickListener(v -> {
            System.out.println("ACtivity  "+getActivity().getLocalClassName());
            getActivity().finish();
        });


        // fromOnBoarding set to true hides the header, and set to false sets the title. The skip
        // button stays visible only when payment_skip is present with a value other than skipped
        // or completed. Without arguments, the title is set and skip is hidden.
        Bundle arguments = getArguments();
        if (arguments != null){
            if(arguments.containsKey("fromOnBoarding")){
                if (arguments.getBoolean("fromOnBoarding")){
                    view.findViewById(R.id.plan_header1).setVisibility(View.GONE);
                }else {
                    title.setText("Online Payment");
                }
            }
            if(arguments.containsKey("payment_skip")){
                String status = arguments.getString("payment_skip");
                if (status.equals("skipped")||status.equals("completed")){
                    skip.setVisibility(View.GONE);
                }
            }else {
                skip.setVisibility(View.GONE);
            }
        }
        else {
            title.setText("Online Payment");
            skip.setVisibility(View.GONE);
        }

        // Submit checks the debounce and then validates. It branches on the mode code: 10 starts
        // the UPI flow, XP opens a deep-link dialog, and every other code sets the checkout flags
        // and asks for a transaction number tagged TRANSNO, whose answer picks the gateway.
        submit.setOnClickListener(v -> {
            // Example: a tap at 10,500 ms after one accepted at 9,000 ms is only 1,500 ms later
            // and is ignored. mLastClickTime moves only for accepted taps.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            amount = ettxtPayUAmount.getText().toString().trim();
            if (validateFields()) {
                // selected_mode is non-empty here because validateFields rejects an empty one, so
                // the lookup uses a name the grid reported.
                String paymentModeCode = PAYMENT_MODE_MAP.get(selected_mode.trim());
                if (paymentModeCode.equalsIgnoreCase("10")){
                    callUPI();
                }
                else {
                    if (paymentModeCode.equalsIgnoreCase("XP")) {
                        // For XP the PAYYES_MAP value of the chosen spinner entry is parsed as a
                        // deep-link URI, not sent as a bank code.
                        String payyesDeepLinkUrl = PAYYES_MAP.get(spnPayBank.getSelectedItem().toString().trim());
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;
                        Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.pay_yes_confirmation_dialog);
                        dialog.setCancelable(true);
                        TextView tv_acc_no = dialog.findViewById(R.id.tv_acc_no);
                        // The dialog shows XPAY followed by the party code as the account label.
                        // Both buttons open the same link.
                        tv_acc_no.setText("XPAY"+new RetailerInfo().getMisavia_party_code(getActivity()));
                        Button btn_ignore = dialog.findViewById(R.id.btn_ignore);
                        btn_ignore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse(payyesDeepLinkUrl);
                                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                                    // If no app can handle the URI, startActivity throws; the
                                    // exception is caught and only printed.
                                    startActivity(in);
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        Button btn_proceed = dialog.findViewById(R.id.btn_proceed);
                        btn_proceed.setOnClickListener(v1 -> {
                            try {
                                Uri uri = Uri.parse(payyesDeepLinkUrl);
                                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(in);
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        // The dialog is sized to nine tenths of the screen width, e.g. 1080 px
                        // gives 1080 - 108 = 972 px. The attributes are applied after show().
                        layoutParams.width = width-(width/10);
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.show();
                        dialog.getWindow().setAttributes(layoutParams);
                    } else {
                        // payuMoneyEnable is cleared first. Codes 7, 8, 9, CRD and SC each set one
                        // flag and clear the others. Any other code leaves netBankingeEnable,
                        // debitEnable, creditEnable and storedCardEnable as the last submit set
                        // them.
                        payuMoneyEnable = false;
                        if (paymentModeCode.equalsIgnoreCase("7")) {
                            netBankingeEnable = true;
                            debitEnable = false;
                            creditEnable = false;
                            storedCardEnable = false;
                        } else if (paymentModeCode.equalsIgnoreCase("8")) {
                            debitEnable = true;
                            netBankingeEnable = false;
                            creditEnable = false;
                            storedCardEnable = false;

                        } else if (paymentModeCode.equalsIgnoreCase("9")) {
                            creditEnable = true;
                            netBankingeEnable = false;
                            debitEnable = false;
                            storedCardEnable = false;
                        }else  if (paymentModeCode.equalsIgnoreCase("CRD")){
                            payuMoneyEnable=true;
                            netBankingeEnable = false;
                            debitEnable = false;
                            creditEnable = false;
                            storedCardEnable = false;
                        }else  if (paymentModeCode.equalsIgnoreCase("SC")){
                            storedCardEnable=true;
                            netBankingeEnable = false;
                            debitEnable = false;
                            creditEnable = false;
                            payuMoneyEnable=false;
                        }
                        // Request for a new transaction number. callTransApi builds the same
                        // fields; it differs in its tag and in always sending an empty bank.
                        String misaviaPartyCode = ri.getMisavia_party_code(getActivity());
                        String apiKey = ri.getPayUApiUserName(getActivity());
                        String apiPwd = ri.getPayUApiPassword(getActivity());
                        HashMap<String, Object> input = new HashMap<>();
                        input.put("agentcode", misaviaPartyCode);
                        input.put("dbserno", ri.getRetailerDbSerno(getActivity()));
                        input.put("brand", "PW");
                        input.put("branchCode", ri.getBranch_code(getActivity()));
                        input.put("requestType", "MPOS");
                        input.put("requestFor", "RETAILER");
                        input.put("client_ip", ri.getClientIp(getActivity()));
                        input.put("longitute", "");
                        input.put("latitude", "");
                        input.put("device", "MOBILE");
                        input.put("PayReturnUrl", "");
                        input.put("agent_name", ri.getAgentName(getActivity()));
                        input.put("voucher_date", "");
                        input.put("payment_mode", paymentModeCode);
                        // Only net banking, code 7, sends the chosen bank code.
                        if (paymentModeCode.equals("7")) {
                            input.put("bank", PAYYES_MAP.get(spnPayBank.getSelectedItem().toString().trim()));
                        } else {
                            input.put("bank", "");
                        }
                        input.put("pcbank", "");
                        input.put("amount", amount);
                        input.put("narration", "");
                        // The AES key is the first 16 characters of newMd5 of the party code. Both
                        // the access token and the device token are encrypted with it before
                        // sending.
                        String testkey = CommonFunction.newMd5(misaviaPartyCode).substring(0, 16);
                        String actk = CommonFunction.AESEncrypt(testkey,
                                CommonFunction.getAccessToken(getActivity()));
                        String dtk = CommonFunction.AESEncrypt(testkey, CommonFunction.getXDeviceToken(getActivity()));
                        input.put("dtk", dtk);
                        input.put("accesstoken", actk);
                        // The answer returns to returnToActivity tagged TRANSNO. The
                        // init-transaction URL and the API user name and password are passed to
                        // execute.
                        new AsyncJWTApi(input, this, getActivity(), ri.getjwt_private_key(getActivity()),
                                ri.getjwt_public_key(getActivity()),  "TRANSNO").execute(ri.getinit_transaction(getActivity())
                                , apiKey, apiPwd);

                    }
                }
            }

        });

        // Back key presses on the root view are always consumed. The keyboard is hidden if a view
        // has focus, and nothing else happens.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                View view1 = getActivity().getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }

                return true;
            }
            return false;
        });

        // Master data request. Its MASTERDATA answer fills the mode grid, the mode and bank maps,
        // and the Razorpay endpoints.
        String misaviaPartyCode = ri.getMisavia_party_code(getActivity());
        String apiKey = ri.getPayUApiUserName(getActivity());
        String apiPwd = ri.getPayUApiPassword(getActivity());
        HashMap<String, Object> input = new HashMap<>();
        input.put("partyCode", misaviaPartyCode);
        input.put("brand", "PW");
        input.put("branchCode", ri.getBranch_code(getActivity()));
        input.put("requestType", "MPOS");
        input.put("requestFor", "RETAILER");
        input.put("device", "MOBILE");

        String testkey = CommonFunction.newMd5(misaviaPartyCode).substring(0, 16);
        String actk = CommonFunction.AESEncrypt(testkey,
                CommonFunction.getAccessToken(getActivity()));
        String dtk = CommonFunction.AESEncrypt(testkey, CommonFunction.getXDeviceToken(getActivity()));
        input.put("dtk", dtk);
        input.put("accesstoken", actk);
        new AsyncJWTApi(input, this, getActivity(), ri.getjwt_private_key(getActivity()),
                ri.getjwt_public_key(getActivity()), "MASTERDATA").execute(ri.getmaster_banks_mode(getActivity()), apiKey, apiPwd);


        return view;
    }


    /**
     * Starts the UPI flow by reading the amount and description into fields. If both permissions
     * are already held, it asks for the transaction number at once. Otherwise it requests them and
     * continues from onRequestPermissionsResult.
     */
    private void callUPI() {
        amount =ettxtPayUAmount.getText().toString().trim();
        desc =etDesc.getText().toString().trim();

        if (checkIfAlreadyhavePermission()){
            callTransApi();
        }
        else {
            requestForSpecificPermission();
        }

    }

    /**
     * Returns true only when a mode is chosen and both amount and description are non-empty, with
     * a toast for the first failing check. Unlike validateFields, it always requires a description
     * and does not check amount limits.
     */
    public boolean checkValidations(){
        boolean valid = false;
        if (TextUtils.isEmpty(selected_mode)) {
            Toast.makeText(getActivity(),getResources().getString(R.string.select_payment_mode), Toast.LENGTH_SHORT).show();
        } else if (ettxtPayUAmount.getText().toString().trim().length() < 1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.mobileno_amount_enter_amount), Toast.LENGTH_SHORT).show();
        }
        else if (etDesc.getText().toString().trim().length() < 1) {
            Toast.makeText(getActivity(), "Please Enter Description", Toast.LENGTH_SHORT).show();
        }
        else {
            valid = true;
        }
        return valid;
    }


    /**
     * Reports a Razorpay outcome. The raw response string goes as razorPayResponse, and mposparams
     * carries the transaction number, mode code, provider, party code and the order id from the
     * last payload. The card payload has no order_id, so optString sends an empty string for
     * cards. The answer returns tagged RAZOR_Pay_Response and opens the status dialog.
     */
    void updateRazorPayResponseToServer(String response) {
        String apiKey = ri.getPayUApiUserName(getActivity());
        String apiPwd = ri.getPayUApiPassword(getActivity());
        String misaviaPartyCode = ri.getMisavia_party_code(getActivity());
        JSONObject mposparams=new JSONObject();
        HashMap<String, Object> input = new HashMap<>();
        try {
            mposparams.put("txnsnd", transId);
            mposparams.put("txnmodeid", PAYMENT_MODE_MAP.get(selected_mode.trim()));
            mposparams.put("txnproviderid", providerId);
            mposparams.put("txnuserid", misaviaPartyCode);
            mposparams.put("razorPayOrderId", payload.optString("order_id"));
            input.put("razorPayResponse", response);
            input.put("mposparams",mposparams.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        new AsyncJWTApi(input, this, getActivity(), ri.getjwt_private_key(getActivity()),
                ri.getjwt_public_key(getActivity()), "RAZOR_Pay_Response").execute(razorResponseApi,apiKey,apiPwd);
    }

    //******************** asking multiple permission at a single time*****************************


    private boolean checkIfAlreadyhavePermission() {
        int Gallery = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int Camera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only when
        // both are granted. For example, 0 + -1 = -1 means one is missing.
        return Gallery + Camera == 0;
    }

    private void requestForSpecificPermission() {
        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 101 is matched in onRequestPermissionsResult. Phone state is listed first
        // and location second, and that order is read back by index there.
        requestPermissions(PERMISSIONS, 101);
    }

    /**
     * Asks for a UPI transaction number with the common retailer fields, the mode code and an
     * empty bank. The answer is tagged UPI_TRANSACTION_NUMBER and goes to startPayRequest.
     */
    public void callTransApi() {
        String misaviaPartyCode = ri.getMisavia_party_code(getActivity());
        String apiKey = ri.getPayUApiUserName(getActivity());
        String apiPwd = ri.getPayUApiPassword(getActivity());
        HashMap<String, Object> input = new HashMap<>();
        input.put("agentcode", misaviaPartyCode);
        input.put("dbserno", ri.getRetailerDbSerno(getActivity()));
        input.put("brand", "PW");
        input.put("branchCode", ri.getBranch_code(getActivity()));
        input.put("requestType", "MPOS");
        input.put("requestFor", "RETAILER");
        input.put("client_ip", ri.getClientIp(getActivity()));
        input.put("longitute", "");
        input.put("latitude", "");
        input.put("device", "MOBILE");
        input.put("PayReturnUrl", "");
        input.put("agent_name", ri.getAgentName(getActivity()));
        input.put("voucher_date", "");
        input.put("payment_mode", PAYMENT_MODE_MAP.get(selected_mode.trim()));
        input.put("bank", "");
        input.put("pcbank", "");
        input.put("amount", amount);
        input.put("narration", "");
        String testkey = CommonFunction.newMd5(misaviaPartyCode).substring(0, 16);
        String actk = CommonFunction.AESEncrypt(testkey,
                CommonFunction.getAccessToken(getActivity()));
        String dtk = CommonFunction.AESEncrypt(testkey, CommonFunction.getXDeviceToken(getActivity()));
        input.put("dtk", dtk);
        input.put("accesstoken", actk);
        new AsyncJWTApi(input, this, getActivity(), ri.getjwt_private_key(getActivity()),
                ri.getjwt_public_key(getActivity()), "UPI_TRANSACTION_NUMBER").execute(ri.getinit_transaction(getActivity()), apiKey, apiPwd);
    }

    /**
     * Called by the grid adapter with the picked mode name. It rebuilds the bank spinner when
     * master data has a list for the mode's code. It shows the amount field except for XP and
     * shows the description only for UPI, code 10.
     */
    @Override
    public void sendbackmode(String selectedMode) {
        // firstReport is true only for the first pick. An amount passed in through the intent
        // therefore survives it, while later picks of a non-XP mode clear the field.
        boolean firstReport = selected_mode.isEmpty();
        selected_mode = selectedMode;
        String paymentModeCode = PAYMENT_MODE_MAP.get(selectedMode.trim());
        if (jsonBankInfo.has(paymentModeCode)) {
            try {
                JSONArray bankInfoArray = jsonBankInfo.getJSONArray(paymentModeCode);
                ArrayList<String> bankNames = new ArrayList<>();
                // The placeholder is always the first spinner entry and maps to an empty code.
                // validateFields rejects it, and startPaymentWithRazorPay treats it as invalid.
                bankNames.add(getResources().getString(R.string.payment_sdus_bank));
                PAYYES_MAP.put(getResources().getString(R.string.payment_sdus_bank), "");
                for (int i = 0; i < bankInfoArray.length(); i++) {
                    JSONObject bankRecords = bankInfoArray.getJSONObject(i);
                    String bankCode = bankRecords.getString("code").trim();
                    String bankName = bankRecords.getString("name").trim();
                    bankNames.add(bankName);
                    PAYYES_MAP.put(bankName, bankCode);
                }
                ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,bankNames);
                bankAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                spnPayBank.setAdapter(bankAdapter);
                rl_selectBank.setVisibility(View.VISIBLE);
                spnPayBank.setSelection(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            rl_selectBank.setVisibility(View.GONE);
        }

        if (paymentModeCode.equalsIgnoreCase("XP")) {
            amountLay.setVisibility(View.GONE);
        } else {
            amountLay.setVisibility(View.VISIBLE);
            if (!firstReport) {
                ettxtPayUAmount.setText("");
            }
        }

        // The bank row stays visible only for codes 7 and XP, even when bankinfo has a list for
        // another code.
        if (!paymentModeCode.equalsIgnoreCase("7") && !paymentModeCode.equalsIgnoreCase("XP")) {
            rl_selectBank.setVisibility(View.GONE);
        }

        if (paymentModeCode.equalsIgnoreCase("10")) {
            desout.setVisibility(View.VISIBLE);
            etDesc.setVisibility(View.VISIBLE);
        } else {
            desout.setVisibility(View.GONE);
            etDesc.setVisibility(View.GONE);
        }

    }


    /**
     * Checks in order: mode chosen, amount present, a real bank chosen, amount within the mode's
     * min and max, description present. The first failure sets msg, which is shown as a toast. The
     * amount and limit checks apply only while the amount field is visible, so XP skips them.
     */
    private boolean validateFields()
    {
        String msg = "";
        boolean valid = false;

        try {
            if (TextUtils.isEmpty(selected_mode))
                msg = getResources().getString(R.string.select_payment_mode);

            else if (amountLay.getVisibility() == View.VISIBLE && TextUtils.isEmpty(amount))
                msg = getResources().getString(R.string.mobileno_amount_enter_amount);

            else if (rl_selectBank.getVisibility() == View.VISIBLE && spnPayBank.getSelectedItem().toString().trim().equals(getResources().getString(R.string.payment_sdus_bank)))
                msg = getResources().getString(R.string.select_bank_option);

            else if (amountLay.getVisibility() == View.VISIBLE &&  Long.parseLong(amount) < olp_master.get(selected_mode.trim()).getMin()) {
                // Example: with min 100 and amount 50, the message reads Greater Than 99.
                msg = "Amount Should Be Greater Than " + (olp_master.get(selected_mode).getMin() - 1);

            } else if (amountLay.getVisibility() == View.VISIBLE &&  Long.parseLong(amount) > olp_master.get(selected_mode.trim()).getMax()) {
                // Example: with max 50000 and amount 60000, the message reads Less Than 50001.
                msg = "Amount Should Be Less Than " + (olp_master.get(selected_mode.trim()).getMax() + 1);


            }

            else if (etDesc.getVisibility() == View.VISIBLE &&  etDesc.getText().toString().trim().isEmpty()) {
                msg = "Please Enter Description" ;


            }

            else valid = true;

            if (!TextUtils.isEmpty(msg))
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return valid;
        }
        catch (Exception ex) {
            // Any exception ends here with a generic toast and false. Examples are a
            // NumberFormatException from parsing an amount like 12.5, or no master record for the
            // mode.
            ex.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_go_back_try), Toast.LENGTH_SHORT).show();
            return valid;
        }
    }

    /**
     * Only the skip button is handled. It asks the onboarding service to skip the ADD_MONEY step,
     * and the answer returns to returnDataToClass tagged SKIPPAYMENT.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip){
            JSONObject request = new JSONObject();
            try {
                request.put("step_key","ADD_MONEY");
                new SignUpAPICall("https://api.onboarding.example/api/v1/retailer/onboarding/skip_step",0,"SKIPPAYMENT",this,getActivity()).execute(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles onboarding answers. A skip answer with success_message hides the skip button and
     * fetches onboarding data. The onboarding data answer stores the ADD_MONEY status in the
     * arguments and then either opens MainActivity or moves the parent's tabs.
     */
    @Override
    public void returnDataToClass(String tag, String data) {
        System.out.println("data"+data);
        switch (tag){
            case "SKIPPAYMENT":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("success_message")){
                        skip.setVisibility(View.GONE);
                        new SignUpAPICall("https://api.onboarding.example/api/v1/retailer/onboarding",1,"ONBOARDINGDATA",this,getActivity()).execute();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case "ONBOARDINGDATA":

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Gson gson =new Gson();
                    Steps_Status steps_status = gson.fromJson(jsonObject.getJSONObject("steps_status").toString(),Steps_Status.class);
                    // getArguments is null when the fragment was created without arguments. The
                    // exception that follows is caught, and the rest of this case is skipped.
                    getArguments().putString("payment_skip",steps_status.getADD_MONEY().getStatus());
                    if (jsonObject.has("is_onboarding_completed")){
                        String key = jsonObject.getString("is_onboarding_completed");
                        // 1 means onboarding is done. MainActivity is started with the task
                        // cleared, and the host is finished.
                        if (key.equals("1")){
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                            return;
                        }else {
                            // The parent must be an OnBoardingMainFragment, or the cast throws and
                            // the catch ends the case. A null parent is tolerated.
                            OnBoardingMainFragment parentFragment = (OnBoardingMainFragment) getParentFragment();
                            if (parentFragment!=null){
                                parentFragment.check(2,steps_status.getADD_MONEY().getStatus());
                            }
                            // With 0, a pending SERVICE_SETUP sends the parent to tab 0 and stops.
                            // Otherwise a pending KYC sends it to tab 1.
                            if (key.equals("0")){
                                if (steps_status.getSERVICE_SETUP().getStatus().equals("pending")){
                                    if (parentFragment!=null){
                                        parentFragment.tabChange(0);
                                    }
                                    return;
                                }
                                if (steps_status.getKYC().getStatus().equals("pending")){
                                    if (parentFragment!=null){
                                        parentFragment.tabChange(1);
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * Shows the server's verdict on a Razorpay payment from data.status: 1 success, 2 failed, 3
     * pending. A missing status becomes 0, matches no case and leaves the status text and image as
     * the layout has them. The dialog cannot be cancelled, so OK is the way out; OK also resets
     * the bank spinner and the amount.
     */
    private void showRazorPayStatusDialog(String data) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.upi_status_dialog);
        dialog.setCancelable(false);

        ImageView success_image = dialog.findViewById(R.id.success_image);
        TextView success_msg = dialog.findViewById(R.id.success_msg);
        TextView transNo_xml = dialog.findViewById(R.id.transNo_xml);
        TextView transAmount_xml = dialog.findViewById(R.id.transAmount_xml);
        TextView status = dialog.findViewById(R.id.status);
        TableRow row = dialog.findViewById(R.id.tableRow3);
        row.setVisibility(View.VISIBLE);
        TextView okButton = dialog.findViewById(R.id.okButton);
        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonObject = jsonObject.getJSONObject("data");
            int statusCode = jsonObject.has("status") ? jsonObject.getInt("status") : 0;

            switch (statusCode) {
                case 1:
                    status.setText("Success");
                    success_image.setBackgroundResource(R.drawable.green_tick);
                    break;
                case 2:
                    status.setText("Failed");
                    success_image.setBackgroundResource(R.drawable.red_cross_png);
                    break;
                case 3:
                    status.setText("Pending");
                    success_image.setBackgroundResource(R.drawable.yellow_excl_png);
                    break;
            }

            if (jsonObject.has("message")) {
                success_msg.setText(jsonObject.getString("message"));
            }
            if (jsonObject.has("amount")) {
                transAmount_xml.setText(jsonObject.getString("amount"));
            }
            if (jsonObject.has("transactionId")) {
                transNo_xml.setText(jsonObject.getString("transactionId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        okButton.setOnClickListener(v -> {
            dialog.dismiss();
            spnPayBank.setSelection(0);
            ettxtPayUAmount.setText("");
        });
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = width - (width / 10);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * This method is used to set the values required to proceed
     */
    private void setPayUParameters() {
        // Fills mPaymentParams from the TRANSNO values, so it must run after they are stored.
        // userCredentials joins the merchant key and party code with a colon, e.g. key K and party
        // P give K:P.
        Payu.setInstance(getActivity());

        mPaymentParams = new PaymentParams();
        mPaymentParams.setKey(merchantKey);
        mPaymentParams.setAmount(ettxtPayUAmount.getText().toString().trim());
        mPaymentParams.setProductInfo("PW");
        mPaymentParams.setFirstName(ri.getMisavia_party_code(getActivity()));
        mPaymentParams.setEmail(ri.getMisavia_party_code(getActivity()) + "@gmail.com");
        mPaymentParams.setTxnId(transId);

        mPaymentParams.setSurl(successUrl);
        mPaymentParams.setFurl(failureUrl);

        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");
        String userCreds = merchantKey + ":" + ri.getMisavia_party_code(getActivity());
        mPaymentParams.setUserCredentials(userCreds);

        payuConfig = new PayuConfig();
        if("live".equalsIgnoreCase("live"))
            payuConfig.setEnvironment(0);
        else
            payuConfig.setEnvironment(2);
    }

    /**
     * This Method initiates PayUSdk UI Flow
     *
     * @param payuHashes payuHashes
     */
    private void launchSdkUI(PayuHashes payuHashes) {
        // Passes the config, params and hashes, plus the mode flags, to PayUBaseActivity, with UPI
        // always off. Request code 100 routes the result back to onActivityResult.
        Intent intent = new Intent(getActivity(), PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);

        intent.putExtra("NetBankingoption",netBankingeEnable);
        intent.putExtra("DebitOption",debitEnable);
        intent.putExtra("CreditOption",creditEnable);
        intent.putExtra("UpiEnable",false);
        intent.putExtra("PayuMoneyEnable",payuMoneyEnable);
        intent.putExtra("storedCardEnable",storedCardEnable);
        // SELECTEDBANK is sent only while the bank row is visible, which sendbackmode allows only
        // for codes 7 and XP.
        if (rl_selectBank.getVisibility() == View.VISIBLE) {
            intent.putExtra("SELECTEDBANK", PAYYES_MAP.get(spnPayBank.getSelectedItem().toString().trim()));
        }


        startActivityForResult(intent, 100);
    }

    /**
     * Copies each hash present in the TRANSNO answer into PayuHashes. Absent keys leave that hash
     * unset, and an exception stops the copying and returns what was set so far.
     */
    private PayuHashes setPayUHashes(JSONObject jsonObject) {
        PayuHashes payuHashes = new PayuHashes();
        try {

            // Assign Payment hash
            if (jsonObject.has("payment_hash")) {
                payuHashes.setPaymentHash(jsonObject.getString("payment_hash"));
            }

            // Assign vas hash
            if (jsonObject.has("vas_for_mobile_sdk_hash")) {
                payuHashes.setVasForMobileSdkHash(jsonObject.getString("vas_for_mobile_sdk_hash"));
            }

            // Assign payment related hash
            if (jsonObject.has("payment_related_details_for_mobile_sdk_hash")) {
                payuHashes.setPaymentRelatedDetailsForMobileSdkHash(jsonObject.getString("payment_related_details_for_mobile_sdk_hash"));
            }

            // Assign delete card hash
            if (jsonObject.has("delete_user_card_hash")) {
                payuHashes.setDeleteCardHash(jsonObject.getString("delete_user_card_hash"));
            }

            // Assign get stored card hash
            if (jsonObject.has("get_user_cards_hash")) {
                payuHashes.setStoredCardsHash(jsonObject.getString("get_user_cards_hash"));
            }

            // Assign edit user card hash
            if (jsonObject.has("edit_user_card_hash")) {
                payuHashes.setEditCardHash(jsonObject.getString("edit_user_card_hash"));
            }

            // Assign save user card hash
            if (jsonObject.has("save_user_card_hash")) {
                payuHashes.setSaveCardHash(jsonObject.getString("save_user_card_hash"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return payuHashes;
    }


    /*********************** After completion of payment process this method is used ***********************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the PayU checkout. Status, amount and txnid from its payu_response JSON are shown
        // in PayUTransactionStatus.
        if (requestCode == 100) {
            if (data != null) {
                String payuResponse = data.getStringExtra("payu_response");
                try {
                    JSONObject jsonObject = new JSONObject(payuResponse);
                    String status = jsonObject.getString("status");
                    String amount = jsonObject.getString("amount");
                    String txnId = jsonObject.getString("txnid");

                        Intent intent = new Intent(getActivity(), PayUTransactionStatus.class);
                        intent.putExtra("transStatus", status);
                        intent.putExtra("transNo", txnId);
                        intent.putExtra("transAmount", amount);
                        startActivity(intent);
                        // The host is finished only when arguments exist and lack fromOnBoarding.
                        // Inside onboarding, or with no arguments, it stays open.
                        Bundle arguments = getArguments();
                        if (arguments!=null){
                            if (!arguments.containsKey("fromOnBoarding")){
                                getActivity().finish();}
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable response, or one lacking status, amount or txnid, shows the
                    // trasaction_decile message instead.
                    Toast.makeText(getActivity(), getResources().getString(R.string.trasaction_decile), Toast.LENGTH_SHORT).show();
                }

            }
        }
        if (requestCode == 7281) {
            // Results for request code 7281 are handed, with the result code, to a new TPSLCall.
            new TPSLCall(getActivity(), this).handleResult(data, resultCode);
        }
        // 1 is the UPI intent screen started by startPayRequest. Only an OK result that carries
        // payerVA is forwarded to the server.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    Bundle extras = data.getExtras();
                    String PayerVA = extras.getString("payerVA");

                    if (PayerVA != null) {
                        sendYesBankResponseToPwServer(extras);
                    }
                }
            }
        }
    }


    private void sendYesBankResponseToPwServer(Bundle extras) {
        // A status of F stops here with statusDesc as a toast, and nothing is sent.
        if (extras.getString("status").equalsIgnoreCase("F")) {

            Toast.makeText(getActivity(), extras.getString("statusDesc"), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> input = new HashMap<>();
        // Every extra is copied into the request first, with statusCode and refId taken from
        // status and custRefNo. The common fields are put later, so an extra with the same key as
        // agentcode, brand or another common field is replaced by them.
        for (String key : extras.keySet()) {
            input.put(key, extras.get(key));
            input.put("statusCode", extras.getString("status"));
            input.put("refId", extras.getString("custRefNo"));
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderNo", extras.getString("orderNo"));
            jsonObject.put("txnAmount", extras.getString("txnAmount"));
            // orderNo and txnAmount are kept in upiResponse so the status dialog can show them
            // after the server answers.
            upiResponse = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String misaviaPartyCode = ri.getMisavia_party_code(getActivity());
        input.put("agentcode", misaviaPartyCode);
        input.put("dbserno", ri.getRetailerDbSerno(getActivity()));
        input.put("brand", "PW");
        input.put("branchCode", ri.getBranch_code(getActivity()));
        input.put("requestType", "MPOS");
        input.put("requestFor", "RETAILER");
        input.put("client_ip", ri.getClientIp(getActivity()));
        input.put("longitute", "");
        input.put("latitude", "");
        input.put("device", "MOBILE");
        input.put("PayReturnUrl", "");
        input.put("agent_name", ri.getAgentName(getActivity()));
        input.put("voucher_date", "");
        String testkey = CommonFunction.newMd5(misaviaPartyCode).substring(0, 16);
        String actk = CommonFunction.AESEncrypt(testkey,
                CommonFunction.getAccessToken(getActivity()));
        String dtk = CommonFunction.AESEncrypt(testkey, CommonFunction.getXDeviceToken(getActivity()));
        input.put("dtk", dtk);
        input.put("accesstoken", actk);
        String apiKey = ri.getPayUApiUserName(getActivity());
        String apiPwd = ri.getPayUApiPassword(getActivity());
        // The answer returns tagged UPI_YES_BANK_RESPONSE and goes to handlePwServerResponse.
        new AsyncJWTApi(input, this, getActivity(), ri.getjwt_private_key(getActivity()),
                ri.getjwt_public_key(getActivity()), "UPI_YES_BANK_RESPONSE").execute(ri.getupi_pw_response(getActivity()), apiKey, apiPwd);

    }


    /**
     * Single entry point for AsyncJWTApi answers, dispatched by tag ignoring case. Tags not listed
     * are ignored.
     */
    @Override
    public void returnToActivity(String results, String TAG) {
        System.out.println("API Response received : " + TAG);
        if (TAG.equalsIgnoreCase("MASTERDATA")) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                jsonObject = jsonObject.getJSONObject("response");
                // Each olpmode entry becomes a grid item and is indexed by name in
                // PAYMENT_MODE_MAP and olp_master. The placeholder name is mapped to an empty code
                // before them.
                if (jsonObject.has("olpmode")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("olpmode");

                    String jsonInfo = jsonArray.toString();
                    ArrayList<OLP_Mode_Master> gsonObject = new Gson().fromJson(jsonInfo,
                            new TypeToken<List<OLP_Mode_Master>>() {
                            }.getType());

                    PAYMENT_MODE_MAP.put(getResources().getString(R.string.payment_type), "");
                    for (OLP_Mode_Master olp : gsonObject) {
                        PAYMENT_MODE_MAP.put(olp.getName(), olp.getCode());
                        olp_master.put(olp.getName(),olp);
                    }
                    ModeRecycle_Adapetr adapter=new ModeRecycle_Adapetr(gsonObject,this,getActivity());
                    mode_selection.setAdapter(adapter);
                }
                // Endpoints and bank lists are optional in the answer, and absent ones keep their
                // previous values.
                if(jsonObject.has("createOrderApi")) {
                    createOrderApi = jsonObject.getString("createOrderApi");
                }

                if(jsonObject.has("razorResponseApi")) {
                    razorResponseApi = jsonObject.getString("razorResponseApi");
                }

                if(jsonObject.has("bankinfo")){
                    jsonBankInfo=jsonObject.getJSONObject("bankinfo");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        else if (TAG.equalsIgnoreCase("TRANSNO")) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                jsonObject = jsonObject.getJSONObject("response");
                if(jsonObject.has("TransactionId")) {
                    transId = jsonObject.getString("TransactionId").trim();
                }
                if(jsonObject.has("MerchantKey")) {
                    merchantKey = jsonObject.getString("MerchantKey").trim();
                }
                if(jsonObject.has("SuccessUrl")) {
                    successUrl = jsonObject.getString("SuccessUrl").trim();
                }
                if(jsonObject.has("FailureUrl")) {
                    failureUrl = jsonObject.getString("FailureUrl").trim();
                }
                String YesBankUrl = jsonObject.has("OnePayUrl") ? jsonObject.getString("OnePayUrl"):"";
                String apiKey = jsonObject.has("ApiKey") ? jsonObject.getString("ApiKey"):"";
                String ZenithTxnType = jsonObject.has("TxnType") ? jsonObject.getString("TxnType"):"";
                // ProviderId is required. Without it getString throws, the catch prints the error
                // and no gateway starts.
                providerId = jsonObject.getString("ProviderId").trim();

                switch (providerId) {
                    case "3":
                        setPayUParameters();
                        PayuHashes payuHashes = setPayUHashes(jsonObject);
                        launchSdkUI(payuHashes);
                        break;
                    case "5":
                        new TPSLCall(getActivity(),  this).callTPSLNetBanking(transId, ettxtPayUAmount.getText().toString().trim());
                        break;
                    case "9":
                        payWithOnePay(YesBankUrl,apiKey,ZenithTxnType);
                        break;
                    case "10":
                        // Provider 10 reads the flags set at submit. Net banking first creates an
                        // order, cards open the card-details popup, and any other mode does
                        // nothing.
                        if (netBankingeEnable){
                            createOrderForTransaction();
                        }
                        else if (creditEnable || debitEnable){
                           askUserCardDetailPopup();
                        }
                        break;

                    default:
                        Toast.makeText(getActivity(), "Under maintenance.", Toast.LENGTH_SHORT).show();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (TAG.equalsIgnoreCase("R_Pay_Order")) {
            try {
                JSONObject jsonObject = new JSONObject(results);
                // An order answer with response starts net-banking checkout using that value as
                // the order id. Otherwise the raw answer is shown as a toast.
                if (jsonObject.has("response")) {
                    startPaymentWithRazorPay(jsonObject.getString("response"));
                }
                else {
                    Toast.makeText(getActivity(),results,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if (TAG.equalsIgnoreCase("RAZOR_Pay_Response")) {
            showRazorPayStatusDialog(results);
        }

        else if (TAG.equalsIgnoreCase("UPI_TRANSACTION_NUMBER")) {
            // The UPI answers are parsed by their own handlers.
            startPayRequest(results);
        }

        else if (TAG.equalsIgnoreCase("UPI_YES_BANK_RESPONSE")) {
            handlePwServerResponse(results);
        }


    }

    /**
     * Collects card details for the Razorpay card flow and builds a card payload from them and the
     * entered amount. The expiry is split at the first slash into month and year, so AB/CD gives
     * month AB and year CD. Text without a slash shows a toast and keeps the dialog open.
     */
    private void askUserCardDetailPopup() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fragment_payment_method_card);
        dialog.setCancelable(true);
        EditText cardNumber = dialog.findViewById(R.id.cardNumber);
        EditText expiry = dialog.findViewById(R.id.expiry);
        EditText cvv = dialog.findViewById(R.id.cvv);
        EditText name = dialog.findViewById(R.id.name);
        Button button = dialog.findViewById(R.id.submit_card_details);
        expiry.setText("05/24");

        button.setOnClickListener(v -> {
            String expiryString = expiry.getText().toString();
            int index = expiryString.indexOf('/');
            if (index < 0) {
                Toast.makeText(getActivity(), "Please enter expiry as MM/YY", Toast.LENGTH_SHORT).show();
                return;
            }
            String month = expiryString.substring(0,index);
            String year = expiryString.substring(index+1);
            payload = new JSONObject();
            try{
                int amount = Integer.parseInt(ettxtPayUAmount.getText().toString().trim());

                payload.put("currency", "INR");
                // Amounts go to Razorpay in the smallest currency unit, so 250 becomes 25000.
                payload.put("amount", amount*100);
                payload.put("contact", ri.getContact_no(getActivity()));
                payload.put("email", ri.getEmail(getActivity()));
                payload.put("method", "card");
                payload.put("card[name]", name.getText().toString().trim());
                payload.put("card[number]", cardNumber.getText().toString().trim());
                payload.put("card[expiry_month]", month);
                payload.put("card[expiry_year]", year);
                payload.put("card[cvv]", cvv.getText().toString().trim());
                // The popup closes first; then the checkout is bound to webView and the payload
                // goes to validation.
                dialog.dismiss();
                razorpay.setWebView(webView);
                sendRequest(payload);
            }
            catch (JSONException e){
                e.printStackTrace();
            }

        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = width - (width / 10);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Starts Razorpay net-banking checkout for the given order, using the bank chosen in the
     * spinner and the entered amount times 100.
     */
    private void startPaymentWithRazorPay(String order_id) {
        try{
            razorpay.setWebView(webView);
            int amount = Integer.parseInt(ettxtPayUAmount.getText().toString().trim());
            String bankCode = PAYYES_MAP.get(spnPayBank.getSelectedItem().toString().trim());
            // The placeholder maps to an empty code, and a name not in PAYYES_MAP gives null. Both
            // stop with a toast.
            if (bankCode == null || bankCode.isEmpty()) {
                Toast.makeText(getActivity(),"Ivalid Bank Selected.",Toast.LENGTH_SHORT).show();
            }
            else {
                // The stored bank code holds two parts separated by ::, and only the second is
                // sent as bank. For example, A::B sends B.
                String bankName = bankCode.split("::")[1];
                payload = new JSONObject();
                payload.put("currency", "INR");
                payload.put("amount", amount * 100);
                payload.put("contact", ri.getContact_no(getActivity()));
                payload.put("order_id", order_id);
                payload.put("email", ri.getEmail(getActivity()));
                payload.put("method", "netbanking");
                payload.put("bank", bankName);
                sendRequest(payload);
            }
        }
        catch(JSONException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Asks createOrderApi for a Razorpay order with the transaction number, amount, mode code and
     * the full, unsplit bank code. The answer returns tagged R_Pay_Order.
     */
    private void createOrderForTransaction() {
        String apiKey = ri.getPayUApiUserName(getActivity());
        String apiPwd = ri.getPayUApiPassword(getActivity());
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("sndTrasno", transId);
        postParams.put("Amount", ettxtPayUAmount.getText().toString().trim());
        postParams.put("ModeId", PAYMENT_MODE_MAP.get(selected_mode.trim()));
        postParams.put("BankCode", PAYYES_MAP.get(spnPayBank.getSelectedItem().toString().trim()));
        new AsyncJWTApi(postParams, this, getActivity(), ri.getjwt_private_key(getActivity()),
                ri.getjwt_public_key(getActivity()), "R_Pay_Order").execute(createOrderApi,apiKey,apiPwd);
    }

   /**
    * Forwards back to Razorpay, then hides the checkout web view and shows the payment options
    * again. Both payment callbacks call it before they report.
    */
   public void onBackPressed(){
       razorpay.onBackPressed();
       webView.setVisibility(View.GONE);
       payOptionBox.setVisibility(View.VISIBLE);
    }

    private void sendRequest(JSONObject payload) {
        // Razorpay validates the payload first. Only on success is the web view shown and the
        // payment submitted.
        razorpay.validateFields(payload, new BaseRazorpay.ValidationListener() {
            @Override
            public void onValidationSuccess() {
                try {
                    webView.setVisibility(View.VISIBLE);
                    payOptionBox.setVisibility(View.GONE);

                    // invoke checkout using this method passing JSONObject
                    razorpay.submit(payload, new PaymentResultWithDataListener() {
                        @Override
                        public void onPaymentSuccess(String s, PaymentData paymentData) {
                            // Success reports the payment data as a JSON string to the server.
                            onBackPressed();
                            updateRazorPayResponseToServer(paymentData.getData().toString());
                        }

                        @Override
                        public void onPaymentError(int i, String s, PaymentData paymentData) {
                            onBackPressed();
                            // Error reports the error string from Razorpay instead of payment
                            // data.
                            updateRazorPayResponseToServer(s);
                        }
                    });

                } catch(Exception e) {
                    Log.e("com.example", "Exception: ", e);
                }
            }

            @Override
            public void onValidationError(Map<String,String> error) {
                Log.d("com.example", "Validation failed: " + error.get("field") + " " + error.get("description"));
                // Validation errors name the field and its description, and the options stay on
                // screen.
                Toast.makeText(getActivity(), "Validation: "+error.get("field") + " " +error.get("description"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns the server's UPI answer into a status. An answer with error true uses msg. A non-error
     * answer uses transStatus, and for anything other than S it uses the message field. An answer
     * without an error key leaves the status empty. On S the stored balance and last transaction
     * number are updated before the status goes through statusValue into the dialog.
     */
    private void  handlePwServerResponse(String response){
        Log.d("~~~Response", response);
        String status = "";
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error")){
                    if (jsonObject.getBoolean("error")){
                        if (jsonObject.has("msg")){
                            status = jsonObject.getString("msg");
                            Log.d("PW", "~~~~~~~~~~~~ErrorMsg: " + status);
                        }
                    }
                    else {
                        if (jsonObject.has("transStatus")) {
                            status = jsonObject.optString("transStatus");
                        }
                        if (status != null && status.equalsIgnoreCase("S")) {
                            if (jsonObject.has("curbal"))
                                ri.setBalance(getActivity(), jsonObject.getString("curbal"));
                            if (jsonObject.has("lasttransno")) {
                                ri.setLastTransNo(getActivity(), jsonObject.getString("lasttransno"));
                            }
                        } else {
                            status = jsonObject.optString("message");
                        }
                    }
                }
                final String dialogFinish = statusValue(status);
                Object[] arr = statusDialogUpi(getActivity(), dialogFinish, upiResponse, "OK", false);
                (((TextView) arr[1])).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Dialog) arr[0]).dismiss();
                        // OK opens MainActivity on a new, cleared task only after a successful
                        // transaction; otherwise it just closes the dialog.
                        if (!TextUtils.isEmpty(dialogFinish)){
                            if (dialogFinish.equals("Successful Transaction")){
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }
                });
            } else {
                // An empty answer is treated as a connection problem.
                Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the OnePay request JSON and encrypts it with the apiKey from TRANSNO. It hands the
     * form body to PGWebView through the static PGParams fields, which must be set before that
     * activity starts.
     */
    private void payWithOnePay(String yesBankUrl, String apiKey, String txnType) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("dateTime",dateFormat.format(new Date()));
            // .00 is appended to the amount text, e.g. 500 becomes 500.00. validateFields has
            // already required a whole number.
            paramJson.put("amount", ettxtPayUAmount.getText().toString().trim().concat(".00"));
            paramJson.put("isMultiSettlement", "0");
            paramJson.put("custMobile", ri.getContact_no(getActivity()));
            paramJson.put("apiKey",apiKey);
            paramJson.put("productId", "DEFAULT");
            paramJson.put("instrumentId", "NA");
            paramJson.put("udf5", "NA");
            paramJson.put("cardType", "NA");
            paramJson.put("txnType", txnType);
            paramJson.put("udf3", "NA");
            paramJson.put("udf4", "NA");
            paramJson.put("udf1", "NA");
            paramJson.put("udf2", "NA");
            paramJson.put("merchantId", merchantKey);
            paramJson.put("cardDetails", "NA");
            paramJson.put("custMail", ri.getEmail(getActivity()));
            paramJson.put("returnURL", successUrl);
            paramJson.put("channelId", "0");
            paramJson.put("txnId", transId);

            PGParams.sURL = yesBankUrl;
            String dataToEncrypt = paramJson.toString();
            String encryptedString = encryptData(dataToEncrypt, apiKey);
            // The body is merchantId plus reqData holding the Base64 ciphertext, URL-encoded so
            // that +, / and = keep their meaning in a form body.
            String dataToPost = "merchantId="+merchantKey+"&reqData="+ URLEncoder.encode(encryptedString);
            PGParams.finalDataToPost = PGParams.finalDataToPost = dataToPost;
            startActivity(new Intent(getActivity(), PGWebView.class));
            // When the host is PayuHomeActivity, it is finished after the web page starts.
            if (getActivity() instanceof PayuHomeActivity) {
                getActivity().finish();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the UTF-8 bytes of data through AES4all with PKCS7Padding, using the UTF-8 bytes of
     * apiKey as the key. It returns Base64 without line breaks. Both branches compute the same
     * result: StandardCharsets exists only from API 19, and the charset-name form can throw a
     * checked exception, which throws Exception passes on.
     */
    private String encryptData(String data,String apiKey) throws Exception {

        byte[] encodedBytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            byte [] keyBytes = apiKey.getBytes(StandardCharsets.UTF_8);
            byte [] dataBytes=data.getBytes(StandardCharsets.UTF_8);
            encodedBytes = AES4all.demo2encrypt(keyBytes, "PKCS7Padding", dataBytes);
        } else {
            byte [] keyBytes = apiKey.getBytes("UTF-8");
            byte [] dataBytes=data.getBytes("UTF-8");
            encodedBytes = AES4all.demo2encrypt(keyBytes, "PKCS7Padding", dataBytes);
        }

       return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);

    }

    /**
     * Reads MerchantKey and TransactionId from the UPI answer and launches IntentPayActivity with
     * request code 1. A missing MerchantKey throws and is only printed. An empty transaction
     * number shows a technical-error toast.
     */
    private void startPayRequest(String results) {
        try {
            if (!TextUtils.isEmpty(results)) {
                JSONObject jsonObject = new JSONObject(results);
                if (jsonObject.has("response")){
                    jsonObject = jsonObject.getJSONObject("response");
                    String mid = jsonObject.getString("MerchantKey");
                    String transNo = "";
                    if (jsonObject.has("TransactionId")){
                        transNo = jsonObject.getString("TransactionId");
                    }
                    if (!TextUtils.isEmpty(transNo) && !TextUtils.isEmpty(mid)){
                        Bundle b = new Bundle();
                        b.putString("mid", "YOUR_YES_BANK_MID");
                        b.putString("merchantKey",mid);
                        b.putString("orderNo",transNo);
                        // txnNote and amount come from the fields callUPI set before the
                        // permission step.
                        b.putString("txnNote",desc);
                        b.putString("currency","INR");
                        b.putString("payeeName", "Sample Merchant");
                        b.putString("merchantPriSecKey", "YOUR_MERCHANT_PRI_SEC_KEY");
                        b.putString("amount", amount);
                        b.putString("expiryTime","4");
                        b.putString("intentorCollect","intent");
                        b.putString("seqeunceNo", "");
                        b.putString("logoByteCode", getBase64Image());
                        b.putString("virtualAddress","merchantupi@yesbank");
                        b.putString("whitelistedAccnts","");
                        b.putString("refurl", "");
                        b.putString("add1", "NA");
                        b.putString("add2", "NA");
                        b.putString("add3", "NA");
                        b.putString("add4", "NA");
                        b.putString("add5", "NA");
                        b.putString("add6","NA");
                        b.putString("add7", "NA");
                        b.putString("add8", "NA");
                        b.putString("add9", "NA");
                        b.putString("add10", "NA");

                        Intent intent = new Intent(getActivity(), IntentPayActivity.class);
                        intent.putExtras(b);
                        startActivityForResult(intent, 1);
                    }
                    else {
                        Toast.makeText(getActivity(), "Technical Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks
     * into the output.
     */
    private String getBase64Image() {
        String encodedImage = "";
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.misavia);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 101, granting both permissions resumes the UPI flow through callTransApi.
        // The results are read by index in the order requestForSpecificPermission listed them.
        // Other request codes go to the superclass.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    String PermissionStativ = permissions[0];
                    String PermissionLcation = permissions[1];

                    boolean statusOfPermissionGallery = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean statusOfPermissionLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (statusOfPermissionGallery && statusOfPermissionLocation) {
                        callTransApi();

                    } else {
                        shouldShowRequestPermissionRationale(PermissionStativ);
                        shouldShowRequestPermissionRationale(PermissionLcation);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Maps short or long status words to display text, ignoring case. For example, s or Success
     * becomes Successful Transaction and T becomes Timed-out. Anything else, such as a server
     * message, is returned unchanged. The OK handler and statusDialogUpi compare against
     * Successful Transaction, so these strings must stay equal.
     */
    private String statusValue(String status) {
        if (status.equalsIgnoreCase("S") || status.equalsIgnoreCase("Success")) {
            status = "Successful Transaction";
        } else if (status.equalsIgnoreCase("F") || status.equalsIgnoreCase("Failed")) {
            status = "Failed";
        }else if (status.equalsIgnoreCase("T") || status.equalsIgnoreCase("Timed-out")) {
            status = "Timed-out";
        }
        return status;
    }

    //status dialog upi
    public static Object[] statusDialogUpi(Context mContext, String stringMsg, String upiResponse, String okButtonValue, boolean isCancelableBoolean) {
        // Builds and shows the UPI status dialog. It returns the dialog and its OK view as an
        // array so the caller can attach the dismissal action. mContext must be an Activity
        // because of the cast.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RetailerInfo ri = new RetailerInfo();
        ri.getBalance(mContext);
        dialog.setContentView(R.layout.upi_status_dialog);
        // Cancelling is turned off only when asked; otherwise the dialog keeps its default.
        if (!isCancelableBoolean) {
            dialog.setCancelable(false);
        }
        TextView success_msg, okButton, transNo_xml, transAmount_xml;
        ImageView success_image;
        success_msg = (TextView) dialog.findViewById(R.id.success_msg);
        success_image = (ImageView) dialog.findViewById(R.id.success_image);
        okButton = (TextView) dialog.findViewById(R.id.okButton);
        transNo_xml = (TextView) dialog.findViewById(R.id.transNo_xml);
        transAmount_xml = (TextView) dialog.findViewById(R.id.transAmount_xml);
        okButton.setText(okButtonValue);
        if (!TextUtils.isEmpty(stringMsg)) {
            success_msg.setText(stringMsg);
            // Only Successful Transaction gets the green tick and green text. Any other non-empty
            // message gets the blocked image in red, and an empty one leaves the layout's
            // defaults.
            if (stringMsg.equals("Successful Transaction")) {
                success_image.setImageResource(R.drawable.green_tick);
                success_msg.setTextColor(Color.parseColor("#97B75D"));
            } else {
                success_image.setImageResource(R.drawable.blocked);
                success_msg.setTextColor(Color.parseColor("#ff0000"));
            }
        }
        // upiResponse is the JSON saved by sendYesBankResponseToPwServer, and absent keys show as
        // empty text.
        if (!TextUtils.isEmpty(upiResponse)) {
            try {
                JSONObject jsonObject = new JSONObject(upiResponse.trim());
                transNo_xml.setText(jsonObject.optString("orderNo"));
                transAmount_xml.setText(jsonObject.optString("txnAmount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The width is seven eighths of the screen, e.g. 1080 px gives 1080 - 135 = 945 px.
        layoutParams.width = width - (width / 8);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        return new Object[]{dialog, okButton};
    }

}
