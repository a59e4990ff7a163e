/*
 * Shows a retailer's earlier payment requests, filtered by status and date range, fetched from a
 * remote endpoint. onCreate reads the endpoint, API credentials and keys from the launching
 * intent, then sets up a status spinner and an empty list. Each date field opens
 * DatePickerFragment, which writes the picked date into the text view. It also stores the start
 * date in static fields so the end-date picker can use it as its lower bound. The submit click
 * builds a request map with encrypted tokens and runs AsyncJWTApi, whose reply comes back through
 * returnToActivity to fill or clear the list.
 */
package com.misavia.mobileapp;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.PaymentReportData;
import utility.PaymentReportModel;
import utility.PaymentRequestRecordAdapter;
import utility.RetailerInfo;

public class PaymentRequestReport extends FragmentActivity implements View.OnClickListener, AsyncJWTApi.CallBackData {

    /**
     * These views hold the chosen dates as yyyy-MM-dd text, which is sent unchanged in the
     * request; an empty start or end blocks submission.
     */
    private TextView startdate_click, enddate_click;
    private RecyclerView recycler_view;
    private PaymentRequestRecordAdapter paymentReportAdapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on each reply.
     */
    private ArrayList<PaymentReportModel> paymentReportModelArrayList = new ArrayList<>();
    private ImageView imgViewBack;
    /**
     * Static so DatePickerFragment, a static nested class, can read the start date when it builds
     * the end-date picker; fromMonth is stored 1-based, so January is 1.
     */
    private static int fromYear;
    private static int fromMonth;
    private static int fromDay;
    private TextView norecordmsg;
    private TextView submitreport;
    private Spinner spinnerTransType;
    private TextView tv_trans_header;
    /**
     * Filled from intent extras in onCreate; these stay null when the activity was started without
     * extras.
     */
    private String payment_record_url;
    private String api_username;
    private String api_password;

    private String public_key;

    private String private_key;

    /**
     * Time of the last accepted date-field click, from SystemClock.elapsedRealtime, used to ignore
     * repeat taps within one second.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payout_report);
        norecordmsg = findViewById(R.id.norecordmsg);
        norecordmsg.setVisibility(View.GONE);
        submitreport = findViewById(R.id.submitreport);
        submitreport.setOnClickListener(this);
        tv_trans_header = findViewById(R.id.tv_trans_header);
        tv_trans_header.setText("Select Transaction Status");
        spinnerTransType = findViewById(R.id.spinner);
        startdate_click = findViewById(R.id.startdate_click);
        enddate_click = findViewById(R.id.enddate_click);
        startdate_click.setOnClickListener(dateClick);
        enddate_click.setOnClickListener(dateClick);

        TextView textViewTitle = findViewById(R.id.title);
        textViewTitle.setText("Previous Requests");

        imgViewBack = findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentRequestReport.this.finish();
            }
        });
        recycler_view = findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(7);
        recycler_view.addItemDecoration(dividerItemDecoration);
        // The adapter starts on the empty list so the view has something to bind before any report
        // arrives.
        paymentReportAdapter = new PaymentRequestRecordAdapter(this, paymentReportModelArrayList);
        recycler_view.setAdapter(paymentReportAdapter);

        Bundle bundles = getIntent().getExtras();
        if (bundles != null) {
            api_username = bundles.getString("api_username");
            api_password = bundles.getString("api_password");
            payment_record_url = bundles.getString("payment_record_url");
            private_key = bundles.getString("private_key");
            public_key = bundles.getString("public_key");
        }

        // Spinner positions map to the status code sent in onClick, which is the position plus
        // one.
        String[] status = getResources().getStringArray(R.array.paymentstatus);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, status);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTransType.setAdapter(dataAdapter);
    }

    /**
     * Parses with yyyy-MM-dd and formats back with the same pattern, so input that parses comes
     * back zero-padded. Unparseable input yields the empty string, because finalDate keeps its
     * initial value.
     */
    private static String dateFormate(String dateTObeConverted) {
        String finalDate = "";
        SimpleDateFormat apidateformat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date;

        try {
            date = apidateformat.parse(dateTObeConverted);
            finalDate = dateformat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return finalDate;
    }

    @Override
    public void returnToActivity(String result, String tag) {
        try {

            // Expects a top-level "data" object; when it is missing, getJSONObject throws and the
            // catch below shows the generic failure.
            JSONObject paymentJson = new JSONObject(result);
            String error = "";
            JSONObject dataObject = paymentJson.getJSONObject("data");
            if (dataObject.has("error")) {
                error = dataObject.getString("error");
            }

            // A non-empty "error" inside data is shown both in the empty-state text and as a
            // toast, and the list is hidden.
            if (!TextUtils.isEmpty(error)) {
                norecordmsg.setText(error);
                norecordmsg.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
                Toast.makeText(PaymentRequestReport.this, error, Toast.LENGTH_SHORT).show();
            } else {
                Gson gson = new Gson();
                // Reparses result to hand the data object to Gson as a string; the mapping into
                // PaymentReportData depends on its field names matching the JSON keys.
                JSONObject jobal = new JSONObject(result);
                System.out.println("RESULT:   " + jobal.getJSONObject("data").toString());

                PaymentReportData gsonObj = gson.fromJson(jobal.getJSONObject("data").toString(), PaymentReportData.class);
                System.out.println("gsonObj  " + gsonObj);

                // Clearing before addAll makes a new query replace the previous rows instead of
                // appending to them. If getResult returns null, addAll throws and the catch path
                // empties the list.
                paymentReportModelArrayList.clear();
                paymentReportModelArrayList.addAll(gsonObj.getResult());
                if (paymentReportModelArrayList.size() > 0) {
                    // On success a fresh adapter is set, while the catch path instead notifies the
                    // existing one.
                    paymentReportAdapter = new PaymentRequestRecordAdapter(this, paymentReportModelArrayList);
                    recycler_view.setAdapter(paymentReportAdapter);
                    norecordmsg.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                } else {
                    norecordmsg.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            // Any parse or mapping failure lands here. The list is emptied and the adapter
            // notified, so rows from an earlier query are not left on screen.
            e.printStackTrace();
            paymentReportModelArrayList.clear();
            paymentReportAdapter.notifyDataSetChanged();
            norecordmsg.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
            Toast.makeText(PaymentRequestReport.this, "Unable to load report", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {

        // Start is checked before end, so only the first missing date is reported.
        if (TextUtils.isEmpty(startdate_click.getText().toString())) {
            Toast.makeText(PaymentRequestReport.this, "Please select start date first", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(enddate_click.getText().toString())) {
            Toast.makeText(PaymentRequestReport.this, "Please select end date", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> datamap = new HashMap<>();
            RetailerInfo retailerInfo = new RetailerInfo();
            datamap.put("requestType", "MPOS");
            datamap.put("requestFor", "RETAILER");
            datamap.put("db_serno", retailerInfo.getRetailerDbSerno(this));
            datamap.put("partyCode", retailerInfo.getMisavia_party_code(this));
            datamap.put("branchCode", retailerInfo.getBranch_code(this));
            datamap.put("device", "MOBILE");
            datamap.put("state", retailerInfo.getState(this));
            // Converts the zero-based spinner position to the status code, so the first entry
            // sends 1 and the second sends 2.
            datamap.put("status", spinnerTransType.getSelectedItemPosition() + 1);
            datamap.put("fromdate", startdate_click.getText().toString());
            datamap.put("todate", enddate_click.getText().toString());
            // The AES key is the first 16 characters of the MD5 of the party code. Both the access
            // token and the device token are encrypted with it, so the receiver must derive the
            // same key from the same party code.
            String md5Data = CommonFunction.newMd5(retailerInfo.getMisavia_party_code(this));
            String truncatedKey = md5Data.substring(0, 16);
            String enctoken = CommonFunction.AESEncrypt(truncatedKey, CommonFunction.getAccessToken(this));
            String enctokendtk = CommonFunction.AESEncrypt(truncatedKey, CommonFunction.getXDeviceToken(this));
            datamap.put("dtk", enctokendtk);
            datamap.put("accesstoken", enctoken);

            // Runs asynchronously; the reply reaches returnToActivity with the "REPORT" tag, which
            // that method does not check.
            new AsyncJWTApi(datamap, PaymentRequestReport.this, this, private_key, public_key, "REPORT").execute(payment_record_url, api_username, api_password);

        }
    }

    /**
     * One listener serves both date fields and dispatches on the view id.
     */
    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.startdate_click:
                    //mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    Bundle bundle = new Bundle();
                    // Argument 1 tells DatePickerFragment that this pick is the start date.
                    bundle.putInt("DATE", 1);

                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.setArguments(bundle);
                    newFragment.show(getSupportFragmentManager(), "datePicker");

                    break;

                case R.id.enddate_click:
                    //mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    // The end picker's minimum comes from the static from* fields, which only a
                    // start pick sets, so an end pick needs a start date first. The click
                    // timestamp is updated only when a picker actually opens.
                    if (TextUtils.isEmpty(startdate_click.getText().toString())) {
                        Toast.makeText(PaymentRequestReport.this, "Please select start date first", Toast.LENGTH_SHORT).show();
                    } else {
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Bundle bundle1 = new Bundle();
                        // 123 marks the end-date pick in DatePickerFragment.
                        bundle1.putInt("DATE", 123);

                        DialogFragment newFragment1 = new DatePickerFragment();
                        newFragment1.setArguments(bundle1);
                        newFragment1.show(getSupportFragmentManager(), "datePicker");
                    }

                    break;
            }
        }
    };

    /**
     * Dialog fragment that shows a date picker defaulting to today and capped at now. It writes
     * the pick back into the hosting PaymentRequestReport according to the DATE argument it was
     * given.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Set to 1 for a start pick and 123 for an end pick. It stays 0 when the arguments are
         * null, and onDateSet then does nothing.
         */
        private int mChosenDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            Bundle bundle = getArguments();
            if (bundle != null) {
                mChosenDate = bundle.getInt("DATE", 1);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // The maximum is now plus one second, so today is selectable but no later day.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
            if (mChosenDate == 1) {

            } else if (mChosenDate == 123) {
                // End date cannot be before the chosen start date
                Calendar calendar = Calendar.getInstance();
                // fromMonth is 1-based, so subtracting 1 gives Calendar's 0-based month; a stored
                // 3 becomes month index 2 here.
                calendar.set(fromYear, fromMonth - 1, fromDay);
                // Subtracting one second keeps the start day itself selectable as the end date.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
            }

            return datePickerDialog;


        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Returns early when the fragment is no longer attached to an activity.
            PaymentRequestReport activity = (PaymentRequestReport) getActivity();
            if (activity == null) {
                return;
            }

            if (mChosenDate == 1) {
                // The picker's month is 0-based, so month index 0 with day 7 becomes "01" and "07"
                // after adding one and zero-padding.
                activity.startdate_click.setText(dateFormate(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day)));
                // Clearing the end date forces a new end pick whenever the start changes, so a
                // stale end below the new minimum cannot remain.
                activity.enddate_click.setText("");
                fromDay = day;
                fromMonth = month + 1;
                fromYear = year;
            } else if (mChosenDate == 123) {
                activity.enddate_click.setText(dateFormate(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day)));
            }
        }

    }
}
