/*
 * Shows a confirmation screen for a recharge whose details arrive as intent extras, submits it,
 * then shows the outcome. onCreate reads the extras, fills the summary rows and wires the confirm
 * button. The first tap builds a doTransaction request that AsynkJWTFlexi posts to the flexi URL
 * with the JWT key, and the reply comes back through returnToActivity. A status that is neither
 * SUCCESS nor contains FAIL triggers one reQuery request through the same callback, and a SUCCESS
 * on either path starts a balance refresh whose reply returnDataToClass stores in RetailerInfo.
 * The confirm button's label is the shared state that decides whether a tap submits or closes, and
 * with the tapped service tile it sets the result code returned to the caller.
 */
package com.misavia.flexi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import utility.AsynkJWTFlexi;
import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class TransactionComplete extends Activity implements AsynkJWTFlexi.CallBackData,View.OnClickListener, SignUpAPICall.CallBackToClass {
    private final String TAG = TransactionComplete.class.getSimpleName();
    /**
     * Action names go into the request body and are also passed with each request, so
     * returnToActivity can tell which request a reply belongs to.
     */
    private final String actionRequery = "reQuery";
    private final String actionDoTransaction = "doTransaction";
    /**
     * Result codes for the calling activity: 2020 reports that a transaction reply arrived and the
     * screen closed, and 2021 asks for another recharge, with the chosen service code in the
     * service_code extra.
     */
    private final static int RESULT_CODE_TRANSACTION = 2020;
    private final static int RESULT_CODE_AGAIN = 2021;
    private TextView mobilenoHeader,txtMobDth;
    private String flexiAPIURL,flexiJwtKey;
    /**
     * Copied from intent extras in onCreate; amountValue must parse as a double, because onCreate
     * adds it to the charge to get the total.
     */
    private String operatorCode,circleCode,product,productkey,serviceCode,deviceNumber,direct,amountValue;
    private String planId,planName,planCircleCode,subscriptionType,accountCode,partyCode,partnerCode,operatorName,circleName;
    /**
     * Bundle.getDouble returns 0.0 for a missing key, so an absent charge counts as zero in both
     * the total and the request.
     */
    private double convenienceCharge;
    private TextView transnum, opt, cir, prod, mobile, amount, tvConfirm, tvNote, tvRechargeStatus, totalPayable, convcharges;
    private LinearLayout ll_transno,llTransStatus,llMenus,ll_toPay;
    private ImageView imgRechargeStatus;
    /**
     * Service tiles that appear after a reply; this activity's onClick handles them and returns a
     * service code to the caller.
     */
    private LinearLayout ll_prepaid, ll_postpaid, ll_dth, ll_datacard;
    private LinearLayout circleRow, productRow, dthMobNoRow;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_complete);
        // Views are looked up before the extras are read because the service-specific branches
        // below hide rows through these fields.
        getViewsById();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flexiAPIURL = extras.getString("flexi_api_url");
            flexiJwtKey = extras.getString("flexiJwtKey");
            operatorCode = extras.getString("operatorCode");
            circleCode = extras.getString("circleCode");
            convenienceCharge = extras.getDouble("convenienceCharge");
            product = extras.getString("product");
            productkey = extras.getString("productkey");
            serviceCode = extras.getString("serviceCode");
            direct = extras.getString("direct");
            planId = extras.getString("planId");
            planName = extras.getString("planName");
            planCircleCode = extras.getString("planCircleCode");
            subscriptionType = extras.getString("subscriptionType");
            accountCode = extras.getString("accountCode");
            partyCode = extras.getString("partyCode");
            partnerCode = extras.getString("partnerCode");
            deviceNumber = extras.getString("deviceNumber");
            amountValue = extras.getString("amount");
            circleName = extras.getString("circleName");
            operatorName = extras.getString("operatorName");

        }

        // Service code 10 relabels the number header and hides the circle and product rows; a
        // separate customer mobile, when supplied, gets its own row and later replaces
        // deviceNumber as customerMobile in the request. Code 9 only relabels and hides the rows.
        if(serviceCode.equals("10")) {
            mobilenoHeader.setText(getResources().getString(R.string.confirmtrans_dth));
            circleRow.setVisibility(View.GONE);
            productRow.setVisibility(View.GONE);
            String mobileNoForDth = getIntent().getExtras().getString("mobileNoForDth");
            if (!TextUtils.isEmpty(mobileNoForDth)) {
                dthMobNoRow.setVisibility(View.VISIBLE);
                txtMobDth.setText(mobileNoForDth);
            }
        }else if(serviceCode.equals("9")){
            mobilenoHeader.setText(getResources().getString(R.string.confirmtrans_datacard));
            circleRow.setVisibility(View.GONE);
            productRow.setVisibility(View.GONE);
        }

        opt.setText(operatorName);
        cir.setText(circleName);
        // An empty product hides its row, and the request's product map is then sent empty.
        if(!TextUtils.isEmpty(product))
            prod.setText(product);
        else
            productRow.setVisibility(View.GONE);

        mobile.setText(deviceNumber);
        amount.setText(amountValue);
        convcharges.setText(Double.toString(convenienceCharge));
        // Total payable is the amount plus the charge, e.g. amount "199" with charge 2.5 gives
        // 201.5, shown after the currency string in Double's default formatting.
        double fnamtt = Double.parseDouble(amountValue) + convenienceCharge;
        totalPayable.setText(getResources().getString(R.string.Rs) + " " + fnamtt);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides what a tap means: while it still shows the confirm text the
                // tap submits, and once a reply has switched it to the recharge-again text the tap
                // returns RESULT_CODE_TRANSACTION and closes.
                if(tvConfirm.getText().toString().equalsIgnoreCase(getResources().getString(R.string.confirmtrans_sub))){
                    RetailerInfo retailerInfo = new RetailerInfo();
                    String misavia_party_code = retailerInfo.getMisavia_party_code(TransactionComplete.this);

                    HashMap<String,Object> body = new HashMap<>();
                    // Parameters travel as a one-element array holding a single map, next to the
                    // actionName.
                    Object[] arrayParameter = new Object[1];

                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("channel", "RETAIL");
                    parameters.put("operatorCode", operatorCode);
                    parameters.put("circleCode", circleCode);
                    // Both merchantUserId and merchantUserIds carry the same party code from
                    // RetailerInfo.
                    parameters.put("merchantUserId", misavia_party_code);
                    parameters.put("merchantUserIds", misavia_party_code);
                    parameters.put("convenienceCharge", convenienceCharge);

                    parameters.put("deviceNumber", deviceNumber);
                    parameters.put("amount", amountValue);
                    HashMap<String, String> productHashMap = new HashMap<>();

                    // The product map holds at most one entry, keyed by productkey.
                    if(!TextUtils.isEmpty(product))
                        productHashMap.put(productkey, product);
                    parameters.put("product", productHashMap);
                    parameters.put("serviceCode", serviceCode);
                    parameters.put("device", "mobile");

                    // The DTH customer mobile row, when filled, takes precedence; otherwise the
                    // device number doubles as the customer mobile.
                    if(TextUtils.isEmpty(txtMobDth.getText().toString().trim()))
                        parameters.put("customerMobile", deviceNumber);
                    else
                        parameters.put("customerMobile", txtMobDth.getText().toString().trim());

                    parameters.put("customerEmailid", "");
                    // The reference number joins the milliseconds since boot with the party code,
                    // e.g. 5234871 and P01 give "5234871P01", so each tap sends a new one.
                    parameters.put("referenceNumber", SystemClock.elapsedRealtime() + misavia_party_code);
                    parameters.put("direct", direct);

                    // Plan fields are sent on every request, whatever the direct value is, and
                    // missing extras become null values.
                    HashMap<String, String> directParameters = new HashMap<>();
                    directParameters.put("planId", planId);
                    directParameters.put("planName", planName);
                    directParameters.put("planCircleCode", planCircleCode);
                    directParameters.put("subscriptionType", subscriptionType);
                    directParameters.put("accountCode", accountCode);
                    directParameters.put("partyCode", partyCode);
                    directParameters.put("partnerCode", partnerCode);

                    parameters.put("directParameters", directParameters);

                    arrayParameter[0] = parameters;
                    body.put("actionName", actionDoTransaction);
                    body.put("parameters", arrayParameter);

                    Log.d(TAG + " Params:", body.toString());
                    // With no network the request is skipped without any message, and the button
                    // keeps its confirm label, so the user can tap again.
                    if (CommonFunction.isNetworkConnected(TransactionComplete.this)) {
                        String jwtKey = flexiJwtKey;
                        // This activity is passed as the CallBackData receiver, so the reply
                        // reaches returnToActivity together with the action name given here.
                        AsynkJWTFlexi asynkFlexi = new AsynkJWTFlexi(body, TransactionComplete.this, TransactionComplete.this, actionDoTransaction, true,jwtKey);
                        asynkFlexi.execute(flexiAPIURL);
                    }
                }else{
                    setResult(RESULT_CODE_TRANSACTION);
                    finish();
                }
            }
        });
    }

    private void getViewsById() {
        // The title view id comes from a different R class than the rest of this layout.
        TextView tvTitle = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        tvTitle.setText("Transaction");

        ll_transno = (LinearLayout) findViewById(R.id.ll_transno);
        transnum = (TextView) findViewById(R.id.txttransno);
        opt = (TextView) findViewById(R.id.txtselopt);
        cir = (TextView) findViewById(R.id.txtselcir);
        prod = (TextView) findViewById(R.id.txtselprod);
        mobile = (TextView) findViewById(R.id.txtselmobile);
        amount = (TextView) findViewById(R.id.txtselamount);

        txtMobDth = (TextView) findViewById(R.id.txtMobDth);
        tvConfirm = (TextView) findViewById(R.id.tvconfirm);
        mobilenoHeader = (TextView) findViewById(R.id.txtMobileVCnumber);
        tvNote = (TextView) findViewById(R.id.tvNote);

        circleRow = (LinearLayout) findViewById(R.id.llCircle);
        productRow = (LinearLayout) findViewById(R.id.llProduct);
        dthMobNoRow = (LinearLayout) findViewById(R.id.llMobNoForDth);

        totalPayable = (TextView) findViewById(R.id.txtTotalPayable);
        convcharges = (TextView) findViewById(R.id.txtconvcharges);

        tvRechargeStatus = (TextView)findViewById(R.id.tvRechargeStatus);
        llTransStatus=(LinearLayout)findViewById(R.id.llTransStatus);
        llMenus=(LinearLayout)findViewById(R.id.llMenus);
        ll_toPay=(LinearLayout)findViewById(R.id.ll_toPay);
        imgRechargeStatus = (ImageView)findViewById(R.id.imgRechargeStatus);

        ImageView imgBack = (ImageView) findViewById(R.id.img_Back);
        // The back icon goes through backPressHandle, as the hardware back key does, so both set
        // the same result.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressHandle();
            }
        });

        ll_prepaid = (LinearLayout) findViewById(R.id.ll_prepaid);
        ll_postpaid = (LinearLayout) findViewById(R.id.ll_postpaid);
        ll_dth = (LinearLayout) findViewById(R.id.ll_dth);
        ll_datacard = (LinearLayout) findViewById(R.id.ll_datacard);

        ll_prepaid.setOnClickListener(this);
        ll_postpaid.setOnClickListener(this);
        ll_dth.setOnClickListener(this);
        ll_datacard.setOnClickListener(this);
    }

    @Override
    public void returnToActivity(String output,String action) {

        // Dispatches on the action name: doTransaction replies are a plain JSON object with a
        // status field, while reQuery replies are an encoded array with a rechargeStatus field.
        if(action.equalsIgnoreCase(actionDoTransaction)){
            try {
                JSONObject jsonObject = new JSONObject(output);
                ll_transno.setVisibility(View.VISIBLE);
                // getString throws on a missing key. The catch block then shows an unknown status
                // and switches the button to rechargeagain, as for a pending status.
                transnum.setText(jsonObject.getString("merchantTransno").trim());
                opt.setText(jsonObject.getString("operatorName").trim());
                mobile.setText(jsonObject.getString("deviceNumber").trim());


                String date = jsonObject.getString("transDateTime").trim();
                String datetime[] = date.split("\\s");

                llTransStatus.setVisibility(View.VISIBLE);
                tvNote.setVisibility(View.GONE);
                // The status panel replaces the note and the pay summary, turning the confirmation
                // screen into a result screen.
                ll_toPay.setVisibility(View.GONE);

                tvRechargeStatus.setText(jsonObject.getString("status"));

                // SUCCESS is matched case-insensitively; it shows the tick and the service menu,
                // switches the button to recharge-again and refreshes the balance.
                if(tvRechargeStatus.getText().toString().trim().equalsIgnoreCase("SUCCESS")){
                    imgRechargeStatus.setBackgroundResource(R.drawable.success_bg);
                    imgRechargeStatus.setImageResource(R.drawable.tick_white);
                    llMenus.setVisibility(View.VISIBLE);
                    tvConfirm.setText(getResources().getString(R.string.rechargeagain));

                    //Call recharge refresh API to display updated balance
                    callBalanceRefresh();
                }else if(tvRechargeStatus.getText().toString().trim().toUpperCase().contains("FAIL")){
                    // On failure the button keeps its confirm label, so a later tap submits a new
                    // doTransaction with a fresh reference number, and back closes without
                    // RESULT_CODE_TRANSACTION.
                    imgRechargeStatus.setBackgroundResource(R.drawable.circle);

                }else{
                    // Any other status, such as PENDING, shows the menu and then asks the server
                    // once more through reQuery.
                    imgRechargeStatus.setBackgroundResource(R.drawable.circle);
                    llMenus.setVisibility(View.VISIBLE);
                    tvConfirm.setText(getResources().getString(R.string.rechargeagain));

                    HashMap<String, Object> body = new HashMap<>();
                    Object arrayParameter[] = new Object[1];
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("serviceCode",serviceCode);
                    // The merchant transaction number from this reply is sent as the
                    // referenceNumber for the requery.
                    parameters.put("referenceNumber",jsonObject.getString("merchantTransno").trim());
                    parameters.put("checkOperator",true);
                    arrayParameter[0] = parameters;
                    body.put("actionName", actionRequery);
                    body.put("parameters", arrayParameter);
                    Log.d(TAG+" Params:", body.toString());
                    if (CommonFunction.isNetworkConnected(TransactionComplete.this)) {
                        String jwtKey = flexiJwtKey;
                        AsynkJWTFlexi asynkFlexi = new AsynkJWTFlexi(body, TransactionComplete.this, TransactionComplete.this, actionRequery, true,jwtKey);
                        asynkFlexi.execute(flexiAPIURL);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                llTransStatus.setVisibility(View.VISIBLE);
                imgRechargeStatus.setBackgroundResource(R.drawable.circle);
                // The button switches to recharge-again, so a tap closes the screen instead of
                // resubmitting a transaction whose outcome is not known.
                tvRechargeStatus.setText("Status unknown. Please check the transaction before retrying.");
                llMenus.setVisibility(View.VISIBLE);
                tvConfirm.setText(getResources().getString(R.string.rechargeagain));
            }
        }else if(action.equalsIgnoreCase(actionRequery)){
            try {
                // The requery reply arrives as a JSON array wrapped in a quoted, escaped string,
                // which is decoded; text without outer quotes has every backslash removed. Then
                // one leading and one trailing quote go. An empty reply makes substring throw,
                // which the catch below absorbs.
                String finalresponse = output.trim().startsWith("\"") ? (String) new JSONTokener(output.trim()).nextValue() : output.replaceAll("\\\\", "");
                String str = finalresponse;
                if (str.substring(0, 1).equals("\"")) {
                    str = finalresponse.replaceFirst("\"", "");
                }
                if (str.substring(str.length() - 1).equals("\"")) {
                    str = str.substring(0, str.length() - 1);
                }
                System.out.println(str);
                // Only the first element is read; an empty array makes getJSONObject throw, and
                // the catch below absorbs it.
                JSONArray jsonArray = new JSONArray(str);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                transnum.setText(jsonObject.getString("merchantTransno").trim());
                opt.setText(jsonObject.getString("operatorName").trim());
                mobile.setText(jsonObject.getString("deviceNumber").trim());

                String date = jsonObject.getString("transDateTime").trim();
                String datetime[] = date.split("\\s");
                // The requery reports rechargeStatus instead of status but is classified by the
                // same three rules.
                tvRechargeStatus.setText(jsonObject.getString("rechargeStatus"));

                if(tvRechargeStatus.getText().toString().trim().equalsIgnoreCase("SUCCESS")){
                    imgRechargeStatus.setBackgroundResource(R.drawable.success_bg);
                    imgRechargeStatus.setImageResource(R.drawable.tick_white);
                    llMenus.setVisibility(View.VISIBLE);
                    tvConfirm.setText(getResources().getString(R.string.rechargeagain));

                    //Call recharge refresh API to display updated balance
                    callBalanceRefresh();
                }else if(tvRechargeStatus.getText().toString().trim().toUpperCase().contains("FAIL")){
                    imgRechargeStatus.setBackgroundResource(R.drawable.circle);
                }else{
                    // An undecided requery result issues no further request, so each transaction
                    // reply leads to at most one requery.
                    imgRechargeStatus.setBackgroundResource(R.drawable.circle);
                    llMenus.setVisibility(View.VISIBLE);
                    tvConfirm.setText(getResources().getString(R.string.rechargeagain));
                }
            }catch (Exception e) {
                // Requery failures are only logged, and the screen keeps what the transaction
                // reply had set.
                e.printStackTrace();
            }
        }
    }

    // Refreshes the retailer balance
    private void callBalanceRefresh(){
        // This activity is passed as the CallBackToClass, so the balance reply arrives in
        // returnDataToClass.
        SignUpAPICall tokenAPICall = new SignUpAPICall("https://api.company.example/api/v1/retailer/balance", 1, "RefreshBalance", TransactionComplete.this, this);
        tokenAPICall.execute(new JSONObject[0]);
    }

    private void backPressHandle(){
        // The confirm label is still shown before any reply and after a failure; closing in that
        // state leaves the default result, which Android delivers as RESULT_CANCELED.
        if(!tvConfirm.getText().toString().equalsIgnoreCase(getResources().getString(R.string.confirmtrans_sub)))
            setResult(RESULT_CODE_TRANSACTION);
        finish();
    }
    @Override
    public void onBackPressed() {
        backPressHandle();
    }

    @Override
    public void onClick(View v) {
        Intent i =new Intent();
        switch (v.getId()) {
            // Each tile returns RESULT_CODE_AGAIN with its own code: prepaid 8, postpaid 3, DTH 10
            // and data card 9; any other view only finishes.
            case R.id.ll_prepaid:
                i.putExtra("service_code","8");
                setResult(RESULT_CODE_AGAIN,i);
                break;
            case R.id.ll_postpaid:
                i.putExtra("service_code","3");
                setResult(RESULT_CODE_AGAIN,i);
                break;
            case R.id.ll_dth:
                i.putExtra("service_code","10");
                setResult(RESULT_CODE_AGAIN,i);
                break;
            case R.id.ll_datacard:
                i.putExtra("service_code","9");
                setResult(RESULT_CODE_AGAIN,i);
                break;
        }
        finish();

    }

    @Override
    public void returnDataToClass(String actionName, String response) {
        // optString yields an empty string for a missing key, so an absent balance or transaction
        // number is stored as empty instead of being skipped. actionName is not checked, so any
        // reply on this callback is treated as a balance reply.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String cr = jsonObject.optString("current_balance");
            String transno = jsonObject.optString("lasttransno");
            RetailerInfo retailerInfo = new RetailerInfo();
            retailerInfo.setBalance(TransactionComplete.this, cr);
            retailerInfo.setLastTransNo(TransactionComplete.this, transno);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
