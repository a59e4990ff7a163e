/*
 * Shows retailer plans in a RecyclerView, one row per plan with its name, its total prefixed by
 * the Rs string and its validity followed by the days string. Tapping a row compares the stored
 * balance with that plan's total as floats. It then opens a PlanPurchase dialog with the position,
 * the comparison flag and the whole list. The adapterCall callback is passed through to
 * PlanPurchase unchanged. updatePlansView replaces the rows by refilling the same list object.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.model.Retailer_Plan_Model;

import java.util.ArrayList;

import utility.PlanPurchase;
import utility.RetailerInfo;

public class RetailerPlanAdapter extends RecyclerView.Adapter<RetailerPlanAdapter.MyViewHolder> implements SignUpAPICall.CallBackToClass {
    ArrayList<Retailer_Plan_Model> retailer_plans;
    private Context context;
    String isKYC_step_completed;
    /**
     * Handed unchanged to each PlanPurchase, which receives it along with the context.
     */
    adapterCall callback;

    /**
     * The caller's list object is stored as is, and updatePlansView later clears and refills that
     * same object.
     */
    public RetailerPlanAdapter(Context context, ArrayList<Retailer_Plan_Model> retailer_plans,adapterCall callback,String isKYC_step_completed) {
        this.retailer_plans = retailer_plans;
        this.context = context;
        this.callback=callback;
        this.isKYC_step_completed=isKYC_step_completed;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.retailer_plan_adapter_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        final String display_name = retailer_plans.get(position).getDisplay_name();
        retailer_plans.get(position).getCode();
        final String total_amount = retailer_plans.get(position).getRetailer_total_amount_including_tax();
        String validity = retailer_plans.get(position).getService_validity_in_days();

        holder.display_nametv.setText(display_name);
        holder.total_amounttv.setText(context.getResources().getString(R.string.Rs)+" "+total_amount);
        holder.validity_tv.setText(validity+" "+context.getResources().getString(R.string.days));

holder.containerll.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // Both strings go through Float.parseFloat, so a non-numeric value throws on tap. For
        // example, a balance of "150.00" against a total of "199.00" sets the flag to true, while
        // equal values leave it false.
        boolean balanceLessThanAmount=false;

        RetailerInfo retailerInfo=new RetailerInfo();
        String balence=retailerInfo.getBalance(context);
        if (Float.parseFloat(balence) < Float.parseFloat(total_amount)) {
            balanceLessThanAmount = true;
        }
        PlanPurchase planPurchase=new PlanPurchase(context,callback);
        // The whole list and the index are passed, so the dialog reads the tapped plan from the
        // list itself.
        planPurchase.openPlanPurchaseDialog(position,balanceLessThanAmount,retailer_plans);
    }
});

    }
    /**
     * Refills the stored list in place, then redraws every row through notifyDataSetChanged.
     */
    public void updatePlansView(ArrayList<Retailer_Plan_Model> retailer_plans_in_this_category){
        retailer_plans.clear();
        retailer_plans.addAll(retailer_plans_in_this_category);
        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return retailer_plans.size();
    }


    /**
     * Looks up the row views once per inflated item, so onBindViewHolder only sets text and the
     * click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout containerll;
        private TextView display_nametv, validity_tv, total_amounttv, buy_buttontv,base_amounttv,taxtv;

        public MyViewHolder(View view) {
            super(view);

            containerll=(LinearLayout)view.findViewById(R.id.containerll);
            display_nametv = (TextView) view.findViewById(R.id.display_name);
            validity_tv = (TextView) view.findViewById(R.id.validity);
            total_amounttv = (TextView) view.findViewById(R.id.total_amount);
            buy_buttontv = (TextView) view.findViewById(R.id.buy_button);

        }
    }


    @Override
    public void returnDataToClass(String tag, String result) {

    }

    /**
     * Implemented by the host. This adapter calls neither method itself and only forwards the
     * instance to PlanPurchase.
     */
    public interface adapterCall{
        public void callBackToFragment();
        void callForTabSwitch();
    }
}
