/*
 * Logs the retailer in by sending the server's requests directly over HttpURLConnection, so a test
 * can start from a logged-in app without using the login screens. call sends one JSON request,
 * adds the bearer and device tokens once an access token is stored, and parses the reply body,
 * error bodies included. logIn chains the login, a first login_data request, the OTP check and a
 * second login_data request, and stores the tokens and the retailer data through CommonFunction
 * and RetailerInfo. fromDrawer builds on logIn to open a screen through MainActivity's drawer,
 * while the other helpers wait for recorded starts and dialogs or read State.
 */
package com.misavia.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.misavia.standin.State;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import utility.CommonFunction;
import utility.RetailerInfo;

/** Logs the retailer in against the stand-in (login, device OTP, login_data) and stores what the app keeps. */
public final class PaymentTestLogin {
    /**
     * Every request path is appended to this base; a path may carry its own query string, as the
     * login_data calls do.
     */
    private static final String API = "https://api.example/api/v1/";

    private PaymentTestLogin() {
    }

    /**
     * Returns the reply body parsed as one JSON object. The auth headers are added only when
     * CommonFunction holds a non-empty access token. A status of 400 or more reads the error
     * stream instead, so a refused request still yields its JSON body rather than the IOException
     * getInputStream would throw. A body that is not a JSON object makes the constructor throw.
     */
    private static JSONObject call(Context context, String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json");
        String token = CommonFunction.getAccessToken(context);
        if (!token.isEmpty()) {
            c.setRequestProperty("Authorization", "Bearer " + token);
            // The device token goes out with the bearer token whatever its value, including the
            // empty one logIn stores before the OTP step.
            c.setRequestProperty("X-Device-Token", CommonFunction.getXDeviceToken(context));
        }
        // Only the POST calls pass a body; the GET calls pass null and write nothing.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\\A" delimiter makes next() return the whole stream as one token; an empty body
        // would make next() throw NoSuchElementException.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** Logs in and returns login_data's "data"; RetailerInfo holds the retailer and the add-money APIs. */
    public static JSONObject logIn(Context context) throws Exception {
        // The credentials come from State's retailer record, and only the reply's "data" object is
        // kept.
        JSONObject login = call(context, "POST", "login", new JSONObject().put("username", State.retailerString("username"))
                .put("password", State.retailerString("password")).put("app_type", "RETAILER_ANDROID")).getJSONObject("data");
        // The token is stored first, so every later call in this method carries the Authorization
        // header.
        CommonFunction.setAuthToken(context, login.getString("token_type"), login.getString("access_token"));
        // Clears any device token still in storage, so the requests before the OTP check send an
        // empty X-Device-Token.
        CommonFunction.setXDeviceToken(context, "");
        // The reply of this first login_data request is discarded; the OTP on the next line is
        // read from State only after this request.
        call(context, "GET", "retailer/login_data?app_type=RETAILER_ANDROID", null);
        // Verifies the mobile with the last OTP that State recorded and stores the returned
        // device_token, which the second login_data request then sends.
        CommonFunction.setXDeviceToken(context, call(context, "POST", "verify-otp",
                new JSONObject().put("action", "VERIFY_MOBILE").put("otp", State.lastOtp())).getString("device_token"));
        JSONObject loginData = call(context, "GET", "retailer/login_data?app_type=RETAILER_ANDROID", null);
        // The party code is stored on its own before the whole reply is handed to
        // setAllRetailerInfo.
        new RetailerInfo().setMisavia_party_code(context, loginData.getJSONObject("data").getString("misavia_party_code"));
        new RetailerInfo().setAllRetailerInfo(context, loginData);
        return loginData.getJSONObject("data");
    }

    /** Logs in, opens MainActivity, taps the drawer entry (group, child) and opens the screen of that type it starts. */
    public static <T extends Activity> T fromDrawer(String group, String child, Class<T> type) throws Exception {
        // The session is stored and marked logged in before MainActivity is built.
        logIn(RuntimeEnvironment.getApplication());
        CommonFunction.setLoggedIn(true, RuntimeEnvironment.getApplication());
        MainActivity main = AccountLogin.launchMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent tapped = AccountLogin.fromDrawer(main, group, child);
        // The tapped intent is used only when its component names the requested class. With no
        // intent, or an intent for another screen, next waits for a later start of that class on
        // main.
        boolean opened = tapped != null && type.getName().equals(tapped.getComponent().getClassName());
        return Robolectric.buildActivity(type, opened ? tapped : next(main, type)).setup().get();
    }

    /** Waits for host to start a screen of this type (null: an implicit intent) and returns its intent; other starts are skipped. */
    public static Intent next(Activity host, Class<?> type) {
        // A one-element array lets the lambda hand out the intent it finds.
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> {
            // Each getNextStartedActivity call removes that intent from the record, so starts that
            // do not match are dropped for good. When the record is empty the condition returns
            // false and the wait goes on, for up to 20 seconds.
            while ((next[0] = shadowOf(host).getNextStartedActivity()) != null) {
                // With type null, only an implicit intent (no component) matches; otherwise the
                // component's class name must equal the type's name.
                if (type == null ? next[0].getComponent() == null : next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        }, 20_000);
        return next[0];
    }

    /** The api_details text of a drawer menu, found by its legacy_ref_code. */
    public static String apiDetails(JSONObject loginData, String legacyRefCode) throws Exception {
        // Walks modules[].menus[] in order and returns the first menu whose legacy_ref_code
        // matches. Every menu visited must carry that key, or getString throws JSONException.
        JSONArray modules = loginData.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONArray menus = modules.getJSONObject(i).getJSONArray("menus");
            for (int j = 0; j < menus.length(); j++) {
                if (menus.getJSONObject(j).getString("legacy_ref_code").equals(legacyRefCode)) {
                    return menus.getJSONObject(j).getString("api_details");
                }
            }
        }
        throw new AssertionError("no menu " + legacyRefCode);
    }

    /** Waits for the app's next message dialog (not a progress dialog) and returns its text. */
    public static String awaitAlert() {
        try {
            // A ProgressDialog is also an AlertDialog, so the instanceof check keeps waiting while
            // a request's progress dialog is the latest.
            TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20_000);
        } catch (AssertionError e) {
            // On timeout, the latest toast's text is added to the failure and the timeout error is
            // kept as the cause.
            throw new AssertionError("no message dialog; last toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The retailer's balance on the stand-in. */
    public static double balance() {
        // Read live from State each time, so a test can compare the values before and after a
        // request; a value that is not numeric throws NumberFormatException.
        return Double.parseDouble(State.retailerString("balance"));
    }
}
