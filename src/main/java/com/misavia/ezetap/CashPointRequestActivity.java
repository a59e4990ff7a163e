/*
 * Shows a request screen whose description, button label and image depend on the DeviceStatus
 * extra, matched ignoring case against NEW, WRONG and BLOCKED. For WRONG the proceed button just
 * closes the screen. For any other status it starts AsyncRequestCRM, which posts the party code
 * and status to the saveCashoutUrl extra under a progress dialog and reports the reply as an alert
 * or toast. A separate handler opens the phone dialer with the number shown in the helpline view.
 */
package com.misavia.ezetap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavia.mobileapp.R;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.ConnectionOperation;
import utility.Log;
import utility.RetailerInfo;

public class CashPointRequestActivity extends Activity {
    private ImageView imgViewBack, imgSymbol;
    /**
     * deviceStatus starts empty so the status comparisons still run when the activity gets no
     * extras at all.
     */
    private String deviceStatus = "", saveCashoutUrl;
    private TextView tvDesc, tvProceed;
    private TextView tv_helpline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_point_request);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceStatus = getIntent().getExtras().getString("DeviceStatus");
            saveCashoutUrl = getIntent().getExtras().getString("saveCashoutUrl");
        }
        // Object Creation
        tvDesc = findViewById(R.id.tvDesc);
        tvProceed = findViewById(R.id.tvProceed);
        tv_helpline = findViewById(R.id.tv_helpline);

        TextView mTvTitle = findViewById(R.id.title);

        mTvTitle.setText(getResources().getString(R.string.request_for_cashservice));

        imgViewBack = findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgSymbol = findViewById(R.id.imgSymbol);

        // Text Setiing According to Status Like(NEW, BLOCKED,WRONG)
        if (deviceStatus.equalsIgnoreCase("NEW")) {
            // NEW keeps the layout's own description and sets only the label and image; a status
            // matching none of the three leaves every view at its layout default.
            tvProceed.setText(getResources().getString(R.string.submit));
            imgSymbol.setImageResource(R.drawable.new_device);
        } else if (deviceStatus.equalsIgnoreCase("WRONG")) {
            tvProceed.setText(getResources().getString(R.string.ok_string));
            tvDesc.setText(getResources().getString(R.string.msg_last_wrong_device));
            imgSymbol.setImageResource(R.drawable.wrong_device);
        } else if (deviceStatus.equalsIgnoreCase("BLOCKED")) {
            tvProceed.setText(getResources().getString(R.string.unblock_now));
            tvDesc.setText(getResources().getString(R.string.msg_device_blocked));
            imgSymbol.setImageResource(R.drawable.blocked);
        }
    }

    /**
     * @mehtod onClickXmlRequest()
     * @Objective To Request CRM Either for a New Device or To change device or to Unblock Device
     */
    public void onClickXmlRequest(View view) {
        // WRONG only closes the screen. NEW, BLOCKED or any other value, including the empty
        // default, is sent as-is as devicestatus.
        if(deviceStatus.trim().equalsIgnoreCase("WRONG")){
            finish();
        }else {
            RetailerInfo info = new RetailerInfo();
            String partyCode = info.getMisavia_party_code(this);
            new AsyncRequestCRM().execute(partyCode, deviceStatus);
        }
    }

    /**
     * @method onClickXmlDialNo
     * @objective To open Callling screen to dial a number
     */
    public void onClickXmlDialNo(View view) {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without telephony report PHONE_TYPE_NONE and get a toast instead of a dial
        // intent.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Toast.makeText(CashPointRequestActivity.this, getResources().getString(R.string.no_call), Toast.LENGTH_SHORT).show();
        } else {
            String posted_by = tv_helpline.getText().toString().trim();
            // ACTION_DIAL opens the dialer with the helpline number filled in; the user still has
            // to place the call.
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + posted_by));
            startActivity(dial);
        }

    }

    /**
     * @Objective To Request CRM Either for a New Device or To change device or to Unblock Device
     */
    public class AsyncRequestCRM extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed first thing in onPostExecute, so it covers the
         * whole background call.
         */
        private ProgressDialog ringProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ringProgressDialog = CommonFunction.getProgressDialog(CashPointRequestActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            // Any failure while building or posting leaves responseOutput as the empty string,
            // which onPostExecute reports as a connection problem.
            String url =null,responseOutput = "";
            String partyCode = params[0];
            String deviceStatus = params[1];
            url=saveCashoutUrl;
            try {
                JSONObject jo = new JSONObject();
                jo.put("partycode", partyCode);
                jo.put("devicestatus",deviceStatus);
                responseOutput = ConnectionOperation.performCRMNewPostCall(url, jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseOutput;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("CashPoint", "Response: " + s);
            try {
                // Dismissal comes first, so the dialog closes whatever the reply holds, even when
                // parsing later throws.
                ringProgressDialog.dismiss();
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(CashPointRequestActivity.this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jo = new JSONObject(s.trim());
                    if (jo.has("responseCode")) {
                        // responseCode "0" shows the success alert, "1" toasts the server's
                        // responseMsg, and any other code shows nothing.
                        if (jo.getString("responseCode").trim().equals("0"))
                            CommonFunction.displayFinishAlert(CashPointRequestActivity.this, getResources().getString(R.string.success_crm), true);
                        else if (jo.getString("responseCode").trim().equalsIgnoreCase("1"))
                            Toast.makeText(CashPointRequestActivity.this, jo.getString("responseMsg").trim(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CashPointRequestActivity.this, getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                // Malformed JSON, or a code-1 reply without responseMsg, ends here with the
                // no-response toast.
                Toast.makeText(CashPointRequestActivity.this, getResources().getString(R.string.no_response), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


}
