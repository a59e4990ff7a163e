/*
 * Runs one payment from a retailer's device through the Ezetap SDK and reports the result to the
 * retailer's server. onCreate reads the amount, customer details, category, URLs, credentials and
 * keys from the launching intent, fills the summary view and starts SDK initialization. On
 * confirm, a signed request asks the server for an order number through AsyncJWTApi. The reply
 * arrives in returnToActivity, which starts the SDK cash or sale transaction. The SDK result comes
 * back in onActivityResult and is posted to the server by parseResponse. The status reply then
 * stores the new transaction number and balance and returns to MainActivity. orderID and mode
 * carry state between these asynchronous steps, so they only make sense in that order.
 */
package com.misavia.ezetap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eze.api.EzeAPI;
import com.ezetap.sdk.EzetapResponse;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Besides being the screen, the class is the AsyncJWTApi callback: each server reply comes back to
 * returnToActivity with the tag passed when the call was created.
 */
public class EzeTapConfirmationScreen extends Activity implements AppConstants, AsyncJWTApi.CallBackData {

    private String apiPassword;
    private String apiUserName;
    private String privateKey;
    private String publicKey;
    /**
     * The customer and amount fields start empty but are replaced by intent extras in onCreate,
     * and later code trims them without a null check.
     */
    private String amount = "";
    private String customerName = "";
    private String customerMobile = "";
    private String customerEmail = "";
    private String category = "";
    /**
     * Set from the server's snd_transno in returnToActivity, then sent back as snd_transno in
     * parseResponse; it stays empty until the first reply succeeds.
     */
    private String orderID = "";
    /**
     * Set to "CASH" or "SALE" just before the SDK transaction starts, and read in onActivityResult
     * to pick the paymentBy value and checksum input for parseResponse.
     */
    private String mode = "";
    /**
     * These two strings are used as the paymentBy parameter, as part of the checksum and as the
     * AsyncJWTApi tag that returnToActivity routes on.
     */
    private String paymentByCash = "CASH";
    private String paymentBySale = "SALE";
    private String transNoUrl;
    private String transactionUrl;
    /**
     * Tag for the post-payment report, so returnToActivity can tell its reply apart from the
     * order-number replies.
     */
    private String getTransStatusTag = "getTransStatusTag";
    private TextView tvAmount;
    private TextView tvName;
    private TextView tvMobile;
    private TextView tvEmail;
    private LinearLayout rowName;
    private LinearLayout rowMobile;
    private LinearLayout rowEmail;
    private TextView mTvActivityTitle;
    private ImageView imgViewBack;
    /**
     * The retailer values are read once in onCreate. mLastTransno goes into every checksum and is
     * stored again, through retInfo, when the status reply arrives.
     */
    private RetailerInfo retInfo;
    private String mState;
    private String mRetailerCode;
    private String mLastTransno;
    private String mMachineId;
    private static final String TAG = "EzeTapConfirmationScreen";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise an
        // exception is thrown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ezetap_confirmation);
        // Widgets are looked up before the intent is read because the title text view is set from
        // the extras.
        initializeWidgets();

        Intent fromIntent = getIntent();
        if (fromIntent != null) {
            String title = fromIntent.getStringExtra("title");
            mTvActivityTitle.setText(title);
            amount = fromIntent.getStringExtra("Amount");
            customerMobile = fromIntent.getStringExtra("Mobile");
            customerName = fromIntent.getStringExtra("Name");
            customerEmail = fromIntent.getStringExtra("Email");
            category = fromIntent.getStringExtra("Category");

            transNoUrl = fromIntent.getStringExtra("transNoUrl");
            transactionUrl = fromIntent.getStringExtra("transactionUrl");
            apiUserName = fromIntent.getStringExtra("apiUserName");
            apiPassword = fromIntent.getStringExtra("apiPassword");
            privateKey = fromIntent.getStringExtra("privateKey");
            publicKey = fromIntent.getStringExtra("publicKey");

            // Blank values are logged as "Blank" instead of an empty string.
            Log.d(TAG, "Amount: " + (amount.trim().equals("") ? "Blank" : amount));
            Log.d(TAG, "Name: " + (customerName.trim().equals("") ? "Blank" : customerName));
            Log.d(TAG, "Mobile: " + (customerMobile.trim().equals("") ? "Blank" : customerMobile));
            Log.d(TAG, "Email: " + (customerEmail.trim().equals("") ? "Blank" : customerEmail));
            Log.d(TAG, "Category: " + (category.trim().equals("") ? "Blank" : category));

        } else {
            // finish() only schedules the close, so onCreate still goes on to read retailer data,
            // fill the view and initialize the device using the field defaults.
            Toast.makeText(this, getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_LONG).show();
            finish();
        }

        retInfo = new RetailerInfo();
        mRetailerCode = retInfo.getMisavia_party_code(EzeTapConfirmationScreen.this);
        mState = retInfo.getState(EzeTapConfirmationScreen.this);
        mLastTransno = retInfo.getLastTransNo(EzeTapConfirmationScreen.this);
        mMachineId = retInfo.getMachine_id(EzeTapConfirmationScreen.this);

        // finalizeView needs the extras already loaded. initializeDevice answers asynchronously
        // through onActivityResult with REQ_CODE_INIT_DEVICE.
        finalizeView();
        initializeDevice();
    }


    /**
     * The back image closes the screen without starting any payment.
     */
    private void initializeWidgets() {
        rowName = (LinearLayout) findViewById(R.id.tableRowName);
        rowMobile = (LinearLayout) findViewById(R.id.tableRowMobile);
        rowEmail = (LinearLayout) findViewById(R.id.tableRowEmail);
        tvAmount = (TextView) findViewById(R.id.txtamount);
        tvName = (TextView) findViewById(R.id.txtname);
        tvMobile = (TextView) findViewById(R.id.txtmobile);
        tvEmail = (TextView) findViewById(R.id.txtemail);
        mTvActivityTitle = (TextView) findViewById(R.id.title);
        imgViewBack = (ImageView) findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    /**
     * The amount is always shown. A name, mobile or email that is blank after trimming hides its
     * whole row instead of showing an empty value.
     */
    private void finalizeView() {
        tvAmount.setText(amount.trim());
        if (!customerName.trim().equals(""))
            tvName.setText(customerName.trim());
        else {
            rowName.setVisibility(View.GONE);
        }

        if (!customerMobile.trim().equals(""))
            tvMobile.setText(customerMobile.trim());
        else {
            rowMobile.setVisibility(View.GONE);
        }

        if (!customerEmail.trim().equals(""))
            tvEmail.setText(customerEmail.trim());
        else {
            rowEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the SDK initialization JSON. The SDK user name is the Ezetap device serial number
     * kept by RetailerInfo, and flags such as captureSignature are passed as strings.
     */
    private void initializeDevice() {
        Log.i(TAG, "Initialize Device");
        JSONObject initJson = new JSONObject();

        try {

            if ("live".equalsIgnoreCase("live")) {
                initJson.put("demoAppKey", "demo");
                initJson.put("appMode", "PROD");
            } else {
                initJson.put("demoAppKey", "YOUR_DEMO_APP_KEY");
                initJson.put("appMode", "DEMO");
            }

            initJson.put("prodAppKey", "YOUR_PROD_APP_KEY");
            initJson.put("merchantName", "ACMEPAY");
            initJson.put("userName", retInfo.getEzetapDeviceSerno(this));
            initJson.put("currencyCode", "INR");
            initJson.put("captureSignature", "false");
            initJson.put("prepareDevice", "false");

            Log.d(TAG, "Initialize Json: " + initJson.toString());

        } catch (JSONException e) {
            Log.e(TAG, "Exception");
            e.printStackTrace();
        }
        EzeAPI.initialize(this, AppConstants.REQ_CODE_INIT_DEVICE, initJson);
    }

    /**
     * Bound from the layout's onClick. The category is trimmed and matched without regard to case,
     * so " cash " picks the cash path; any other value only shows a toast and the screen stays
     * open.
     */
    @SuppressWarnings("All")
    public void onClickXmlConfirm(final View view) {

        if (category.trim().equalsIgnoreCase("CASH")) {
            Log.i(TAG, "proceedCashPayment()");
            proceedCashPayment();
        } else if (category.trim().equalsIgnoreCase("CARD")) {
            Log.i(TAG, "proceedCardPayment()");
            proceedCardPayment();
        } else
            Toast.makeText(this, getResources().getString(R.string.ezetap_err_go_back_try), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // This only logs; each request-code case below does its own checks on data.
        if (data != null && data.hasExtra("response")) {
            Log.i(TAG, "Response: " + data.getStringExtra("response"));
        } else {
            Log.e(TAG, "Response: Null");
        }

        switch (requestCode) {
            case AppConstants.REQ_CODE_INIT_DEVICE:
                Log.d(TAG, "Inside AppConstants.REQ_CODE_INIT_DEVICE");
                try {
                    // If data or its response extra is null, the parse throws and the catch below
                    // shows the initialization toast and closes the screen.
                    JSONObject initResponse = new JSONObject(data.getStringExtra("response"));
                    Log.d(TAG, "Status: " + initResponse.getString("status"));
                    final String status = initResponse.getString("status");
                    // Only a status other than "success" closes the screen. On success the screen
                    // waits for the user to confirm.
                    if (status != null && !status.trim().equalsIgnoreCase("success")) {
                        String err_code = "";
                        String err_msg = "";
                        // getJSONObject throws when "error" is absent, which also ends in the
                        // catch block's toast and finish.
                        JSONObject error = initResponse.getJSONObject("error");
                        if (error.has("ERROR_CODE")) {
                            err_code = error.getString("ERROR_CODE");
                        }
                        if (error.has("ERROR_MESSAGE")) {
                            err_msg = error.getString("ERROR_MESSAGE");
                        }

                        Toast.makeText(this, "Try Again Later! " + err_msg + " " + err_code, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.ezetap_err_initilize_problem), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            // Both cashPayment and cardPayment start the SDK with REQ_CODE_PAY_CARD, so cash
            // results are handled in the next case with mode "CASH"; this case only logs.
            case AppConstants.REQ_CODE_PAY_CASH:
                Log.d(TAG, "Inside AppConstants.REQ_CODE_PAY_CASH");
                break;

            case AppConstants.REQ_CODE_PAY_CARD:
                Log.d(TAG, "Inside AppConstants.REQ_CODE_PAY_CARD");
                Log.d(TAG, "Mode: " + mode);
                // On RESULT_OK the response is wrapped in EzetapResponse only to log the card
                // type. Any failure there is printed and parseResponse still runs.
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "Initialize Inside IF");
                    if (data != null && data.hasExtra("response")) {
                        String strResponse = data.getStringExtra("response");
                        Log.d(TAG, "Response: " + strResponse);
                        try {
                            JSONObject jsonResponse = new JSONObject(strResponse);
                            // The "success" key is added to this local copy only; parseResponse
                            // receives the original string.
                            jsonResponse.put("success", true);
                            EzetapResponse cardResponse = new EzetapResponse(jsonResponse);
                            Log.d(TAG, "Card Type: " + cardResponse.getCardType());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        parseResponse(strResponse, mode);

                    } else {
                        Log.e(TAG, "Response: Null");
                    }
                } else if (data != null) {
                    parseResponse(data.getStringExtra("response"), mode);
                }
                break;
        }
    }


    /**
     * With no network nothing happens and no message is shown; the user can press confirm again.
     */
    private void proceedCashPayment() {
        if (CommonFunction.isNetworkConnected(this)) {
            HashMap<String, Object> params = getRequestMap();

            params.put("paymentBy", paymentByCash);
            // The checksum input is a fixed-order concatenation. For example, state "MH", counter
            // "R1", machine "M9", last transno "100" and amount "50" hash "MHPW4.66.9R1M9100" +
            // "50MPOSCASHSND".
            final String checkSum = CommonFunction.newMd5(mState + "PW4.66.9" + mRetailerCode + mMachineId + mLastTransno
                    + amount + "MPOS" + paymentByCash + "SND");
            params.put("checksum",checkSum);
            // The paymentByCash tag makes returnToActivity call cashPayment when the server
            // returns an order number.
            final AsyncJWTApi mVerifyNumber = new AsyncJWTApi(params, this, this, privateKey, publicKey, paymentByCash);
            // The execute arguments are the URL, the API user name and the password, in that
            // order.
            mVerifyNumber.execute(transNoUrl, apiUserName, apiPassword);
        }
    }

    private void proceedCardPayment() {

        if (CommonFunction.isNetworkConnected(this)) {
            HashMap<String, Object> params = getRequestMap();

            params.put("paymentBy", paymentBySale);
            // The checksum is the same as the cash one except that "SALE" replaces "CASH" before
            // the "SND" suffix.
            final String checkSum = CommonFunction.newMd5(mState + "PW4.66.9" + mRetailerCode + mMachineId + mLastTransno
                    + amount + "MPOS" + paymentBySale + "SND");
            params.put("checksum", checkSum);
            final AsyncJWTApi mVerifyNumber = new AsyncJWTApi(params, this, this, privateKey, publicKey, paymentBySale);
            mVerifyNumber.execute(transNoUrl, apiUserName, apiPassword);
        }
    }

    //get common params for Cash and Card API
    private HashMap<String, Object> getRequestMap() {
        // The locals shadow the fields, so the blank-to-"NA" substitution applies only to this
        // server request. The SDK calls in cashPayment and cardPayment still send the trimmed,
        // possibly empty, values.
        String customerName = this.customerName.trim();
        String customerMobile = this.customerMobile.trim();
        String customerEmail = this.customerEmail.trim();
        customerName = customerName.equals("") ? "NA" : customerName;
        customerMobile = customerMobile.equals("") ? "NA" : customerMobile;
        customerEmail = customerEmail.equals("") ? "NA" : customerEmail;

        HashMap<String, Object> params = new HashMap<>();

        params.put("state", mState);
        params.put("brand", "PW");
        params.put("countercode", mRetailerCode);
        params.put("device", "MOBILE");
        params.put("transno", mLastTransno);
        params.put("amount", amount);
        params.put("appver", "4.66.9");
        params.put("apptype", "MPOS");
        params.put("customerName", customerName);
        params.put("customerMobile", customerMobile);
        params.put("customerEmail", customerEmail);
        // Cashback, tip and coordinates are sent as fixed zero values; the real amount is only in
        // "amount".
        params.put("amountCashback", "0.00");
        params.put("amountTip", "0.00");
        params.put("machineid", mMachineId );
        params.put("ezetapdeviceid", retInfo.getEzetapDeviceSerno(EzeTapConfirmationScreen.this));
        params.put("latitude", "0.0");
        params.put("longitude", "0.0");
        return params;
    }

    /**
     * Reports the raw SDK response to the server together with the order number from step one,
     * signed by a checksum over the same fields plus the response.
     */
    private void parseResponse(final String strResponse, final String paymentMode) {

        try {
            Log.i(TAG, "Parse Response Method");
            // Every '+' becomes a space in the checksum input only: a response containing "a+b" is
            // hashed as "a b", while ezetaptransaction below keeps the '+'. The input ends with
            // paymentMode, the trimmed response and "TRANSACTION".
            final String checkSum = CommonFunction.newMd5((mState + "PW4.66.9" + mRetailerCode + mMachineId + mLastTransno + amount + "MPOS" + paymentMode
                    + strResponse.trim() + "TRANSACTION").replaceAll("\\+", " "));
            Log.d(TAG, "Post Payment checkSum: " + checkSum);
            HashMap<String, Object> params = new HashMap<>();
            params.put("state", mState);
            params.put("appver", "4.66.9");
            params.put("countercode", mRetailerCode);
            params.put("machineid", mMachineId);
            params.put("transno",  mLastTransno);
            params.put("snd_transno", orderID);
            params.put("amount", amount);
            params.put("device", "MOBILE");
            params.put("apptype", "MPOS");
            params.put("brand", "PW");
            params.put("paymentBy", paymentMode);
            params.put("ezetaptransaction", strResponse.trim());
            params.put("checksum",checkSum);
            // The getTransStatusTag tag sends the reply to the second branch of returnToActivity.
            final AsyncJWTApi asyncResult = new AsyncJWTApi(params, this, this, privateKey, publicKey, getTransStatusTag);
            asyncResult.execute(transactionUrl, apiUserName, apiPassword);

        } catch (final Exception object) {
            object.printStackTrace();
            CommonFunction.displayFinishAlert(EzeTapConfirmationScreen.this, getResources().getString(R.string.ezetap_err_try_again), true);
        }
    }

    /**
     * The first branch matches the tag exactly and then re-checks it without regard to case to
     * choose cash or card. Any other tag than the three known ones is ignored.
     */
    @Override
    public void returnToActivity(final String results, final String ServiceTag) {

        if (ServiceTag.equals(paymentByCash) || ServiceTag.equals(paymentBySale)) {
            String msg = "";
            String errMsg = "";
            try {
                JSONObject response = new JSONObject(results);
                // A reply with snd_transno counts as success and goes straight to the SDK. When it
                // is present neither message is set, so the finally block shows nothing.
                if (response.has("snd_transno")) {
                    orderID = response.getString("snd_transno");
                    if (ServiceTag.trim().equalsIgnoreCase(paymentByCash)) {
                        Log.d(TAG, "cashPayment(orderId)");
                        cashPayment(orderID);
                    } else if (ServiceTag.trim().equalsIgnoreCase(paymentBySale)) {
                        Log.d(TAG, "cardPayment(orderId)");
                        cardPayment(orderID);
                    }
                } else {
                    // The server's own "error" text is preferred; otherwise a generic message
                    // tagged [01] is used.
                    if (response.has("error")) {
                        errMsg = response.getString("error");
                    } else {
                        errMsg = getResources().getString(R.string.ezetap_err_some_problem_occuder) + " [01]";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg = getResources().getString(R.string.ezetap_err_try_again) + " [02]";
            } finally {
                // At most one alert is shown, and errMsg takes priority over msg. Both alerts are
                // created with true, like every other failure here.
                if(!TextUtils.isEmpty(errMsg)){
                    CommonFunction.displayFinishAlert(EzeTapConfirmationScreen.this, errMsg, true);
                } else if (!TextUtils.isEmpty(msg)){
                    CommonFunction.displayFinishAlert(EzeTapConfirmationScreen.this, msg, true);
                }
            }
        } else if (ServiceTag.equalsIgnoreCase(getTransStatusTag)) {
            String msg = "";
            String errMsg = "";
            try {
                JSONObject response = new JSONObject(results);
                // All three keys are required. The transno is stored whatever the status, but the
                // amount is saved as the balance only when the status is SUCCESS.
                if (response.has("status") && response.has("transno") && response.has("amount")) {
                    String status = response.getString("status");
                    String transno = response.getString("transno");
                    retInfo.setLastTransNo(EzeTapConfirmationScreen.this, transno);
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equalsIgnoreCase("SUCCESS")) {
                            String balance = response.getString("amount");
                            retInfo.setBalance(EzeTapConfirmationScreen.this, balance);
                        }
                    }

                    Intent intent = new Intent(EzeTapConfirmationScreen.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the
                    // front and removes the activities above it. This screen also finishes itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // The bracketed codes show where a failure happened: [01] reply without order
                    // or error, [02] unparsable order reply, [11] status reply missing keys, [22]
                    // unparsable status reply.
                    errMsg = getResources().getString(R.string.ezetap_err_try_again) + " [11]";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg = getResources().getString(R.string.ezetap_err_try_again) + " [22]";
            } finally {
                if(!TextUtils.isEmpty(errMsg)){
                    CommonFunction.displayFinishAlert(EzeTapConfirmationScreen.this, errMsg, true);
                } else if (!TextUtils.isEmpty(msg)){
                    CommonFunction.displayFinishAlert(EzeTapConfirmationScreen.this, msg, true);
                }
            }
        }
    }

    /**
     * Starts an SDK CASH@POS transaction carrying the server order number as reference1, so the
     * SDK record can be matched to the server order.
     */
    private void cashPayment(String orderId) {
        mode = "CASH";
        JSONObject request = new JSONObject();
        JSONObject options = new JSONObject();
        JSONObject refrences = new JSONObject();
        JSONObject customer = new JSONObject();
        Log.d("cashPayment", "Customer Name: " + customerName.trim());
        Log.d("cashPayment", "Customer Mobile: " + customerMobile.trim());
        Log.d("cashPayment", "Customer Email: " + customerEmail.trim());
        Log.d("cashPayment", "Amount: " + amount.trim());
        Log.d("cashPayment", "Order Id: " + orderId);
        try {
            customer.put("name", customerName.trim());
            customer.put("mobileNo", customerMobile.trim());
            customer.put("email", customerEmail.trim());

            refrences.put("reference1", orderId);

            // For cash the order amount goes in amountCashback and the main amount is fixed at
            // "0.00"; an amount of "250" is sent as amount "0.00" and amountCashback "250".
            options.put("amountCashback", amount.trim());
            options.put("references", refrences);
            options.put("customer", customer);

            request.put("amount", "0.00");
            request.put("mode", "CASH@POS");
            request.put("options", options);
            // A JSONException here is only printed, so the SDK is not started and no message is
            // shown.
            EzeAPI.cardTransaction(this, AppConstants.REQ_CODE_PAY_CARD, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an SDK SALE transaction for the full trimmed amount, with the order number as
     * reference1.
     */
    private void cardPayment(String orderId) {
        Log.d("cardPayment", "Order Id: " + orderId);
        mode = "SALE";
        try {
            JSONObject request = new JSONObject();
            JSONObject options = new JSONObject();
            JSONObject refrences = new JSONObject();
            JSONObject customer = new JSONObject();
            try {
                customer.put("name", customerName.trim());
                customer.put("mobileNo", customerMobile.trim());
                customer.put("email", customerEmail.trim());

                refrences.put("reference1", orderId);

                options.put("references", refrences);
                options.put("customer", customer);

                request.put("amount", amount.trim());
                request.put("mode", "SALE");
                request.put("options", options);
                EzeAPI.cardTransaction(this, AppConstants.REQ_CODE_PAY_CARD, request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception Card: " + e.getMessage());
        }
    }

    /**
     * The dialog cannot be cancelled, so pressing OK, which closes the activity, is the only way
     * out.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Acmepay");
        builder.setIcon(R.drawable.misavia);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Formats today's date with the "dd-MMM-yyyy" pattern in the US locale, so the month is an
     * English three-letter abbreviation, and returns an empty string if formatting throws.
     */
    private String getCurrentDate() {
        try {
            String timeStamp = new SimpleDateFormat(
                    "dd-MMM-yyyy", Locale.US).format(Calendar
                    .getInstance().getTime());
            Log.d(TAG, "Formated Current Date: " + timeStamp);
            if (timeStamp != null)
                return timeStamp.trim();
            else
                return "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        // Only the base class cleanup runs; no requests or SDK sessions are cancelled here.
        super.onDestroy();
    }
}
