/*
 * Runs a two-stage transaction-password reset behind a single submit button. While the button
 * reads the send_otp label, a click asks the server for an OTP. A successful OTP response reveals
 * the OTP and password fields and relabels the button. After that, a click validates the inputs
 * and posts the password and OTP instead. Both requests go through SignUpAPICall, which hands each
 * response back to returnDataToClass with the tag it was created with, and that tag decides how a
 * success is shown.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

/**
 * Implements SignUpAPICall.CallBackToClass so that responses to both requests arrive in
 * returnDataToClass on this activity.
 */
public class ResetTransPasswordActivity extends Activity implements SignUpAPICall.CallBackToClass {

    private EditText etMobileNo,etOTP,etPasword,etCnfmPasword;
    private TextView submit,tvMessage2;

    /**
     * Tag for the OTP request. returnDataToClass compares against it, and any other tag, such as
     * RESET_TRANS_PASSWORD, takes the finish branch.
     */
    private final String SENDOTPTAG = "SENDOTP";
    private String TAG = "ResetTransPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_trans_password);
        getViewsById();

        RetailerInfo retailerInfo=new RetailerInfo();
        // The number comes from the stored retailer info and is locked for display only; neither
        // request body includes it.
        etMobileNo.setText(retailerInfo.getContact_no(this));
        etMobileNo.setEnabled(false);
        etMobileNo.setClickable(false);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String submitText=submit.getText().toString().trim();
                // The button label marks the stage: it reads send_otp until a successful OTP
                // response sets it to submit, so comparing the text picks which request to make.
                if(submitText.equals(getResources().getString(R.string.send_otp))){
                    String url = "https://api.retail-portal.example/api/v1/retailer/reset_transaction_password/send_otp";

                    if (CommonFunction.isNetworkConnected(ResetTransPasswordActivity.this)) {
                        // Executed with no body. When the network check fails, nothing is sent and
                        // nothing is shown.
                        SignUpAPICall signUpAPICall = new SignUpAPICall( url, 1, SENDOTPTAG,
                                ResetTransPasswordActivity.this, ResetTransPasswordActivity.this);
                        signUpAPICall.execute();
                    }
                }else {
                    String otp=etOTP.getText().toString().trim();
                    String pass=etPasword.getText().toString().trim();
                    String cnfmpass=etCnfmPasword.getText().toString().trim();

                    // Checks run in order and stop at the first failure, setting the error on that
                    // field and focusing it. For example, an empty OTP with both passwords filled
                    // flags only etOTP.
                    if(TextUtils.isEmpty(otp)){
                        etOTP.setError(getResources().getString(R.string.please_enter_otp));
                        etOTP.requestFocus();
                    }else if (TextUtils.isEmpty(pass)){
                        etPasword.setError(getResources().getString(R.string.login_passworld_error));
                        etPasword.requestFocus();
                    }else if(TextUtils.isEmpty(cnfmpass)){
                        etCnfmPasword.setError(getResources().getString(R.string.enterconfirmpassworrd));
                        etCnfmPasword.requestFocus();
                    }else if(!cnfmpass.equals(pass)){
                        etCnfmPasword.setError(getResources().getString(R.string.changepass_confirm_error_mismatch));
                        etCnfmPasword.requestFocus();
                    }  else if (CommonFunction.validatePassword(pass)) {
                        Toast.makeText(ResetTransPasswordActivity.this, getResources().getString(R.string.passwordstrength), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        JSONObject postparams = new JSONObject();
                        // The trimmed values are sent, so spaces typed around the OTP or password
                        // are dropped.
                        try {
                            postparams.put("password", pass);
                            postparams.put("otp", otp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String url = "https://api.retail-portal.example/api/v1/retailer/reset_transaction_password";

                        if (CommonFunction.isNetworkConnected(ResetTransPasswordActivity.this)) {
                            // This literal tag differs from SENDOTPTAG, which sends the success
                            // response to the finish-alert branch.
                            SignUpAPICall signUpAPICall = new SignUpAPICall( url, 0, "RESET_TRANS_PASSWORD",
                                    ResetTransPasswordActivity.this, ResetTransPasswordActivity.this);
                            signUpAPICall.execute(postparams);
                        }
                    }
                }
            }
        });
    }

    private void getViewsById() {
        etMobileNo=(EditText)findViewById(R.id.etMobileNo);
        submit=(TextView)findViewById(R.id.tvSubmit);
        etOTP=(EditText) findViewById(R.id.etOTP);
        etPasword=(EditText)findViewById(R.id.etPasword);
        etCnfmPasword=(EditText)findViewById(R.id.etCnfmPasword);
        tvMessage2=(TextView)findViewById(R.id.tvMessage2);

        TextView tvTitle=(TextView)findViewById(R.id.title);
        tvTitle.setText(getResources().getString(R.string.changepass_reset_trans_pass));
        ImageView imgBack = findViewById(R.id.img_Back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void returnDataToClass(String tag,String result) {
        try {
            JSONObject responseObj = new JSONObject(result);
            if (responseObj.has("status")) {
                if (responseObj.has("error_message")) {
                    String errMsg = responseObj.getString("error_message");

                    // For this message, the text is rebuilt from the first entry of each field
                    // list under validation_errors. The otp entry replaces the text, and the
                    // password entry is appended after two spaces. For example, both present gives
                    // "otpMsg  passMsg", while only password gives "Invalid inputs.  passMsg".
                    if(errMsg.equals("Invalid inputs.")){
                        JSONObject objjj=responseObj.getJSONObject("validation_errors");

                        if(objjj.has("otp")) {
                            JSONArray arr = objjj.getJSONArray("otp");
                            errMsg = arr.get(0).toString();
                        }
                        if(objjj.has("password")) {
                            JSONArray arr = objjj.getJSONArray("password");
                            errMsg =errMsg+"  "+arr.get(0).toString();
                        }
                    }
                    Toast.makeText(ResetTransPasswordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (responseObj.has("success_message")) {

                    // OTP success shows the hidden inputs and relabels the button, so the next
                    // click takes the reset branch in onCreate.
                    if(tag.equals(SENDOTPTAG)){
                        tvMessage2.setVisibility(View.VISIBLE);
                        tvMessage2.setText(getResources().getString(R.string.otp_sent_success));
                        tvMessage2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green,0,0,0);
                        etOTP.setVisibility(View.VISIBLE);
                        etPasword.setVisibility(View.VISIBLE);
                        etCnfmPasword.setVisibility(View.VISIBLE);
                        submit.setText(getResources().getString(R.string.submit));
                        Toast.makeText(ResetTransPasswordActivity.this,responseObj.getString("success_message"), Toast.LENGTH_SHORT).show();
                    }else {
                        // Reset success clears the entered OTP and both passwords before the
                        // finish alert is shown.
                        etOTP.setText("");
                        etPasword.setText("");
                        etCnfmPasword.setText("");
                        CommonFunction.displayFinishAlert(this, responseObj.getString("success_message"), false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(ResetTransPasswordActivity.this, getResources().getString(R.string.common_error_message), Toast.LENGTH_SHORT).show();
        }
    }
}
