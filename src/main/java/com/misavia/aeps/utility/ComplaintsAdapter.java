/*
 * Renders complaint tickets as rows and colours each status by its value. The adapter keeps the
 * exact list it is given, so the owner changes that list in place and calls a notify method to
 * refresh the rows. Colour choice falls back to grey for unknown or unreadable statuses.
 */
package com.misavia.aeps.utility;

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

public class ComplaintsAdapter extends RecyclerView.Adapter<ComplaintsAdapter.MyViewHolder> {
    ArrayList<ComplaintModel> modelList = new ArrayList<>();
    private Context context;

    public ComplaintsAdapter(Context context, ArrayList<ComplaintModel> modelList) {
        // The caller's list replaces the one created by the field initializer, which is discarded.
        this.modelList = modelList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aeps_complaint_row_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.tvService.setText(modelList.get(position).getServiceName());
        holder.tvDate.setText(modelList.get(position).getDate());
        holder.tvCompId.setText(modelList.get(position).getComplaintId());
        // The labels are built by string concatenation, so a value never set on the model shows as
        // the word null, as in "Source Remark: null".
        holder.tvTransNo.setText(("Transaction Id: " + modelList.get(position).getTransactionNo()));
        holder.tvStatus.setText(modelList.get(position).getStatus());
        holder.tvCompType.setText(modelList.get(position).getTicketType());
        holder.tvSourceRemark.setText(("Source Remark: " + modelList.get(position).getSourceRemark()));
        holder.tvAssigneeRemark.setText(("Assignee Remark: " + modelList.get(position).getAssigneeRemark()));
        holder.tvLastUpdateDate.setText(("Last Update: " + modelList.get(position).getLastUpdateDate()));
        try {
            // The first two tests trim and ignore case, so " done " gets the success colour and
            // "initiated" the pending colour. The third test is case-sensitive and matches any
            // status containing INPROGRESS: "TICKET_INPROGRESS" gets the cancel colour, but
            // "inprogress" falls through to grey.
            if (modelList.get(position).getStatus().trim().equalsIgnoreCase("DONE")) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_success));
            } else if (modelList.get(position).getStatus().trim().equalsIgnoreCase("INITIATED")) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_pending));
            } else if (modelList.get(position).getStatus().trim().contains("INPROGRESS")) {
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.transaction_cancel));
            } else {
                holder.tvStatus.setTextColor(Color.parseColor("#999999"));
            }
        } catch (Exception e) {
            holder.tvStatus.setTextColor(Color.parseColor("#999999"));
        }

    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    // View holder class, where all view components are defined
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvService, tvCompId, tvDate, tvTransNo, tvStatus, tvCompType, tvSourceRemark, tvAssigneeRemark,
                tvLastUpdateDate;
        public LinearLayout container;

        public MyViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_row_container);
            tvService = view.findViewById(R.id.service);
            tvCompId = view.findViewById(R.id.complaintId);
            tvDate = view.findViewById(R.id.complaintDate);
            tvTransNo = view.findViewById(R.id.transNo);
            tvStatus = view.findViewById(R.id.complaintStatus);
            tvCompType = view.findViewById(R.id.complaintType);
            tvSourceRemark = view.findViewById(R.id.sourceRemark);
            tvAssigneeRemark = view.findViewById(R.id.assigneeRemark);
            tvLastUpdateDate = view.findViewById(R.id.lastUpdateDate);
        }
    }
}
