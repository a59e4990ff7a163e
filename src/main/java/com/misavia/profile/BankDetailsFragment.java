/*
 * Shows the retailer's bank accounts in a swipeable list and deletes a non-primary account after
 * the user confirms. The list comes from the profile JSON in the arguments, and the primary
 * account is moved to the top. On view creation a chain of requests starts: the validation attempt
 * count, then the active services, whose reply asks the parent fragment to refresh. Every reply
 * comes back through returnDataToClass and is routed by its tag string. The swipe callback stores
 * the row index in positionToDelete, which the dialog buttons and the delete reply later use to
 * redraw that row.
 */
package com.misavia.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.model.AvailableServices;
import com.data.model.BankDetailDataModel;
import com.data.model.BankDetailModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misavia.mobileapp.BankDetailsAdapter;
import com.misavia.mobileapp.BankDetailsEntry;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;
import com.misavia.mobileapp.UpdateableFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;

public class BankDetailsFragment extends Fragment implements SignUpAPICall.CallBackToClass, UpdateableFragment {

    /**
     * Used both to start the account entry screen and to match its result in onActivityResult.
     */
    private final int REQUEST_CODE = 101;
    /**
     * Attempt count from the first request, passed to the adapter. It stays 0 until that reply
     * parses, and keeps its old value if parsing fails.
     */
    private int verifyCount = 0;
    /**
     * Tags given to SignUpAPICall and compared case-insensitively in returnDataToClass to route
     * each reply.
     */
    private String VALIDATION_COUNT = "ValidationCount", ACTIVE_SERVICES = "ActiveServices", DELETE_ACCOUNT = "DeleteBankDetail";
    private BankDetailsAdapter bankDetailsAdapter;
    /**
     * Written by both onSwiped and onChildDraw, so it holds the row touched most recently. The
     * dialog buttons and the delete reply read it.
     */
    private int positionToDelete;
    private String confirmationMessage = "";
    /**
     * The adapter receives this same instance, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<BankDetailDataModel> bankList = new ArrayList<>();
    /**
     * Replaced as a whole by each services reply and read by isRequiredServicesActive.
     */
    private ArrayList<AvailableServices> servicesList = new ArrayList<>();
    /**
     * Reused for every swipe frame drawn in onChildDraw.
     */
    private Paint p = new Paint();

    public BankDetailsFragment() {
    }

    public String getBankValidationMessage() {
        return confirmationMessage;
    }

    /**
     * Stores the raw profile JSON under "profile_data", which onCreateView parses.
     */
    public static BankDetailsFragment newInstance(String profile_data) {
        BankDetailsFragment fragment = new BankDetailsFragment();
        Bundle b = new Bundle();
        b.putString("profile_data", profile_data);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_CODE triggers a refresh through the parent. A cancelled entry
        // screen leaves the list as it is.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("BankDataUpdated");
                updateData();
            }
        }
    }

    /**
     * Writes the new JSON back into the arguments so that a recreated view parses the latest data.
     * This needs the arguments bundle that newInstance sets.
     */
    void refreshDATA(String profileData) {
        getArguments().putString("profile_data", profileData);
        fromPersonalDetail(profileData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bank_details, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        TextView addAccount = (TextView) view.findViewById(R.id.addAccount);

        // The adapter is built before the arguments are parsed because fromPersonalDetail pushes
        // the list into it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        //Swipe to remove
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

        // Kept for callers through getBankValidationMessage.
        confirmationMessage = CommonFunction.getBankValidationConfirmMessage(getActivity());
        // verifyCount is still its initial value here. The fetched count reaches the adapter later
        // through updateView.
        bankDetailsAdapter = new BankDetailsAdapter(getActivity(), bankList, BankDetailsFragment.this, verifyCount);
        recyclerView.setAdapter(bankDetailsAdapter);
        // First request of the chain. Its VALIDATION_COUNT reply starts the services request.
        SignUpAPICall mAuthTask = new SignUpAPICall("https://api.retailer-hub.example/api/v1/retailer/metadata/bank_validation_attempt_count", 1, VALIDATION_COUNT, BankDetailsFragment.this, getActivity());
        mAuthTask.execute(new JSONObject[0]);

        Bundle bs = getArguments();
        if (bs != null) {
            String profileData = bs.getString("profile_data");
            fromPersonalDetail(profileData);
            Log.d("PW", "PROFILE DATA (Bank Details): " + profileData);
        }

        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent argIntent = new Intent(getActivity(), BankDetailsEntry.class);
                // A successful entry comes back through onActivityResult with REQUEST_CODE.
                startActivityForResult(argIntent, REQUEST_CODE);
            }
        });

        return view;
    }

    /**
     * Reads the "data" object into BankDetailModel, refills bankList, moves the primary account
     * first and refreshes the adapter. Any exception is printed and swallowed. If it happens after
     * the clear, the list is left empty and the adapter is not told.
     */
    public void fromPersonalDetail(String profileData) {
        try {
            JSONObject obj = new JSONObject(profileData);
            obj = obj.getJSONObject("data");
            Gson gson = new Gson();
            BankDetailModel bankDetailModel = gson.fromJson(obj.toString(), BankDetailModel.class);
            bankList.clear();
            bankList.addAll(bankDetailModel.getBank_details());
            keepPrimaryOnTop();
            System.out.println("updateView");
            bankDetailsAdapter.updateView(bankList, verifyCount);
        } catch (Exception exp) {
            exp.printStackTrace();

        }
    }

    /**
     * Removes the first entry whose is_primary is "1" and reinserts it at index 0. Breaking right
     * after the remove avoids modifying the list while it is being iterated. Example: [A(0), B(1),
     * C(0)] becomes [B, A, C]. The entry is re-added only when its account number is non-empty.
     */
    private void keepPrimaryOnTop() {
        BankDetailDataModel bankDetailDataModel = new BankDetailDataModel();
        for (BankDetailDataModel bankDetails : bankList) {
            if (bankDetails.getIs_primary().equals("1")) {
                bankList.remove(bankDetails);
                bankDetailDataModel = bankDetails;
                break;
            }
        }

        if (!TextUtils.isEmpty(bankDetailDataModel.getAccount_number())) {
            bankList.add(0, bankDetailDataModel);
        }
    }

    /**
     * The three tag checks are independent ifs. VALIDATION_COUNT leads to ACTIVE_SERVICES, which
     * leads to updateData. DELETE_ACCOUNT handles the result of a confirmed swipe.
     */
    @Override
    public void returnDataToClass(String className, String data) {
        if (className.equalsIgnoreCase(VALIDATION_COUNT)) {
            try {
                JSONObject jobj = new JSONObject(data);
                // The reply's "data" must be an integer. On a JSONException the previous count is
                // kept.
                verifyCount = jobj.getInt("data");
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // Sent whether or not the count parsed, so the chain always continues.
            SignUpAPICall mAuthTask = new SignUpAPICall("https://api.retailer-hub.example/api/v1/retailer/services", 1, ACTIVE_SERVICES, BankDetailsFragment.this, getActivity());
            mAuthTask.execute(new JSONObject[0]);
        }

        if (className.equalsIgnoreCase(ACTIVE_SERVICES)) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jobj = jsonObject.getJSONArray("data");
                Gson gson = new Gson();
                // The TypeToken keeps the element type so Gson builds AvailableServices objects
                // rather than generic maps.
                Type listUser = new TypeToken<ArrayList<AvailableServices>>() {
                }.getType();
                servicesList = gson.fromJson(jobj.toString(), listUser);
                if (!servicesList.isEmpty()) {
                    Log.d("ServicesList", servicesList.get(0).getService_code());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parent refresh runs even when the services reply failed to parse.
            updateData();
        }

        if (className.equalsIgnoreCase(DELETE_ACCOUNT)) {

            try {
                // An empty response is treated as no connection. The swiped row is redrawn, but
                // the list is not reloaded.
                if (TextUtils.isEmpty(data)) {
                    bankDetailsAdapter.notifyItemChanged(positionToDelete);
                    Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    JSONObject obj = new JSONObject(data);
                    // "success_message" means the delete went through, so the list is reloaded.
                    // "status" means an error: the swiped row is redrawn and "error_message" is
                    // shown. A reply with neither key does nothing.
                    if (obj.has("success_message")) {
                        updateData();
                        Toast.makeText(getActivity(), obj.getString("success_message"), Toast.LENGTH_SHORT).show();

                    } else if (obj.has("status")) {
                        bankDetailsAdapter.notifyItemChanged(positionToDelete);
                        String message = obj.getString("error_message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing "error_message" still redraws the row so it does not
                // stay swiped off.
                bankDetailsAdapter.notifyItemChanged(positionToDelete);
                e.printStackTrace();
            }
        }
        System.out.println("data   " + data);
    }

    /**
     * Only right swipes are enabled. Dragging is disabled because onMove returns false.
     */
    private ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            positionToDelete = viewHolder.getAdapterPosition();
            // Only rows with is_primary "0" open the delete dialog.
            if (direction == ItemTouchHelper.RIGHT && bankList.get(positionToDelete).getIs_primary().equals("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Are you sure to delete?");
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the dialog redraws the row and the rows below it, moving the
                        // swiped row back into place.
                        bankDetailsAdapter.notifyItemChanged(positionToDelete);
                        bankDetailsAdapter.notifyItemRangeChanged(positionToDelete, bankDetailsAdapter.getItemCount());
                    }
                });
                builder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Re-reads the row at positionToDelete when REMOVE is pressed and sends
                        // the delete request with mode 2, tagged DELETE_ACCOUNT.
                        if (bankList.size() > 0 && bankList.get(positionToDelete) != null) {
                            String url = "https://api.retailer-hub.example/api/v1/retailer/bank-details/" + bankList.get(positionToDelete).getId();
                            SignUpAPICall mAuthTask = new SignUpAPICall(url, 2, DELETE_ACCOUNT, BankDetailsFragment.this, getActivity());
                            mAuthTask.execute(new JSONObject[0]);
                        }
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        bankDetailsAdapter.notifyItemChanged(positionToDelete);
                        bankDetailsAdapter.notifyItemRangeChanged(positionToDelete, bankDetailsAdapter.getItemCount());
                    }
                }).show();
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Only non-primary rows in the swipe state are drawn here. super.onChildDraw, which
            // moves the row, is called only inside this branch.
            positionToDelete = viewHolder.getAdapterPosition();
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && bankList.get(positionToDelete).getIs_primary().equals("0")) {
                View itemView = viewHolder.itemView;
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                // The icon is a square one third of the row height, inset by that same amount.
                // Example: a 90-pixel row gives width 30, so the icon spans left+30 to left+60 and
                // top+30 to bottom-30.
                float width = height / 3;

                if (dX > 0) {
                    p.setColor(Color.parseColor("#CC0000"));
                    // The red background runs from the row's left edge to dX, growing as the
                    // finger moves right.
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                    c.drawRect(background, p);
                    Bitmap scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);
                    RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                    c.drawBitmap(scaledBitmap, null, icon_dest, p);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
    };

    /**
     * Returns true as soon as any service code matches one of the five listed codes. An empty list
     * returns false.
     */
    public boolean isRequiredServicesActive() {
        for (AvailableServices service : servicesList) {
            switch (service.getService_code()) {
                case "AEPS":
                case "MATM-SALE":
                case "MATM-CASH":
                case "CASHOUT-SALES":
                case "CASHOUT-CASH_CARD":
                    return true;
            }
        }
        return false;
    }

    /**
     * The parent fragment must be a ProfileWithSwipe. Any other parent fails the cast, and a
     * missing parent fails the call.
     */
    public void updateData(){
        ProfileWithSwipe profileParent = (ProfileWithSwipe) getParentFragment();
        profileParent.APICall("bankrefresh");
    }

    /**
     * Receives new profile JSON from the host and rebuilds the list from it.
     */
    @Override
    public void update(String text) {
        refreshDATA(text);
    }
}
