/*
 * Lists FAQ documents by name. A tap on a row's download icon requests that document through
 * AsyncJWTAeps, using the key pair and API credentials given at construction. The response goes to
 * the fragment, which must implement AsyncJWTAeps.CallBackData; the adapter only starts the
 * request.
 */
package com.misavia.aeps.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.aeps.AsyncJWTAeps;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFaqAdapter extends RecyclerView.Adapter<MyFaqAdapter.MyViewHolder> {
    private Fragment fragment;
    private Context context;
    private ArrayList<FaqDataModel> modelList = new ArrayList<>();
    private String api_username, api_password;
    private String private_key, public_key;

    public MyFaqAdapter(Fragment fragment, Context context, ArrayList<FaqDataModel> faqDataModels,
                        String private_key, String public_key, String api_username, String api_password) {
        this.fragment = fragment;
        this.context = context;
        // Keeps the caller's list instance, so the owner's changes to it show after a notify call.
        this.modelList = faqDataModels;
        this.private_key = private_key;
        this.public_key = public_key;
        this.api_username = api_username;
        this.api_password = api_password;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_row_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tv_name.setText(modelList.get(position).getDocumentName());
        holder.img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> postData = new HashMap<>();
                postData.put("document_id", modelList.get(position).getDocumentId());
                // The cast runs at tap time. A fragment that does not implement CallBackData
                // throws ClassCastException on the first download tap, not when the adapter is
                // built.
                AsyncJWTAeps asyncJWTData = new AsyncJWTAeps(postData, (AsyncJWTAeps.CallBackData) fragment, context,
                        private_key, public_key);
                // The document path is the task's first parameter, followed by the username and
                // password. Only the document id goes in the request body.
                asyncJWTData.execute(modelList.get(position).getDocumentPath(), api_username, api_password);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;
        private final ImageView img_download;

        public MyViewHolder(final View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            img_download = view.findViewById(R.id.img_download);
        }
    }
}
