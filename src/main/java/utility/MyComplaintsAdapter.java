/*
 * Shows complaint records in a RecyclerView, one complaint_row_layout row per MyTransactionModel.
 * onCreateViewHolder inflates a row and MyViewHolder finds its text views once; onBindViewHolder
 * then fills them from the model at the given position and colours the status by its text. The
 * adapter keeps the list instance given to its constructor and reads it on every bind and count,
 * so changes the caller makes to that list appear only after the adapter is notified.
 */
package utility;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class MyComplaintsAdapter extends RecyclerView.Adapter<MyComplaintsAdapter.MyViewHolder> {
    private Context context;
    /**
     * The constructor replaces this initial empty list with the caller's own instance, and
     * getItemCount and every bind read through that instance.
     */
    ArrayList<MyTransactionModel> modelList=new ArrayList<>();





    /**
     * Finds each row's views once when the row is inflated, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView tvService,tvCompId,tvDate,tvTransNo,tvStatus,tvCompType,assigneeremark;

        public MyViewHolder(View view) {
            super(view);
            container=view.findViewById(R.id.row_container);
            tvService=view.findViewById(R.id.service);
            tvCompId=view.findViewById(R.id.complaintId);
            tvDate=view.findViewById(R.id.complaintDate);
            tvTransNo=view.findViewById(R.id.transNo);

            tvStatus=view.findViewById(R.id.complaintStatus);
            tvCompType=view.findViewById(R.id.complaintType);
            assigneeremark=view.findViewById(R.id.assigneeremark);
        }
    }


    public MyComplaintsAdapter(Context context, ArrayList<MyTransactionModel> modelList) {
        this.modelList = modelList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complaint_row_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tvService.setText(modelList.get(position).getService_name());
        holder.tvCompId.setText(modelList.get(position).getTicketid());
        // Only the transaction id gets a label prefix; every other field is shown exactly as the
        // model holds it.
        holder.tvTransNo.setText("Transaction Id: "+modelList.get(position).getSystem_transaction_id());
        holder.tvDate.setText(modelList.get(position).getTransaction_date());
        holder.tvStatus.setText(modelList.get(position).getStatus());
        // Complaint type comes from serviceCode, one of two separate code fields on the model;
        // service_code is the other and is not shown in this list.
        holder.tvCompType.setText(modelList.get(position).getServiceCode());
        holder.assigneeremark.setText(modelList.get(position).getAssigneeRemark());
        // Checks run in order: success and hold must equal the resource text after trimming,
        // ignoring case, while canceled and failed need only appear inside it, with case kept. For
        // example a status of " SUCCESS " gets the success colour. Every path sets some colour, so
        // a recycled row never keeps the previous item's colour.
        try {
            if (modelList.get(position).getStatus().trim().equalsIgnoreCase(context.getResources().getString(R.string.success))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_success));
            } else if (modelList.get(position).getStatus().trim().equalsIgnoreCase(context.getResources().getString(R.string.hold))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_pending));
            } else if (modelList.get(position).getStatus().trim().contains(context.getResources().getString(R.string.canceled))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_cancel));
            } else if (modelList.get(position).getStatus().trim().contains(context.getResources().getString(R.string.failed))) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_failed));
            } else {
                holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            }
        } catch (Exception e) {
            // A null status throws on trim and lands here, as does any failed resource lookup, so
            // the row falls back to grey instead of failing the bind.
            holder.tvStatus.setTextColor(Color.parseColor("#999999"));
        }
    }





    @Override
    public int getItemCount() {
        return modelList.size();
    }


}
