/*
 * Lists plans in a RecyclerView and lets the user pick one. Each row shows a plan's name, its
 * price with the currency symbol and its validity. Tapping a row puts the plan's id, name and mrp
 * into the result Intent under "planid", "planname" and "mrp", sets RESULT_OK and finishes the
 * activity. The context must therefore be the Activity that should return the choice; otherwise
 * the casts in the click listener throw ClassCastException.
 */
package utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class ViewPlanAdapter extends RecyclerView.Adapter<ViewPlanAdapter.MyViewHolder> {

    private Context context;
    ArrayList<ViewPlanModel> modelList = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView tvPlan, tvAmount, tvValadity, tvDesc;

        public MyViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.container);
            tvPlan = (TextView) view.findViewById(R.id.tvPlan);
            tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            tvValadity = (TextView) view.findViewById(R.id.tvValidity);
            tvDesc = (TextView) view.findViewById(R.id.tvDescription);
        }
    }


    /**
     * Keeps the caller's list object itself rather than a copy, so changes the caller makes to it
     * show up once the RecyclerView is told to rebind.
     */
    public ViewPlanAdapter(Context context, ArrayList<ViewPlanModel> modelList) {
        this.modelList = modelList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_plan_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvPlan.setText(modelList.get(position).getPlanName());
        holder.tvAmount.setText(context.getResources().getString(R.string.Rs) + " "+modelList.get(position).getMrp());
        holder.tvValadity.setText("Validity: " + modelList.get(position).getValidity());
        holder.tvDesc.setText(modelList.get(position).getDescription());
        // The listener is set anew on each bind so that a reused holder reports the record now at
        // this position, not the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("planid", modelList.get(position).getPlanId());
                intent.putExtra("planname", modelList.get(position).getPlanName());
                intent.putExtra("mrp", modelList.get(position).getMrp());
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }
}
