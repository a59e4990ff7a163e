/*
 * Shows payment request records in a RecyclerView, one row per PaymentReportModel, filling a fixed
 * set of text fields in each row. The adapter keeps its own list: the constructor and updateView
 * copy the caller's entries into it, so later edits to the caller's list are not seen until
 * updateView is called again. Rows are inflated from payment_record_view, their views are looked
 * up once in MyViewHolder, and they are refilled from the list in onBindViewHolder.
 */
package utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class PaymentRequestRecordAdapter extends RecyclerView.Adapter<PaymentRequestRecordAdapter.MyViewHolder> {
    private String masterdata_url, raise_ticket_url, get_ticket_url, crm_apidetails, jwtKey;
    private Context context;
    /**
     * Owned by the adapter; only its contents are replaced, and the list object itself is never
     * reassigned.
     */
    private ArrayList<PaymentReportModel> paymentReqDetails = new ArrayList<>();

    /**
     * Clears first so the new data replaces the old entries rather than appending to them;
     * notifyDataSetChanged then makes the RecyclerView rebind every visible row.
     */
    public void updateView(ArrayList<PaymentReportModel> paymentReqDetails, boolean show) {
        this.paymentReqDetails.clear();
        this.paymentReqDetails.addAll(paymentReqDetails);
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView date, bankName, accountno, mode, amount, status, narration, deposit_date,
                chq_number, chq_date, revokeReason, tv_raiseticket, tv_viewticket;
        View view;

        public void bindView(final PaymentReportModel paymentDetails, final callItem item) {
        }

        /**
         * Each view is looked up once here, so binding does not search the row layout again every
         * time the holder is reused while scrolling.
         */
        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            date = (TextView) view.findViewById(R.id.date);
            bankName = (TextView) view.findViewById(R.id.tvBankName);
            accountno = (TextView) view.findViewById(R.id.tvAccNo);
            mode = (TextView) view.findViewById(R.id.mode);
            narration = (TextView) view.findViewById(R.id.narration);
            deposit_date = (TextView) view.findViewById(R.id.deposit_date);
            amount = (TextView) view.findViewById(R.id.amount);
            status = (TextView) view.findViewById(R.id.status);
            chq_number = (TextView) view.findViewById(R.id.chq_number);
            chq_date = (TextView) view.findViewById(R.id.chq_date);
            revokeReason = (TextView) view.findViewById(R.id.revoke_reason);
        }
    }

    /**
     * Copies the entries rather than keeping the caller's list; a null list throws
     * NullPointerException from addAll.
     */
    public PaymentRequestRecordAdapter(Context context, ArrayList<PaymentReportModel> paymentReqDetails) {
        this.context = context;
        this.paymentReqDetails.addAll(paymentReqDetails);
    }

    @Override
    public PaymentRequestRecordAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // that layout parameters from the row's root element are honoured.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_record_view, parent, false);
        return new PaymentRequestRecordAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PaymentRequestRecordAdapter.MyViewHolder holder, final int position) {
        // Every field is set on each bind because holders are reused, and a skipped field would
        // keep the text of a previously shown record.
        holder.date.setText(paymentReqDetails.get(position).getDate());
        holder.bankName.setText(paymentReqDetails.get(position).getBankname());
        holder.accountno.setText(paymentReqDetails.get(position).getBank_account_no());
        holder.mode.setText(paymentReqDetails.get(position).getMode());
        holder.amount.setText(paymentReqDetails.get(position).getAmount());
        holder.status.setText(paymentReqDetails.get(position).getStatus());
        holder.narration.setText(paymentReqDetails.get(position).getNarration());
        holder.deposit_date.setText(paymentReqDetails.get(position).getDeposit_date());
        holder.chq_number.setText(paymentReqDetails.get(position).getChequeno());
        holder.chq_date.setText(paymentReqDetails.get(position).getChequedate());
        holder.revokeReason.setText(paymentReqDetails.get(position).getRevoke_msg());
        holder.bindView(paymentReqDetails.get(position), null);
    }

    @Override
    public int getItemCount() {
        return paymentReqDetails.size();
    }


    /**
     * Callback that receives the record that was tapped.
     */
    interface callItem {
        void itemClick(PaymentReportModel payment);
    }
}
