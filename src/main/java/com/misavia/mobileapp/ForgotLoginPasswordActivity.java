/*
 * Runs a two-step password reset driven by one button. In the first step the entered mobile number
 * is sent to a send-OTP endpoint. When the reply carries a success message, the mobile field is
 * hidden, the OTP and password fields are shown, and the button label switches to the verify
 * string. In the second step the OTP and new password are checked locally and posted as JSON to
 * the reset endpoint. The button label is the only record of which step is active, and both
 * replies arrive in returnDataToClass, told apart by their tag.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;

/**
 * Passes itself to each SignUpAPICall as both context and callback target, so replies come back
 * through returnDataToClass on this activity.
 */
public class ForgotLoginPasswordActivity extends Activity implements SignUpAPICall.CallBackToClass {

    private EditText etMobileNo;
    private EditText etOTP, etPasword, etCnfmPasword;
    private CheckBox cb_show_hide;
    private TextView submit, tvMessage2;

    private String TAG = "ForgotLoginPasswordActivity";
    /**
     * Tag given to the send-OTP request; returnDataToClass compares the reply's tag against it to
     * decide which step a success belongs to.
     */
    private final String SENDOTPTAG = "SENDOTP";
    /**
     * Lookaheads demand at least one uppercase letter, one lowercase letter, one digit and one
     * non-word character, and the whole input must be 8 to 15 characters from letters, digits and
     * the listed symbols; for example "Abcdef1!" passes, while "abcdef1!" fails for lack of an
     * uppercase letter.
     */
    private Pattern VALID_PASSWORD_REGEX = Pattern.compile("^(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)(?=.*\\W)[A-Za-z\\d$@$!%*?&]{8,15}$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_login_password);
        // Must run before the listeners below are attached, because it assigns the view fields
        // they use.
        getViewsById();

        cb_show_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    // A null transformation shows the password as plain text; only the first
                    // password field is toggled here, and the confirm field is not touched.
                    etPasword.setTransformationMethod(null);
                    // Puts the cursor back at the end of the text after the display changes.
                    etPasword.setSelection(etPasword.getText().length());
                } else {
                    etPasword.setTransformationMethod(new PasswordTransformationMethod());
                    etPasword.setSelection(etPasword.getText().length());
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileno = etMobileNo.getText().toString().trim();
                // Reads the label to tell the send-OTP step from the reset step; returnDataToClass
                // changes the label once an OTP has been sent.
                if (submit.getText().toString().trim().equals(getResources().getString(R.string.submit))) {
                    if (TextUtils.isEmpty(mobileno)) {
                        etMobileNo.setError(getResources().getString(R.string.mobileno_amount_enter_mob_no));
                        etMobileNo.requestFocus();
                    }
                    // Sends the request only when validateMobile accepts the number and a network
                    // connection is reported; otherwise nothing is sent from this branch.
                    if (CommonFunction.validateMobile(ForgotLoginPasswordActivity.this, mobileno, etMobileNo)) {
                        String url = "https://api.example/api/v1/reset_password/" + mobileno + "/send_otp";
                        if (CommonFunction.isNetworkConnected(ForgotLoginPasswordActivity.this)) {
                            SignUpAPICall signUpAPICall = new SignUpAPICall(url, 1, SENDOTPTAG,
                                    ForgotLoginPasswordActivity.this, ForgotLoginPasswordActivity.this);
                            signUpAPICall.execute();
                        }
                    }
                } else {
                    String otp = etOTP.getText().toString().trim();
                    String pass = etPasword.getText().toString().trim();
                    String cfpass = etCnfmPasword.getText().toString().trim();
                    // The checks run in order and stop at the first failure, so only one field
                    // shows an error per click.
                    if (TextUtils.isEmpty(otp)) {
                        etOTP.setError(getResources().getString(R.string.please_enter_otp));
                        etOTP.requestFocus();
                    } else if (TextUtils.isEmpty(pass)) {
                        etPasword.setError(getResources().getString(R.string.changepass_new_error));
                        etPasword.requestFocus();
                    } else if (TextUtils.isEmpty(cfpass)) {
                        etCnfmPasword.setError(getResources().getString(R.string.enterconfirmpassworrd));
                        etCnfmPasword.requestFocus();
                    } else if (!cfpass.equals(pass)) {
                        etCnfmPasword.setError(getResources().getString(R.string.changepass_confirm_error_mismatch));
                        etCnfmPasword.requestFocus();
                    } else if (validate(etCnfmPasword.getText().toString().trim())) {
                        etCnfmPasword.setError(getResources().getString(R.string.passwordstrength));
                        etCnfmPasword.requestFocus();
                    } else {
                        // Reuses the mobile number read at the top of the click, even though its
                        // field is hidden during this step.
                        String url = "https://api.example/api/v1/reset_password/" + mobileno;
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("mobile_number", mobileno);
                            jsonObject.put("password", pass);
                            jsonObject.put("otp", otp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (CommonFunction.isNetworkConnected(ForgotLoginPasswordActivity.this)) {
                            SignUpAPICall signUpAPICall = new SignUpAPICall(url, 0, "RESET_TRANS_PASSWORD",
                                    ForgotLoginPasswordActivity.this, ForgotLoginPasswordActivity.this);
                            signUpAPICall.execute(jsonObject);
                        }
                    }

                }

            }
        });
    }

    // Returns true when the password does not meet the strength rules.
    private boolean validate(String username) {
        // Because the pattern is anchored with ^ and $, find succeeds only if the entire input
        // matches.
        Matcher matcher = VALID_PASSWORD_REGEX.matcher(username);
        return !matcher.find();
    }

    private void getViewsById() {
        etMobileNo = findViewById(R.id.etMobileNo);
        submit = findViewById(R.id.tvSubmit);
        etOTP = (EditText) findViewById(R.id.etOTP);
        etPasword = (EditText) findViewById(R.id.etPasword);
        etCnfmPasword = (EditText) findViewById(R.id.etCnfmPasword);
        tvMessage2 = findViewById(R.id.tvMessage2);
        TextView tvTitleBar = findViewById(R.id.title);
        tvTitleBar.setText(getResources().getString(R.string.title_forgot_password));
        ImageView imgBack = findViewById(R.id.img_Back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cb_show_hide = findViewById(R.id.cb_show_hide);
    }

    @Override
    public void returnDataToClass(String request, String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A reply that has a status key is handled as a failure, and one without it is checked
            // for a success message.
            if (object.has("status")) {

                if (object.has("error_message")) {
                    String message = object.getString("error_message");
                    // The message is rebuilt from the first entry of each field's list. For
                    // example, otp ["Invalid OTP"] and password ["Too short"] give "Invalid OTP
                    // Too short". If only password is present, the text is appended to the
                    // original message, giving "Invalid inputs.  Too short".
                    if (message.equals("Invalid inputs.")) {
                        // getJSONObject throws when validation_errors is absent, which sends
                        // control to the catch block and its generic error toast.
                        JSONObject error_object = object.getJSONObject("validation_errors");
                        if (error_object.has("otp")) {

                            JSONArray otpArray = error_object.getJSONArray("otp");
                            message = otpArray.get(0).toString();
                        }
                        if (error_object.has("password")) {
                            JSONArray passwordArray = error_object.getJSONArray("password");
                            message += "  " + passwordArray.get(0).toString();
                        }

                    }
                    Toast.makeText(ForgotLoginPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                }

            } else {

                if (object.has("success_message")) {
                    // Only the send-OTP reply moves the screen to the second step; a success with
                    // any other tag is taken as the finished reset.
                    if (request.equals(SENDOTPTAG)) {
                        tvMessage2.setVisibility(View.VISIBLE);
                        tvMessage2.setText(object.getString("success_message"));
                        tvMessage2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);
                        etMobileNo.setVisibility(View.GONE);
                        etOTP.setVisibility(View.VISIBLE);
                        etPasword.setVisibility(View.VISIBLE);
                        cb_show_hide.setVisibility(View.VISIBLE);
                        etCnfmPasword.setVisibility(View.VISIBLE);
                        submit.setText(getResources().getString(R.string.verify));
                        Toast.makeText(ForgotLoginPasswordActivity.this, object.getString("success_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Clears the entered OTP and passwords before the finishing alert is
                        // shown.
                        etOTP.setText("");
                        etPasword.setText("");
                        etCnfmPasword.setText("");
                        CommonFunction.displayFinishAlert(ForgotLoginPasswordActivity.this, object.getString("success_message"), false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any malformed or unexpected reply ends here with a generic message instead of the
            // server's text.
            Toast.makeText(ForgotLoginPasswordActivity.this, getResources().getString(R.string.common_error_message), Toast.LENGTH_SHORT).show();
        }
    }
}
