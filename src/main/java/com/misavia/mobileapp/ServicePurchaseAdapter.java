/*
 * Renders each plan as a row with a check or grey marker that reflects its flag, along with the
 * name, the amount including tax, the validity in days and the description. It shares the plan
 * list with ServicePurchase, which toggles the flags and then calls notifyAdapter to redraw.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.data.model.Retailer_Plan_Model;

import java.util.ArrayList;

public class ServicePurchaseAdapter extends BaseAdapter {
    /**
     * Holds the inflater from the context this adapter was constructed with.
     */
    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<Retailer_Plan_Model> retailer_plans;

    /**
     * The list is held by reference, so flag changes made by the activity appear on the next
     * redraw.
     */
    public ServicePurchaseAdapter(Context cx, ArrayList<Retailer_Plan_Model> retailer_plans) {
        context = cx;
        this.retailer_plans = retailer_plans;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return retailer_plans.size();
    }

    @Override
    public Retailer_Plan_Model getItem(int position) {
        return retailer_plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // A new row is inflated on every call, so the check marker always reflects the current
        // flag of its plan.
        View vi = inflater.inflate(R.layout.service_purchase_row, null);
        holder.ivIcon = vi.findViewById(R.id.ivIcon);
        holder.tvTitle = vi.findViewById(R.id.tvTitle);
        holder.tvAmount = vi.findViewById(R.id.tvAmount);
        holder.tvValadity = vi.findViewById(R.id.validity);
        holder.tvDesc = vi.findViewById(R.id.tvDescription);
        holder.container = vi.findViewById(R.id.container);
        if (retailer_plans.get(position).isFlag())
            holder.ivIcon.setImageResource(R.drawable.check);
        else
            holder.ivIcon.setImageResource(R.drawable.grey);
        holder.tvTitle.setText(getItem(position).getDisplay_name());
        // Example: a total of "118.0" is shown as the Rs string, a space, and then 118.0.
        holder.tvAmount.setText(context.getResources().getString(R.string.Rs) + " " + getItem(position).getRetailer_total_amount_including_tax());
        holder.tvValadity.setText(getItem(position).getService_validity_in_days() + " " + context.getResources().getString(R.string.days));
        // The description is rendered as HTML only when DetectHtml reports markup; otherwise it is
        // shown as plain text.
        holder.tvDesc.setText(DetectHtml.isHtml(getItem(position).getDescription()) ? Html.fromHtml(getItem(position).getDescription()) : getItem(position).getDescription());
        // Every row's container gets the same tag string, "0".
        holder.container.setTag("" + 0);
        return vi;
    }

    /**
     * A public wrapper that lets the activity trigger a redraw after it changes the flags.
     */
    public void notifyAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Groups the row's child views while getView fills them.
     */
    public class Holder {
        TextView tvTitle, tvAmount, tvDesc, tvValadity;
        ImageView ivIcon;
        LinearLayout container;
    }
}
