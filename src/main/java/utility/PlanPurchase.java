/*
 * Shows a purchase dialog for one retailer plan, then either buys the plan from the wallet or
 * sends the user to top up. openPlanPurchaseDialog fills in the plan name, validity, taxable, tax
 * and total amounts and the wallet balance. When the balance is low it also shows a top-up panel
 * whose payable amount is the plan total minus the balance plus an editable suggested price,
 * recomputed on each edit. The buy button checks KYC and onboarding state and then calls buyPlan,
 * which either posts a purchase request whose reply comes back through returnDataToClass or stores
 * the plan and opens the payment activity. The host callback is optional and is checked for null
 * before each use.
 */
package utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.PlanServices;
import com.data.model.Retailer_Plan_Model;
import com.misavia.mobileapp.Home_Fragment;
import com.misavia.mobileapp.PayuHomeActivity;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.RetailerPlanAdapter;
import com.misavia.mobileapp.ServiceActivity;
import com.misavia.mobileapp.SignUpAPICall;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class PlanPurchase implements SignUpAPICall.CallBackToClass{

    private Context context ;

    /**
     * Host hooks for switching tabs and for reporting a successful purchase; stays null when the
     * single-argument constructor is used.
     */
    private RetailerPlanAdapter.adapterCall callback;

    public PlanPurchase(Context context,RetailerPlanAdapter.adapterCall callback) {
        this.context = context ;
        this.callback = callback;
    }

    public PlanPurchase(Context context){
        this.context = context ;
    }

    /**
     * context must be an Activity, because its window manager is used to read the screen width;
     * position indexes retailer_plans_dataArrayList.
     */
    public void openPlanPurchaseDialog(int position, boolean isLowBalance, ArrayList<Retailer_Plan_Model> retailer_plans_dataArrayList){

        // The balance is read once, when the dialog opens; every amount shown in the dialog uses
        // this value even if the stored balance changes while the dialog is open.
        String balance = new RetailerInfo().getBalance(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Dialog PlanPurchaseDialog = new Dialog(context);
        PlanPurchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        PlanPurchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PlanPurchaseDialog.getWindow().setGravity(Gravity.TOP);
        PlanPurchaseDialog.setContentView(R.layout.plan_info_layout);

        final ScrollView scrollView =  PlanPurchaseDialog.findViewById(R.id.mainscreenscroll);
        TextView planname =  PlanPurchaseDialog.findViewById(R.id.plan_name);
        TextView valitidy =  PlanPurchaseDialog.findViewById(R.id.validity);
        TextView amount =  PlanPurchaseDialog.findViewById(R.id.amount);
        TextView finalamount =  PlanPurchaseDialog.findViewById(R.id.finalamount);
        LinearLayout buy_click =  PlanPurchaseDialog.findViewById(R.id.buy_click);
        TextView proceed =  PlanPurchaseDialog.findViewById(R.id.proceed);
        // The button label changes when the KYC status is anything other than "completed",
        // compared ignoring case; the click handler below repeats the same check.
        if(!(new RetailerInfo().getKYC(context).equalsIgnoreCase("completed"))){
            proceed.setText("Complete KYC");
        }
        ImageView cancel_button =  PlanPurchaseDialog.findViewById(R.id.cancel_button);
        EditText suggestedPrice = PlanPurchaseDialog.findViewById(R.id.suggestedPrice);
        RelativeLayout low_balancerl = PlanPurchaseDialog.findViewById(R.id.low_balancerl);
        TextView plan_amount = PlanPurchaseDialog.findViewById(R.id.plan_amount);
        TextView tax_amount = PlanPurchaseDialog.findViewById(R.id.tax_amount);
        TextView walllet_balance = PlanPurchaseDialog.findViewById(R.id.wallet_balance);
        TextView calculated_amount = PlanPurchaseDialog.findViewById(R.id.calculated_amount);

        // Any exception in this block, including a position out of range, is only logged; the
        // dialog is still sized and shown below, with whatever views were filled before the
        // failure.
        try {

            ArrayList<PlanServices> planServicesArrayList = retailer_plans_dataArrayList.get(position).getServices();

            if(isLowBalance){

                low_balancerl.setVisibility(View.VISIBLE);
                String totalSuggestivePrice = CommonFunction.getTotalSuggestedPrice(planServicesArrayList);
                suggestedPrice.setText(totalSuggestivePrice);

                // The payable top-up is the plan total including tax, minus the wallet balance,
                // plus the suggested price, e.g. 500 - 120 + 50 = 430. String.valueOf on the float
                // gives "430.0" for calculated_amount, while setFinalAmountFormatted shows "430"
                // in finalamount.
                String calcAmount = String.valueOf(Float.parseFloat(retailer_plans_dataArrayList.get(position).getRetailer_total_amount_including_tax()) - Float.parseFloat(balance) + Float.parseFloat(totalSuggestivePrice));
                setFinalAmountFormatted(calcAmount,finalamount);
                calculated_amount.setText(context.getResources().getString(R.string.Rs) + " "+calcAmount);

                suggestedPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    // Kept across calls, so when a parse fails the value from the previous
                    // calculation is still in place.
                    float totalAmountFloat =0.0f;
                    String totalAmount = "" ;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // On unparsable input such as "." or "-", the catch clears the field. That
                        // setText re-enters this listener synchronously through the empty branch,
                        // so the shown amount falls back to the total minus the balance.
                        if (suggestedPrice.getText().toString().length()>=1){
                            try {
                                totalAmountFloat = Float.parseFloat(retailer_plans_dataArrayList.get(position).getRetailer_total_amount_including_tax()) - Float.parseFloat(balance) + Float.parseFloat(suggestedPrice.getText().toString());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                suggestedPrice.setText("");
                            }
                            totalAmount = String.valueOf(totalAmountFloat);
                            setFinalAmountFormatted(totalAmount,finalamount);
                            calculated_amount.setText(context.getResources().getString(R.string.Rs) + " "+totalAmount);
                        }else{
                            // With the field empty no suggested price is added, e.g. 500 - 120
                            // gives "380.0".
                            totalAmountFloat = Float.parseFloat(retailer_plans_dataArrayList.get(position).getRetailer_total_amount_including_tax()) - Float.parseFloat(balance) ;
                            totalAmount = String.valueOf(totalAmountFloat);
                            setFinalAmountFormatted(totalAmount,finalamount);
                            calculated_amount.setText(context.getResources().getString(R.string.Rs) + " "+totalAmount);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }else {
                // With enough balance, the payable amount is the plan total including tax, shown
                // unchanged.
                String final_amt_tax = retailer_plans_dataArrayList.get(position).getRetailer_total_amount_including_tax();

                setFinalAmountFormatted(final_amt_tax,finalamount);
                calculated_amount.setText(context.getResources().getString(R.string.Rs) + " "+final_amt_tax);
            }

            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlanPurchaseDialog.dismiss();
                }
            });

            planname.setText(retailer_plans_dataArrayList.get(position).getDisplay_name());
            valitidy.setText(retailer_plans_dataArrayList.get(position).getService_validity_in_days() + " Days");
            amount.setText(context.getResources().getString(R.string.Rs) + " "+retailer_plans_dataArrayList.get(position).getRetailer_total_amount_including_tax());
            plan_amount.setText(context.getResources().getString(R.string.Rs) + " "+retailer_plans_dataArrayList.get(position).getRetailer_taxable_amount());
            tax_amount.setText(context.getResources().getString(R.string.Rs) + " "+retailer_plans_dataArrayList.get(position).getRetailer_tax_amount());
            String formatter="";
            try {
                // "##.##" drops trailing zeros and keeps at most two fraction digits, e.g.
                // "250.50" shows as "250.5"; an unparsable balance leaves only the currency
                // symbol.
                formatter = new DecimalFormat("##.##").format(Double.parseDouble(balance));
            }catch (Exception e){
                e.printStackTrace();
            }
            walllet_balance.setText(context.getResources().getString(R.string.Rs) + " "+formatter);

            buy_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without completed KYC, the purchase goes ahead only when the onboarding flag
                    // is exactly "1". Otherwise the dialog closes, the host is asked to switch tab
                    // and a toast explains the KYC step.
                    if(!(new RetailerInfo().getKYC(context).equalsIgnoreCase("completed"))){
                        if(!(new RetailerInfo().getIs_onboarding_completed(context).equals("1"))){
                            PlanPurchaseDialog.dismiss();
                            if(callback != null){
                                callback.callForTabSwitch();
                            }
                            Toast.makeText(context,context.getResources().getString(R.string.kyc_step_cpmplete),Toast.LENGTH_SHORT).show();
                        }else{
                            PlanPurchaseDialog.dismiss();
                            String totalSuggestivePrice = "";
                            // The suggested price is passed only when the top-up panel is showing,
                            // which happens only for a low balance; otherwise buyPlan gets an
                            // empty string.
                            if(low_balancerl.getVisibility() == View.VISIBLE){
                                totalSuggestivePrice = suggestedPrice.getText().toString();
                            }
                            buyPlan(retailer_plans_dataArrayList,position,isLowBalance,totalSuggestivePrice);
                        }
                    }else{
                        PlanPurchaseDialog.dismiss();
                        String totalSuggestivePrice = "";
                        if(low_balancerl.getVisibility() == View.VISIBLE){
                            totalSuggestivePrice = suggestedPrice.getText().toString();
                        }
                        buyPlan(retailer_plans_dataArrayList,position,isLowBalance,totalSuggestivePrice);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // The dialog is made 50 pixels narrower than the screen and as tall as its content; these
        // attributes are applied after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(PlanPurchaseDialog.getWindow().getAttributes());
        layoutParams.width = width - 50;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Asks for the soft keyboard to be shown whenever the dialog's window gets input focus.
        PlanPurchaseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        PlanPurchaseDialog.show();
        PlanPurchaseDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * isLowBalance picks between an API purchase paid from the wallet and a top-up through the
     * payment activity; suggestivePrice may be empty.
     */
    public void buyPlan(ArrayList<Retailer_Plan_Model> retailer_plans_dataArrayList, int position, boolean isLowBalance,String suggestivePrice) {

        if (!isLowBalance) {

            String strPlanId = retailer_plans_dataArrayList.get(position).getId();
            try {
                // The request body holds only the plan id. SignUpAPICall is given the call name
                // "Plan_Purchase" and this object, and its response is handled in
                // returnDataToClass.
                JSONObject object1 = new JSONObject();
                object1.put("plan_id", strPlanId);
                SignUpAPICall signUpAPICall = new SignUpAPICall("https://service.example/api/v1/retailer/plans/purchase", 0, "Plan_Purchase", PlanPurchase.this, context);
                signUpAPICall.execute(object1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            String totalAmount = retailer_plans_dataArrayList.get(position).getRetailer_total_amount_including_tax();
            String balance = new RetailerInfo().getBalance(context);

            Log.d("Plan Purchase","Total Suggestive Price "+suggestivePrice);
            Log.d("Plan Purchase","Balance "+balance);

            // The top-up is the shortfall plus the suggested price when one was given, e.g. total
            // "500", balance "120" and price "50" give 430, and an empty price gives 380.
            // Unparsable values throw NumberFormatException here, which this method does not
            // catch.
            Float calculatedAmount = Float.parseFloat(totalAmount) - Float.parseFloat(balance);

            float amountToAdd = calculatedAmount;

            if(!TextUtils.isEmpty(suggestivePrice)){
                amountToAdd = calculatedAmount + Float.parseFloat(suggestivePrice);
            }

            Log.d("Plan Purchase","Difference "+calculatedAmount);

            MyFiles.saveData(context, "PlanId", retailer_plans_dataArrayList.get(position).getId());
            MyFiles.saveData(context, "TotalAmount", totalAmount);

            Intent i = new Intent(context, PayuHomeActivity.class);
            // amountToAdd is a primitive float, so the extra is stored as a float and has to be
            // read back as one.
            i.putExtra("AmountToAdd", amountToAdd);
            context.startActivity(i);
        }
    }

    /**
     * Shows the amount with at most two fraction digits, e.g. "430.0" becomes "430"; an empty or
     * unparsable amount leaves just the currency symbol and a space.
     */
    private void setFinalAmountFormatted(String calculatedAmount, TextView finalamount){
        String formatter;formatter = "";
        try {
            if(!TextUtils.isEmpty(calculatedAmount)){
                formatter = new DecimalFormat("##.##").format(Double.parseDouble(calculatedAmount));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finalamount.setText(context.getResources().getString(R.string.Rs) + " "+formatter);
    }

    /**
     * Handles the purchase reply from SignUpAPICall; an empty response is treated as a connection
     * problem.
     */
    @Override
    public void returnDataToClass(String callName, String response) {

        if (TextUtils.isEmpty(response)) {
            Toast.makeText(context, context.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
        } else {

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any reply carrying a "status" key is treated as an error and its "error_message"
                // is shown; if that key is missing, getString throws and the catch only logs it.
                if (jsonObject.has("status")) {
                    Toast.makeText(context, jsonObject.getString("error_message"), Toast.LENGTH_LONG).show();
                } else {
                    if (jsonObject.has("data")) {
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        // Only a paid_status of "SUCCESS", compared ignoring case, notifies the
                        // host and sets the static refresh flags on Home_Fragment and
                        // ServiceActivity.
                        if (jsonObject_data.getString("paid_status").equalsIgnoreCase("SUCCESS")) {
                            if(callback != null){
                                callback.callBackToFragment();
                            }
                            Home_Fragment.callRetailerServiceApi = true ;
                            ServiceActivity.refreshServiceStatus = true;
                        }
                        // The success dialog opens for every reply that has "data", whatever its
                        // paid_status; the boolean tells it whether a host callback is present.
                        if(callback != null){
                            CommonFunction.openSuccessDialogPlanPurchase(context,jsonObject_data,true);
                        }else{
                            CommonFunction.openSuccessDialogPlanPurchase(context,jsonObject_data,false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
