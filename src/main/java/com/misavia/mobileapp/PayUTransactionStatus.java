/*
 * Shows the outcome of a payment (number, amount and status from the intent extras) and completes
 * a pending plan purchase. A pending purchase is kept in two stored files, "PlanId" and
 * "TotalAmount". onCreate requests a balance refresh and then fills the views. When
 * "REFRESHBALANCE" returns with both files present, the new balance is saved and compared with the
 * total, and a "Plan_Purchase" request is sent if it covers the total. That request's empty,
 * error, data or exception outcomes delete the files.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.MyFiles;
import utility.RetailerInfo;

public class PayUTransactionStatus extends Activity implements SignUpAPICall.CallBackToClass{

    String transNo,transAmount,transStatus;
    private TextView transNo_tv,transamount_tv,transstatus_tv;
    private Button retry_button;
    RetailerInfo ri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_utransaction_status);

        initializeWidgets();
        // Expects the extras transStatus, transNo and transAmount.
        Bundle b = getIntent().getExtras();
        transStatus = b.getString("transStatus");
        transNo = b.getString("transNo");
        transAmount = b.getString("transAmount");

        ri = new RetailerInfo();
        // Only starts the request; its result arrives later in returnDataToClass.
        updateBalanceAPI();
        setTransData();
        setRetryButtonName();
    }


    public void updateBalanceAPI()
    {
        new SignUpAPICall("https://api.retailer-app.example/api/v1/retailer/balance", 1, "REFRESHBALANCE", this,PayUTransactionStatus.this).execute(new JSONObject[0]);
    }

    public void initializeWidgets()
    {
        transNo_tv=(TextView)findViewById(R.id.transNo_xml);
        transamount_tv=(TextView)findViewById(R.id.transAmount_xml);
        transstatus_tv=(TextView)findViewById(R.id.transStatus_xml);
        retry_button=(Button)findViewById(R.id.btnRetry_xml);
    }

    public void setTransData()
    {

        transNo_tv.setText(transNo);
        transamount_tv.setText(transAmount);
        transstatus_tv.setText(transStatus);
    }

    public void backToHomeScreen(View v)
    {
        finish();
    }

    public void setRetryButtonName()
    {
        // The retry button is hidden while a purchase is pending. Otherwise its label follows the
        // status, ignoring case, and any other status keeps the layout's label.
        if(MyFiles.fileExistance(PayUTransactionStatus.this,"PlanId") && MyFiles.fileExistance(PayUTransactionStatus.this,"TotalAmount"))
        {
            retry_button.setVisibility(View.GONE);
        }
        else if(!TextUtils.isEmpty(transStatus) && transStatus.equalsIgnoreCase("success"))
        {
            retry_button.setText("Make Another Payment");
        }
        else if(!TextUtils.isEmpty(transStatus) && transStatus.equalsIgnoreCase("failure"))
        {
            retry_button.setText("Retry Payment");
        }

    }

    public void openPayUHomePage(View v)
    {
        startActivity(new Intent(PayUTransactionStatus.this,PayuHomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {

        // After finishing, MainActivity is started in a cleared task, so back leads to a fresh
        // home screen.
        super.onBackPressed();

        Intent intent=new Intent(PayUTransactionStatus.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    private void deleteFile()
    {
        // Deletes the files only when both exist; a lone file is kept.
        if(MyFiles.fileExistance(PayUTransactionStatus.this,"PlanId") && MyFiles.fileExistance(PayUTransactionStatus.this,"TotalAmount"))
        {
            MyFiles.deletefile(PayUTransactionStatus.this,"PlanId");
            MyFiles.deletefile(PayUTransactionStatus.this,"TotalAmount");
        }
    }

    @Override
    public void returnDataToClass(String caseStr, String data) {

        if(caseStr.equalsIgnoreCase("Plan_Purchase"))
        {

            if(TextUtils.isEmpty(data))
            {

                Toast.makeText(PayUTransactionStatus.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                deleteFile();
            }
            else
            {

                    try {
                        JSONObject jsobj = new JSONObject(data);

                        // A "status" key is treated as an error, and its error_message is shown.
                        // It is checked before "data".
                        if (jsobj.has("status")) {
                                Toast.makeText(PayUTransactionStatus.this, jsobj.getString("error_message"), Toast.LENGTH_LONG).show();
                                deleteFile();
                        } else if (jsobj.has("data")) {

                                JSONObject jdata = jsobj.getJSONObject("data");

                                deleteFile();
                                jdata.getString("paid_status").equalsIgnoreCase("SUCCESS");
                                CommonFunction.openSuccessDialogPlanPurchase(PayUTransactionStatus.this, jdata, true);
                            }
                        }catch (Exception e)
                        {
                            deleteFile();
                            e.printStackTrace();
                        }
                    }
        }

        else if("REFRESHBALANCE".equals(caseStr))
        {

            // The balance response is used only while a purchase is pending; otherwise it is not
            // even saved.
            if(MyFiles.fileExistance(PayUTransactionStatus.this,"PlanId") && MyFiles.fileExistance(PayUTransactionStatus.this,"TotalAmount"))
            {
                try {

                    JSONObject jobj = new JSONObject(data);
                    String balance = jobj.optString("current_balance");
                    String lasttransno = jobj.optString("lasttransno");
                    RetailerInfo ri = new RetailerInfo();
                    ri.setBalance(PayUTransactionStatus.this, balance);
                    ri.setLastTransNo(PayUTransactionStatus.this, lasttransno);

                   // The saved balance is read back and compared with the stored total. For
                   // example, balance "500" and total "499.5" sends the purchase, while balance
                   // "400" deletes the files.
                   Float Bal = Float.parseFloat(ri.getBalance(PayUTransactionStatus.this));

                    Float TotalAmount = Float.parseFloat(MyFiles.getData(PayUTransactionStatus.this,"TotalAmount"));

                    if(Bal >= TotalAmount)
                    {

                        JSONObject j = new JSONObject();
                        j.put("plan_id", MyFiles.getData(PayUTransactionStatus.this,"PlanId"));

                        new SignUpAPICall("https://api.retailer-app.example/api/v1/retailer/plans/purchase", 0, "Plan_Purchase", PayUTransactionStatus.this, PayUTransactionStatus.this).execute(j);
                    }
                   else
                    {
                        deleteFile();
                    }

                } catch (Exception e) {

                    // A parse failure here keeps both files.
                    e.printStackTrace();
                }

            }
        }

        }
}
