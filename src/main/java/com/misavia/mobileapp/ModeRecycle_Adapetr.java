/*
 * Shows payment modes as a row of icon tiles and keeps one selected through each OLP_Mode_Master's
 * selected flag, which the adapter changes on the caller's own list objects. The constructor
 * preselects the first mode. Binding a selected row and tapping any row both pass that mode's name
 * to the PaymwntMode callback, so the callback can fire several times for the same choice, for
 * example on each rebind after notifyDataSetChanged.
 */
package com.misavia.mobileapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.model.OLP_Mode_Master;

import java.util.ArrayList;

public class ModeRecycle_Adapetr extends RecyclerView.Adapter<ModeRecycle_Adapetr.MyViewHolder> {

    /**
     * Receives the full name string of the chosen mode, not an id, since every call below passes
     * getName().
     */
    interface PaymwntMode {


        void sendbackmode(String modeid);
    }

    ArrayList<OLP_Mode_Master> data;
    PaymwntMode paymwntMode;
    Context context;
    /**
     * Icons are picked by row position, so the list may hold at most six modes (the sixth, net
     * banking through Paynimo). The two card modes share one image.
     */
    int drawab[] = {R.drawable.payment_mode_payyes, R.drawable.payment_mode_netbanking,
            R.drawable.payment_mode_upi, R.drawable.payment_mode_debit, R.drawable.payment_mode_debit,
            R.drawable.payment_mode_netbanking};

    ModeRecycle_Adapetr(ArrayList<OLP_Mode_Master> modeList, PaymwntMode _paymwntMode, Context _context) {
        this.data = modeList;
        this.paymwntMode = _paymwntMode;
        this.context = _context;
        // An empty list shows no rows and never fires the callback.
        if (modeList.size() > 0) {
            modeList.get(0).setSelected(true);
        }

    }

    @Override
    public ModeRecycle_Adapetr.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mode_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ModeRecycle_Adapetr.MyViewHolder holder, final int position) {
        // Only the text before the first space is shown, so a name of Net Banking reads Net, and a
        // name without spaces is shown whole.
        holder.title.setText(data.get(position).getName().split(" ")[0]);

        if (data.get(position).isSelected()) {
            holder.shortname.setSelected(true);
            paymwntMode.sendbackmode(data.get(position).getName());
        } else
            holder.shortname.setSelected(false);

        holder.shortname.setBackgroundResource(drawab[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing every flag before setting this one leaves exactly one row selected, and
                // notifyDataSetChanged rebinds the other tiles so their highlight is dropped.
                // Tapping the row that is already selected skips this step but still reports its
                // name.
                if (!data.get(position).isSelected()) {
                    for (OLP_Mode_Master mode : data) {
                        mode.setSelected(false);
                    }
                    data.get(position).setSelected(true);
                    holder.shortname.setSelected(true);
                    notifyDataSetChanged();
                }
                paymwntMode.sendbackmode(data.get(position).getName());
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, year, outerline;
        public TextView shortname;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            shortname = view.findViewById(R.id.shortname);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
