/*
 * onClickLogin checks the mobile number and the password, then posts them with app_type
 * RETAILER_ANDROID through SignUpAPICall. returnDataToClass receives the reply under the LOGIN
 * tag. If the reply has a status key, it shows the server's error_message. Otherwise it saves the
 * token and the retailer data, marks the app as logged in, and starts MainActivity in a fresh
 * task.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

/**
 * Login screen: login name (the registered mobile number) and password. On success the session
 * (token type and access token) and the login name are stored and MainActivity opens afresh in
 * its logged-in mode; the device token is kept, MainActivity asks for the OTP when the server
 * has not verified this device yet.
 */
public class NewMainActivity extends Activity implements SignUpAPICall.CallBackToClass {

    private static final String LOGIN = "LOGIN";
    private EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
    }

    public void onClickLogin(View view) {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (!CommonFunction.validateMobile(this, username, etUsername)) {
            etUsername.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            etPassword.setError(getResources().getString(R.string.enter_password));
            etPassword.requestFocus();
        } else if (CommonFunction.isNetworkConnected(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", username);
                jsonObject.put("password", password);
                jsonObject.put("app_type", "RETAILER_ANDROID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Method 0 makes SignUpAPICall POST the object as the body. Its reply comes back to
            // returnDataToClass with the LOGIN tag.
            new SignUpAPICall("https://api.example/api/v1/login", 0, LOGIN, this, this).execute(jsonObject);
        }
    }

    public void onClickForgotPassword(View view) {
        startActivity(new Intent(this, ForgotLoginPasswordActivity.class));
    }

    @Override
    public void returnDataToClass(String tag, String response) {
        // An empty reply is how SignUpAPICall reports a failed call, so it is shown as a
        // connection problem. A 401 never reaches this method, because SignUpAPICall logs out
        // instead.
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any status key, whatever its value, marks an error reply. Without one, the session
            // is read from data.
            if (jsonObject.has("status")) {
                Toast.makeText(this, jsonObject.getString("error_message"), Toast.LENGTH_LONG).show();
            } else {
                JSONObject data = jsonObject.getJSONObject("data");
                // The token is stored before MainActivity is started, and the logged-in flag is
                // set after the retailer data.
                CommonFunction.setAuthToken(this, data.getString("token_type"), data.getString("access_token"));
                // stores data.username, which the next start reads to open the logged-in mode
                new RetailerInfo().setAllRetailerInfo(this, jsonObject);
                CommonFunction.setLoggedIn(true, this);
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this login screen and every older
                // activity, so pressing back in MainActivity does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            // Also catches a success reply that is missing data, token_type or access_token.
            Toast.makeText(this, getResources().getString(R.string.common_error_message), Toast.LENGTH_SHORT).show();
        }
    }
}
