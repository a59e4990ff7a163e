/*
 * Lists the file paths chosen in ChooseFileDialogFragment, one numbered row with a delete button
 * per path. The adapter keeps its own copy of the paths, which updateView replaces whole. Deletes
 * go back to the fragment, which edits its list and calls updateView again.
 */
package com.misavia.mobileapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.MyViewHolder> {

    /**
     * A private copy of the paths; changes to the caller's list show only after updateView.
     */
    private ArrayList<String> bankDetails = new ArrayList<>();
    Fragment fragment;

    public FileListAdapter(Fragment frg, ArrayList<String> stringArrayList) {
        fragment = frg;
        bankDetails.addAll(stringArrayList);
    }

    public void updateView(ArrayList<String> mi, boolean update) {
        bankDetails.clear();
        bankDetails.addAll(mi);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Only the text after the last slash is shown, so /a/b/IMG_1.jpeg becomes IMG_1.jpeg. A
        // path with no slash is shown whole, because lastIndexOf returns -1.
        holder.filename.setText(bankDetails.get(position).substring(bankDetails.get(position).lastIndexOf("/") + 1));
        holder.etSerialNo.setText(""+(position + 1)+".");
        // The host fragment must be a ChooseFileDialogFragment, or the cast throws on click. The
        // position is captured at bind time, and each removal rebinds every row through
        // updateView.
        holder.button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChooseFileDialogFragment)fragment).removeFile(bankDetails.get(position));
            }
        });

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView etSerialNo, filename;
        private Button button_delete;

        public MyViewHolder(View view) {
            super(view);
            etSerialNo = (TextView) view.findViewById(R.id.etSerialNo);
            filename = (TextView) view.findViewById(R.id.filename);
            button_delete = (Button) view.findViewById(R.id.button_delete);
        }
    }

    @Override
    public int getItemCount() {
        return bankDetails.size();
    }
}
