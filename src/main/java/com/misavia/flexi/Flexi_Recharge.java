/*
 * Runs a recharge and bill-payment form. The service list passed in the launching intent fills the
 * operator spinner, and choosing an operator fills the circle and product spinners from that same
 * JSON. Input that passes validation is handed to TransactionComplete. Three server calls share
 * one callback, returnToActivity, which tells them apart by the tag given to each AsynkJWTFlexi
 * call: operator/circle lookup from a 10-digit number, plan listing, and plan validation. Shared
 * fields tie the steps together: the name-to-code maps, the direct flag, the directParameters, the
 * plan id and name, and the convenience charge.
 */
package com.misavia.flexi;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.AsynkJWTFlexi;
import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Acts as its own click, text, spinner and network-response listener, so each handler dispatches
 * on the view id or the request tag.
 */
public class Flexi_Recharge extends Activity implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemSelectedListener, AsynkJWTFlexi.CallBackData {

    // PERMISSION_REQUEST_CONTACT=201 for requesting contact list EXtract
    private final int PERMISSION_REQUEST_CONTACT = 201;
    // Constant For GetPlan Web Call
    private final String getPlanTag = "GETPLAN";
    // Constant For validatePlan Web Call
    private final String validatePlanTag = "VALIDATEPLAN";
    // Constant For CircleAndOprator Web Call
    private final String getCircleTag = "CIRCLEANDOPERATOR;";

    private TextView mBtnPay, mTvCircle, mViewPlan, tvConvCharges, mTvProduct;
    /**
     * mEtMobileNo carries the phone number for services 8 and 3 and the customer mobile for
     * service 10; its text watcher starts the operator lookup.
     */
    private AutoCompleteTextView mEtMobileNo, mEtDthDataCardNo;
    private RelativeLayout rl_circle, rl_product;
    private EditText mEtAmount;
    private Spinner mSpinOperator, mSpinCircle, mSpinProduct;
    private ImageView imgViewBack;
    private TextInputLayout txtDthDcardNo;

    /**
     * Set from the ViewPlanActivity result and forwarded to validatePlan and to
     * TransactionComplete; emptied by resetInputFields.
     */
    private String planid, planname;
    /**
     * mServiceCode picks the form layout and which requests run. direct holds the getPlan "direct"
     * value; resetInputFields sets it to an empty string.
     */
    private String mServiceCode, direct;
    /**
     * Set false just before a number lookup so the operator selection callback skips refilling
     * circles once. Without it, that later callback would rebuild the circle adapter and lose the
     * circle that returnToActivity already selected.
     */
    private boolean getInside = true;
    /**
     * Request code for ViewPlanActivity; its OK result carries mrp, planid and planname.
     */
    private static final int PLANS_REQUEST_CODE = 110;
    /**
     * Request code for TransactionComplete.
     */
    private static final int REQ_CODE_TRANSACTION = 1010;
    /**
     * Results from TransactionComplete: RESULT_CODE_TRANSACTION closes this screen, and
     * RESULT_CODE_AGAIN rebuilds the form for the service code it returns.
     */
    private static final int RESULT_CODE_TRANSACTION = 2020, RESULT_CODE_AGAIN = 2021;
    private String TAG = "Flexi_Recharge";

    /**
     * Keyed by displayed operator name, because every lookup starts from spinner text. Two
     * operators with the same name would leave only the last code.
     */
    private HashMap<String, String> OPT_NAME_CODE = new HashMap<String, String>();
    /**
     * Filled by fillCircleSpinner and only cleared on RESULT_CODE_AGAIN, so circles of earlier
     * operators stay. A circle name shared by operators maps to whichever code was put last.
     */
    private HashMap<String, String> CIRCLE_NAME_CODE = new HashMap<String, String>();
    /**
     * Maps product name to product code, accumulating in the same way as the circle map.
     */
    private HashMap<String, String> PRODUCT_NAME_CODE = new HashMap<String, String>();

    /**
     * Raw circle and product arrays per operator code, filled once per service in
     * setOperatorCircleData.
     */
    private HashMap<String, JSONArray> CIRCLE_NAME_MAP = new HashMap<String, JSONArray>();
    private HashMap<String, JSONArray> PRODUCT_NAME_MAP = new HashMap<String, JSONArray>();
    private String servicesArray;
    private String flexiAPIURL, flexiJwtKey;
    /**
     * The getPlan "directParameters" object, stored only when the plan screen is opened. When it
     * has planCircleCode, its five fields are copied into validatePlan and into the transaction
     * intent.
     */
    private JSONObject directParams = new JSONObject();
    private TextView mTvActivityTitle;
    /**
     * The validatePlan "charges" value, sent as convenienceCharge; reset to zero whenever the
     * operator changes.
     */
    private double conv_charges = 0.00;
    /**
     * True when the user tapped View Plan. False when getPlan runs after a circle pick only to
     * learn the direct flag, so no plan screen opens.
     */
    private boolean openPlanActivityFlag = true;
    // ContactDetails
    private ArrayList<String> contactDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.flexi_recharge_view);
        // Views must be bound before listeners, the permission flow or the spinner setup touch
        // them.
        getViewIds();
        addOnClickListener();
        // With permission already granted this fills the contact suggestions at once; otherwise it
        // waits for onRequestPermissionsResult.
        askForContactPermission();
        // setOperatorCircleData depends on servicecode and servicesArray from these extras, and
        // the network calls depend on api_url and flexiJwtKey.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mServiceCode = bundle.getString("servicecode");
            flexiAPIURL = bundle.getString("api_url");
            servicesArray = bundle.getString("servicesArray");
            flexiJwtKey = bundle.getString("flexiJwtKey");

        }
        setOperatorCircleData();
    }

    /**
     * Expects servicesArray shaped like [{serviceCode, serviceName, operators:[{operatorCode,
     * operatorName, circle:[...], products:[...]}]}]. It uses only the first entry whose
     * serviceCode matches mServiceCode.
     */
    private void setOperatorCircleData() {
        setViewsAsPerServiceType(mServiceCode);
        // If no entry matches, ServicesOperator stays empty, so parsing it throws and is caught.
        // The operator spinner then holds only the select placeholder.
        String ServicesOperator = "", ServicesName = "";
        try {
            JSONArray mainJsonObj = new JSONArray(servicesArray);
            for (int i = 0; i < mainJsonObj.length(); i++) {
                JSONObject jsonObj = mainJsonObj.getJSONObject(i);
                JSONArray operatorsArr;
                if (jsonObj.getString("serviceCode").equals(mServiceCode)) {
                    ServicesName = jsonObj.getString("serviceName");
                    operatorsArr = jsonObj.getJSONArray("operators");
                    ServicesOperator = operatorsArr.toString();
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "serviceCode: " + mServiceCode + " serviceName: " + ServicesName);
        Log.e(TAG, "operators Json: " + ServicesOperator);
        ArrayList<String> OperatorArray = new ArrayList<String>();
        // The placeholder sits at index 0 in every spinner here, so position 0 always means
        // nothing chosen.
        OperatorArray.add(0, getResources().getString(R.string.flexi_form_select));
        try {
            JSONArray operatorsArray = new JSONArray(ServicesOperator);
            OPT_NAME_CODE.clear();
            for (int i = 0; i < operatorsArray.length(); i++) {
                JSONObject obj = operatorsArray.getJSONObject(i);
                String operatorCode = obj.getString("operatorCode");
                String operatorName = obj.getString("operatorName");
                // "circle" is required. An operator without it throws, which ends the loop and
                // drops that operator and every later one.
                JSONArray circleArray = obj.getJSONArray("circle");
                // "products" is optional; operators without it get no PRODUCT_NAME_MAP entry.
                if (obj.has("products")) {
                    JSONArray productsArray = obj.getJSONArray("products");
                    PRODUCT_NAME_MAP.put(operatorCode, productsArray);
                }
                CIRCLE_NAME_MAP.put(operatorCode, circleArray);
                OperatorArray.add(operatorName);
                OPT_NAME_CODE.put(operatorName, operatorCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "ArrayList: " + OperatorArray);
        Log.i(TAG, "Length: " + OperatorArray.size());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Flexi_Recharge.this, R.layout.spinner_item, OperatorArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter makes the spinner report a selection, which runs onItemSelected with
        // position 0 and so calls resetInputFields.
        mSpinOperator.setAdapter(dataAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void getViewIds() {
        mEtMobileNo = (AutoCompleteTextView) findViewById(R.id.etMobileNo);
        mEtAmount = (EditText) findViewById(R.id.etMobileRechargeAmt);
        mSpinOperator = (Spinner) findViewById(R.id.spinMobrechargeOperator);
        mSpinProduct = (Spinner) findViewById(R.id.spinMobrechargeProduct);
        mTvProduct = (TextView) findViewById(R.id.tvMobRechProduct);
        mBtnPay = (TextView) findViewById(R.id.tvRechargeProceed);
        mTvCircle = (TextView) findViewById(R.id.tvMobRechCircle);
        mSpinCircle = (Spinner) findViewById(R.id.spinMobrechargeCircle);
        mTvActivityTitle = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        mViewPlan = (TextView) findViewById(R.id.viewplan);
        txtDthDcardNo = (TextInputLayout) findViewById(R.id.txtDthDcardNo);
        mEtDthDataCardNo = (AutoCompleteTextView) findViewById(R.id.etDthDataCardNo);
        tvConvCharges = (TextView) findViewById(R.id.tvConvCharges);
        imgViewBack = (ImageView) findViewById(R.id.img_Back);

        rl_circle = (RelativeLayout) findViewById(R.id.rl_circle);
        rl_product = (RelativeLayout) findViewById(R.id.rl_product);
    }

    /**
     * Service 8 shows plans and the mobile field only. Service 3 shows the mobile field without
     * plans. Service 10 shows both number fields and plans. Service 9 shows only the card number
     * field. Any other code leaves the layout as inflated.
     */
    private void setViewsAsPerServiceType(String mServiceCode) {
        if (mServiceCode.equals("8")) {
            //for mobile recharge
            mViewPlan.setVisibility(View.VISIBLE);
            mTvActivityTitle.setText(getResources().getString(R.string.flexi_home_mobile_recharge));
            txtDthDcardNo.setVisibility(View.GONE);
            mEtMobileNo.setVisibility(View.VISIBLE);
        } else if (mServiceCode.equals("3")) {
            //for mobile bill payment
            mViewPlan.setVisibility(View.GONE);
            mTvActivityTitle.setText(getResources().getString(R.string.flexi_home_mobile_bill_payment));
            txtDthDcardNo.setVisibility(View.GONE);
            mEtMobileNo.setVisibility(View.VISIBLE);
        } else if (mServiceCode.equals("10")) {
            //for dthrecharge
            mViewPlan.setVisibility(View.VISIBLE);
            txtDthDcardNo.setVisibility(View.VISIBLE);
            mEtMobileNo.setVisibility(View.VISIBLE);
            mTvActivityTitle.setText(getResources().getString(R.string.flexi_home_dth_recharge));
        } else if (mServiceCode.equals("9")) {
            // for data card
            mViewPlan.setVisibility(View.GONE);
            mTvActivityTitle.setText(getResources().getString(R.string.flexi_home_data_card_recharge));
            txtDthDcardNo.setVisibility(View.VISIBLE);
            mEtMobileNo.setVisibility(View.GONE);
        }
    }

    private void addOnClickListener() {
        mBtnPay.setOnClickListener(this);
        // Only the mobile field has a text watcher, so the automatic operator lookup never starts
        // from the DTH or data card field.
        mEtMobileNo.addTextChangedListener(this);
        mSpinOperator.setOnItemSelectedListener(this);
        mSpinCircle.setOnItemSelectedListener(this);
        mSpinProduct.setOnItemSelectedListener(this);
        mViewPlan.setOnClickListener(this);
        imgViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRechargeProceed:// Proceed
                rechargeOperation();
                break;
            case R.id.img_Back:
                finish();
                break;
            case R.id.viewplan:
                Log.d(TAG, "Selected Service Code: " + mServiceCode);
                // The product code is looked up only while the product spinner is shown, because a
                // hidden spinner may still hold an old adapter.
                if (mSpinProduct.getVisibility() == View.VISIBLE) {
                    Log.v(TAG, "Product: " + PRODUCT_NAME_CODE.get(mSpinProduct.getSelectedItem().toString().trim()));
                }
                Log.v(TAG, "Recharge Mob/DTH No.: " + mEtMobileNo.getText().toString().trim());
                // Passing true makes the getPlan response open ViewPlanActivity.
                requestGetPlanData(true);
                break;
        }
    }

    //Get Plan DATA
    private void requestGetPlanData(boolean openPlanActivityFlag) {
        // Plans exist only for mobile recharge (8) and DTH (10); other services return without a
        // request.
        if (mServiceCode.equals("8") || mServiceCode.equals("10")) {
            this.openPlanActivityFlag = openPlanActivityFlag;
            // An operator must be chosen and the circle must resolve. With the circle spinner on
            // its placeholder, getSelCircleCode returns null and nothing is sent. With the spinner
            // hidden, it returns "*" and the request still goes out.
            if (!TextUtils.isEmpty(getSelOperatorCode()) && !TextUtils.isEmpty(getSelCircleCode())) {
                HashMap<String, Object> signupmap = new HashMap<String, Object>();
                Object[] params = new Object[1];
                HashMap hashMap = new HashMap<String, String>();
                hashMap.put("serviceCode", mServiceCode);
                hashMap.put("operatorCode", getSelOperatorCode());
                hashMap.put("circleCode", getSelCircleCode());
                if (mServiceCode.equals("8")) {
                    // Mobile recharge sends the phone number, while DTH sends the subscriber card
                    // number from the other field.
                    hashMap.put("deviceNumber", mEtMobileNo.getText().toString().trim());
                } else {
                    hashMap.put("deviceNumber", mEtDthDataCardNo.getText().toString().trim());
                }
                // The same party code is sent under both merchantUserId and merchantUserIds.
                String partyCode = new RetailerInfo().getMisavia_party_code(this);
                hashMap.put("merchantUserId", partyCode);
                hashMap.put("merchantUserIds", partyCode);
                hashMap.put("channel", "RETAIL");
                params[0] = hashMap;
                signupmap.put("actionName", "getPlan");
                signupmap.put("parameters", params);
                Log.d(TAG + " Params:", signupmap.toString());
                // Without a network connection the request is silently not sent.
                if (CommonFunction.isNetworkConnected(this)) {
                    new AsynkJWTFlexi(signupmap, this, this, getPlanTag, true, flexiJwtKey).execute(new String[]{flexiAPIURL});
                }
            }
        }
    }

    /**
     * Runs checks in a fixed order, each gated on the last. The first failure shows its toast and
     * stops the rest; only input that passes all of them reaches TransactionComplete.
     */
    private void rechargeOperation() {
        boolean valid = true;
        if (mServiceCode.equals("8") || mServiceCode.equals("3")) {
            valid = CommonFunction.validateMobile(getApplicationContext(), mEtMobileNo.getText().toString().trim(), mEtMobileNo);
            if (valid) {
                // An empty operator spinner fails validation without a toast.
                if (mSpinOperator.getCount() > 0) {
                    if (mSpinOperator.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.flexi_form_select))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.flexi_form_operator_header), Toast.LENGTH_SHORT).show();
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }
        } else if (mServiceCode.equals("10")) {
            //DTH
            valid = CommonFunction.validateDthNo(getApplicationContext(), mEtDthDataCardNo.getText().toString().trim(), mEtDthDataCardNo, "10");
            if (valid) {
                // DTH also needs a valid customer mobile number after the card number passes.
                valid = CommonFunction.validateMobile(getApplicationContext(), mEtMobileNo.getText().toString().trim(), mEtMobileNo);
            }
        } else if (mServiceCode.equals("9")) {
            //DataCard
            valid = CommonFunction.validateDthNo(getApplicationContext(), mEtDthDataCardNo.getText().toString().trim(), mEtDthDataCardNo, "9");
        }

        if (valid) {
            // This operator check covers every service. Services 10 and 9 reach it without the
            // operator check done above for 8 and 3.
            if (mSpinOperator.getSelectedItem().equals(getResources().getString(R.string.flexi_form_select))) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.flexi_form_operator_header), Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }

        if (valid) {
            // Circle and product are checked only while their spinners are shown; operators
            // without circles or products skip these steps.
            if (mSpinCircle.getVisibility() == View.VISIBLE) {
                if (mSpinCircle.getCount() > 0) {
                    if (mSpinCircle.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.flexi_form_select))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.flexi_form_Circle_header), Toast.LENGTH_SHORT).show();
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }
        }

        if (valid) {
            if (mSpinProduct.getVisibility() == View.VISIBLE) {
                if (mSpinProduct.getCount() > 0) {
                    if (mSpinProduct.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.flexi_form_select))) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.flexi_form_products_header), Toast.LENGTH_SHORT).show();
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }
        }

        if (valid) {
            if (TextUtils.isEmpty(mEtAmount.getText().toString().trim())) {
                // When direct is YES the amount field is disabled and only a chosen plan fills it,
                // so the message differs from the plain "enter amount" case.
                if (direct.equalsIgnoreCase("YES")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.flexi_plan_error_msg_amount), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mobileno_amount_enter_amount), Toast.LENGTH_SHORT).show();
                }
                valid = false;
            }
        }
        if (valid) {
            // "0", "0.0" and "0.00" all parse to 0 and are rejected.
            double amt = Double.parseDouble(mEtAmount.getText().toString().trim());
            // Zero gets its own message; a plan price may have decimals.
            if (amt == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mobileno_amount_invalid_amount), Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }
        if (valid) {
            Intent i = new Intent(getBaseContext(), TransactionComplete.class);
            i.putExtra("flexi_api_url", flexiAPIURL);
            i.putExtra("flexiJwtKey", flexiJwtKey);
            i.putExtra("operatorCode", getSelOperatorCode());
            i.putExtra("operatorName", getSelOperatorName());
            i.putExtra("circleCode", getSelCircleCode());
            i.putExtra("circleName", getSelCircleName());
            // conv_charges is the value from the last validatePlan response, or 0 if none arrived
            // since the operator changed.
            i.putExtra("convenienceCharge", conv_charges);
            i.putExtra("amount", mEtAmount.getText().toString().trim());
            // A hidden product spinner sends empty strings rather than a stale selection.
            if (mSpinProduct.getVisibility() == View.VISIBLE) {
                i.putExtra("product", mSpinProduct.getSelectedItem().toString().trim());
                i.putExtra("productkey", PRODUCT_NAME_CODE.get(mSpinProduct.getSelectedItem().toString().trim()));
            } else {
                i.putExtra("product", "");
                i.putExtra("productkey", "");
            }
            i.putExtra("serviceCode", mServiceCode);
            i.putExtra("direct", direct);
            i.putExtra("planId", planid);
            i.putExtra("planName", planname);
            try {
                // planCircleCode is treated as a marker for all five keys. If any of the others is
                // missing, getString throws and the remaining extras are skipped, but the intent
                // is still sent.
                if (directParams.has("planCircleCode")) {
                    i.putExtra("planCircleCode", directParams.getString("planCircleCode"));
                    i.putExtra("subscriptionType", directParams.getString("subscriptionType"));
                    i.putExtra("accountCode", directParams.getString("accountCode"));
                    i.putExtra("partyCode", directParams.getString("partyCode"));
                    i.putExtra("partnerCode", directParams.getString("partnerCode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Service 10 sends the card number as deviceNumber plus the customer mobile. Service 9
            // sends the card number. Every other service sends the mobile field.
            if (mServiceCode.equals("10")) {
                i.putExtra("deviceNumber", mEtDthDataCardNo.getText().toString().trim());
                i.putExtra("mobileNoForDth", mEtMobileNo.getText().toString().trim());
            } else if (mServiceCode.equals("9")) {
                i.putExtra("deviceNumber", mEtDthDataCardNo.getText().toString().trim());
            } else {
                i.putExtra("deviceNumber", mEtMobileNo.getText().toString().trim());
            }
            startActivityForResult(i, REQ_CODE_TRANSACTION);
        }
    }

    /**
     * Resolves the operator name to its code, then to that operator's raw circle array. It fills
     * the spinner and records each circle name's code for later lookups.
     */
    private void fillCircleSpinner(String Os_Name) {
        int size = 0;
        ArrayList<String> CircleArray = new ArrayList<String>();
        CircleArray.add(0, getResources().getString(R.string.flexi_form_select));
        try {
            JSONArray circleArr = CIRCLE_NAME_MAP.get(OPT_NAME_CODE.get(Os_Name));
            for (int i = 0; i < circleArr.length(); i++) {
                JSONObject obj = circleArr.getJSONObject(i);
                String circleCode = obj.getString("circleCode");
                String circleName = obj.getString("circleName");
                CircleArray.add(circleName);
                CIRCLE_NAME_CODE.put(circleName, circleCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The placeholder always counts as one, so an operator with an empty circle array gives
        // size 1 and the circle row is hidden.
        size = CircleArray.size();
        // With no circles, the circle row is hidden.
        if (size > 1) {
            mTvCircle.setVisibility(View.VISIBLE);
            mSpinCircle.setVisibility(View.VISIBLE);
            rl_circle.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Flexi_Recharge.this, R.layout.spinner_item, CircleArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinCircle.setAdapter(dataAdapter);
        } else {
            // The hidden spinner keeps its previous adapter; getSelCircleCode and getSelCircleName
            // check visibility so that adapter is ignored.
            mTvCircle.setVisibility(View.GONE);
            mSpinCircle.setVisibility(View.GONE);
            rl_circle.setVisibility(View.GONE);
        }

    }

    /**
     * Each product entry is an object whose keys are product codes, so one entry may add several
     * products.
     */
    private void fillProductSpinner(String OperatorName) {
        int size = 0;
        ArrayList<String> ProductArray = new ArrayList<String>();
        ProductArray.add(0, getResources().getString(R.string.flexi_form_select));
        try {
            JSONArray productsArr = PRODUCT_NAME_MAP.get(OPT_NAME_CODE.get(OperatorName));
            for (int i = 0; i < productsArr.length(); i++) {
                JSONObject obj = productsArr.getJSONObject(i);
                Iterator keys = obj.keys();

                // each key is the product code, its value the product name
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String productName = obj.getString(key);

                    ProductArray.add(productName);
                    PRODUCT_NAME_CODE.put(productName, key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        size = ProductArray.size();
        if (size <= 1) {
            Log.d(TAG, "Product Null");
            rl_product.setVisibility(View.GONE);
            mTvProduct.setVisibility(View.GONE);
            mSpinProduct.setVisibility(View.GONE);
        } else {
            rl_product.setVisibility(View.VISIBLE);
            mTvProduct.setVisibility(View.VISIBLE);
            mSpinProduct.setVisibility(View.VISIBLE);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Flexi_Recharge.this, R.layout.spinner_item, ProductArray);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinProduct.setAdapter(dataAdapter);
        }
    }

    /**
     * Called on every operator selection, so a plan, amount, charge or direct flag obtained for
     * one operator is never carried over to another. It also re-enables an amount field that a
     * direct plan locked.
     */
    private void resetInputFields() {
        mEtAmount.setText("");
        mEtAmount.setEnabled(true);
        direct = "";
        directParams = new JSONObject();
        planid = "";
        planname = "";
        conv_charges = 0.00;
        tvConvCharges.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinMobrechargeOperator:
                // Runs even for the placeholder, so moving back to position 0 also wipes the plan
                // state.
                resetInputFields();
                if (position != 0) {
                    String operator = parent.getSelectedItem().toString().trim();
                    Log.d(TAG, "Opt Code: " + OPT_NAME_CODE.get(operator));
                    Log.d(TAG, "Position: " + position + ", Opt Name:" + operator);
                    Log.e(TAG, "Get Inside: " + getInside);
                    // getInside is false only right after a number lookup has already filled the
                    // circles itself.
                    if (getInside) {
                        fillCircleSpinner(operator);
                        // Puts the circle spinner on its placeholder, so no circle is chosen until
                        // the user or the lookup picks one.
                        mSpinCircle.setSelection(0);
                    }
                    // Restored right away, so the skip applies to a single selection callback
                    // only.
                    getInside = true;
                    // For Product selection(Turn OFF)
                    rl_product.setVisibility(View.GONE);
                    mTvProduct.setVisibility(View.GONE);
                    mSpinProduct.setVisibility(View.GONE);
                } else {
                    //For Circle Selection
                    mTvCircle.setVisibility(View.GONE);
                    rl_circle.setVisibility(View.GONE);
                    mSpinCircle.setVisibility(View.GONE);
                    // For Product selection(Turn OFF)
                    rl_product.setVisibility(View.GONE);
                    mTvProduct.setVisibility(View.GONE);
                    mSpinProduct.setVisibility(View.GONE);
                }
                break;
            case R.id.spinMobrechargeCircle:
                // Choosing a real circle loads the operator's products and silently asks getPlan
                // for the direct flag. Passing false means no plan screen opens.
                if (position != 0) {
                    Log.d(TAG, "Circle Position: " + position + ", " + parent.getSelectedItem().toString().trim());
                    Log.d(TAG, "Circle Code: " + CIRCLE_NAME_CODE.get(parent.getSelectedItem().toString().trim()));
                    // Products are found from the operator spinner text, not from the circle.
                    fillProductSpinner(mSpinOperator.getSelectedItem().toString().trim());
                    requestGetPlanData(false);
                }
                break;
            case R.id.spinMobrechargeProduct:
                if (position != 0) {
                    Log.d(TAG, "Position: " + position + ", " + parent.getSelectedItem().toString().trim());
                    Log.d(TAG, "Product Key: " + PRODUCT_NAME_CODE.get(parent.getSelectedItem().toString().trim()));
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (mEtMobileNo.isFocused()) {
                // Each edit that leaves exactly 10 characters after trimming starts a lookup, and
                // only for services 8 and 3.
                if (mEtMobileNo.getText().toString().trim().length() == 10) {
                    try {
                        if (mServiceCode.equals("8") || mServiceCode.equals("3")) {
                            // Cleared before the request so the operator selection that
                            // returnToActivity makes does not refill circles a second time.
                            getInside = false;
                            HashMap<String, Object> signupmap = new HashMap<String, Object>();
                            Object[] params = new Object[1];
                            HashMap hashMap = new HashMap<String, String>();
                            hashMap.put("mobileNo", mEtMobileNo.getText().toString().trim());
                            params[0] = hashMap;
                            signupmap.put("actionName", "getCircleandOperator");
                            signupmap.put("parameters", params);
                            Log.d(TAG + " Params:", signupmap.toString());
                            if (CommonFunction.isNetworkConnected(this)) {
                                new AsynkJWTFlexi(signupmap, this, this, getCircleTag, true, flexiJwtKey).execute(new String[]{flexiAPIURL});
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "Exception: " + e);
                    }
                } else {
                    // Any other length resets the operator to the placeholder. For example,
                    // deleting one digit from a 10-digit number makes the selection callback hide
                    // circles and products and clear plan state.
                    if (mSpinOperator.getSelectedItemPosition() != 0) {
                        mSpinOperator.setSelection(0);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "onTextChange Exception :" + e);
        }
    }

    @Override
    public void afterTextChanged(Editable et) {
    }

    /**
     * Returns "" while the placeholder is selected or no operators are loaded.
     */
    private String getSelOperatorCode() {
        String optcode = "";
        if (!OPT_NAME_CODE.isEmpty() && mSpinOperator.getSelectedItemPosition() > 0) {
            optcode = OPT_NAME_CODE.get(mSpinOperator.getSelectedItem().toString().trim());
            Log.v(TAG, "Operator Code: " + optcode);
        }
        return optcode;
    }

    private String getSelOperatorName() {
        String optname = "";
        if (!OPT_NAME_CODE.isEmpty() && mSpinOperator.getSelectedItemPosition() > 0) {
            optname = mSpinOperator.getSelectedItem().toString().trim();
            Log.v(TAG, "Operator Name: " + mSpinOperator.getSelectedItem().toString().trim());
        }
        return optname;
    }

    /**
     * Returns "*" when the circle row is hidden or no circles are known. It returns null while the
     * placeholder is selected, because the placeholder text is never a key in CIRCLE_NAME_CODE.
     */
    private String getSelCircleCode() {
        String circ = "";
        if (mSpinCircle.getVisibility() == View.VISIBLE && !CIRCLE_NAME_CODE.isEmpty()) {
            circ = CIRCLE_NAME_CODE.get(mSpinCircle.getSelectedItem().toString().trim());
        } else {
            circ = "*";
        }
        Log.v(TAG, "Circle Code: " + circ);
        return circ;
    }

    /**
     * "All Circle" pairs with the "*" code for the same hidden-row case.
     */
    private String getSelCircleName() {
        String circName = "";
        if (mSpinCircle.getVisibility() == View.VISIBLE && !CIRCLE_NAME_CODE.isEmpty()) {
            circName = mSpinCircle.getSelectedItem().toString().trim();
        } else {
            circName = "All Circle";
        }
        Log.v(TAG, "Circle Name: " + circName);
        return circName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chosen plan fills the amount and is then checked with validatePlan, whose response
        // sets the convenience charge.
        if (requestCode == PLANS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String mrp = data.getStringExtra("mrp");
            planid = data.getStringExtra("planid");
            planname = data.getStringExtra("planname");
            mEtAmount.setText(mrp);
            Log.d(TAG, "Recharge Amt: " + mrp + "PlanID: " + planid + "PlanName: " + planname);
            HashMap<String, Object> validateplanmap = new HashMap<String, Object>();
            Object[] params = new Object[1];
            HashMap hashMap = new HashMap<String, String>();
            // Sends the direct flag from the last getPlan response.
            hashMap.put("direct", direct);
            hashMap.put("planId", planid);
            hashMap.put("operatorCode", getSelOperatorCode());
            hashMap.put("circleCode", getSelCircleCode());
            hashMap.put("serviceCode", mServiceCode);
            // Only DTH (10) uses the card number here; every other service sends the mobile field.
            hashMap.put("deviceNumber", (mServiceCode.equals("10") ? mEtDthDataCardNo : mEtMobileNo).getText().toString().trim());
            hashMap.put("mrp", mrp);
            hashMap.put("planName", planname);

            try {
                if (directParams.has("planCircleCode")) {
                    hashMap.put("planCircleCode", directParams.getString("planCircleCode"));
                    hashMap.put("subscriptionType", directParams.getString("subscriptionType"));
                    hashMap.put("accountCode", directParams.getString("accountCode"));
                    hashMap.put("partyCode", directParams.getString("partyCode"));
                    hashMap.put("partnerCode", directParams.getString("partnerCode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String partyCode = new RetailerInfo().getMisavia_party_code(this);
            hashMap.put("merchantUserId", partyCode);
            hashMap.put("merchantUserIds", partyCode);
            hashMap.put("channel", "RETAIL");
            params[0] = hashMap;
            validateplanmap.put("actionName", "validatePlan");
            validateplanmap.put("parameters", params);
            Log.d(TAG + " Params:", data.toString());
            if (CommonFunction.isNetworkConnected(this)) {
                new AsynkJWTFlexi(validateplanmap, this, this, validatePlanTag, true, flexiJwtKey).execute(new String[]{flexiAPIURL});
            }
        }
        // TransactionComplete results are handled for any result code, but only these two act.
        if (requestCode == REQ_CODE_TRANSACTION) {
            if (resultCode == RESULT_CODE_TRANSACTION) {
                finish();
            }
            if (resultCode == RESULT_CODE_AGAIN) {
                // The next transaction may be for a different service, so every map, including the
                // raw per-operator arrays, is cleared before setOperatorCircleData rebuilds the
                // spinners for the new code.
                mServiceCode = data.getStringExtra("service_code");
                mEtMobileNo.setText("");
                mEtAmount.setText("");
                mEtDthDataCardNo.setText("");
                tvConvCharges.setText("");
                OPT_NAME_CODE.clear();
                CIRCLE_NAME_CODE.clear();
                PRODUCT_NAME_CODE.clear();

                CIRCLE_NAME_MAP.clear();
                PRODUCT_NAME_MAP.clear();
                resetInputFields();
                planid = "";
                planname = "";
                setOperatorCircleData();
            }

        }
    }

    @Override
    public void returnToActivity(String data, String Tag) {
        if (Tag.equals(getCircleTag)) {
            String serviceCode = "", operatorName = "", operatorCode = "", circleName = "", circleCode = "";
            // A looked-up number starts with no plan chosen.
            planname = "";
            planid = "";
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
                JSONObject auto_obj = obj.getJSONObject("autoFill");
                serviceCode = auto_obj.getString("serviceCode").trim();
                operatorCode = auto_obj.getString("operatorCode").trim();
                operatorName = auto_obj.getString("operatorName").trim();
                circleCode = auto_obj.getString("circleCode").trim();
                circleName = auto_obj.getString("circleName").trim();
                Log.wtf(TAG, "Selected_OptCode:" + operatorCode + " Name:" + operatorName);
                Log.wtf(TAG, "Selected_CirlcleCode:" + circleCode + " Name:" + circleName);
                if (!operatorName.isEmpty()) {
                    // An operator name missing from the list makes selCode null. The exception
                    // that follows lands in the generic catch below, which restores getInside.
                    String selCode = OPT_NAME_CODE.get(operatorName);
                    if (selCode.equals(operatorCode)) {
                        for (int i = 0; i < mSpinOperator.getCount(); i++) {
                            String item = mSpinOperator.getItemAtPosition(i).toString().trim();
                            // Matches by case-insensitive containment, and the first item
                            // containing the name wins. For example, a name "Alpha" would select
                            // an item "Alpha Prepaid".
                            if (item.toLowerCase(Locale.getDefault()).contains(operatorName.trim().toLowerCase(Locale.getDefault()))) {
                                mSpinOperator.setSelection(i);
                                //Fill Circle Spinner With The Selected Operator
                                fillCircleSpinner(mSpinOperator.getSelectedItem().toString().trim());
                                break;
                            }
                        }
                    } else {
                        // On a code mismatch no operator is selected here, so the flag is restored
                        // for the next real selection.
                        getInside = true;
                    }
                } else {
                    getInside = true;
                }
                if (!circleName.isEmpty()) {
                    String selCode = CIRCLE_NAME_CODE.get(circleName);
                    // The circle must map to the same code the server sent; an unknown circle name
                    // throws into the catch below.
                    if (selCode.equals(circleCode)) {
                        for (int i = 0; i < mSpinCircle.getCount(); i++) {
                            String item = mSpinCircle.getItemAtPosition(i).toString();
                            if (circleName.trim().equalsIgnoreCase(item)) {
                                // Only a circle still on its placeholder is replaced, so a circle
                                // the user already chose is kept. The new selection then triggers
                                // the circle callback, which loads products and calls getPlan.
                                if (mSpinCircle.getSelectedItemPosition() == 0) {
                                    mSpinCircle.setSelection(i);
                                }
                                break;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(serviceCode)) {
                    // The server's serviceCode replaces mServiceCode when present; the layout is
                    // not redone for it.
                    mServiceCode = serviceCode;
                }
            } catch (JSONException e) {
                getInside = true;
                e.printStackTrace();
            } catch (Exception e) {
                getInside = true;
                e.printStackTrace();
            }
        } else if (Tag.equals(getPlanTag)) {
            JSONObject getPlanJson = null;
            try {
                getPlanJson = new JSONObject(data);
                direct = getPlanJson.getString("direct");
                // YES locks the amount so only a chosen plan can fill it; NO unlocks it. Any other
                // value leaves the field as it was.
                if (direct.equalsIgnoreCase("YES")) {
                    mEtAmount.setClickable(false);
                    mEtAmount.setEnabled(false);
                } else if (direct.equalsIgnoreCase("NO")) {
                    mEtAmount.setClickable(true);
                    mEtAmount.setEnabled(true);
                }
                // directParameters is stored only on this path, so a silent getPlan after a circle
                // pick leaves directParams empty.
                if (openPlanActivityFlag) {
                    directParams = getPlanJson.getJSONObject("directParameters");
                    // Get plan Name With All Detail
                    JSONObject plansJson = getPlanJson.getJSONObject("plans");
                    Intent i = new Intent(this, ViewPlanActivity.class);
                    i.putExtra("plans", plansJson.toString());
                    startActivityForResult(i, PLANS_REQUEST_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Tag.equals(validatePlanTag)) {
            JSONObject getPlanJson = null;
            try {
                getPlanJson = new JSONObject(data);
                // conv_charges is assigned before the mrp check. A response without mrp keeps the
                // new charge but skips the label update.
                conv_charges = getPlanJson.getDouble("charges");
                getPlanJson.getString("mrp");
                // A charge of 0 or less hides the label.
                if (conv_charges > 0) {
                    tvConvCharges.setVisibility(View.VISIBLE);
                    tvConvCharges.setText("Convienence Charge : " + conv_charges);
                } else {
                    tvConvCharges.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Fetch The Contact List
    private void fetchContactList() {
        // Reads every phone number from the contacts provider into suggestions for the mobile
        // field.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);
        while (phones.moveToNext()) {
            try {
                String contactNumber = phones
                        .getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips dashes, spaces and parentheses, then keeps the last 10 characters. For
                // example, "+1 (555) 123-4567" becomes "+15551234567" and then "5551234567".
                contactNumber = contactNumber.trim().replace("-", "")
                        .replace(" ", "").replace(")", "")
                        .replace("(", "");
                int length = contactNumber.length();
                // A number shorter than 10 characters makes substring throw, so that contact is
                // skipped by the catch. Duplicate numbers are kept.
                contactNumber = contactNumber.substring(length - 10);
                contactDetails.add(contactNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        phones.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, contactDetails);
        // Suggestions appear after a single typed character.
        mEtMobileNo.setThreshold(1);
        mEtMobileNo.setAdapter(adapter);
    }

    //Permission Ask For Contact List
    public void askForContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Contacts access needed");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("Please confirm Contacts access");
                    // The permission request is made when the dialog closes, whether by the OK
                    // button or otherwise.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(Flexi_Recharge.this,
                                    new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CONTACT);
                }
            } else {
                fetchContactList();
            }
        } else {
            fetchContactList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT: {
                // An empty grantResults array, which happens when the request is cancelled, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchContactList();
                } else {
                    Toast.makeText(this, "No permission for contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
