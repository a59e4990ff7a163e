/*
 * Binds a list of fast-cash amount strings to clickable text rows; tapping one passes that amount
 * to AmountSelectListener and then rebinds every row. The package-visible isViewClickable flag
 * lets the owner switch taps off without rebuilding the adapter.
 */
package com.misavia.aeps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class FastCashAdapter extends RecyclerView.Adapter<FastCashAdapter.MyViewHolder>{

    /**
     * Holds its own copy of the amounts, so later changes to the caller's list do not reach the
     * adapter.
     */
    private ArrayList<String> bankDetails = new ArrayList<>();
    private AmountSelectListener selectListener;
    /**
     * Checked when a row is tapped, not when it is bound, so changing it takes effect immediately.
     */
    boolean isViewClickable=true;

    FastCashAdapter(AmountSelectListener select,ArrayList<String> bankData) {
        bankDetails.addAll(bankData);
        selectListener= select;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fast_cash_item_view,
                parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        holder.fastCashAmount.setText(bankDetails.get(position));

        // The listener captures the position given at bind time to look up the amount.
        holder.fastCashAmount.setOnClickListener(view -> {
            if(isViewClickable) {
                updateClick(bankDetails.get(position));
            }

        });
    }

    private void updateClick(String cashAmount) {
        selectListener.onAmountSelect(cashAmount);
        // Rebinds all rows after each selection so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bankDetails.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fastCashAmount;

        MyViewHolder(View view) {
            super(view);
            fastCashAmount = view.findViewById(R.id.cashAmount);

        }
    }

    interface AmountSelectListener {
        void onAmountSelect(String amount);
    }
}
