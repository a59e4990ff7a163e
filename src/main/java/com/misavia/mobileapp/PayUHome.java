/*
 * Lets a retailer choose an online payment mode and an amount, then runs the payment through the
 * PayU SDK screens, and during onboarding also lets the retailer skip this step. When the view is
 * created, AsyncPaymentMode fetches the available modes and fills the mode and bank spinners and
 * their lookup maps. Submitting validates the input, then either opens a browser link for the "XP"
 * mode or chains three steps. AsyncGetTransaction gets a transaction id, merchant key and URLs,
 * setPayUParameters builds the PaymentParams, and GetHashesFromServerTask fetches the hashes
 * before launchSdkUI starts the SDK activity. The SDK result returns in onActivityResult, and the
 * skip button drives two SignUpAPICall requests whose replies arrive in returnDataToClass.
 */
package com.misavia.mobileapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.data.model.Steps_Status;
import com.google.gson.Gson;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.misavia.payuui.Activity.PayUBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.ConnectionOperation;
import utility.RetailerInfo;

/**
 * Serves as the click listener for the skip button only, and as the callback target for
 * SignUpAPICall, which reports replies by case name ("SKIPPAYMENT", "ONBOARDINGDATA") to
 * returnDataToClass.
 */
public class PayUHome extends Fragment implements View.OnClickListener, SignUpAPICall.CallBackToClass {

    /**
     * Backs the payment-mode spinner; index 0 is always the "payment_type" prompt, and
     * AsyncPaymentMode appends server modes after it, so the adapter must be notified after each
     * change.
     */
    ArrayList<String> payModeArrayList = new ArrayList<>();
    ArrayAdapter<String> payModeAdapter;
    /**
     * Mode flags handed to PayUBaseActivity as intent extras; the submit handler resets all five
     * to false before setting the ones for the chosen mode code.
     */
    boolean NetBankingeEnable, CreditDebitEnable, StoredCardEnable, PayuMoneyEnable, UpiEnable;
    private Spinner spnPaymentMode, spnPayBank;
    private RetailerInfo ri;
    private PayuConfig payuConfig;
    private PaymentParams mPaymentParams;
    private EditText ettxtPayUAmount;
    private Button submit_buttontv, skip;
    /**
     * amount is captured from the text field on each submit so that validateFields and
     * AsyncGetTransaction see the same trimmed value.
     */
    private String amount, status, amountToAdd;
    /**
     * Shared by two tasks: AsyncGetTransaction creates it and dismisses it only on its own failure
     * paths, and on success GetHashesFromServerTask dismisses it in its finally block.
     */
    private ProgressDialog ringProgressDialog;
    private String tag = "Events";
    /**
     * Time of the last accepted submit tap, on the elapsedRealtime clock, used for the two-second
     * debounce.
     */
    private long mLastClickTime = 0;
    private String transId;
    private String merchantKey;
    private String userCredentials;
    private String successUrl;
    private String failureUrl;
    private String transNo, transAmount;
    private RelativeLayout rl_selectBank;
    private TextView title;

    private View view;
    private ImageView imgViewBack;
    /**
     * Maps each spinner display name to its mode code; the prompt maps to "" so no mode comparison
     * matches it, and a repeated display name from the server overwrites the earlier code.
     */
    private HashMap<String, String> PAYMENT_MODE_MAP = new HashMap<String, String>();
    /**
     * Minimum and maximum amounts keyed by display name, as in PAYMENT_MODE_MAP; a mode whose
     * entry lacks "Min" or "Max" gets 0 for that bound.
     */
    private HashMap<String, Integer> MIN_AMT_MAP = new HashMap<>();
    private HashMap<String, Integer> MAX_AMT_MAP = new HashMap<>();
    /**
     * Maps each bank name shown for the "XP" mode to the link opened in the browser; the bank
     * prompt maps to "".
     */
    private HashMap<String, String> PAYYES_MAP = new HashMap<String, String>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_pay_u, container, false);

        imgViewBack = (ImageView) view.findViewById(R.id.img_Back);
        spnPaymentMode = (Spinner) view.findViewById(R.id.spnPaymentMode);
        spnPayBank = (Spinner) view.findViewById(R.id.spnPayBank);
        rl_selectBank = (RelativeLayout) view.findViewById(R.id.rl_selectBank);
        ettxtPayUAmount = (EditText) view.findViewById(R.id.txtPayUAmount);
        submit_buttontv = (Button) view.findViewById(R.id.submit_button);
        skip = (Button) view.findViewById(R.id.skip);
        skip.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.title);

        // Extras come from the host activity's intent, not from the fragment arguments, so a
        // caller can pre-fill the amount.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("AmountToAdd")) {
                try {
                    // The float is formatted with no decimals, because validateFields later parses
                    // the text with Integer.parseInt; for example 149.6 becomes "150" and 250.0
                    // becomes "250".
                    ettxtPayUAmount.setText(""+String.format("%.0f",(bundle.getFloat("AmountToAdd"))));

                    // Places the cursor after the pre-filled digits so the user can edit from the
                    // end.
                    ettxtPayUAmount.setSelection(ettxtPayUAmount.getText().toString().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            CommonFunction.clearFileData(getActivity());
        }

        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ACtivity  "+getActivity().getLocalClassName());
                getActivity().finish();
            }
        });

        // Fragment arguments decide the chrome: "fromOnBoarding" true hides the plan header, and
        // otherwise the title is set. The skip button stays visible only when "payment_skip" is
        // present and is neither "skipped" nor "completed".
        Bundle arg = this.getArguments();
        if (arg != null) {
            if (arg.containsKey("fromOnBoarding")) {
                if (arg.getBoolean("fromOnBoarding")) {
                    view.findViewById(R.id.plan_header1).setVisibility(View.GONE);
                } else {
                    title.setText("Online Payment");
                }
            }

            if (arg.containsKey("payment_skip")) {
                String skipped = arg.getString("payment_skip");

                if (skipped.equals("skipped") || skipped.equals("completed")) {
                    skip.setVisibility(View.GONE);
                }
            } else {
                skip.setVisibility(View.GONE);
            }
        } else {
            title.setText("Online Payment");
            skip.setVisibility(View.GONE);
        }

        // Rebuilds the list with the prompt as its first entry and maps that prompt to "", which
        // is what validateFields compares against to detect that no mode was chosen.
        payModeArrayList = new ArrayList<String>();
        payModeArrayList.add(getResources().getString(R.string.payment_type));
        PAYMENT_MODE_MAP.put(getResources().getString(R.string.payment_type), "");
        payModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, payModeArrayList);
        payModeAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
        spnPaymentMode.setAdapter(payModeAdapter);

        // ri is used throughout for party code, state, machine id, endpoints and API credentials.
        ri = new RetailerInfo();

        submit_buttontv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Read before validation, because validateFields checks the amount field against
                // this value rather than reading the EditText itself.
                amount = ettxtPayUAmount.getText().toString().trim();
                if (validateFields()) {
                    // Converts the selected display name back to its server mode code through
                    // PAYMENT_MODE_MAP.
                    String paymentModeCode = PAYMENT_MODE_MAP.get(spnPaymentMode.getSelectedItem().toString().trim());
                    if (paymentModeCode.equalsIgnoreCase("XP")) {
                        // For "XP" no amount or SDK is involved: the link for the selected bank is
                        // taken from PAYYES_MAP and opened from the dialog below.
                        final String payYesCodeLink = PAYYES_MAP.get(spnPayBank.getSelectedItem().toString().trim());

                        // The screen width sizes the dialog later; it is set to width minus a
                        // tenth, for example 1080 px gives 1080 - 108 = 972 px.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        (getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.pay_yes_confirmation_dialog);
                        dialog.setCancelable(true);
                        TextView tv_acc_no = (TextView) dialog.findViewById(R.id.tv_acc_no);
                        // Shows "PAYYES" followed by the retailer's party code as the account
                        // reference in the dialog.
                        tv_acc_no.setText("PAYYES" + new RetailerInfo().getMisavia_party_code(getActivity()));

                        Button btn_ignore = (Button) dialog.findViewById(R.id.btn_ignore);
                        // Opens the selected bank's link in a browser; any failure, such as no
                        // activity able to handle the URI, is only printed.
                        btn_ignore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Uri uriUrl = Uri.parse(payYesCodeLink);
                                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                    startActivity(launchBrowser);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        Button btn_proceed = (Button) dialog.findViewById(R.id.btn_proceed);
                        // Also opens the selected bank's link in a browser, with the same error
                        // handling as the other dialog button.
                        btn_proceed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Uri uriUrl = Uri.parse(payYesCodeLink);
                                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                    startActivity(launchBrowser);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = width - (width / 10);
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // Layout parameters are applied after show() so that the 90% width and
                        // wrap-content height act on the window that is actually displayed.
                        dialog.show();
                        dialog.getWindow().setAttributes(layoutParams);

                    } else {
                        // Clears every flag first so that a mode chosen on an earlier submit
                        // cannot leave a flag set for this one.
                        NetBankingeEnable = CreditDebitEnable = StoredCardEnable = PayuMoneyEnable = UpiEnable = false;
                        // Code-to-flag mapping: "NB" sets net banking, "DC" or "CC" set card plus
                        // stored card, "UPI" sets UPI, "CRD" sets the PayuMoney flag, and "SC"
                        // sets stored card. Any other code leaves every flag false but still
                        // starts the transaction.
                        if (paymentModeCode.equalsIgnoreCase("NB")) {
                            NetBankingeEnable = true;
                            CreditDebitEnable = false;
                            StoredCardEnable = false;

                        } else if (paymentModeCode.equalsIgnoreCase("DC") || paymentModeCode.equalsIgnoreCase("CC")) {
                            NetBankingeEnable = false;
                            CreditDebitEnable = true;
                            StoredCardEnable = true;
                        } else if (paymentModeCode.equalsIgnoreCase("UPI")) {
                            UpiEnable = true;
                        } else if (paymentModeCode.equalsIgnoreCase("CRD")) {
                            PayuMoneyEnable = true;
                            NetBankingeEnable = false;
                            CreditDebitEnable = false;
                            StoredCardEnable = false;
                        } else if (paymentModeCode.equalsIgnoreCase("SC")) {
                            StoredCardEnable = true;
                            NetBankingeEnable = false;
                            CreditDebitEnable = false;
                            StoredCardEnable = true;
                        }
                        // Starts the chain AsyncGetTransaction, setPayUParameters,
                        // GetHashesFromServerTask and launchSdkUI with the validated amount.
                        new AsyncGetTransaction().execute(amount);
                    }
                }
            }
        });

        // Handles the back key only while this root view has focus: it hides the soft keyboard if
        // some view is focused and returns true, so the event goes no further.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    View view = (getActivity()).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // Payment modes are fetched only when the network is connected; otherwise the spinner
        // holds only the prompt, and validateFields rejects every submit.
        if (CommonFunction.isNetworkConnected(getActivity())) {
            new AsyncPaymentMode().execute();
        }

        // Switches the form by mode: "XP" shows the bank spinner, resets it to its prompt and
        // hides the amount, while any other code, including the prompt's "", shows the amount and
        // clears it.
        spnPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String paymentModeCode = PAYMENT_MODE_MAP.get(spnPaymentMode.getSelectedItem().toString().trim());
                if (paymentModeCode.equalsIgnoreCase("XP")) {
                    rl_selectBank.setVisibility(View.VISIBLE);
                    spnPayBank.setSelection(0);
                    ettxtPayUAmount.setVisibility(View.GONE);
                } else {
                    rl_selectBank.setVisibility(View.GONE);
                    ettxtPayUAmount.setVisibility(View.VISIBLE);
                    ettxtPayUAmount.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * Runs its checks in order and stops at the first failure, showing a toast and returning
     * false. The checks are mode chosen, amount present if visible, bank chosen if visible, amount
     * at least Min, and amount at most Max. A non-numeric amount or a missing map entry throws, is
     * caught, and yields false with a generic toast.
     */
    private boolean validateFields() {
        boolean validation = false;

        try {
            if (spnPaymentMode.getSelectedItem().toString().trim().equals(getResources().getString(R.string.payment_type))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.select_payment_mode), Toast.LENGTH_SHORT).show();
                return false;
            } else if (ettxtPayUAmount.getVisibility() == View.VISIBLE && TextUtils.isEmpty(amount)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.mobileno_amount_enter_amount), Toast.LENGTH_SHORT).show();
                return false;
            } else if (rl_selectBank.getVisibility() == View.VISIBLE && spnPayBank.getSelectedItem().toString().trim().equals(getResources().getString(R.string.payment_sdus_bank))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.select_bank_option), Toast.LENGTH_SHORT).show();
                return false;
            } else if (ettxtPayUAmount.getVisibility() == View.VISIBLE && (Integer.parseInt(amount) < MIN_AMT_MAP.get(spnPaymentMode.getSelectedItem().toString().trim()))) {
                // The message shows Min minus one, because amounts equal to Min pass; with Min 10
                // it reads "Greater Than 9".
                Toast.makeText(getActivity(), "Amount Should Be Greater Than " + (MIN_AMT_MAP.get(spnPaymentMode.getSelectedItem().toString().trim()) - 1), Toast.LENGTH_SHORT).show();
                return false;
            } else if (ettxtPayUAmount.getVisibility() == View.VISIBLE && (Integer.parseInt(amount) > MAX_AMT_MAP.get(spnPaymentMode.getSelectedItem().toString().trim()))) {
                // The message shows Max plus one, because amounts equal to Max pass; with Max 5000
                // it reads "Less Than 5001".
                Toast.makeText(getActivity(), "Amount Should Be Less Than " + (MAX_AMT_MAP.get(spnPaymentMode.getSelectedItem().toString().trim()) + 1), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                validation = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_go_back_try), Toast.LENGTH_SHORT).show();
        }
        return validation;

    }

    /**
     * Only the skip button reaches this handler. It posts step_key "ADD_MONEY" through
     * SignUpAPICall under the case name "SKIPPAYMENT", and the reply comes back through
     * returnDataToClass.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.skip) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("step_key", "ADD_MONEY");

                SignUpAPICall apiCall = new SignUpAPICall("https://api.example/api/v1/retailer/onboarding/skip_step", 0, "SKIPPAYMENT", this, getActivity());

                apiCall.execute(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Continues the skip flow in two stages keyed by case name. A "SKIPPAYMENT" reply holding
     * "success_message" hides the skip button and requests onboarding data. The "ONBOARDINGDATA"
     * reply then decides where to go next.
     */
    @Override
    public void returnDataToClass(String caseName, String response) {
        System.out.println("data" + response);
        switch (caseName) {
            case "SKIPPAYMENT":
                try {
                    JSONObject responseJson = new JSONObject(response);

                    if (responseJson.has("success_message")) {
                        skip.setVisibility(View.GONE);

                        SignUpAPICall apiCall = new SignUpAPICall("https://api.example/api/v1/retailer/onboarding", 1, "ONBOARDINGDATA", this, getActivity());

                        apiCall.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "ONBOARDINGDATA":
                try {
                    JSONObject responseJson = new JSONObject(response);
                    Gson gson = new Gson();
                    // steps_status is mapped with Gson into Steps_Status, and the ADD_MONEY status
                    // is written back into the arguments, so a recreated view reads it as
                    // "payment_skip" and hides the skip button when it is "skipped" or
                    // "completed".
                    Steps_Status step_status = gson.fromJson(responseJson.getJSONObject("steps_status").toString(), Steps_Status.class);
                    getArguments().putString("payment_skip", step_status.getADD_MONEY().getStatus());

                    if (responseJson.has("is_onboarding_completed")) {
                        // "1" means onboarding is done: MainActivity is started with the clear
                        // flags and this activity finishes. Any other value keeps the user inside
                        // the parent onboarding fragment.
                        if (responseJson.getString("is_onboarding_completed").equals("1")) {
                            Intent intent=new Intent(getActivity(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // The parent may not be an onboarding host, so each call on it is
                            // guarded by a null check.
                            OnBoardingMainFragment bfrag = (OnBoardingMainFragment) getParentFragment();

                            if (bfrag != null)
                                bfrag.check(2, step_status.getADD_MONEY().getStatus());
                            // For "0", the parent switches to tab 0 when SERVICE_SETUP is pending,
                            // else to tab 1 when KYC is pending. Service setup is checked first,
                            // so it takes priority when both are pending.
                            if (responseJson.getString("is_onboarding_completed").equals("0")) {
                                if (step_status.getSERVICE_SETUP().getStatus().equals("pending")) {
                                    if (bfrag != null)
                                        bfrag.tabChange(0);
                                } else if (step_status.getKYC().getStatus().equals("pending")) {
                                    if (bfrag != null)
                                        bfrag.tabChange(1);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Must run after AsyncGetTransaction has stored merchantKey, transId, successUrl and
     * failureUrl, since all of them go into the PaymentParams. The amount is read again from the
     * text field, and the user credentials are the merchant key and party code joined by ":".
     */
    private void setPayUParameters() {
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
        userCredentials = merchantKey + ":" + ri.getMisavia_party_code(getActivity());
        mPaymentParams.setUserCredentials(userCredentials);

        payuConfig = new PayuConfig();
        if ("live".equalsIgnoreCase("live")) {
            payuConfig.setEnvironment(0);
        } else {
            payuConfig.setEnvironment(2);
        }

        // The hashes are computed by the server from these same parameters, so mPaymentParams must
        // not change between here and launchSdkUI.
        new GetHashesFromServerTask().execute(mPaymentParams);
    }

    /**
     * Hands the config, parameters, hashes and mode flags to PayUBaseActivity. Request code 100 is
     * the one onActivityResult waits for.
     */
    public void launchSdkUI(PayuHashes payuHashes) {
        Intent intent = new Intent(getActivity(), PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);
        intent.putExtra("NetBankingoption", NetBankingeEnable);
        intent.putExtra("CreditDebitOption", CreditDebitEnable);
        intent.putExtra("UpiEnable", UpiEnable);
        intent.putExtra("PayuMoneyEnable", PayuMoneyEnable);
        intent.putExtra("storedCardEnable", StoredCardEnable);
        startActivityForResult(intent, 100);
    }

    /**
     * Copies each hash the server returned into the PayuHashes object; keys missing from the
     * response leave that hash unset rather than failing.
     */
    private void setPayUHashes(PayuHashes payuHashes, JSONObject response) {
        try {
            if (response.has("payment_hash"))
                payuHashes.setPaymentHash(response.getString("payment_hash"));

            if (response.has("vas_for_mobile_sdk_hash"))
                payuHashes.setVasForMobileSdkHash(response.getString("vas_for_mobile_sdk_hash"));

            if (response.has("payment_related_details_for_mobile_sdk_hash"))
                payuHashes.setPaymentRelatedDetailsForMobileSdkHash(response.getString("payment_related_details_for_mobile_sdk_hash"));

            if (response.has("delete_user_card_hash"))
                payuHashes.setDeleteCardHash(response.getString("delete_user_card_hash"));

            if (response.has("get_user_cards_hash"))
                payuHashes.setStoredCardsHash(response.getString("get_user_cards_hash"));

            if (response.has("edit_user_card_hash"))
                payuHashes.setEditCardHash(response.getString("edit_user_card_hash"));

            if (response.has("save_user_card_hash"))
                payuHashes.setSaveCardHash(response.getString("save_user_card_hash"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request 100 with a non-null intent is handled. The "payu_response" JSON supplies
     * status, txnid and amount for PayUTransactionStatus. The host activity then finishes only
     * when arguments exist without "fromOnBoarding", so it stays open in the onboarding flow and
     * when there are no arguments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && data != null) {
            String payu_response = data.getStringExtra("payu_response");

            try {
                JSONObject dataFromPayU = new JSONObject(payu_response);

                status = dataFromPayU.getString("status");
                transNo = dataFromPayU.getString("txnid");
                transAmount = dataFromPayU.getString("amount");

                Intent intent = new Intent(getActivity(), PayUTransactionStatus.class);
                intent.putExtra("transStatus", status);
                intent.putExtra("transNo", transNo);
                intent.putExtra("transAmount", transAmount);

                startActivity(intent);
                Bundle arg = this.getArguments();

                if (arg != null) {
                    if (!arg.containsKey("fromOnBoarding")) {
                        getActivity().finish();
                    }
                }
            } catch (JSONException e) {
                // A missing or malformed "payu_response", or a missing key, lands here and shows
                // the declined-transaction message instead of the status screen.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.trasaction_decile), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * First network step of a payment: it asks the server for a transaction id, merchant key and
     * success and failure URLs for the given amount.
     */
    public class AsyncGetTransaction extends AsyncTask<String, Void, String> {

        private String payUTransApi, apiUserName, apiPassword;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Endpoint and credentials are read through ri here on the UI thread, before
            // doInBackground runs.
            ringProgressDialog = CommonFunction.getProgressDialog(getActivity());
            payUTransApi = ri.getPayUTransactionApi(getActivity());
            apiUserName = ri.getPayUApiUserName(getActivity());
            apiPassword = ri.getPayUApiPassword(getActivity());

        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // The request body identifies the retailer through state, party code and machine
                // id, together with fixed brand, device, app-type and version values and the
                // requested amount.
                String amount = args[0];
                String result = "";
                JSONObject loginObject = new JSONObject();
                loginObject.put("state", ri.getState(getActivity()));
                loginObject.put("brand", "PW");
                loginObject.put("countercode", ri.getMisavia_party_code(getActivity()));
                loginObject.put("device", "MOBILE");
                loginObject.put("apptype", "MPOS");
                loginObject.put("machineid", ri.getMachine_id(getActivity()));
                loginObject.put("appver", "4.66.9");
                loginObject.put("amount", amount);

                // Any exception while building or sending the request returns "", which
                // onPostExecute treats as a connection problem.
                result = ConnectionOperation.performPostCall(payUTransApi, loginObject, apiUserName, apiPassword);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Branches on the reply: empty shows a connection toast, "error" "true" shows the
                // server's "msg" on the amount field and clears it, and "error" "false" stores the
                // values and continues. A reply with no "error" key shows a data-not-received
                // toast.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    ringProgressDialog.dismiss();
                } else {
                    JSONObject jsonresult = new JSONObject(result);
                    if (jsonresult.has("error")) {
                        if (jsonresult.getString("error").trim().equalsIgnoreCase("true")) {
                            showMessage(ettxtPayUAmount, jsonresult.getString("msg").trim());
                            ettxtPayUAmount.setText("");
                            ringProgressDialog.dismiss();
                        } else if (jsonresult.getString("error").trim().equalsIgnoreCase("false")) {

                            // Each value is overwritten only when its key is present, so an absent
                            // key leaves whatever an earlier transaction stored.
                            if (jsonresult.has("TransactionId")) {
                                transId = jsonresult.getString("TransactionId").trim();
                            }
                            if (jsonresult.has("MerchantKey")) {
                                merchantKey = jsonresult.getString("MerchantKey").trim();
                            }
                            if (jsonresult.has("SuccessUrl")) {
                                successUrl = jsonresult.getString("SuccessUrl").trim();
                            }
                            if (jsonresult.has("FailureUrl")) {
                                failureUrl = jsonresult.getString("FailureUrl").trim();
                            }
                            // The progress dialog is left open on this path;
                            // GetHashesFromServerTask dismisses it when the hash request finishes.
                            setPayUParameters();

                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
                        ringProgressDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                // A reply that is not valid JSON, or a missing "msg", ends here; the dialog is
                // dismissed so it does not stay on screen.
                ringProgressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.no_response), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    /**
     * Second network step of a payment: it sends the payment parameters to the hash endpoint and,
     * on success, fills PayuHashes and launches the SDK screen.
     */
    public class GetHashesFromServerTask extends AsyncTask<PaymentParams, Void, String> {


        @Override
        protected String doInBackground(PaymentParams... postParams) {
            // Starts as "" so that any exception in building or posting the request shows up in
            // onPostExecute as an empty reply.
            String merchantHash = "";
            try {
                String payUHashApi = ri.getPayUHashApi(getActivity());
                JSONObject loginObject = new JSONObject();
                loginObject.put("key", postParams[0].getKey());
                loginObject.put("amount", postParams[0].getAmount());
                loginObject.put("txnid", postParams[0].getTxnId());
                loginObject.put("email", postParams[0].getEmail());
                loginObject.put("productinfo", postParams[0].getProductInfo());
                loginObject.put("firstname", postParams[0].getFirstName());
                loginObject.put("user_credentials", postParams[0].getUserCredentials());

                merchantHash = ConnectionOperation.performPostCall(payUHashApi, loginObject, ri.getPayUApiUserName(getActivity()), ri.getPayUApiPassword(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return merchantHash;
        }

        @Override
        protected void onPostExecute(String merchantHash) {
            super.onPostExecute(merchantHash);

            try {
                PayuHashes payuHashes = new PayuHashes();
                // Branches on the reply as AsyncGetTransaction does: empty means a connection
                // problem, "error" "true" shows the server's message on the amount field, and
                // "error" "false" sets the hashes and launches the SDK.
                if (TextUtils.isEmpty(merchantHash)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } else {

                    JSONObject jsonresult = new JSONObject(merchantHash);
                    if (jsonresult.has("error")) {
                        if (jsonresult.getString("error").trim().equalsIgnoreCase("true")) {
                            showMessage(ettxtPayUAmount, jsonresult.getString("msg").trim());
                            ettxtPayUAmount.setText("");
                        } else if (jsonresult.getString("error").trim().equalsIgnoreCase("false")) {
                            setPayUHashes(payuHashes, jsonresult);
                            launchSdkUI(payuHashes);//PayU
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();

                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_response), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                // Runs on every outcome, closing the dialog that AsyncGetTransaction opened at the
                // start of the chain.
                ringProgressDialog.dismiss();
            }
        }
    }


    /**
     * Loads the payment modes with their amount limits, and the bank list for the "XP" mode, once
     * when the view is created; it uses its own progress dialog.
     */
    public class AsyncPaymentMode extends AsyncTask<String, Void, String> {


        private String paymentModeApi, apiUserName, apiPassword;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonFunction.getProgressDialog(getActivity());
            paymentModeApi = ri.getPaymentModeApi(getActivity());
            apiUserName = ri.getPayUApiUserName(getActivity());
            apiPassword = ri.getPayUApiPassword(getActivity());
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String result = "";
                JSONObject loginObject = new JSONObject();
                // The only request field is the retailer's party code, sent as "agentcode".
                loginObject.put("agentcode", ri.getMisavia_party_code(getActivity()));
                result = ConnectionOperation.performPostCall(paymentModeApi, loginObject, apiUserName, apiPassword);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // The dialog is dismissed before parsing, so it closes even when the JSON parse
                // fails. An empty reply throws here and shows the no-response toast.
                progressDialog.dismiss();
                JSONObject jsonresult = new JSONObject(result);
                if (jsonresult.has("error")) {
                    if (jsonresult.getString("error").trim().equalsIgnoreCase("true")) {
                        Toast.makeText(getActivity(), jsonresult.getString("msg").trim(), Toast.LENGTH_SHORT).show();
                    } else if (jsonresult.getString("error").trim().equalsIgnoreCase("false")) {

                        if (jsonresult.has("olpmode")) {
                            JSONArray olpmode_array = jsonresult.getJSONArray("olpmode");
                            // Each "olpmode" entry adds its "name" to the spinner and maps it to
                            // its "code" and limits. "Min" and "Max" arrive as strings and are
                            // parsed to int; a non-numeric value throws and stops the remaining
                            // entries from loading.
                            for (int i = 0; i < olpmode_array.length(); i++) {

                                JSONObject olpmodeObj = olpmode_array.getJSONObject(i);
                                String value = olpmodeObj.getString("code");
                                String key = olpmodeObj.getString("name");
                                int min = 0, max = 0;

                                if (olpmodeObj.has("Min")) {
                                    min = Integer.parseInt(olpmodeObj.getString("Min"));
                                }

                                if (olpmodeObj.has("Max")) {
                                    max = Integer.parseInt(olpmodeObj.getString("Max"));
                                }

                                payModeArrayList.add(key);
                                PAYMENT_MODE_MAP.put(key, value);
                                MIN_AMT_MAP.put(key, min);
                                MAX_AMT_MAP.put(key, max);

                            }
                            // Refreshes the mode spinner after all entries are appended, so the
                            // new modes show after the prompt.
                            payModeAdapter.notifyDataSetChanged();
                        }
                        // The bank list is rebuilt from scratch with its own prompt first, mapped
                        // to "". validateFields compares against that prompt to reject a submit
                        // with no bank chosen.
                        if (jsonresult.has("XP")) {
                            JSONArray XP_array = jsonresult.getJSONArray("XP");
                            ArrayList<String> arrayList = new ArrayList<String>();
                            arrayList.add(getResources().getString(R.string.payment_sdus_bank));
                            PAYYES_MAP.put(getResources().getString(R.string.payment_sdus_bank), "");

                            for (int i = 0; i < XP_array.length(); i++) {

                                JSONObject olpmodeObj = XP_array.getJSONObject(i);
                                String value = olpmodeObj.getString("code");
                                String key = olpmodeObj.getString("name");
                                arrayList.add(key);

                                PAYYES_MAP.put(key, value);
                            }

                            // This local adapter shares its name with the mode adapter field but
                            // is a separate object, bound only to the bank spinner.
                            ArrayAdapter<String> payModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrayList);
                            payModeAdapter.setDropDownViewResource(R.layout.spinner_dopdown_item);
                            spnPayBank.setAdapter(payModeAdapter);
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_response), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a server error message by setting it as the EditText's error and moving focus to it,
     * so the message appears on the amount field.
     */
    private void showMessage(EditText editText, String message) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.colorWhite));
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(message);
        ssbuilder.setSpan(fgcspan, 0, message.length(), 0);
        editText.setError(message);
        editText.requestFocus();
    }
}
