/*
 * Displays a list of payout transactions in a RecyclerView and lets the user raise or view a
 * support ticket for each one. The constructor and updateView fill the adapter's own list.
 * onBindViewHolder copies one PayoutReportModel's text fields into a row, then bindView hides both
 * ticket actions for rows on hold. The two click handlers start RaiseTicketActivity or
 * TicketsListActivity, passing the row's transaction number with the CRM details, URLs and JWT key
 * given to the constructor, so those strings must be set before any row is tapped.
 */
package com.misavia.payoutonline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.aeps.TicketsListActivity;
import com.misavia.mobileapp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutReportAdapter extends RecyclerView.Adapter<PayoutReportAdapter.MyViewHolder> {

    private Context context;
    /**
     * Ticket settings passed through unchanged to the activities started from a row;
     * crm_apidetails is expected to be JSON object text.
     */
    private String crm_apidetails;
    private String masterdata_url;
    private String raise_ticket_url;
    private String get_ticket_url;
    private String jwtKey;

    /**
     * Rows index into this list by position; it is changed through updateView so the RecyclerView
     * is notified.
     */
    private ArrayList<PayoutReportModel> transDetails = new ArrayList<>();


    public PayoutReportAdapter(Context context, ArrayList<PayoutReportModel> transDetails, String crm_apidetails, String masterdata_url, String raise_ticket_url, String get_ticket_url, String jwtKey) {
        this.context = context;
        // Copies the elements rather than keeping the caller's list, so later edits to that list
        // don't appear until updateView is called.
        this.transDetails.addAll(transDetails);
        this.crm_apidetails = crm_apidetails;
        this.masterdata_url = masterdata_url;
        this.raise_ticket_url = raise_ticket_url;
        this.get_ticket_url = get_ticket_url;
        this.jwtKey = jwtKey;

    }

    /**
     * Replaces the whole contents with the given list and redraws every row; an empty list leaves
     * the view empty.
     */
    public void updateView(ArrayList<PayoutReportModel> transDetails, boolean clearList) {
        this.transDetails.clear();
        this.transDetails.addAll(transDetails);
        notifyDataSetChanged();
    }

    @Override
    public PayoutReportAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is only
        // used to resolve layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payout_report_view, parent, false);
        return new PayoutReportAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PayoutReportAdapter.MyViewHolder holder, final int position) {

        holder.date.setText(transDetails.get(position).getDate());
        holder.bankRefNo.setText(transDetails.get(position).getBank_Ref_No());
        holder.transno.setText(transDetails.get(position).getSnd_Trans_No());
        holder.mode.setText(transDetails.get(position).getMode());
        holder.benfname.setText(transDetails.get(position).getBenfName());
        holder.accountno.setText(transDetails.get(position).getAccountNo());
        holder.bank_name.setText(transDetails.get(position).getBankName());
        holder.bank_state.setText(transDetails.get(position).getBankState());
        holder.amount.setText(transDetails.get(position).getAmount());
        holder.fund_status.setText(transDetails.get(position).getFund_transfer_status());
        holder.refund_status.setText(transDetails.get(position).getRefund_status());
        holder.refund_date.setText(transDetails.get(position).getRefund_Date());

        // Runs on every bind, not only at creation, because holders are recycled and a row last
        // shown on hold would otherwise keep its buttons hidden.
        holder.bindView(transDetails.get(position), null);

        holder.tv_raiseticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RaiseTicketActivity.class);
                // transactionId comes from the displayed text, which was set from getSnd_Trans_No
                // above, so after trimming it equals snd_trans_no.
                intent.putExtra("transactionId", holder.transno.getText().toString().trim());
                intent.putExtra("snd_trans_no", transDetails.get(position).getSnd_Trans_No().trim());
                intent.putExtra("trans_date", transDetails.get(position).getDate().trim());
                // These extra keys are the ones RaiseTicketActivity reads in onCreate; renaming
                // one side without the other leaves that value null there.
                intent.putExtra("crm_apidetails", crm_apidetails);
                intent.putExtra("master_data_url", masterdata_url);
                intent.putExtra("raise_ticket_url", raise_ticket_url);
                intent.putExtra("jwt_key", jwtKey);
                context.startActivity(intent);
            }
        });

        holder.tv_viewticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TicketsListActivity.class);
                intent.putExtra("snd_trans_no", transDetails.get(position).getSnd_Trans_No().trim());
                intent.putExtra("get_ticket_url", get_ticket_url);
                intent.putExtra("jwt_key", jwtKey);

                // Stays empty when crm_apidetails is not valid JSON or has no ServiceGroupId; the
                // ticket list is still opened with the empty value.
                String serviceGroupId = "";
                try {
                    JSONObject object = new JSONObject(crm_apidetails);
                    serviceGroupId = object.getString("ServiceGroupId");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("service_group_id", serviceGroupId);

                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return transDetails.size();
    }


    /**
     * Callback type taken by bindView; this adapter passes null for it.
     */
    interface callItem {
        void itemClick(PayoutReportModel payoutReportModel);
    }


    /**
     * Looks up each row view once per holder, so binding a recycled row only sets text and
     * visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        private TextView date, bankRefNo, transno, mode, benfname, accountno, bank_name,bank_state,amount,fund_status,refund_status,refund_date;
        private TextView tv_raiseticket,tv_viewticket;

        public MyViewHolder(View view) {
            super(view);

            this.view = view;

            date = view.findViewById(R.id.date);
            bankRefNo = view.findViewById(R.id.bankRefNo);
            transno = view.findViewById(R.id.transno);
            mode = view.findViewById(R.id.mode);
            benfname = view.findViewById(R.id.benfname);
            accountno = view.findViewById(R.id.accountno);
            bank_name = view.findViewById(R.id.bank_name);
            bank_state = view.findViewById(R.id.bank_state);
            amount = view.findViewById(R.id.amount);
            fund_status = view.findViewById(R.id.fund_status);
            refund_status = view.findViewById(R.id.refund_status);
            refund_date = view.findViewById(R.id.refund_date);
            tv_raiseticket = view.findViewById(R.id.tv_raiseticket);
            tv_viewticket = view.findViewById(R.id.tv_viewticket);
        }

        public void bindView(PayoutReportModel payoutReportModel, callItem listner) {

            // Needs a non-null transaction status; the match ignores case, so "HOLD" or "Hold"
            // also hides both ticket actions.
            if (payoutReportModel.getTrans_status().equalsIgnoreCase("hold")) {

                tv_raiseticket.setVisibility(View.GONE);
                tv_viewticket.setVisibility(View.GONE);

            } else {

                tv_raiseticket.setVisibility(View.VISIBLE);
                tv_viewticket.setVisibility(View.VISIBLE);

            }

        }
    }
}
