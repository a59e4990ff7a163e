/*
 * Shows AEPS transactions for a date range. onCreate takes URLs, keys and credentials from the
 * launching intent's extras. getReport posts the party code, the dates and an optional filter
 * through AsyncJWTAeps, and returnToActivity refills dataList from the reply and refreshes the
 * list. dataList is the one list that both the callback and the ReportRows adapter read, so it is
 * cleared and refilled in place, never replaced. A row tap opens the receipt screen, and the
 * ticket buttons pass the CRM URLs and JWT key on to the ticket screens.
 */
package com.misavia.aeps;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.model.Aeps_Complete_Data;
import com.data.model.Aeps_Report;
import com.google.gson.Gson;
import com.misavia.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import utility.RetailerInfo;

/**
 * AEPS transaction report: the transactions between two dates (and of the chosen filter, when the
 * bank details let the user pick one), asked from aeps_report_url with the report credentials. A
 * row opens its receipt, and may raise a complaint ticket about it or list the ones raised.
 */
public class AEPSReport extends AppCompatActivity implements AsyncJWTAeps.CallBackData {

    /**
     * Two credential pairs. api_username/api_password sign the report request made here, while
     * apiUsername/apiPassword are only forwarded to the receipt screen.
     */
    private String api_username, api_password, apiUsername, apiPassword, aeps_report_url, private_key, public_key;
    /**
     * None of these is used for a request in this class; they are only passed on to the receipt or
     * ticket screens.
     */
    private String whatsAppCallBackUrl, defaultShareUrl, crmdetails, masterdata_url, raise_ticket_url, get_ticket_url, jwt_key;
    private TextView startDate, endDate, noRecordMsg;
    private Spinner spnFilter;
    /**
     * Shared with ReportRows by reference; the adapter sees changes only after
     * notifyDataSetChanged.
     */
    private final ArrayList<Aeps_Report> dataList = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aeps_report);
        // Without extras, all URLs and keys stay null and the filter string stays empty, so the
        // filter spinner ends up hidden.
        Bundle bundle = getIntent().getExtras();
        String reportFilters = "";
        boolean reportFiltersDisplay = false;
        if (bundle != null) {
            api_username = bundle.getString("api_username");
            api_password = bundle.getString("api_password");
            apiUsername = bundle.getString("apiUsername");
            apiPassword = bundle.getString("apiPassword");
            aeps_report_url = bundle.getString("aeps_report_url");
            private_key = bundle.getString("private_key");
            public_key = bundle.getString("public_key");
            whatsAppCallBackUrl = bundle.getString("whatsAppCallBackUrl");
            defaultShareUrl = bundle.getString("defaultShareUrl");
            crmdetails = bundle.getString("crmdetails");
            masterdata_url = bundle.getString("masterdata_url");
            raise_ticket_url = bundle.getString("raise_ticket_url");
            get_ticket_url = bundle.getString("get_ticket_url");
            jwt_key = bundle.getString("jwt_key");
            reportFilters = bundle.getString("reportFilters", "");
            reportFiltersDisplay = bundle.getBoolean("reportFiltersDisplay");
        }
        ((TextView) findViewById(a1pay.pgsdk.R.id.title)).setText("AEPS Report");
        findViewById(R.id.img_Back).setOnClickListener(v -> finish());
        // Both dates start at today in yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the
        // device language, matching the format pickDate writes and the server receives as
        // fromdate/todate.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        startDate = findViewById(R.id.startdate_click);
        endDate = findViewById(R.id.enddate_click);
        startDate.setText(today);
        endDate.setText(today);
        startDate.setOnClickListener(v -> pickDate(startDate));
        endDate.setOnClickListener(v -> pickDate(endDate));
        // reportFilters: the values the user may filter by, comma separated (e.g. "ALL,SUCCESS,FAILED").
        spnFilter = findViewById(R.id.spnFilter);
        // Splitting an empty string still yields one empty entry, so the adapter is never empty.
        // The visibility rule below hides the spinner in that case. For example, "ALL,SUCCESS"
        // gives two choices.
        spnFilter.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, reportFilters.split(",")));
        // Shown only when the caller both asks for the filter and supplies at least some text for
        // it.
        spnFilter.setVisibility(reportFiltersDisplay && !reportFilters.isEmpty() ? View.VISIBLE : View.GONE);
        noRecordMsg = findViewById(R.id.norecordmsg);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ReportRows());
        findViewById(R.id.submitreport).setOnClickListener(v -> getReport());
    }

    /**
     * Opens a picker preset to today and writes the chosen day into the given field. The picker's
     * month is zero based, hence month + 1: month index 2 and day 5 become "-03-05".
     */
    private void pickDate(TextView field) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) ->
                field.setText(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Blocks days after today; earlier days stay open for both fields.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    /**
     * The filter key is added only while the spinner is visible. A hidden spinner therefore sends
     * no filter at all, rather than an empty one.
     */
    private void getReport() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("partycode", new RetailerInfo().getMisavia_party_code(this));
        data.put("fromdate", startDate.getText().toString());
        data.put("todate", endDate.getText().toString());
        if (spnFilter.getVisibility() == View.VISIBLE) {
            data.put("filter", spnFilter.getSelectedItem().toString());
        }
        // This activity is passed as the callback, so the reply comes back through
        // returnToActivity.
        new AsyncJWTAeps(data, this, this, private_key, public_key).execute(aeps_report_url, api_username, api_password);
    }

    @Override
    public void returnToActivity(String result) {
        // Clearing first means a failed or empty reply leaves no stale rows from the previous
        // search.
        dataList.clear();
        // An empty result skips parsing. It, and a reply with no result array, both end with an
        // empty list and the no-record message.
        Aeps_Complete_Data report = result.isEmpty() ? null : new Gson().fromJson(result, Aeps_Complete_Data.class);
        if (report != null && report.getResult() != null) {
            dataList.addAll(report.getResult());
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        // The message and the list swap visibility, so exactly one of them shows.
        noRecordMsg.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Hands the row's stored response and report key to the receipt screen, turning a null mobile
     * number or message into an empty string. The api_username/api_password extras carry the
     * apiUsername/apiPassword pair, not the report pair.
     */
    private void openReceipt(Aeps_Report row) {
        Intent intent = new Intent(this, ReportNewAEPS.class);
        intent.putExtra("pdf_generate", row.getResponse());
        intent.putExtra("tabKey", row.getReportKey());
        intent.putExtra("trans_mode", "AEPS " + row.getService());
        intent.putExtra("provider_id", row.getProvideId());
        intent.putExtra("customerMobileNo", row.getCustomerMobileNo() == null ? "" : row.getCustomerMobileNo());
        intent.putExtra("public_key", public_key);
        intent.putExtra("private_key", private_key);
        intent.putExtra("api_username", apiUsername);
        intent.putExtra("api_password", apiPassword);
        intent.putExtra("whatsAppCallBackUrl", whatsAppCallBackUrl);
        intent.putExtra("message", row.getMessage() == null ? "" : row.getMessage());
        intent.putExtra("defaultShareUrl", defaultShareUrl);
        startActivity(intent);
    }

    /** A complaint ticket about the transaction, or the tickets already raised for it. */
    private void openTickets(Aeps_Report row, boolean raise) {
        // raise picks the screen, but both get the same extras. The group id goes out twice, as
        // transServiceGroupId and as service_group_id.
        Intent intent = new Intent(this, raise ? RaiseTicketAct.class : TicketsListActivity.class);
        intent.putExtra("transactionId", row.getTrans_No());
        intent.putExtra("snd_trans_no", row.getSnd_Trans_No());
        intent.putExtra("trans_date", row.getDate());
        intent.putExtra("crm_apidetails", crmdetails);
        intent.putExtra("master_data_url", masterdata_url);
        intent.putExtra("raise_ticket_url", raise_ticket_url);
        intent.putExtra("get_ticket_url", get_ticket_url);
        intent.putExtra("jwt_key", jwt_key);
        intent.putExtra("transServiceGroupId", row.getTransServiceGroupId());
        intent.putExtra("transServiceGroup", row.getTransServiceGroup());
        // Boolean.TRUE.equals yields true only for a true flag, so a false or missing flag sends
        // false.
        intent.putExtra("isAttachmentRequired", Boolean.TRUE.equals(row.isAttachmentRequired()));
        intent.putExtra("service_group_id", row.getTransServiceGroupId());
        startActivity(intent);
    }

    /**
     * Binds rows of dataList by position, so each position indexes straight into that list; it
     * must be followed by a notify whenever the list changes.
     */
    class ReportRows extends RecyclerView.Adapter<ReportRows.Row> {

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.aeps_report_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Row holder, int position) {
            Aeps_Report row = dataList.get(position);
            // The order must match the ids array in Row: date, transaction number, service, bank,
            // Aadhaar, amount, status. Here the trans_No value lands in the view with id
            // snd_trans_no.
            String[] values = {row.getDate(), row.getTrans_No(), row.getService(), row.getBank_name(),
                    row.getAadhaar(), row.getAmount(), row.getTrans_status()};
            for (int i = 0; i < values.length; i++) {
                // A null value becomes empty text, so a recycled holder never keeps the previous
                // row's text.
                holder.fields[i].setText(values[i] == null ? "" : values[i]);
            }
            holder.itemView.setOnClickListener(v -> openReceipt(row));
            // Both ticket buttons show only when the row's flag is true; a null flag hides them.
            // Listeners are set every time because holders are reused across rows.
            int tickets = Boolean.TRUE.equals(row.getShowComplaintButtons()) ? View.VISIBLE : View.GONE;
            holder.raiseTicket.setVisibility(tickets);
            holder.viewTickets.setVisibility(tickets);
            holder.raiseTicket.setOnClickListener(v -> openTickets(row, true));
            holder.viewTickets.setOnClickListener(v -> openTickets(row, false));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class Row extends RecyclerView.ViewHolder {
            /**
             * Seven slots, filled in the same order as the values array in onBindViewHolder.
             */
            final TextView[] fields = new TextView[7];
            final View raiseTicket, viewTickets;

            Row(View v) {
                super(v);
                raiseTicket = v.findViewById(R.id.tv_raiseticket);
                viewTickets = v.findViewById(R.id.tv_viewticket);
                int[] ids = {R.id.date, R.id.snd_trans_no, R.id.service, R.id.bank, R.id.aadhaar_no, R.id.amount, R.id.trans_status};
                for (int i = 0; i < ids.length; i++) {
                    fields[i] = v.findViewById(ids[i]);
                }
            }
        }
    }
}
