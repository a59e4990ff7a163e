/*
 * Binds a retailer's bank accounts to RecyclerView rows. Each row shows the account fields with
 * tooltips, an approval status, a cheque image loaded over the network, and controls that depend
 * on that status. Tapping the primary checkbox, or confirming the verify dialog, sends a request
 * through SignUpAPICall with this adapter as the callback. returnDataToClass then shows any error
 * and asks the owning BankDetailsFragment to refresh through updateData. updateView replaces the
 * adapter's list and verification count. Cheque images load through one Volley queue, created on
 * first use and shared by all rows.
 */
package com.misavia.mobileapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.BankDetailDataModel;
import com.misavia.profile.BankDetailsFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

public class BankDetailsAdapter extends RecyclerView.Adapter<BankDetailsAdapter.MyViewHolder> implements SignUpAPICall.CallBackToClass {

    /**
     * The adapter keeps its own list and copies the caller's items into it, so later changes to
     * the caller's list do not change the row count until updateView runs.
     */
    private ArrayList<BankDetailDataModel> bankDetailList = new ArrayList<>();
    private Context context;
    private BankDetailsFragment bankDetailsFragment;
    /**
     * Compared against 3 in onBindViewHolder: the verify button is offered only while this is
     * below 3 and the fragment reports its required services active.
     */
    private int verifyCount;
    /**
     * Created lazily by imageUpload and then reused for every image request from this adapter.
     */
    private RequestQueue requestQueue;

    public BankDetailsAdapter(Context context, ArrayList<BankDetailDataModel> bankDetailList, BankDetailsFragment mContext, int verifyCount) {
        this.context = context;
        this.verifyCount = verifyCount;
        this.bankDetailList.addAll(bankDetailList);
        this.bankDetailsFragment = mContext;
    }

    /**
     * Clears the list and notifies, then refills it and notifies again. verifyCount is set before
     * the second notify, so rebound rows see the new limit.
     */
    public void updateView(ArrayList<BankDetailDataModel> bankDetailList, int verifyCount) {
        this.bankDetailList.clear();
        notifyDataSetChanged();
        this.verifyCount = verifyCount;
        this.bankDetailList.addAll(bankDetailList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_details_adapter_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every field and visibility is set again on each bind, because holders are recycled
        // between accounts.
        final BankDetailDataModel bankDetailDataModel = bankDetailList.get(position);

        holder.acc_notv.setText(bankDetailDataModel.getAccount_number());
        holder.acc_typetv.setText(bankDetailDataModel.getAccount_type());
        holder.branchtv.setText(bankDetailDataModel.getBank_branch());
        holder.acc_bank_nametv.setText(bankDetailDataModel.getBank_name());
        holder.ifsc_codetv.setText(bankDetailDataModel.getIfsc_code());
        holder.citytv.setText(bankDetailDataModel.getCity());
        holder.statetv.setText(bankDetailDataModel.getState());
        holder.ben_nametv.setText(bankDetailDataModel.getBeneficiary_name());

        // The tooltips carry the same values as the text fields, so a long-press shows each one.
        TooltipCompat.setTooltipText(holder.acc_notv, bankDetailDataModel.getAccount_number());
        TooltipCompat.setTooltipText(holder.acc_typetv, bankDetailDataModel.getAccount_type());
        TooltipCompat.setTooltipText(holder.branchtv, bankDetailDataModel.getBank_branch());
        TooltipCompat.setTooltipText(holder.acc_bank_nametv, bankDetailDataModel.getBank_name());
        TooltipCompat.setTooltipText(holder.ifsc_codetv, bankDetailDataModel.getIfsc_code());
        TooltipCompat.setTooltipText(holder.citytv, bankDetailDataModel.getCity());
        TooltipCompat.setTooltipText(holder.statetv, bankDetailDataModel.getState());
        TooltipCompat.setTooltipText(holder.ben_nametv, bankDetailDataModel.getBeneficiary_name());

        System.out.println(bankDetailDataModel.getAccount_number() + " STATUS " + " " + bankDetailDataModel.getStatus());
        // Status "1" is shown as Pending, "2" as Approved and "3" as Rejected. Only Approved rows
        // show the primary label, the checkbox and the green tick.
        if (bankDetailDataModel.getStatus().equals("1")) {
            holder.tv_primary.setVisibility(View.GONE);
            holder.chkbx_makeprimary.setVisibility(View.GONE);
            holder.status.setText("Pending");
            // Within Pending, a verification status of "PENDING" offers the verify button when
            // allowed; any other verification status is shown as text instead.
            if (bankDetailDataModel.getVerificationStatus().equals("PENDING")) {
                if (verifyCount < 3 && bankDetailsFragment.isRequiredServicesActive()) {
                    holder.verifyBank.setVisibility(View.VISIBLE);
                    holder.verifyBank.setClickable(true);
                    holder.verificationStatus.setVisibility(View.GONE);
                } else {
                    holder.verifyBank.setVisibility(View.GONE);
                    holder.verifyBank.setClickable(false);
                    holder.verificationStatus.setVisibility(View.VISIBLE);
                    holder.verificationStatus.setText(bankDetailDataModel.getVerificationStatus());
                }
                holder.greenTick.setVisibility(View.GONE);
            } else {
                holder.verifyBank.setVisibility(View.GONE);
                holder.verifyBank.setClickable(false);
                holder.verificationStatus.setVisibility(View.VISIBLE);
                holder.verificationStatus.setText(bankDetailDataModel.getVerificationStatus());
            }
            holder.greenTick.setVisibility(View.GONE);
        } else if (bankDetailDataModel.getStatus().equals("2")) {
            holder.tv_primary.setVisibility(View.VISIBLE);
            holder.chkbx_makeprimary.setVisibility(View.VISIBLE);
            holder.status.setText("Approved");
            holder.greenTick.setVisibility(View.VISIBLE);
            holder.verifyBank.setVisibility(View.GONE);
            holder.verifyBank.setClickable(false);
            holder.verificationStatus.setVisibility(View.GONE);
        } else if (bankDetailDataModel.getStatus().equals("3")) {
            holder.tv_primary.setVisibility(View.GONE);
            holder.chkbx_makeprimary.setVisibility(View.GONE);
            holder.status.setText("Rejected");
            holder.greenTick.setVisibility(View.GONE);
            holder.verifyBank.setVisibility(View.GONE);
            holder.verifyBank.setClickable(false);
            holder.verificationStatus.setText("Rejected");
            holder.verificationStatus.setVisibility(View.VISIBLE);
        }

        // Sets the final verify-button state for a Pending row still awaiting verification, after
        // the branches above. For example, with verifyCount 3 the button is hidden and "PENDING"
        // is shown as text.
        if (bankDetailDataModel.getVerificationStatus().equals("PENDING") && bankDetailDataModel.getStatus().equals("1")) {
            if (verifyCount < 3 && bankDetailsFragment.isRequiredServicesActive()) {
                holder.verifyBank.setVisibility(View.VISIBLE);
                holder.verificationStatus.setVisibility(View.GONE);
            } else {
                holder.verifyBank.setVisibility(View.GONE);
                holder.verificationStatus.setVisibility(View.VISIBLE);
                holder.verificationStatus.setText(bankDetailDataModel.getVerificationStatus());
            }
            holder.greenTick.setVisibility(View.GONE);
        }


        // The current primary account's checkbox is shown checked; every other account's is shown
        // unchecked.
        if (bankDetailDataModel.getIs_primary().equals("1")) {
            holder.chkbx_makeprimary.setChecked(true);
            holder.chkbx_makeprimary.setClickable(false);
        } else {
            holder.chkbx_makeprimary.setChecked(false);
            holder.chkbx_makeprimary.setClickable(true);
        }
        // Marks this row's account as primary, by its id, with an empty JSON body; the reply
        // arrives in returnDataToClass under the type "MakePrimary".
        holder.chkbx_makeprimary.setOnClickListener(v -> {
            String URL = "https://api.retailer-service.example/api/v1/retailer/bank-details/" + bankDetailDataModel.getId() + "/mark-as-primary";
            SignUpAPICall signUpAPICall = new SignUpAPICall(URL, 0, "MakePrimary", this, context);
            JSONObject json = new JSONObject();
            signUpAPICall.execute(json);
        });


        // Asks for confirmation, using the fragment's validation message, before sending anything;
        // only the Proceed button sends the request.
        holder.verifyBank.setOnClickListener(v -> {
            AlertDialog.Builder closeAlert = new AlertDialog.Builder(context);
            closeAlert.setTitle("Please Confirm");
            closeAlert.setMessage(bankDetailsFragment.getBankValidationMessage());
            closeAlert.setPositiveButton("Proceed", (dialog, whichButton) -> {
                String url = "https://api.retailer-service.example/api/v1/retailer/bank-details/" + bankDetailDataModel.getId() + "/validate";
                RetailerInfo deviceData = new RetailerInfo();
                // The key is the first 16 characters of CommonFunction.newMd5 applied to the
                // retailer's party code. Both stored tokens are encrypted with this key, so the
                // request body carries them only in encrypted form.
                String key = CommonFunction.newMd5(deviceData.getMisavia_party_code(context)).substring(0, 16);
                String access_token = CommonFunction.AESEncrypt(key, CommonFunction.getAccessToken(context));
                String device_token = CommonFunction.AESEncrypt(key, CommonFunction.getXDeviceToken(context));

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", access_token);
                    jsonObject.put("device_token", device_token);

                    // The reply is handled in returnDataToClass under the type "VerifyBank". If
                    // building the body throws a JSONException, it is only printed and no request
                    // is sent.
                    SignUpAPICall signUpAPICall = new SignUpAPICall(url, 0, "VerifyBank", this, context);
                    signUpAPICall.execute(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).show();
        });

        // The row thumbnail and the tap-to-enlarge dialog both load this same URL, each through
        // its own request.
        String cheque_img_url = bankDetailDataModel.getCancelled_cheque_s3_url();
        imageUpload(cheque_img_url, holder.cheque_img);

        holder.cheque_img.setOnClickListener(v -> {
            AlertDialog.Builder myBuild = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fullviewimage, null, false);
            ImageView image_view = view.findViewById(R.id.image_view);
            myBuild.setView(view);

            imageUpload(cheque_img_url, image_view);

            myBuild.setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
            AlertDialog alertDialog = myBuild.create();
            alertDialog.show();
        });
    }

    /**
     * Queues an asynchronous Volley image request that sets the bitmap on success, or a built-in
     * alert icon on failure. Passing 0 for both maximum sizes asks Volley not to scale the decoded
     * bitmap. The queue is built on the application context rather than on the adapter's context.
     */
    private void imageUpload(String url, ImageView imageView) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = requestQueue;
        ImageRequest request = new ImageRequest(url, imageView::setImageBitmap, 0, 0, null, error -> imageView.setImageResource(android.R.drawable.ic_dialog_alert));
        queue.add(request);
    }

    @Override
    public int getItemCount() {
        return bankDetailList.size();
    }


    /**
     * Looks up every row view once, when the holder is created, so onBindViewHolder only sets
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView acc_typetv, acc_bank_nametv, acc_notv, ifsc_codetv, ben_nametv, branchtv, citytv,
                statetv, status, tv_primary, verifyBank, verificationStatus;
        private ImageView cheque_img, greenTick;
        private final CheckBox chkbx_makeprimary;

        public MyViewHolder(View view) {
            super(view);
            acc_typetv = view.findViewById(R.id.acc_type);
            acc_notv = view.findViewById(R.id.acc_no);
            acc_bank_nametv = view.findViewById(R.id.bank_name);
            ifsc_codetv = view.findViewById(R.id.ifsc_code);
            ben_nametv = view.findViewById(R.id.ben_name);
            branchtv = view.findViewById(R.id.branch);
            citytv = view.findViewById(R.id.city_adapter);
            statetv = view.findViewById(R.id.state_adapter);
            cheque_img = view.findViewById(R.id.cheque_image);
            status = view.findViewById(R.id.status);
            tv_primary = view.findViewById(R.id.tv_primary);
            chkbx_makeprimary = view.findViewById(R.id.chkbx_makeprimary);
            verifyBank = view.findViewById(R.id.verifyBank);
            verificationStatus = view.findViewById(R.id.verificationStatus);
            greenTick = view.findViewById(R.id.greenTick);
        }
    }

    /**
     * Both request types are handled alike, and type is never consulted. A "success_message" key
     * refreshes the fragment, and an "error_message" key shows that message and then refreshes. A
     * reply with neither key does nothing, and an unparsable reply is only printed.
     */
    @Override
    public void returnDataToClass(String type, String rawResponse) {
        try {
            JSONObject rootObject = new JSONObject(rawResponse);
            if (rootObject.has("success_message")) {
                bankDetailsFragment.updateData();
            } else if (rootObject.has("error_message")) {
                Toast.makeText(context, rootObject.getString("error_message"), Toast.LENGTH_SHORT).show();
                bankDetailsFragment.updateData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
