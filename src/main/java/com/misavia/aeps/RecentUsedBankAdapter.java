/*
 * Shows banks as logo rows with a radio button, tracks which one is selected by provider id, and
 * reports the chosen bank to a BankSelectListener. The constructor copies the given banks into its
 * own list but shares the ProviderBankModel objects, so selection flags set here also change the
 * caller's objects. Tapping a row or its logo calls updateClick and then the listener. Binding
 * also reports any row that is already selected.
 */
package com.misavia.aeps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.misavia.aeps.utility.ProviderBankModel;
import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class RecentUsedBankAdapter extends RecyclerView.Adapter<RecentUsedBankAdapter.MyViewHolder> {
    private Context context;
    /**
     * When false, taps are ignored and the selection cannot change. Code in the same package can
     * toggle it.
     */
    boolean isViewClickable = true;
    private ArrayList<ProviderBankModel> bankDetails = new ArrayList<>();
    private BankSelectListener listener;

    RecentUsedBankAdapter(Context ctx, BankSelectListener bankSelectListener, ArrayList<ProviderBankModel> banks) {
        this.context = ctx;
        this.bankDetails.addAll(banks);
        this.listener = bankSelectListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_bank_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Glide replaces any earlier load aimed at this image view, so a recycled row does not end
        // up with the logo of the bank it showed before.
        Glide.with(context).load(bankDetails.get(position).getBankLogoUrl()).into(holder.bankLogoImage);

        TooltipCompat.setTooltipText(holder.bankLogoImage, bankDetails.get(position).getBankName());

        holder.radioBank.setChecked(bankDetails.get(position).isSelected());

        // A selected row is reported on every bind. After updateClick's notifyDataSetChanged, the
        // listener can receive the same bank again from the rebind as well as from the click
        // handler.
        if (bankDetails.get(position).isSelected())
            listener.onBankSelect(bankDetails.get(position));
        holder.bankLogoImage.setOnClickListener(view -> {
            if (isViewClickable) {
                updateClick(bankDetails.get(position).getProviderId());
                listener.onBankSelect(bankDetails.get(position));
            }

        });
        // The radio button takes no taps. Its checked state follows the model flag only through
        // rebinding.
        holder.radioBank.setClickable(false);
        holder.backgroundLayout.setOnClickListener(view -> {
            if (isViewClickable) {
                updateClick(bankDetails.get(position).getProviderId());
                listener.onBankSelect(bankDetails.get(position));
            }

        });
    }

    /**
     * Matches by provider id, not position. With ids 5, 7 and 9, updateClick(7) selects the second
     * item and clears the other two. Every item with an equal id is marked, and if none matches,
     * all items end up unselected.
     */
    public void updateClick(long id) {
        for (int i = 0; i < bankDetails.size(); i++) {
            if (bankDetails.get(i).getProviderId() == id) {
                bankDetails.get(i).setSelected(true);
            } else {
                bankDetails.get(i).setSelected(false);
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bankDetails.size();
    }

    public interface BankSelectListener {
        void onBankSelect(ProviderBankModel bank);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bankLogoImage;
        RadioButton radioBank;
        LinearLayout backgroundLayout;

        MyViewHolder(View v) {
            super(v);
            bankLogoImage = v.findViewById(R.id.bank_logo);
            radioBank = v.findViewById(R.id.radio_bank);
            backgroundLayout = v.findViewById(R.id.ll_background);
        }
    }
}
