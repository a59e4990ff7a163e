/*
 * Shows each provider as a logo with a radio button and keeps at most one selected. A tap marks
 * only the tapped model as selected and then rebinds every row. The selection lives in the
 * ProviderBankModel objects themselves. The adapter keeps its own list but the same model objects,
 * so the caller's models show the choice too. Binding a selected row calls the listener, which
 * therefore hears the choice on first display and again after each tap.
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

/**
 * Single-choice list of the providers (banks that carry the transaction). A selected row reports
 * itself on bind, like the other pickers of the AEPS form.
 */
public class ProviderBankAdapter extends RecyclerView.Adapter<ProviderBankAdapter.MyViewHolder> {
    private Context context;
    /**
     * Package-private switch: while false, taps are ignored and the current selection stays
     * frozen.
     */
    boolean isViewClickable = true;
    private ArrayList<ProviderBankModel> providers = new ArrayList<>();
    private ProviderChangeListener listener;

    ProviderBankAdapter(Context ctx, ProviderChangeListener providerChangeListener, ArrayList<ProviderBankModel> providers) {
        this.context = ctx;
        // Copies the references into a new list. Later adds or removes in the caller's list don't
        // reach this adapter, but the model objects are shared.
        this.providers.addAll(providers);
        this.listener = providerChangeListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_bank_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        ProviderBankModel provider = providers.get(position);
        Glide.with(context).load(provider.getBankLogoUrl()).into(holder.bankLogoImage);
        TooltipCompat.setTooltipText(holder.bankLogoImage, provider.getBankName());
        holder.radioBank.setChecked(provider.isSelected());
        // The radio only mirrors the model. Making it unclickable stops a tap on it from checking
        // it without updating the model.
        holder.radioBank.setClickable(false);
        // Fires on every bind of a selected row, rebinds during scrolling included, so the
        // listener may hear the same provider more than once.
        if (provider.isSelected())
            listener.onProviderChanged(provider);
        // Marks only the tapped model, so one selection remains after any taps.
        // notifyDataSetChanged then rebinds every row, and that rebind reports the new choice.
        View.OnClickListener click = view -> {
            if (isViewClickable) {
                for (ProviderBankModel model : providers) {
                    model.setSelected(model == provider);
                }
                notifyDataSetChanged();
            }
        };
        holder.bankLogoImage.setOnClickListener(click);
        holder.backgroundLayout.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return providers.size();
    }

    public interface ProviderChangeListener {
        void onProviderChanged(ProviderBankModel item);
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
