/*
 * Builds a search form for a sales report: a service spinner is filled from a JSON array passed in
 * the launching intent, and a search-by spinner switches between three text fields and a from/to
 * date pair. On submit, the active input is validated and every search key is packed into one map,
 * with unused keys sent as empty strings. The map goes under the action getReport and is handed
 * with the JWT key to AsynkJWTFlexi when a network is present. A non-null reply reaches
 * returnToActivity, which opens SaleReportList with the raw data. The nested date picker writes
 * into static date views and static start-date fields that this activity also reads, so the end
 * date can only be bounded after a start date has been picked.
 */
package com.misavia.flexi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.misavia.mobileapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.AsynkJWTFlexi;
import utility.CommonFunction;
import utility.Log;

public class SaleReportFlexi extends FragmentActivity implements AsynkJWTFlexi.CallBackData {
    private Spinner spnService, spnSearch_by;
    /**
     * Holds the codes that match the names shown in spnService; both lists are filled in the same
     * loop, so one spinner position indexes both.
     */
    private ArrayList<String> serviceCodeList = new ArrayList<String>();
    /**
     * Order matters: the search-by listener and the submit handler use positions 0 to 3 of this
     * array to pick the field, and onCreate preselects position 3, the date search.
     */
    private String[] searchByList = new String[]{"Reference Number", "Recharge Device", "Customer Mobile Number", "Transaction Date"};
    private TextView tvDynamic, tvSubmit;
    private EditText etReferenceNum, etRechargeNum, etCustMobNum;
    private LinearLayout dynamicView, datePickerLayout;
    /**
     * Static so the static DatePickerFragment can write the chosen dates into them; onDestroy
     * clears them only when they still belong to this instance.
     */
    private static TextView startdate_click, enddate_click;
    /**
     * Holds the start date picked last, with the month stored 1-based as shown on screen; it is
     * turned back into a 0-based month when the end picker is bounded.
     */
    private static int fromYear, fromMonth, fromDay;
    private String retailerCode, flexiAPIURL, servicesArray, flexiJwtKey;
    /**
     * Time of the last accepted date tap, shared by both date fields, so a tap on either one
     * within a second of it is ignored.
     */
    private long mLastClickTime = 0;

    View.OnClickListener dateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both date fields, told apart by view id.
            int id = v.getId();
            if (id == R.id.startdate_click) {
                //to prevent double click
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Bundle args = new Bundle();
                // DATE tells the picker which field it fills: 1 is the start date and 123 is the
                // end date.
                args.putInt("DATE", 1);
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(args);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            } else if (id == R.id.enddate_click) {
                //to prevent double click
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The end picker's minimum comes from the from fields, which are set only when a
                // start date is chosen, so the end date is refused until start text exists. The
                // guard time is stamped only after this check, so a refused tap does not block the
                // next one.
                if (TextUtils.isEmpty(startdate_click.getText().toString())) {
                    Toast.makeText(SaleReportFlexi.this, "Please select start date first", Toast.LENGTH_SHORT).show();
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Bundle args2 = new Bundle();
                args2.putInt("DATE", 123);
                DialogFragment newFragment2 = new DatePickerFragment();
                newFragment2.setArguments(args2);
                newFragment2.show(getSupportFragmentManager(), "datePicker");
            }
        }
    };
    private String TAG = SaleReportFlexi.class.getSimpleName();
    /**
     * Sent as serviceCode until the service spinner reports a selection, which replaces it with
     * the code at that position.
     */
    private String selServiceCode = "8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_report_flexi);
        // Extras may be absent; then the four strings stay null.
        Bundle bunRow = getIntent().getExtras();
        if (bunRow != null) {
            retailerCode = bunRow.getString("retailercode");
            flexiAPIURL = bunRow.getString("flexi_api_url");
            flexiJwtKey = bunRow.getString("flexiJwtKey");
            servicesArray = bunRow.getString("servicesArray");
        }
        initializeWidgets();

        ArrayList<String> serviceList = new ArrayList<>();

        // service names and codes from the services array
        try {
            // Each element needs serviceName and serviceCode; a JSONException is logged and keeps
            // whatever was added before it.
            JSONArray jsonArray = new JSONArray(servicesArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                serviceList.add(jsonObject.getString("serviceName"));
                serviceCodeList.add(jsonObject.getString("serviceCode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(SaleReportFlexi.this, R.layout.spinner_item, serviceList);
        serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnService.setAdapter(serviceAdapter);
        spnService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any change of service clears the typed values and both dates, so a search never
                // mixes inputs from an earlier choice.
                resetFields();
                selServiceCode = serviceCodeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> searchByAdapter = new ArrayAdapter<String>(SaleReportFlexi.this, R.layout.spinner_item, searchByList);
        searchByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSearch_by.setAdapter(searchByAdapter);
        // Preselecting the date search makes the listener below show the date layout and run
        // resetFields.
        spnSearch_by.setSelection(3);
        spnSearch_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing runs on every change, so switching from reference number to date search
                // drops the typed reference.
                resetFields();
                if (position == 0) {
                    tvDynamic.setText("Reference Number");
                    etReferenceNum.setVisibility(View.VISIBLE);
                    etRechargeNum.setVisibility(View.GONE);
                    etCustMobNum.setVisibility(View.GONE);
                    dynamicView.setVisibility(View.VISIBLE);
                    datePickerLayout.setVisibility(View.GONE);
                } else if (position == 1) {
                    tvDynamic.setText("Recharge Device");
                    etReferenceNum.setVisibility(View.GONE);
                    etRechargeNum.setVisibility(View.VISIBLE);
                    etCustMobNum.setVisibility(View.GONE);
                    dynamicView.setVisibility(View.VISIBLE);
                    datePickerLayout.setVisibility(View.GONE);
                } else if (position == 2) {
                    tvDynamic.setText("Customer Mobile Number");
                    etReferenceNum.setVisibility(View.GONE);
                    etRechargeNum.setVisibility(View.GONE);
                    etCustMobNum.setVisibility(View.VISIBLE);
                    dynamicView.setVisibility(View.VISIBLE);
                    datePickerLayout.setVisibility(View.GONE);
                } else if (position == 3) {
                    dynamicView.setVisibility(View.GONE);
                    datePickerLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        startdate_click.setOnClickListener(dateClick);
        enddate_click.setOnClickListener(dateClick);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates are required only in date mode; in the other modes the date texts, emptied
                // by resetFields, are still sent as fromDate and toDate.
                if (datePickerLayout.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(startdate_click.getText().toString().trim())) {
                        Toast.makeText(SaleReportFlexi.this, "Please Select From Date", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(enddate_click.getText().toString().trim())) {
                        Toast.makeText(SaleReportFlexi.this, "Please Select To Date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The option map is the single element of this parameters array.
                Object[] parameters = new Object[1];
                HashMap<String, String> option = new HashMap<>();
                option.put("serviceCode", selServiceCode);
                // Each search key is always present: the active mode's field must be non-empty or
                // the submit stops with a toast, and the other keys are sent empty. For example,
                // with Recharge Device chosen and 98765 typed, deviceNumber is 98765 while
                // referenceNumber and customerMobile are empty strings.
                if (spnSearch_by.getSelectedItemPosition() == 0) {
                    if (TextUtils.isEmpty(etReferenceNum.getText().toString().trim())) {
                        Toast.makeText(SaleReportFlexi.this, "Enter Reference Number", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        option.put("referenceNumber", etReferenceNum.getText().toString().trim());
                    }
                } else {
                    option.put("referenceNumber", "");
                }

                if (spnSearch_by.getSelectedItemPosition() == 1) {
                    if (TextUtils.isEmpty(etRechargeNum.getText().toString().trim())) {
                        Toast.makeText(SaleReportFlexi.this, "Enter Recharge Device Number", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        option.put("deviceNumber", etRechargeNum.getText().toString().trim());
                    }
                } else {
                    option.put("deviceNumber", "");
                }

                if (spnSearch_by.getSelectedItemPosition() == 2) {
                    if (TextUtils.isEmpty(etCustMobNum.getText().toString().trim())) {
                        Toast.makeText(SaleReportFlexi.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        option.put("customerMobile", etCustMobNum.getText().toString().trim());
                    }
                } else {
                    option.put("customerMobile", "");
                }
                option.put("merchantUserId", retailerCode);
                // The retailer code is sent under both merchantUserId and merchantUserIds.
                option.put("merchantUserIds", retailerCode);
                option.put("fromDate", startdate_click.getText().toString().trim());
                option.put("toDate", enddate_click.getText().toString().trim());
                option.put("channel", "RETAIL");
                parameters[0] = option;
                params.put("actionName", "getReport");
                params.put("parameters", parameters);
                Log.d(TAG, "Params:" + params.toString());
                // Without a connection nothing is sent and no message is shown.
                if (CommonFunction.isNetworkConnected(SaleReportFlexi.this)) {
                    String token = flexiJwtKey;
                    // The token is the JWT key from the launching intent, passed unchanged.
                    AsynkJWTFlexi asynkJWTFlexi = new AsynkJWTFlexi(params, SaleReportFlexi.this, SaleReportFlexi.this, "getReport", true, token);
                    asynkJWTFlexi.execute(flexiAPIURL);
                }
            }
        });

    }

    /**
     * Clears every input, visible or not. Because the start text is emptied too, the end picker
     * stays blocked until a new start date is picked.
     */
    private void resetFields() {
        etReferenceNum.setText("");
        etRechargeNum.setText("");
        etCustMobNum.setText("");
        startdate_click.setText("");
        enddate_click.setText("");
    }

    @Override
    protected void onDestroy() {
        // The static views may already point at another instance's widgets; the context check
        // keeps this instance from nulling those.
        if (startdate_click != null && startdate_click.getContext() == this) {
            startdate_click = null;
            enddate_click = null;
        }
        super.onDestroy();
    }

    @Override
    public void returnToActivity(String responseData, String responseCode) {
        Log.d(TAG, "Response Data: " + responseData);
        // A null reply opens nothing. Any non-null text, even an error body, is forwarded for
        // SaleReportList to parse.
        if (responseData != null) {
            Intent intent = new Intent(SaleReportFlexi.this, SaleReportList.class);
            // The service's display name becomes the list screen's title, and the URL and JWT key
            // go along for calls made from that screen.
            intent.putExtra("recharge_type", spnService.getSelectedItem().toString().trim());
            intent.putExtra("saleData", responseData);
            intent.putExtra("serviceCode", selServiceCode);
            intent.putExtra("flexi_api_url", flexiAPIURL);
            intent.putExtra("flexiJwtKey", flexiJwtKey);
            startActivity(intent);
        }
    }

    /**
     * Must run after setContentView and before onCreate attaches listeners, since the listeners
     * use these fields.
     */
    private void initializeWidgets() {
        spnService = (Spinner) findViewById(R.id.service_list);
        spnSearch_by = (Spinner) findViewById(R.id.search_by_list);

        tvDynamic = (TextView) findViewById(R.id.tvDynamic);
        etReferenceNum = (EditText) findViewById(R.id.etReferenceNum);
        etRechargeNum = (EditText) findViewById(R.id.etRechargeNum);
        etCustMobNum = (EditText) findViewById(R.id.etCustMobNum);
        dynamicView = (LinearLayout) findViewById(R.id.dynamicView);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        startdate_click = (TextView) findViewById(R.id.startdate_click);
        enddate_click = (TextView) findViewById(R.id.enddate_click);
        tvSubmit = (TextView) findViewById(R.id.tv_Submit);

        // The title view id comes from a1pay.pgsdk's R class; its text is set to the report title
        // string.
        TextView tv = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        tv.setText(getResources().getString(R.string.recharge_txn_report));

        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Static nested so the framework can recreate it; it shares state with the activity only
     * through the static date views and the from fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * 1 for the start date, 123 for the end date; onDateSet ignores any other value.
         */
        private int mChosenDate = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            Bundle args = getArguments();
            if (args != null) {
                // A missing key falls back to 1, the start date.
                mChosenDate = args.getInt("DATE", 1);
            }

            DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);
            // The extra second keeps today selectable as the latest date.
            dp.getDatePicker().setMaxDate(System.currentTimeMillis() + 1 * 1000);

            if (mChosenDate == 123) {     // end date cannot be before the chosen start date
                Calendar gc = Calendar.getInstance();
                // fromMonth is 1-based, so it is reduced by one for Calendar: a start picked with
                // month index 2 is stored as 3 and set back as 2. The time of day stays the
                // current one.
                gc.set(fromYear, fromMonth - 1, fromDay);
                // One second earlier than that instant, so the start day itself stays allowed as
                // the end.
                dp.getDatePicker().setMinDate(gc.getTimeInMillis() - 1 * 1000);
            }
            return dp;
        }

        /**
         * Parses and formats with the same yyyy-MM-dd pattern, so a valid string comes back in
         * that form; an unparseable one yields an empty string.
         */
        private static String dateFormate(String date) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d = sdf.parse(date);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                return sdf1.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (mChosenDate == 1) {
                // The picker's month is 0-based, so one is added before zero padding; for example
                // month 2 and day 5 become -03-05 after the year.
                startdate_click.setText(dateFormate(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day)));

                // The end date is cleared because it might now fall before the new start.
                enddate_click.setText("");
                fromDay = day;
                fromMonth = month + 1;
                fromYear = year;
            } else if (mChosenDate == 123) {
                // Picking an end date leaves the from fields alone, so the start stays the lower
                // bound for later end picks.
                enddate_click.setText(dateFormate(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day)));
            }

        }
    }
}
