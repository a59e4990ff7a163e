/*
 * Shows a payout report for a chosen date range and transaction type. The caller's extras supply
 * the report URL, credentials, signing keys and ticket-related values. The user picks start and
 * end dates through DatePickerFragment and a type from the spinner, and the submit view sends a
 * signed AsyncJWTApi request. The reply arrives in returnToActivity and is parsed with Gson into
 * ReportCompleteData. Its rows replace the list shown by PayoutReportAdapter, and a no-records
 * message appears when there are none or parsing fails. The chosen start date is kept in static
 * fields so the end-date picker can set its minimum.
 */
package com.misavia.payoutonline;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.misavia.aeps.DividerItemDecoration;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.mobileapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

/**
 * Serves as the submit view's click handler and as the AsyncJWTApi callback.
 */
public class PayoutReport extends FragmentActivity implements View.OnClickListener, AsyncJWTApi.CallBackData {

    private ArrayList<PayoutReportModel> payoutReportModelArrayList = new ArrayList<>();
    private RecyclerView recycler_view;
    private PayoutReportAdapter payoutReportAdapter;
    private ImageView imgViewBack;
    private TextView startdate_click, enddate_click;
    /**
     * Static so the static DatePickerFragment can read them. fromMonth is 1-based because
     * onDateSet stores mm + 1, and all three are 0 until a start date is picked.
     */
    private static int fromYear, fromMonth, fromDay;
    private String api_username, api_password, payout_report_url;
    private String private_key, public_key;
    private String crm_apidetails, masterdata_url, raise_ticket_url,get_ticket_url,jwtKey;
    private TextView norecordmsg;

    /**
     * One timestamp shared by both date views for the one-second double-tap guard.
     */
    private long mLastClickTime = 0;
    private TextView submitreport;
    private Spinner spinnerTransType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_report);
        norecordmsg = (TextView) findViewById(R.id.norecordmsg);
        norecordmsg.setVisibility(View.GONE);
        submitreport = (TextView) findViewById(R.id.submitreport);
        submitreport.setOnClickListener(this);
        spinnerTransType = (Spinner) findViewById(R.id.spinner);
        startdate_click = (TextView) findViewById(R.id.startdate_click);
        enddate_click = (TextView) findViewById(R.id.enddate_click);
        startdate_click.setOnClickListener(dateClick);
        enddate_click.setOnClickListener(dateClick);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("Report");
        imgViewBack = (ImageView) findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(7);
        recycler_view.addItemDecoration(itemDecoration);
        // Attaches an empty adapter so the list can lay out; returnToActivity swaps in a new one
        // once rows arrive.
        payoutReportAdapter = new PayoutReportAdapter(this, payoutReportModelArrayList, crm_apidetails, masterdata_url, raise_ticket_url,get_ticket_url,jwtKey);
        recycler_view.setAdapter(payoutReportAdapter);
        // Every extra is optional, and a missing one leaves its field null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            api_username = bundle.getString("api_username");
            api_password = bundle.getString("api_password");
            payout_report_url = bundle.getString("payout_report_url");
            private_key = bundle.getString("private_key");
            public_key = bundle.getString("public_key");
            crm_apidetails = bundle.getString("crmdetails");
            masterdata_url = bundle.getString("masterdata_url");
            raise_ticket_url = bundle.getString("raise_ticket_url");
            get_ticket_url = bundle.getString("get_ticket_url");
            jwtKey = bundle.getString("jwt_key");
        }
        // Options come from the payouttranstype string array, and the selected text is sent as
        // trans_type.
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.payouttranstype));
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTransType.setAdapter(adapterSpinner);
    }

    /**
     * Both branches ignore a tap within 1000 ms of the last accepted one. The end date needs a
     * start date first, and the refused tap does not reset the timer.
     */
    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.startdate_click:
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Bundle indatebundle = new Bundle();
                    // 1 and 123 are the codes DatePickerFragment switches on.
                    indatebundle.putInt("DATE", 1);
                    DialogFragment newFragmentfromDate = new DatePickerFragment();
                    newFragmentfromDate.setArguments(indatebundle);
                    newFragmentfromDate.show(getSupportFragmentManager(), "datePicker");
                    break;
                case R.id.enddate_click:
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    if (TextUtils.isEmpty(startdate_click.getText().toString())) {
                        Toast.makeText(PayoutReport.this, "Please select start date first", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    Bundle outdatebundle = new Bundle();
                    outdatebundle.putInt("DATE", 123);
                    DialogFragment newFragmentToDate = new DatePickerFragment();
                    newFragmentToDate.setArguments(outdatebundle);
                    newFragmentToDate.show(getSupportFragmentManager(), "datePicker");
                    break;
            }
        }
    };

    /**
     * Parses with yyyy-MM-dd and formats back with the same pattern, so the caller's zero-padded
     * text is returned in that form. Text that cannot be parsed yields "".
     */
    private static String dateFormate(String date) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date convertedDate = inputFormat.parse(date);
            String finalDateString = new SimpleDateFormat("yyyy-MM-dd").format(convertedDate);

            return finalDateString;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    // "DATE" argument: 1 picks the start date, 123 picks the end date
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Stays 0 when no arguments were set, and then neither case matches, so a picked date is
         * dropped.
         */
        private int mChosenDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today's date.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            Bundle bundle = getArguments();
            if (bundle != null) {
                mChosenDate = bundle.getInt("DATE", 1);
            }
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, yy, mm, dd);

            // One second past now keeps today selectable and blocks future days.
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);

            switch (mChosenDate) {
                case 1:
                    break;
                case 123:
                    // Calendar months are 0-based, hence fromMonth - 1. For example, a start
                    // picked at month index 2 is stored as 3 and set back to 2 here. Subtracting
                    // 1000 ms keeps the start day itself selectable.
                    Calendar max = Calendar.getInstance();
                    max.set(fromYear, fromMonth - 1, fromDay);
                    datePicker.getDatePicker().setMinDate(max.getTimeInMillis() - 1000);
                    break;
                default:
                    break;
            }

            return datePicker;
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // If the fragment is no longer attached, the pick is discarded.
            PayoutReport activity = (PayoutReport) getActivity();
            if (activity == null) {
                return;
            }
            switch (mChosenDate) {
                case 1:
                    // DatePicker months are 0-based. With mm 0 and dd 7, the text gets month "01"
                    // and day "07".
                    activity.startdate_click.setText(dateFormate(yy + "-" + (String.format("%02d", mm + 1)) + "-" + (String.format("%02d", dd))));
                    // Clearing the end date forces it to be picked again, so its minimum always
                    // follows the current start date.
                    activity.enddate_click.setText("");
                    fromDay = dd;
                    fromMonth = mm + 1;
                    fromYear = yy;
                    break;
                case 123:
                    activity.enddate_click.setText(dateFormate(yy + "-" + (String.format("%02d", mm + 1)) + "-" + (String.format("%02d", dd))));
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Expects {"result": {...}}, and the inner object maps to ReportCompleteData, whose getResult
     * supplies the rows. The tag is not checked. A missing "result" or a null row list throws and
     * falls to the catch below.
     */
    @Override
    public void returnToActivity(String response, String gsonValue) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(response);
            System.out.println("RES   " + jsonObject.getJSONObject("result").toString());

            ReportCompleteData gsonObj = gson.fromJson(jsonObject.getJSONObject("result").toString(), ReportCompleteData.class);
            System.out.println("gsonObj  " + gsonObj);
            // Clearing before addAll makes each reply replace the previous rows instead of adding
            // to them.
            payoutReportModelArrayList.clear();
            payoutReportModelArrayList.addAll(gsonObj.getResult());

            if (payoutReportModelArrayList.size() > 0) {
                // A new adapter is built per reply with the values read from the extras.
                payoutReportAdapter = new PayoutReportAdapter(this, payoutReportModelArrayList, crm_apidetails, masterdata_url, raise_ticket_url, get_ticket_url, jwtKey);
                recycler_view.setAdapter(payoutReportAdapter);
                norecordmsg.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);

            } else {
                norecordmsg.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The current adapter is notified so stale rows are dropped before the list is hidden.
            payoutReportModelArrayList.clear();
            payoutReportAdapter.notifyDataSetChanged();
            norecordmsg.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
            Toast.makeText(PayoutReport.this, "Unable to fetch report, please try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only submitreport registers this listener. Dates are sent exactly as displayed, as empty
     * strings when nothing was picked.
     */
    @Override
    public void onClick(View view) {
        RetailerInfo retInfo = new RetailerInfo();
        HashMap<String, Object> requestFieldMap = new HashMap<>();
        requestFieldMap.put("countercode", retInfo.getMisavia_party_code(PayoutReport.this));
        requestFieldMap.put("partycode", retInfo.getMisavia_party_code(PayoutReport.this));
        requestFieldMap.put("device", "MOBILE");
        requestFieldMap.put("state", retInfo.getState(PayoutReport.this));
        requestFieldMap.put("trans_type", spinnerTransType.getSelectedItem().toString());
        requestFieldMap.put("fromdate", startdate_click.getText().toString());
        requestFieldMap.put("todate", enddate_click.getText().toString());

        // Same key derivation as the payout screen: the first 16 characters of newMd5's result for
        // the party code encrypt both tokens.
        String md5 = CommonFunction.newMd5(retInfo.getMisavia_party_code(PayoutReport.this));
        String newKey = md5.substring(0, 16);
        String strAES128AKey = CommonFunction.AESEncrypt(newKey, CommonFunction.getAccessToken(this));
        String dtk = CommonFunction.AESEncrypt(newKey, CommonFunction.getXDeviceToken(this));
        requestFieldMap.put("dtk", dtk);
        requestFieldMap.put("accesstoken", strAES128AKey);

        // The reply returns to returnToActivity, which ignores the "REPORT" tag.
        new AsyncJWTApi(requestFieldMap, PayoutReport.this,
                PayoutReport.this, private_key, public_key, "REPORT").execute(payout_report_url, api_username, api_password);


    }
}
