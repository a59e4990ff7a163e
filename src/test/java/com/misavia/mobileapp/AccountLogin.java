package com.misavia.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.misavia.standin.State;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import utility.CommonFunction;
import utility.HttpConnection;
import utility.RetailerInfo;

/** The retailer's session against the stand-in, made as the app makes it (login, device OTP, login_data). */
public final class AccountLogin {
    public static final String API = "https://api.example/api/v1/";
    public static final String PASSWORD = "Retail@123";

    private AccountLogin() {
    }

    /** Logs in with the password, verifies the device with the OTP the server sent and stores login_data; returns its data. */
    public static JSONObject login(Context ctx, String password) throws JSONException {
        JSONObject reply = new JSONObject(HttpConnection.performPostCall(API + "login", new JSONObject().put("username", "9876543210")
                .put("password", password).put("app_type", "RETAILER_ANDROID"), ctx));
        if (!reply.has("data")) {
            return null;
        }
        CommonFunction.setAuthToken(ctx, reply.getJSONObject("data").getString("token_type"), reply.getJSONObject("data").getString("access_token"));
        CommonFunction.setXDeviceToken(ctx, "");
        HttpConnection.performTransactionGetCall(API + "retailer/login_data?app_type=RETAILER_ANDROID", ctx);
        CommonFunction.setXDeviceToken(ctx, new JSONObject(HttpConnection.performPostCall(API + "verify-otp",
                new JSONObject().put("action", "VERIFY_MOBILE").put("otp", State.lastOtp()), ctx)).getString("device_token"));
        JSONObject loginData = new JSONObject(HttpConnection.performTransactionGetCall(API + "retailer/login_data?app_type=RETAILER_ANDROID", ctx));
        new RetailerInfo().setAllRetailerInfo(ctx, loginData);
        CommonFunction.setLoggedIn(true, ctx);
        return loginData.getJSONObject("data");
    }

    /** The login_data menu with this legacy_ref_code in the module of this name. */
    public static JSONObject menu(JSONObject loginData, String module, String legacyRefCode) throws JSONException {
        JSONArray modules = loginData.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONArray menus = modules.getJSONObject(i).getJSONArray("menus");
            for (int j = 0; j < menus.length() && modules.getJSONObject(i).getString("name").equals(module); j++) {
                if (menus.getJSONObject(j).getString("legacy_ref_code").equals(legacyRefCode)) {
                    return menus.getJSONObject(j);
                }
            }
        }
        throw new AssertionError("no menu " + legacyRefCode + " in " + module);
    }

    /** MainActivity, logged in, once login_data has built the tabs and the drawer. */
    public static MainActivity launchMain(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(a, "navigationDrawer_class") != null, 20000);
        return a;
    }

    /** Taps the drawer entry (group title, child caption) and returns the screen it starts. */
    public static Intent fromDrawer(MainActivity a, String group, String child) {
        ExpandableListView list = a.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g) && adapter.getGroup(g).equals(group); c++) {
                if (adapter.getChild(g, c).equals(child)) {
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return shadowOf(a).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no drawer entry " + group + " / " + child);
    }

    /** Changes the login password through the server (as ChangePasswordActivity does); returns the reply. */
    public static String changeLoginPassword(Context ctx, String oldPassword, String newPassword) throws JSONException {
        return HttpConnection.performPostCall(API + "change_password/login",
                new JSONObject().put("old_password", oldPassword).put("new_password", newPassword), ctx);
    }
}
