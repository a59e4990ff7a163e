/*
 * Shows a Micro ATM transaction report for a date range the user picks. onCreate copies connection
 * settings and keys from the launching intent into fields and into a map handed to ReportAdapter.
 * It then wires the start, end and submit views to one click listener. The pickers are a static
 * DialogFragment that writes back through static TextViews and static from-date fields, so a start
 * date must be picked before an end date. Submit sends the dates with encrypted tokens through
 * AsyncJWTApi, whose reply arrives in returnToActivity, where it is parsed into beans and handed
 * to the adapter.
 */
package com.misavia.micro_atm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.model.MicroATMReportBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.misavia.aeps.DividerItemDecoration;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.mobileapp.R;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class MicroATMReports extends AppCompatActivity implements AsyncJWTApi.CallBackData {

    /**
     * Also passed to AsyncJWTApi as the request tag; returnToActivity only handles replies whose
     * tag equals this exact string.
     */
    final String TAG = "Micro_ATM_Reports";
    /**
     * Static so DatePickerFragment, a static nested class, can write picked dates into them;
     * onDestroy clears them.
     */
    static TextView startDate,endDate,submitReport;
    /**
     * Codes passed in the picker's "DATE" argument to say which field the dialog fills.
     */
    static final int start=101;
    static final int end=102;
    String api_username, api_password, private_key, public_key, jwtKey, report_url, masterdata_url, raise_ticket_url, get_ticket_url,serviceName;
    String crm_apidetails;
    RecyclerView recyclerView;
    ReportAdapter reportAdapter;
    TextView noRecordMsg;
    /**
     * Last picked start date, with a one-based month; the end picker reads these to set its
     * minimum date.
     */
    static int fromDay, fromMonth, fromYear;
    ImageView imgViewBack;
    private String whatsAppCallBackUrl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micro_atm_report);
        recyclerView=findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(7);
        recyclerView.addItemDecoration(dividerItemDecoration);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            api_username = bundle.getString("api_username");
            api_password = bundle.getString("api_password");
            private_key = bundle.getString("private_key");
            public_key = bundle.getString("public_key");
            jwtKey = bundle.getString("jwt_key");
            report_url = bundle.getString("report_url");
            crm_apidetails = bundle.getString("crmdetails");
            masterdata_url = bundle.getString("masterdata_url");
            raise_ticket_url = bundle.getString("raise_ticket_url");
            get_ticket_url = bundle.getString("get_ticket_url");
            serviceName = bundle.getString("service_name");
            whatsAppCallBackUrl = bundle.getString("whatsAppCallBackUrl");

        }

        // Everything the adapter needs to open receipts and tickets for a row; it reads each entry
        // back by these same keys.
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("api_username", api_username);
        reportData.put("api_password", api_password);
        reportData.put("private_key", private_key);
        reportData.put("public_key", public_key);
        reportData.put("crmdetails", crm_apidetails);
        reportData.put("masterdata_url", masterdata_url);
        reportData.put("raise_ticket_url", raise_ticket_url);
        reportData.put("get_ticket_url", get_ticket_url);
        reportData.put("jwt_key", jwtKey);
        reportData.put("service_name", serviceName);
        reportData.put("whatsAppCallBackUrl", whatsAppCallBackUrl);
        // dataList is still empty here, and the adapter keeps its own copy, so rows appear only
        // after updateView.
        reportAdapter = new ReportAdapter(MicroATMReports.this, dataList, reportData);
        recyclerView.setAdapter(reportAdapter);
        noRecordMsg=findViewById(R.id.norecordmsg);
        // Stays hidden until a reply has been handled.
        noRecordMsg.setVisibility(View.GONE);
        startDate =  findViewById(R.id.startdate_click);
        endDate = findViewById(R.id.enddate_click);
        submitReport=findViewById(R.id.submitreport);
        // One listener serves all three views and branches on the view id.
        submitReport.setOnClickListener(dateClick);
        startDate.setOnClickListener(dateClick);
        endDate.setOnClickListener(dateClick);

        TextView tileTV=findViewById(a1pay.pgsdk.R.id.title);
        tileTV.setText("Report");

        imgViewBack =  findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }


    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            switch (v.getId()) {

                case R.id.submitreport:
                    getAvailableReports();
                    break;
                case R.id.startdate_click:
                    // Ignores a second tap within 1000 ms of the last picker opened, so a quick
                    // double tap cannot stack two dialogs; the start and end pickers share this
                    // timestamp.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Bundle bundledate = new Bundle();
                    bundledate.putInt("DATE", start);
                    DialogFragment newFragmentdate = new DatePickerFragment();
                    newFragmentdate.setArguments(bundledate);
                    newFragmentdate.show(getSupportFragmentManager(), "datePicker");
                    break;

                case R.id.enddate_click:
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    // The end picker's minimum comes from the start date, so it cannot open until
                    // one is set; this path returns before updating mLastClickTime.
                    if(TextUtils.isEmpty(startDate.getText().toString()))   {
                        Toast.makeText(MicroATMReports.this, "Please select start date first", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Bundle bundledate1 = new Bundle();
                    bundledate1.putInt("DATE", end);
                    DialogFragment newFragmentdate1 = new DatePickerFragment();
                    newFragmentdate1.setArguments(bundledate1);
                    newFragmentdate1.show(getSupportFragmentManager(), "datePicker");
                    break;

            }
        }
    };
    /**
     * Elapsed realtime in milliseconds of the last picker opened; zero lets the first tap through.
     */
    long mLastClickTime = 0;

    /**
     * Date picker dialog whose "DATE" argument chooses whether the pick goes to the start or the
     * end field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private int mChosenDate;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            Bundle args = getArguments();
            if (args != null) {
                // When no DATE value is present, mChosenDate matches neither code, so no minimum
                // is applied and onDateSet writes nothing.
                mChosenDate = args.getInt("DATE", 1);
            }
            DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The extra second keeps today itself selectable as the latest date.
            pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);

            switch (mChosenDate) {
                case start:
                    break;
                case end:
                    // End date cannot be before the chosen start date
                    c.set(fromYear, fromMonth - 1, fromDay);
                    // Subtracting a second keeps the start day itself pickable as the end date.
                    pickerDialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
                    break;
            }

            return pickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            switch (mChosenDate) {
                case start:
                    // The picker month is zero-based, so a month index of 2 and day 5 become "03"
                    // and "05" before formatting.
                    startDate.setText(dateFormate(year + "-" + String.format(Locale.US, "%02d", month + 1) + "-" + String.format(Locale.US, "%02d", day)));
                    // A new start date clears the end date, which must then be picked again
                    // against the new minimum.
                    endDate.setText("");
                    fromDay = day;
                    // Stored one-based, matching the text just written.
                    fromMonth = month + 1;
                    fromYear = year;

                    break;
                case end:
                    endDate.setText(dateFormate(year + "-" + String.format(Locale.US, "%02d", month + 1) + "-" + String.format(Locale.US, "%02d", day)));
                    break;

            }

        }
    }

    /**
     * Parses a yyyy-MM-dd string and formats it back in the same pattern, returning "" if it does
     * not parse; callers pass zero-padded values, so the text comes back unchanged.
     */
    private static String dateFormate(String inputdate){
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return  fmt.format(fmt.parse(inputdate));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Beans from the latest reply; they reach the adapter only by being copied through updateView.
     */
    ArrayList<MicroATMReportBean> dataList = new ArrayList<>();

    /**
     * Builds and sends the report request; the dates are sent as whatever the two fields hold,
     * including empty text.
     */
    private void getAvailableReports() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("partycode", new RetailerInfo().getMisavia_party_code(MicroATMReports.this));
        data.put("brand", "PW");
        data.put("device", "MOBILE");
        data.put("fromdate", startDate.getText().toString());
        data.put("todate", endDate.getText().toString());
        // The AES key is the first 16 characters of the MD5 string of the party code; both tokens
        // below are encrypted with it.
        String key = CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(MicroATMReports.this)).substring(0, 16);
        String accesstoken = CommonFunction.AESEncrypt(key, CommonFunction.getAccessToken(this));
        String dtk = CommonFunction.AESEncrypt(key, CommonFunction.getXDeviceToken(this));
        data.put("accesstoken", accesstoken);
        data.put("dtk", dtk);
        // Runs with the report URL and API credentials; the reply comes back through
        // returnToActivity carrying TAG.
        new AsyncJWTApi(data, MicroATMReports.this, this, private_key, public_key, TAG).execute(report_url, api_username, api_password);
    }

    @Override
    public void returnToActivity(String result, String TAG) {
        // Only replies tagged for this screen are handled.
        if (TAG.equals("Micro_ATM_Reports")) {
            Log.d("Micro_ATM_Reports", result);
            try {
                JSONObject resultObj = new JSONObject(result);
                // Expects the rows under result.data; a missing level throws JSONException and
                // lands in the catch.
                JSONObject pojo = resultObj.getJSONObject("result");
                JSONArray data = pojo.getJSONArray("data");
                // Cleared before filling so rows from an earlier request do not linger.
                dataList.clear();
                for (int i = 0; i < data.length(); i++) {
                    Gson gson=new Gson();
                    MicroATMReportBean datas = gson.fromJson(data.get(i).toString(), MicroATMReportBean.class);
                    // Each row's response field is itself a JSON string, so it is parsed a second
                    // time into Response and stored on the bean; the adapter reads the card number
                    // from it.
                    MicroATMReportBean.Response response= gson.fromJson(datas.getResponse(), MicroATMReportBean.Response.class);
                    datas.setResponseData(response);
                    dataList.add(datas);

                }
                // Redraws the adapter's current copy; the new rows reach it through updateView
                // below.
                reportAdapter.notifyDataSetChanged();
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
                // On a malformed reply the list is emptied, so the no-record message shows below.
                dataList.clear();
                reportAdapter.notifyDataSetChanged();
                Toast.makeText(MicroATMReports.this, "Unable to load report, please try again", Toast.LENGTH_SHORT).show();
            }
            // With no rows the adapter keeps its old copy, but hiding the RecyclerView keeps those
            // rows off screen.
            if (dataList.size() > 0) {
                reportAdapter.updateView(dataList);
                noRecordMsg.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noRecordMsg.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Otherwise the static fields would keep this destroyed activity's views reachable; the
        // next onCreate sets them again.
        startDate = null;
        endDate = null;
        submitReport = null;
    }

    /**
     * Decodes a Base64 X.509 key and builds an RSA PublicKey from it; returns null when decoding
     * or key creation throws.
     */
    public PublicKey getPublicKey(String base64PublicKey) {
        PublicKey publicKey = null;
        try {
            byte[] decodedKey = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decodedKey = android.util.Base64.decode(base64PublicKey.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT);
            } else {
                decodedKey = android.util.Base64.decode(base64PublicKey.getBytes("UTF-8"), android.util.Base64.DEFAULT);
            }
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return publicKey;
    }
}
