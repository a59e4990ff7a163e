/*
 * Shows the recharge sales in modelList as rows and lets the user check the status of a sale again
 * with the Flexi API. onBindViewHolder fills a row from its SaleReportModel and sets up two taps.
 * Tapping the row flips the model's isview flag. Tapping the re-query link sends a reQuery request
 * through AsynkJWTFlexi, with this adapter as its callback. returnToActivity parses the reply,
 * writes the new status into the matching models and redraws the list. All row state lives in the
 * models, so it survives view recycling.
 */
package com.misavia.flexi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import utility.AsynkJWTFlexi;
import utility.Log;

/**
 * Rows of the recharge sale report. A tap shows or hides a row's details; a row that is neither
 * SUCCESS nor failed offers a status check ("reQuery" by its reference number), whose answer
 * updates the row.
 */
public class SaleReportAdapter extends RecyclerView.Adapter<SaleReportAdapter.ViewHolder> implements AsynkJWTFlexi.CallBackData {
    /**
     * Used for string resources and toasts, and as the context handed to AsynkJWTFlexi.
     */
    private final Context context;
    /**
     * Passed unchanged into every reQuery request: the endpoint, the service code in the
     * parameters and the JWT key.
     */
    private final String flexiAPIURL, serviceCode, flexiJwtKey;
    /**
     * Kept by reference from the caller. Toggling details and re-query replies change these same
     * model objects.
     */
    private final ArrayList<SaleReportModel> modelList;

    public SaleReportAdapter(Context context, String flexiAPIURL, String serviceCode, ArrayList<SaleReportModel> modelList, String flexiJwtKey) {
        this.context = context;
        this.flexiAPIURL = flexiAPIURL;
        this.serviceCode = serviceCode;
        this.modelList = modelList;
        this.flexiJwtKey = flexiJwtKey;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvOperator, tvStatus, tvDeviceNo, tvAmount, tvSaleDate, tvRefNo, tvDetails, tvRequery;

        ViewHolder(View view) {
            super(view);
            tvOperator = view.findViewById(R.id.tvOperator);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvDeviceNo = view.findViewById(R.id.tvDeviceNo);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvSaleDate = view.findViewById(R.id.tvSaleDate);
            tvRefNo = view.findViewById(R.id.tvRefNo);
            tvDetails = view.findViewById(R.id.tvDetails);
            tvRequery = view.findViewById(R.id.tvRequery);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sale_report_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SaleReportModel model = modelList.get(position);
        // The currency label plus a space, put in front of the amount, the convenience charge and
        // the total.
        String rs = context.getResources().getString(R.string.Rs) + " ";
        holder.tvOperator.setText(model.getOperator());
        holder.tvStatus.setText(model.getRechargeStatus());
        holder.tvDeviceNo.setText(model.getDeviceNo());
        holder.tvAmount.setText(rs + model.getAmount());
        holder.tvSaleDate.setText(model.getSaleDate());
        holder.tvRefNo.setText(model.getRefNo());
        // The sale_report_details format gets five arguments in this order: customer mobile,
        // charge, total, refund date and coupon code.
        holder.tvDetails.setText(context.getString(R.string.sale_report_details, model.getCustomerMobile(), rs + model.getConvenienceCharge(),
                rs + model.getTotalAmount(), model.getRefundDate(), model.getCouponCode()));
        // Visibility comes from the model rather than the view, so a recycled holder shows the
        // state of the row it now holds.
        holder.tvDetails.setVisibility(model.isview() ? View.VISIBLE : View.GONE);
        // Upper-casing makes the test case-insensitive. "Success" hides the link, and so does
        // "Failed" because it contains FAIL. "Pending" matches neither, so the link stays visible.
        String status = model.getRechargeStatus().toUpperCase();
        holder.tvRequery.setVisibility(status.equals("SUCCESS") || status.contains("FAIL") ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setIsview(!model.isview());
                notifyDataSetChanged();
            }
        });
        holder.tvRequery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single parameter map goes inside a one-element array under "parameters",
                // next to actionName "reQuery". The reference number names the sale to check.
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("serviceCode", serviceCode);
                parameters.put("referenceNumber", model.getRefNo());
                parameters.put("checkOperator", true);
                HashMap<String, Object> body = new HashMap<>();
                body.put("actionName", "reQuery");
                body.put("parameters", new Object[]{parameters});
                // The request runs off the UI thread. Its reply comes back to returnToActivity,
                // since this adapter is passed as the callback.
                new AsynkJWTFlexi(body, SaleReportAdapter.this, context, "reQuery", true, flexiJwtKey).execute(flexiAPIURL);
            }
        });
    }

    /** The reQuery reply: a JSON array (sent as quoted text, as SaleReportList reads the report). */
    @Override
    public void returnToActivity(String result, String TAG) {
        try {
            // A reply that starts with a quote is a JSON string literal, and JSONTokener unquotes
            // and unescapes it into the inner text. Any other reply just has its backslashes
            // stripped.
            String text = result.trim().startsWith("\"") ? (String) new JSONTokener(result.trim()).nextValue() : result.replaceAll("\\\\", "");
            // Keeps the text from the first '[' to the last ']' and reads only the array's first
            // object. With no '[' the substring call throws and the catch below handles it.
            JSONObject row = new JSONArray(text.substring(text.indexOf('['), text.lastIndexOf(']') + 1)).getJSONObject(0);
            // Every row whose reference number equals merchantTransno gets the new status, so
            // duplicate reference numbers are all updated.
            for (SaleReportModel model : modelList) {
                if (model.getRefNo().equals(row.getString("merchantTransno"))) {
                    model.setRechargeStatus(row.getString("rechargeStatus"));
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            // Any parse or lookup failure leaves the rows unchanged and asks the user to retry.
            Log.e(TAG, "reQuery reply: " + e);
            Toast.makeText(context, "Status check failed, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }
}
