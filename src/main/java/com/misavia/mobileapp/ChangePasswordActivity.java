/*
 * Lets the user change either the login or the transaction password, chosen by a radio group.
 * onCreate binds the views, reads whether leaving the screen is allowed, and wires the back,
 * reset, type and submit controls. Submit checks the three fields in a fixed order and posts a
 * JSON body through SignUpAPICall, which later calls returnDataToClass on this activity with the
 * server's reply. The backEnableFlag field is shared by the back icon, onBackPressed and the reply
 * handler, so a forced change keeps the user on this screen until it succeeds.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class ChangePasswordActivity extends Activity implements SignUpAPICall.CallBackToClass {

    /**
     * These hold the old, new and confirmation entries. oldpass may be hidden when no old
     * transaction password exists, so every check of it tests its visibility first.
     */
    private EditText oldpass, newpass, confirmpass;
    private String TAG = "ChangePasswordActivity";
    RadioGroup passwordtype;
    private TextView submit, tvReset;
    /**
     * True lets the user leave with back or the back icon. After success the reply handler passes
     * the inverse of this flag to the closing alert.
     */
    private boolean backEnableFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getViewsById();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getBoolean returns false when the key is missing, so extras without
            // "backenabled" lock the screen. Only a null extras bundle keeps the default of true.
            backEnableFlag = extras.getBoolean("backenabled");
        }
        if (!backEnableFlag) {
            // The notice is shown at once on a forced change, before any listener is set up.
            CommonFunction.displayFinishAlert(this, "Your login password has been expired, Kindly change your login password.", false);
        }
        // The value is read once here. The type listener compares against this snapshot and does
        // not read it again.
        String strTransPassUpdated = new RetailerInfo().getTransactionPasswordUpdatedAt(this);
        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);

        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With back disabled the icon does nothing, which matches onBackPressed.
                if (backEnableFlag) {
                    finish();
                }
            }
        });

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newpass.setText("");
                oldpass.setText("");
                confirmpass.setText("");
                oldpass.setFocusable(true);
            }
        });

        passwordtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d("chk", "id" + checkedId);

                // The login type always asks for the old password, so the field is cleared and
                // shown again.
                if (checkedId == R.id.logintype) {
                    oldpass.setText("");
                    oldpass.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.transactiontype) {
                    // No old transaction password exists yet, so it is not asked for
                    if (TextUtils.isEmpty(strTransPassUpdated) || strTransPassUpdated.equalsIgnoreCase("null")) {
                        oldpass.setText("");
                        oldpass.setVisibility(View.GONE);
                    }
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newpass.getText().toString().trim();
                String oldPassword = oldpass.getText().toString().trim();
                String confirmPassword = confirmpass.getText().toString().trim();

                // Checks stop at the first failure; each shows its own message and focuses the
                // field at fault. The old password is required only while its field is visible.
                if (TextUtils.isEmpty(oldPassword) && oldpass.getVisibility() == View.VISIBLE) {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.changepass_old_error), Toast.LENGTH_SHORT).show();
                    oldpass.requestFocus();
                } else if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.changepass_new_error), Toast.LENGTH_SHORT).show();
                    newpass.requestFocus();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.changepass_confirm_error), Toast.LENGTH_SHORT).show();
                    confirmpass.requestFocus();
                } else if (!confirmPassword.equals(newPassword)) {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.changepass_confirm_error_mismatch), Toast.LENGTH_SHORT).show();
                    confirmpass.requestFocus();
                } else if (CommonFunction.validatePassword(newPassword)) {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.passwordstrength), Toast.LENGTH_SHORT).show();
                } else {
                    String Url;
                    // The endpoint follows the radio button checked at submit time, not the one
                    // last handled by the listener.
                    int chkId = passwordtype.getCheckedRadioButtonId();
                    if (chkId == R.id.logintype) {
                        Url = "https://api.example/api/v1/change_password/login";
                    } else if (chkId == R.id.transactiontype) {
                        Url = "https://api.example/api/v1/change_password/transaction";
                    } else {
                        Url = "";
                    }

                    JSONObject json = new JSONObject();
                    try {
                        // old_password is added only when its field is shown, so a first
                        // transaction password sends new_password alone.
                        if (oldpass.getVisibility() == View.VISIBLE){
                        json.put("old_password", oldPassword);
                    }

                        json.put("new_password", newPassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Without a network connection the request is skipped with no message. The
                    // reply comes back through returnDataToClass on this activity.
                    if (CommonFunction.isNetworkConnected(ChangePasswordActivity.this))
                        new SignUpAPICall(Url, 0, "CHANGEPASSWORD", ChangePasswordActivity.this, ChangePasswordActivity.this).execute(json);
                }


            }
        });
    }

    /**
     * This must run right after setContentView, because every listener set in onCreate uses the
     * fields it fills.
     */
    private void getViewsById() {
        TextView TitleText = (TextView) findViewById(R.id.title);
        TitleText.setText(getResources().getString(R.string.changepass_header));
        submit = (TextView) findViewById(R.id.tvChangePw);
        tvReset = (TextView) findViewById(R.id.tvReset);
        oldpass = (EditText) findViewById(R.id.etOldPw);
        newpass = (EditText) findViewById(R.id.etNewPw);
        confirmpass = (EditText) findViewById(R.id.etCnfmPw);
        passwordtype = (RadioGroup) findViewById(R.id.passwordtype);
    }

    @Override
    public void returnDataToClass(String TAG, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply with a status key is handled as a failure and one with success_message as a
            // success. Any other reply changes nothing, and unparsable text only prints a stack
            // trace.
            if (jsonObject.has("status")) {
                if (jsonObject.has("error_message")) {
                    String msg = jsonObject.getString("error_message");
                    // For validation failures the generic text is replaced. With old error A and
                    // new error B the toast reads "A  B". With only a new error it reads "Invalid
                    // inputs.  B".
                    if (msg.equals("Invalid inputs.")) {
                        JSONObject error_obj = jsonObject.getJSONObject("validation_errors");
                        if (error_obj.has("old_password"))
                            msg = error_obj.getJSONArray("old_password").get(0).toString();
                        if (error_obj.has("new_password"))
                            msg += "  " + error_obj.getJSONArray("new_password").get(0).toString();
                    }
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } else if (jsonObject.has("success_message")) {
                // On success the fields are cleared before the closing alert appears.
                oldpass.setText("");
                newpass.setText("");
                confirmpass.setText("");
                oldpass.setFocusable(true);
                // The alert's last argument is the inverse of backEnableFlag, so only a forced
                // change passes true.
                if (backEnableFlag) {
                    CommonFunction.displayFinishAlert(this, jsonObject.getString("success_message"), false);
                } else {
                    CommonFunction.displayFinishAlert(this, jsonObject.getString("success_message"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the change is forced.
        if (backEnableFlag) {
            super.onBackPressed();
        }
    }


}
