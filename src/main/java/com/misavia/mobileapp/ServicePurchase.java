/*
 * Lists purchasable plans parsed from the static data string and lets the user pick one and buy
 * it. onCreate restores the workflow string, finishes at once if data is empty, and otherwise
 * parses the JSON into plans, binds them to ServicePurchaseAdapter and sets up single selection by
 * flagging exactly one plan. onClickActivate checks that a plan is selected, asks for
 * confirmation, compares the stored balance with the plan's total including tax, and then hands
 * off to PlanPurchase, either to buy the plan or to open its purchase dialog. data must be
 * non-empty before onCreate runs, or the activity closes immediately.
 */
package com.misavia.mobileapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.data.model.Retailer_Plan_Data_Model;
import com.data.model.Retailer_Plan_Model;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import utility.PlanPurchase;
import utility.RetailerInfo;

public class ServicePurchase extends AppCompatActivity {
    private ListView listView;
    private ArrayList<Retailer_Plan_Model> retailer_plans;
    private ServicePurchaseAdapter servicePurchaseAdapter;
    private TextView tvBalance, tvHeaderTitle;
    /**
     * -1 means no plan is chosen; onClickActivate will not go on while it stays at -1.
     */
    private int clickedPosition = -1;
    /**
     * A static JSON payload shared across instances; it is not reset here, so a value from an
     * earlier launch stays until something overwrites it.
     */
    public static String data = "";
    private ImageView ivBack;
    /**
     * Forwarded to ActivationWorkflow and kept across recreation through onSaveInstanceState.
     */
    private String activationWorkflow = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_purchase);
        initializeWidgets();
        // On first creation the value comes from the launching intent; after recreation it comes
        // from the saved bundle, where it was stored as a String, and since String is
        // Serializable, getSerializable returns it.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                activationWorkflow = null;
            } else {
                activationWorkflow = extras.getString("activation_workflow_data");
            }
        } else {
            activationWorkflow = (String) savedInstanceState.getSerializable("activation_workflow_data");
        }
        // With no payload there is nothing to list, so a toast is shown and the activity ends
        // without setting any listeners.
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(ServicePurchase.this, getResources().getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            parseData();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection is kept as an index into retailer_plans; clearing every flag
                    // before setting one makes the adapter show exactly one checked row.
                    clickedPosition = position;
                    for (int i = 0; i < retailer_plans.size(); i++)
                        retailer_plans.get(i).setFlag(false);
                    retailer_plans.get(position).setFlag(true);
                    servicePurchaseAdapter.notifyAdapter();
                }
            });

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("activation_workflow_data", activationWorkflow);
    }

    private void initializeWidgets() {
        listView = findViewById(R.id.listView);
        tvBalance = findViewById(R.id.tvBalance);
        tvHeaderTitle = findViewById(R.id.title);
        ivBack = findViewById(R.id.img_Back);
    }

    public void onClickViewWorkflow(View view) {
        Intent intent = new Intent(ServicePurchase.this, ActivationWorkflow.class);
        intent.putExtra("activation_workflow_data", activationWorkflow);
        startActivity(intent);
    }

    private void parseData() {
        try {
            // The balance label shows only the currency prefix followed by a space.
            tvBalance.setText(getResources().getString(R.string.Rs) + " ");
            tvHeaderTitle.setText(getResources().getString(R.string.service_plan));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // data is first parsed by JSONObject, so malformed JSON throws and is caught below,
            // leaving retailer_plans null and no adapter set.
            Retailer_Plan_Data_Model retailerPlanDataModel = new Gson().fromJson(new JSONObject(data).toString(), Retailer_Plan_Data_Model.class);
            retailer_plans = retailerPlanDataModel.getData();
            servicePurchaseAdapter = new ServicePurchaseAdapter(ServicePurchase.this, retailer_plans);
            listView.setAdapter(servicePurchaseAdapter);
            // When there is exactly one plan it is preselected, so the user can activate it
            // without tapping a row.
            if (retailer_plans.size() == 1) {
                clickedPosition = 0;
                retailer_plans.get(0).setFlag(true);
                servicePurchaseAdapter.notifyAdapter();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branch order: a present but empty list gives select_item; no selection gives select_plan; a
     * present list opens the confirmation; a null list from a failed parse gives
     * inappropriate_data. A null list together with clickedPosition -1 therefore shows
     * select_plan.
     */
    public void onClickActivate(final View view) {
        if ((retailer_plans != null) && retailer_plans.size() <= 0) {
            Toast.makeText(ServicePurchase.this, getResources().getString(R.string.select_item), Toast.LENGTH_SHORT).show();
        } else if (clickedPosition == -1) {
            Toast.makeText(ServicePurchase.this, getResources().getString(R.string.select_plan), Toast.LENGTH_SHORT).show();
        } else if (retailer_plans != null) {
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.sure_to_purchase_plan))
                    .setTitle(getResources().getString(R.string.app_name))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.logout_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {

                                        Log.d("PW", "Selected Position: " + clickedPosition);
                                        RetailerInfo retailerInfo = new RetailerInfo();

                                        String amount = retailerInfo.getBalance(ServicePurchase.this);
                                        String total_amount = retailer_plans.get(clickedPosition).getRetailer_total_amount_including_tax();

                                        if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(total_amount)) {
                                            // Example: a balance of "500" and a total of "118.0"
                                            // leave 382.0, so the buy path runs; a total of "600"
                                            // gives -100.0 and opens the purchase dialog instead.
                                            // Non-numeric strings throw NumberFormatException,
                                            // which the catch below absorbs.
                                            float remaining_bal = (Float.parseFloat(amount) - Float.parseFloat(total_amount));
                                            PlanPurchase planPurchase = new PlanPurchase(ServicePurchase.this);
                                            if (remaining_bal >= 0) {
                                                Log.d("PW", "RESULT_OK: " + RESULT_OK);
                                                // The result is set before buyPlan runs, so whoever
                                                // receives this activity's result learns that the
                                                // service list should be refreshed.
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("refreshServiceList", true);
                                                setResult(RESULT_OK, returnIntent);
                                                planPurchase.buyPlan(retailer_plans, clickedPosition, false, "");
                                            } else {
                                                planPurchase.openPlanPurchaseDialog(clickedPosition, true, retailer_plans);
                                            }
                                        } else {
                                            // A missing balance or plan total stops the purchase
                                            // and shows a data-not-received toast.
                                            Toast.makeText(ServicePurchase.this, getResources().getString(R.string.data_not_received), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.logout_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            // The window feature must be requested before show, while the icon drawable can only
            // be set after show, once the window decor exists.
            alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            alert.show();
            alert.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

        } else {
            Toast.makeText(ServicePurchase.this, getResources().getString(R.string.inappropriate_data), Toast.LENGTH_SHORT).show();
        }
    }
}
