package com.misavia.ezetap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;

import com.misavia.standin.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import utility.CommonFunction;
import utility.RetailerInfo;

/** Test helpers of the services area: the retailer logged in against the stand-in as the app keeps it, spinner choice, dialogs. */
public final class ServicesTestSupport {
    private static final String API = "https://api.example/api/v1/";

    private ServicesTestSupport() {
    }

    private static JSONObject call(String method, String url, String auth, String device, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        c.setRequestProperty("X-Device-Token", device);
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs in (OTP-verified device), stores the session and retailer fields as the app keeps them; returns login_data's "data". */
    public static JSONObject login(Context ctx) throws Exception {
        JSONObject login = call("POST", API + "login", null, "", new JSONObject().put("username", "9876543210")
                .put("password", "Retail@123").put("app_type", "RETAILER_ANDROID")).getJSONObject("data");
        String auth = login.getString("token_type") + " " + login.getString("access_token");
        String loginData = API + "retailer/login_data?app_type=RETAILER_ANDROID";
        call("GET", loginData, auth, "", null); // an unknown device: the server sends an OTP
        String device = call("POST", API + "verify-otp", auth, "", new JSONObject().put("action", "VERIFY_MOBILE")
                .put("otp", State.lastOtp())).getString("device_token");
        JSONObject data = call("GET", loginData, auth, device, null).getJSONObject("data");
        CommonFunction.setAuthToken(ctx, login.getString("token_type"), login.getString("access_token"));
        CommonFunction.setXDeviceToken(ctx, device);
        CommonFunction.setLoggedIn(true, ctx);
        RetailerInfo info = new RetailerInfo();
        info.setMisavia_party_code(ctx, data.getString("misavia_party_code"));
        info.setState(ctx, data.getString("misavia_state"));
        info.setMachine_id(ctx, data.getJSONObject("pw_login_data").getString("machine_id"));
        info.setBalance(ctx, data.getString("balance"));
        info.setLastTransNo(ctx, data.getString("LastTransNo"));
        info.setKYC(ctx, "completed");
        info.setIs_Adhaar_Rejected(ctx, data.getString("is_aadhaar_rejected"));
        return data;
    }

    /** The JSON object of a module menu (by legacy_ref_code) or a service group (by code) in login_data. */
    public static JSONObject find(JSONObject data, String code) throws Exception {
        JSONArray modules = data.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONArray menus = modules.getJSONObject(i).getJSONArray("menus");
            for (int j = 0; j < menus.length(); j++) {
                if (menus.getJSONObject(j).getString("legacy_ref_code").equals(code)) {
                    return menus.getJSONObject(j);
                }
            }
        }
        JSONArray groups = data.getJSONArray("service_groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("code").equals(code)) {
                return groups.getJSONObject(i);
            }
        }
        throw new AssertionError("no menu or service group " + code);
    }

    public static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** The message of the alert dialog on screen, or "". */
    public static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
    }
}
