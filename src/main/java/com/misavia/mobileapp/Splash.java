/*
 * Startup screen. When root access is not granted, it starts BackgroundService, turns
 * notifications on during the first launch, and after a one-second delay requests the remote
 * configuration for the installed version name; when root access is granted, it shows an alert and
 * closes. returnDataToClass receives the response through the SignUpAPICall callback and chooses
 * between going to MainActivity and offering an upgrade through CommonFunction.updateApplication,
 * and the user's answer comes back through getplaystoreCall. The parsed VersionCheckData is kept
 * in a field so that gotoHome can pass it on to MainActivity.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.data.model.VersionCheckData;
import com.google.gson.Gson;
import com.stericson.RootTools.RootTools;

import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

public class Splash extends Activity implements SignUpAPICall.CallBackToClass , playStoreCall{
    /* Duration of wait */
    private long SPLASH_DISPLAY_LENGTH = 1000;
    private VersionCheckData gsonObj;
    /**
     * A single handler, so that onDestroy can cancel the pending delayed run.
     */
    private final Handler splashHandler = new Handler();
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        if(!RootTools.isAccessGiven()) {
            startService(new Intent(this, BackgroundService.class));
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag defaults to false on the first launch and is set to true right after, so
            // notifications are switched on only once.
            if (!preferences.getBoolean("firstTime", false)) {
                CommonFunction.setIsNotificationOn(this, "ON");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("firstTime", true);
                editor.apply();
            }
            versionCheck();
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert!");
            builder.setMessage(getResources().getString(R.string.root_device_alert))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every callback stops the delayed request from running after the activity has
        // gone.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
    private void versionCheck() {
        /* Runs the version check once the splash delay has passed. */
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If reading the package info fails, url stays empty and the request is still sent
                // with it.
                String url = "";
                SharedPreferences preferences = getSharedPreferences("MISAVIA_MAIN_PREF", Context.MODE_PRIVATE);
                String state_var = preferences.getString("mstate","");
                Log.e("Sel State","--- "+state_var);
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version_name = pinfo.versionName;
                    url = "https://config.example/api/v1/configuration?type=RETAILER_ANDROID&current_version=" + version_name;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a network connection, a finishing alert is shown in place of the
                // request.
                if (CommonFunction.isNetworkConnectedNOToast(Splash.this)) {
                    // returnDataToClass acts only when its first argument equals this "Pre-Login"
                    // tag.
                    SignUpAPICall api = new SignUpAPICall(url, 1, "Pre-Login", Splash.this, Splash.this);
                    api.execute(new JSONObject());
                } else {
                    CommonFunction.displayFinishAlert(Splash.this, getResources().getString(R.string.check_connection), true);
                }
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    public void returnDataToClass(String url, String response) {

        // An empty response clears the auth token and shows a generic error.
        if (TextUtils.isEmpty(response)) {
            CommonFunction.setAuthToken(this, "", "");
            Toast.makeText(this, getResources().getString(R.string.common_error_message), Toast.LENGTH_SHORT).show();
        } else {
            try {

                JSONObject jsonObject = new JSONObject(response.trim());
                if ("Pre-Login".equals(url)) {
                    // A "status" key marks an error reply, whose error_message is shown; otherwise
                    // the "data" object holds the version info.
                    if (!jsonObject.has("status")) {
                        Gson gson = new Gson();
                        if (jsonObject.has("data")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            gsonObj = gson.fromJson(jsonObject1.toString(), VersionCheckData.class);
                            // Decision: a forced upgrade always prompts; an optional upgrade goes
                            // home if the user chose not to be reminded and prompts otherwise; no
                            // upgrade goes home.
                            if (!gsonObj.isForce_upgrade()){
                                if(gsonObj.is_upgrade_available()){
                                    if (RetailerInfo.getDontRemind(Splash.this)) {
                                        gotoHome();
                                    } else {
                                        CommonFunction.updateApplication(Splash.this,false,Splash.this,gsonObj.isForce_upgrade(),gsonObj.getUpdate_message());
                                    }
                                }
                                else if(!gsonObj.is_upgrade_available()){
                                    gotoHome();
                                }
                            }
                            else {
                                CommonFunction.updateApplication(Splash.this,false,Splash.this,gsonObj.isForce_upgrade(),gsonObj.getUpdate_message());
                            }
                        }
                        // Runs after the navigation call, so a missing data object or key throws
                        // here and shows the generic error toast even though gotoHome may already
                        // have started MainActivity.
                        CommonFunction.setBankValidationConfirmMessage(this, jsonObject.getJSONObject("data").getString("bank_validation_confirmation_message"));
                    } else {
                        String msg = jsonObject.getString("error_message").trim();
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.common_error_message), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }
    /**
     * Login state comes from the stored username: an empty name means logged out, and any other
     * value means logged in.
     */
    private void gotoHome(){
        Intent mainIntent;
        RetailerInfo retailerInfo = new RetailerInfo();
        String retailer_name;
        retailer_name = retailerInfo.getUsername(Splash.this);
        if (TextUtils.isEmpty(retailer_name)) {
            CommonFunction.setLoggedIn(false, Splash.this);
        } else {
            CommonFunction.setLoggedIn(true, Splash.this);
        }
        mainIntent = new Intent(Splash.this, MainActivity.class);
        mainIntent.putExtra("pre_login_response",gsonObj);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void getplaystoreCall(String flag) {
        // "update" opens the store page for this package; "dontshow" saves the don't-remind
        // choice, so later launches skip the optional prompt, and then goes home; "cancel" only
        // goes home; any other flag does nothing.
        if (flag.equals("update")) {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        } else if (flag.equals("dontshow")) {
            RetailerInfo.setDontRemind(true, this);
            gotoHome();
        } else if (flag.equals("cancel")) {
            gotoHome();
        }
    }
}
