/*
 * Binds Micro ATM report beans to list rows and turns taps into other screens. The constructor
 * copies the list and the connection settings from the map built by MicroATMReports, and
 * updateView replaces that copy when a new reply arrives. Each row shows the bean's fields plus
 * Raise Ticket and View Ticket actions that open RaiseTicketAct or TicketsListActivity. A tap on
 * the row opens MATMReceipt with the raw response string. Rows whose status is hold hide both
 * ticket actions and open nothing on tap.
 */
package com.misavia.micro_atm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.data.model.MicroATMReportBean;
import com.misavia.aeps.RaiseTicketAct;
import com.misavia.aeps.TicketsListActivity;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder> {

    /**
     * The adapter's own copy; later changes to the caller's list have no effect until updateView.
     */
    private ArrayList<MicroATMReportBean> bankDetails = new ArrayList<>();
    private String crm_apidetails;
    private String masterdata_url;
    private String raise_ticket_url;
    private String get_ticket_url;
    private String jwtKey;
    private String serviceName;
    private Context context;
    private String api_username, api_password, private_key, public_key;
    private String whatsAppCallBackUrl;

    /**
     * Each setting is read from reportData by key; a missing key leaves the field null.
     */
    public ReportAdapter(Context context, ArrayList<MicroATMReportBean> bankDetailsList, HashMap<String, String> reportData) {
        this.context = context;
        bankDetails.addAll(bankDetailsList);
        this.crm_apidetails = reportData.get("crmdetails");
        this.masterdata_url = reportData.get("masterdata_url");
        this.raise_ticket_url = reportData.get("raise_ticket_url");
        this.get_ticket_url = reportData.get("get_ticket_url");
        this.jwtKey = reportData.get("jwt_key");
        this.serviceName = reportData.get("service_name");
        this.api_username = reportData.get("api_username");
        this.api_password =  reportData.get("api_password");
        this.private_key = reportData.get("private_key");
        this.public_key = reportData.get("public_key");
        this.whatsAppCallBackUrl = reportData.get("whatsAppCallBackUrl");
    }

    /**
     * Replaces all rows and redraws; the incoming list's items are copied in, not the list itself
     * kept.
     */
    public void updateView(ArrayList<MicroATMReportBean> bankDetailsList) {
        bankDetails.clear();
        bankDetails.addAll(bankDetailsList);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.micro_atm_report_adapter_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.date.setText(bankDetails.get(position).getDate());
        holder.transno.setText(bankDetails.get(position).getSnd_Trans_No());
        // Only a non-empty response was parsed into response data carrying the card number.
        if(!bankDetails.get(position).getResponse().isEmpty()) {
            String cardNumber = bankDetails.get(position).getResponseData().getCardNumber();
            // Shows at most the last 10 characters: a 16-character number keeps characters 7 to
            // 16, while shorter ones show whole.
            if(cardNumber.length()>10)   {
                holder.cardNo.setText(cardNumber.substring(cardNumber.length() - 10));
            } else {
                holder.cardNo.setText(cardNumber);
            }
        } else {
            holder.cardNo.setText("");
        }
        holder.service.setText(bankDetails.get(position).getService());
        holder.amount.setText(bankDetails.get(position).getAmount());
        holder.trans_status.setText(bankDetails.get(position).getTrans_status());
        holder.settelement_status.setText(bankDetails.get(position).getSettlement_Status());
        holder.credit_date.setText(bankDetails.get(position).getCredit_date());
        holder.tvCustomerMobile.setText(bankDetails.get(position).getCustomerMobileNo());


        // Sets the ticket actions' visibility and the row tap, both driven by the transaction
        // status.
        holder.bindView(bankDetails.get(position));

        holder.tv_raiseticket.setOnClickListener(view -> {
            Intent intent = new Intent(context, RaiseTicketAct.class);
            // Read back from the row's text, which holds the same Snd_Trans_No also sent as
            // snd_trans_no.
            intent.putExtra("transactionId", holder.transno.getText().toString().trim());
            intent.putExtra("snd_trans_no", bankDetails.get(position).getSnd_Trans_No().trim());
            intent.putExtra("trans_date", bankDetails.get(position).getDate().trim());
            intent.putExtra("crm_apidetails", crm_apidetails);
            intent.putExtra("master_data_url", masterdata_url);
            intent.putExtra("raise_ticket_url", raise_ticket_url);
            intent.putExtra("jwt_key", jwtKey);
            try {
                // ServiceGroupId from the CRM details JSON is sent under two keys; if parsing
                // fails both extras are left out and the screen still opens.
                String serviceGroupId = new JSONObject(crm_apidetails).getString("ServiceGroupId");
                intent.putExtra("transServiceGroup", serviceGroupId);
                intent.putExtra("transServiceGroupId", serviceGroupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mode is fixed to "live", so an empty service name always sends "mATM SALE".
            if (serviceName.isEmpty())  {
                String mode = "live";
                intent.putExtra("serviceName", mode.equalsIgnoreCase("live") ?"mATM SALE":"mATM");
            }else {
                intent.putExtra("serviceName", serviceName);
            }
            context.startActivity(intent);
        });

        holder.tv_viewticket.setOnClickListener(view -> {
            String serviceGroup = "";
            Intent intent = new Intent(context, TicketsListActivity.class);
            intent.putExtra("snd_trans_no", bankDetails.get(position).getSnd_Trans_No().trim());
            // Overwritten below with the parsed group, which stays empty when the CRM details are
            // empty or fail to parse.
            intent.putExtra("service_group_id", "");
            intent.putExtra("get_ticket_url", get_ticket_url);
            intent.putExtra("jwt_key", jwtKey);
            try {
                if (!TextUtils.isEmpty(crm_apidetails)) {
                    JSONObject jsonObject = new JSONObject(crm_apidetails);
                    serviceGroup = jsonObject.getString("ServiceGroupId");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("service_group_id", serviceGroup);
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return bankDetails.size();
    }

    /**
     * Holds a row's views, looked up once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView date, transno, cardNo, service, credit_date, amount, trans_status, settelement_status,tv_raiseticket,tv_viewticket,tv_print,tvCustomerMobile;
        View view;
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            date=view.findViewById(R.id.date);
            transno=view.findViewById(R.id.snd_trans_no);
            cardNo=view.findViewById(R.id.card_no);
            service=view.findViewById(R.id.service);
            amount=view.findViewById(R.id.amount);
            trans_status=view.findViewById(R.id.trans_status);
            settelement_status=view.findViewById(R.id.settelement_status);
            credit_date=view.findViewById(R.id.credit_date);
            tv_raiseticket=view.findViewById(R.id.tv_raiseticket);
            tv_viewticket=view.findViewById(R.id.tv_viewticket);
            tv_print=view.findViewById(R.id.tv_print);
            tvCustomerMobile=view.findViewById(R.id.customerMobileNo);

        }

        /**
         * Runs on every bind, since a recycled row keeps the visibility and click listener of the
         * bean it showed before.
         */
        public void bindView(final MicroATMReportBean bankDetail_) {

            // Held transactions get no ticket actions.
            if (bankDetail_.getTrans_status().equalsIgnoreCase("hold")) {
                tv_raiseticket.setVisibility(View.GONE);
                tv_viewticket.setVisibility(View.GONE);
            } else {
                tv_raiseticket.setVisibility(View.VISIBLE);
                tv_viewticket.setVisibility(View.VISIBLE);
            }

            // Held transactions open no receipt
            view.setOnClickListener(view -> {
                if (!bankDetail_.getTrans_status().equalsIgnoreCase("hold")) {
                    // The raw response JSON string is passed on to build the receipt; an empty one
                    // only shows a toast.
                    if (!TextUtils.isEmpty(bankDetail_.getResponse())) {
                        Intent intent = new Intent(context, MATMReceipt.class);
                        intent.putExtra("pdf_generate", bankDetail_.getResponse());
                        intent.putExtra("trans_mode", "MATM "+bankDetail_.getService());
                        intent.putExtra("provider_id", bankDetail_.getProvider_id());
                        intent.putExtra("api_username", api_username);
                        intent.putExtra("api_password", api_password);
                        intent.putExtra("private_key", private_key);
                        intent.putExtra("public_key", public_key);
                        intent.putExtra("customerMobileNo", bankDetail_.getCustomerMobileNo());
                        intent.putExtra("transactionId", bankDetail_.getSnd_Trans_No());
                        intent.putExtra("whatsAppCallBackUrl", whatsAppCallBackUrl);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "PDF not generated", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    private String getPrintData(String data) {
        JSONObject printObject = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!jsonObject.getString(key).trim().isEmpty()) {
                    printObject.put(CommonFunction.getKeyTitle(key), jsonObject.getString(key));
                }
            }
        } catch (JSONException ex) {
            ex.getStackTrace();
        }
        return printObject.toString();
    }

}
