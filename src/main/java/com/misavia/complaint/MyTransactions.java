/*
 * Shows a retailer's transactions in a list, lets the user search them by transaction number or by
 * date, and opens the complaint screen. onCreate reads endpoint URLs and a JWT key from the
 * launching intent and closes the screen if any are missing. It then requests complaint master
 * data, and once that returns through returnToActivity the unfiltered transaction report is
 * fetched. Every report request, searched or not, comes back through returnDataToClass under the
 * TRANSACTIONDETAIL tag, which fills or clears the shared adapter. The date picker and the Find
 * button share the year, month and day fields, so the date searched is always the one last picked.
 */
package com.misavia.complaint;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.model.TransactionResponseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TransactionAPICall;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.MyTransactionAdapter;
import utility.MyTransactionModel;
import utility.RetailerInfo;

/**
 * Acts as the callback target for both async helpers; the string tag passed to each request is
 * what routes its result to the right handling.
 */
public class MyTransactions extends Activity implements AsynkJWTAPI.CallBackData, View.OnClickListener, TransactionAPICall.CallBackToClass {
    private String tag = MyTransactions.class.getSimpleName();
    private TextView noData;
    private Button btnFind;
    private TextView btnOthers, btnComplaint;
    private EditText etTransNo, etTransDate;
    private RadioButton rb_trno, rb_trdate;
    private LinearLayout ll_Trdate;
    private View viewDivider;
    private RadioGroup rg_searchtype;
    private Calendar calendar;
    /**
     * Search date parts, starting at today and overwritten by the picker; month is zero-based as
     * from Calendar, so one is added wherever it is shown or sent.
     */
    private int year, month, day;
    /**
     * Set only from the api_details extra in onCreate.
     */
    private String masterDataTicketApi, uploadTicketDocApi, getTicketDataApi, raiseTicketApi, getTransDetailApi, api_username, api_password, jwtKey;
    private static final String Interface = "MOBILE";
    private static final String source = "RETAILER";
    private String retCode;
    /**
     * Raw master data JSON from the MASTERDATA call, null until that callback has run; handed to
     * the adapter and to the complaint screen.
     */
    private String masterApiResponse;
    private MyTransactionAdapter madapter;
    private RecyclerView recyclerView;
    /**
     * Backing list given to the adapter, cleared in place when the Others button is pressed.
     */
    ArrayList<MyTransactionModel> modelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transactions);
        getViewsById();
        setHeader();

        // The api_details extra must be a JSON object holding a urls object and a
        // login_credentials object; the first missing key throws and leaves every later field
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String apiCredentials = bundle.getString("api_details");
            try {
                JSONObject jsonObject = new JSONObject(apiCredentials);
                JSONObject jsonObject1 = jsonObject.getJSONObject("urls");
                masterDataTicketApi = jsonObject1.getString("masterdataticket");
                uploadTicketDocApi = jsonObject1.getString("uploadticketdoc");
                getTicketDataApi = jsonObject1.getString("getticketdata");
                raiseTicketApi = jsonObject1.getString("raiseticket");
                getTransDetailApi = jsonObject1.getString("gettransdetail");

                JSONObject jsonObject2 = jsonObject.getJSONObject("login_credentials");
                api_username = jsonObject2.getString("api_username");
                api_password = jsonObject2.getString("api_password");
                jwtKey = jsonObject2.getString("jwt_key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null counts as empty here, so a missing bundle, a JSON error or a blank value all end
        // the activity before any listener or request is set up.
        if (TextUtils.isEmpty(masterDataTicketApi) || TextUtils.isEmpty(uploadTicketDocApi) ||
                TextUtils.isEmpty(getTicketDataApi) || TextUtils.isEmpty(raiseTicketApi) ||
                TextUtils.isEmpty(getTransDetailApi) || TextUtils.isEmpty(jwtKey) ||
                TextUtils.isEmpty(api_username) || TextUtils.isEmpty(api_password)) {
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        modelList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mlayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mlayoutManager);
        // The adapter gets the JWT key and ticket endpoints so each row can fetch and raise
        // tickets itself.
        madapter = new MyTransactionAdapter(this, modelList, jwtKey, getTicketDataApi, raiseTicketApi, uploadTicketDocApi);
        recyclerView.setAdapter(madapter);
        rb_trno.setOnClickListener(this);
        rb_trdate.setOnClickListener(this);
        btnFind.setOnClickListener(this);
        btnOthers.setOnClickListener(this);
        btnComplaint.setOnClickListener(this);
        etTransDate.setOnClickListener(this);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        RetailerInfo retailerInfo = new RetailerInfo();
        retCode = retailerInfo.getMisavia_party_code(this);
        // Request body for the master data call, keyed by the retailer code read from stored
        // retailer info.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("source", source);
        hashMap.put("interface", Interface);
        hashMap.put("userId", retCode);
        hashMap.put("sessionId", "PW");
        // The MASTERDATA tag is what returnToActivity matches on; its result is chained into the
        // first report fetch.
        new AsynkJWTAPI(hashMap, MyTransactions.this, this, "MASTERDATA", jwtKey, true).execute(masterDataTicketApi);
    }

    private void getViewsById() {
        recyclerView = (RecyclerView) findViewById(R.id.reclistView);
        noData = (TextView) findViewById(R.id.no_data);
        btnFind = (Button) findViewById(R.id.btnFind);
        btnOthers = (TextView) findViewById(R.id.btnOthers);
        btnComplaint = (TextView) findViewById(R.id.btnComplaint);
        rb_trno = (RadioButton) findViewById(R.id.rb_trno);
        rb_trdate = (RadioButton) findViewById(R.id.rb_trdate);
        etTransNo = (EditText) findViewById(R.id.etTransNo);
        etTransDate = (EditText) findViewById(R.id.etTransDate);
        rg_searchtype = (RadioGroup) findViewById(R.id.rg_searchtype);
        ll_Trdate = (LinearLayout) findViewById(R.id.ll_Trdate);
        viewDivider = findViewById(R.id.divider);
    }

    private void setHeader() {
        ((TextView) findViewById(a1pay.pgsdk.R.id.title)).setText(getResources().getString(R.string.sidemenu_head_trans));
        ImageView imageView = (ImageView) findViewById(R.id.img_Back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void returnToActivity(String res, String tag) {
        System.out.println("Res data" + res);
        // Results with any other tag are ignored.
        if (tag.equals("MASTERDATA")) {
            masterApiResponse = res;
            madapter.setCRMMasterData(masterApiResponse);
            // When offline, the master data is still stored but no report is requested and no
            // message is shown, so the list stays empty.
            if (CommonFunction.isNetworkConnected(MyTransactions.this)) {
                TransactionAPICall transactionAPICall = new TransactionAPICall("https://api.payment-portal.example/api/v1/retailer/pos_sale_report",
                        1, "TRANSACTIONDETAIL", this, MyTransactions.this);
                transactionAPICall.execute();
            }
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // Every view registered in onCreate lands here by id; any exception is printed and the
            // click is dropped.
            switch (v.getId()) {
                case R.id.btnFind:
                    // Only a checked transaction-number button picks the number search; any other
                    // state falls to the date branch.
                    if (rb_trno.isChecked()) {
                        if (TextUtils.isEmpty(etTransNo.getText().toString())) {
                            Toast.makeText(this, "Please enter transaction number", Toast.LENGTH_SHORT).show();
                        } else {
                            if (CommonFunction.isNetworkConnected(MyTransactions.this)) {
                                String mUrl = "https://api.payment-portal.example/api/v1/retailer/pos_sale_report?system_transaction_id="
                                        + Uri.encode(etTransNo.getText().toString());
                                TransactionAPICall transactionAPICall = new TransactionAPICall(mUrl,
                                        1, "TRANSACTIONDETAIL", MyTransactions.this, MyTransactions.this);
                                transactionAPICall.execute();
                            }
                        }
                    } else {
                        // The field text is only checked for emptiness; the request itself is
                        // built from the year, month and day fields set by the picker.
                        if (TextUtils.isEmpty(etTransDate.getText().toString())) {
                            Toast.makeText(this, "Please select a date", Toast.LENGTH_SHORT).show();
                        } else {
                            String mMonth = (month + 1) + "";
                            String mDay = day + "";
                            Log.e("Day", "Date======....." + mDay);
                            // Pads single-digit days, so day 5 becomes 05 while day 12 stays as
                            // is.
                            if (day < 10) {
                                mDay = "0" + mDay;
                            }
                            // The report API expects the date as yyyy-MM-dd
                            String date = "";
                            // Builds yyyy-MM-dd: month index 2 gives mMonth 3 and is written as
                            // -03-, while index 11 gives 12 with no padding.
                            if ((month + 1) < 10) {
                                date = year + "-0" + mMonth + "-" + mDay;

                            } else {
                                date = year + "-" + mMonth + "-" + mDay;
                            }
                            // With no network the search is silently skipped.
                            if (CommonFunction.isNetworkConnected(MyTransactions.this)) {
                                String mUrl = "https://api.payment-portal.example/api/v1/retailer/pos_sale_report?transaction_date=" + date;
                                TransactionAPICall transactionAPICall = new TransactionAPICall(mUrl,
                                        1, "TRANSACTIONDETAIL", MyTransactions.this, MyTransactions.this);
                                transactionAPICall.execute();
                            }
                        }
                    }
                    break;
                // Reveals the search controls and empties the list until a search returns.
                case R.id.btnOthers:
                    rg_searchtype.setVisibility(View.VISIBLE);
                    ll_Trdate.setVisibility(View.VISIBLE);
                    btnOthers.setVisibility(View.GONE);
                    viewDivider.setVisibility(View.GONE);
                    modelList.clear();
                    madapter.notifyDataSetChanged();
                    break;
                case R.id.btnComplaint:
                    // Passes master data and ticket endpoints; masterApiResponse is null if this
                    // is pressed before the MASTERDATA callback.
                    Intent intent1 = new Intent(MyTransactions.this, RaiseComplaintActivity.class);
                    intent1.putExtra("masterdata", masterApiResponse);
                    intent1.putExtra("jwtKey", jwtKey);
                    intent1.putExtra("raiseTicketApi", raiseTicketApi);
                    intent1.putExtra("uploadTicketDocApi", uploadTicketDocApi);
                    startActivity(intent1);
                    break;

                // Switching search type clears the other input's text so a stale value is not
                // searched.
                case R.id.rb_trno:
                    etTransNo.setVisibility(View.VISIBLE);
                    etTransDate.setVisibility(View.GONE);
                    etTransNo.setText("");
                    break;
                case R.id.rb_trdate:
                    etTransNo.setVisibility(View.GONE);
                    etTransDate.setVisibility(View.VISIBLE);
                    etTransDate.setText("");
                    break;
                case R.id.etTransDate:
                    // The picker opens on the last picked date, or today if none was picked.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(MyTransactions.this, datePickerListener, year, month, day);
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // Display form is d-MM-yyyy with the day unpadded, so day 5 and month index 2 show
            // 5-03- followed by the year, unlike the yyyy-MM-dd sent to the server.
            if ((month + 1) < 10) {
                etTransDate.setText(day + "-0" + (month + 1) + "-" + year);

            } else {
                etTransDate.setText(day + "-" + (month + 1) + "-" + year);
            }

        }
    };

    @Override
    public void returnDataToClass(String tag, String data) {
        if (tag.equals("TRANSACTIONDETAIL")) {
            System.out.println("data  " + data);
            // An empty response only shows a toast and leaves the current list unchanged.
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                TransactionResponseModel responseModel = gson.fromJson(data, TransactionResponseModel.class);
                // Status is compared as a string; 400 and 404 both show the server's message and
                // empty the list.
                if (responseModel.getStatus() != null && responseModel.getStatus().equals("400")) {
                    Toast.makeText(this, responseModel.getError_message(), Toast.LENGTH_SHORT).show();
                    madapter.clearxdata();
                } else if (responseModel.getStatus() != null && responseModel.getStatus().equals("404")) {
                    Toast.makeText(this, responseModel.getError_message(), Toast.LENGTH_SHORT).show();
                    madapter.clearxdata();
                } else {
                    // Any other status, including a missing one, is treated as success and the raw
                    // JSON is read for a data array.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        // Without a data key nothing is updated and no message is shown.
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The anonymous TypeToken subclass keeps the generic element type so
                            // Gson builds MyTransactionModel objects rather than plain maps.
                            Type listtype = new TypeToken<ArrayList<MyTransactionModel>>() {
                            }.getType();
                            ArrayList<MyTransactionModel> models = gson.fromJson(jsonArray.toString(), listtype);
                            // Made visible here in case the list view starts hidden.
                            recyclerView.setVisibility(View.VISIBLE);
                            madapter.updateView(models);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                Toast.makeText(this, "Data not found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
