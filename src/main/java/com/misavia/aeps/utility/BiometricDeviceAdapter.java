/*
 * Shows biometric devices as radio rows labelled with their display names. One row is selected at
 * a time by position, and the choice is sent to a BiometricProviderListener. The constructor
 * copies the list, but the BiometricProvider objects are shared, so selection flags written here
 * change the caller's objects. A tap runs updateClick and then notifies the listener.
 */
package com.misavia.aeps.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

public class BiometricDeviceAdapter extends RecyclerView.Adapter<BiometricDeviceAdapter.MyViewHolder> {
    private Context context;
    public boolean isViewClickable = true;
    private ArrayList<BiometricProvider> bankDetails = new ArrayList<>();
    private BiometricProviderListener listener;

    public BiometricDeviceAdapter(Context ctx, BiometricProviderListener biometricProviderListener, ArrayList<BiometricProvider> banks) {
        this.context = ctx;
        this.bankDetails.addAll(banks);
        this.listener = biometricProviderListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.biometric_item_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // getSelected returns a boxed Boolean that is unboxed here, so every provider needs a
        // non-null flag.
        holder.radioBank.setChecked(bankDetails.get(position).getSelected());

        // A selected row is reported on each bind as well as on a tap, so the listener can see the
        // same device more than once.
        if (bankDetails.get(position).getSelected())
            listener.onBiometricDeviceSelected(bankDetails.get(position));

        holder.deviceName.setText(bankDetails.get(position).getName());
        // With the radio button and label not clickable, every tap goes to the row layout's
        // listener.
        holder.radioBank.setClickable(false);
        holder.deviceName.setClickable(false);
        holder.backgroundLayout.setOnClickListener(view -> {
            if (isViewClickable) {
                updateClick(position);
                listener.onBiometricDeviceSelected(bankDetails.get(position));
            }

        });
    }

    /**
     * Marks only index pos: for devices A, B and C, updateClick(0) selects A and clears B and C.
     */
    private void updateClick(int pos) {
        for (int i = 0; i < bankDetails.size(); i++) {
            if (i == pos) {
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

    public interface BiometricProviderListener {
        void onBiometricDeviceSelected(BiometricProvider biometricProvider);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioBank;
        TextView deviceName;
        LinearLayout backgroundLayout;

        MyViewHolder(View v) {
            super(v);
            radioBank = v.findViewById(R.id.radio_provider);
            deviceName = v.findViewById(R.id.device_name);
            backgroundLayout = v.findViewById(R.id.ll_background);
        }
    }
}
