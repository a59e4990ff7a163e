/*
 * Lists modes as radio rows, tracks the selection by position, and reports the chosen ModeModel to
 * a ModeChangedListener. The adapter keeps its own list, which clearAdapter empties and
 * updateAdapterData extends. A tap marks only that row, rebinds every row and notifies the
 * listener. Binding reports a selected row again.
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

public class AvailableModeAdapter extends RecyclerView.Adapter<AvailableModeAdapter.MyViewHolder> {
    private Context context;
    /**
     * Public, so a host can stop taps from changing the selection.
     */
    public boolean isViewClickable = true;
    private ArrayList<ModeModel> modeModels = new ArrayList<>();
    private ModeChangedListener listener;

    public AvailableModeAdapter(Context ctx, ModeChangedListener modeChangedListener, ArrayList<ModeModel> modeModels) {
        this.context = ctx;
        this.modeModels.addAll(modeModels);
        this.listener = modeChangedListener;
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

        holder.radioBank.setChecked(modeModels.get(position).isSelected());

        // Every rebind of a selected row calls onModeChange. One tap can therefore produce the
        // click's call plus another from the rebind.
        if (modeModels.get(position).isSelected())
            listener.onModeChange(modeModels.get(position));

        holder.deviceName.setText(modeModels.get(position).getName());
        // The radio button and label take no taps, so the row layout's listener receives them.
        holder.radioBank.setClickable(false);
        holder.deviceName.setClickable(false);
        holder.backgroundLayout.setOnClickListener(view -> {
            if (isViewClickable) {
                updateClick(position);
                listener.onModeChange(modeModels.get(position));
            }

        });
    }

    public void clearAdapter() {
        modeModels.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so call clearAdapter first to swap the contents. A null
     * argument is ignored and the rows are not refreshed.
     */
    public void updateAdapterData(ArrayList<ModeModel> models) {
        if (modeModels != null && models != null) {
            modeModels.addAll(models);
            notifyDataSetChanged();
        }

    }

    /**
     * Selects by position: with three modes, updateClick(2) leaves only the third selected. A
     * position past the end clears every flag.
     */
    private void updateClick(int pos) {
        for (int i = 0; i < modeModels.size(); i++) {
            if (i == pos) {
                modeModels.get(i).setSelected(true);
            } else {
                modeModels.get(i).setSelected(false);
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return modeModels.size();
    }

    public interface ModeChangedListener {
        void onModeChange(ModeModel modeModel);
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
