/*
 * Exercises SignUpAPICall with real requests from a Robolectric activity. The call helper runs one
 * request and waits on the main looper until the callback fires or the task finishes. logIn stores
 * the token pair from a login reply, and the first test adds the device token from an OTP check,
 * so each later call carries more of the session. Other tests cover failed connections and a
 * rejected token.
 */
package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.misavia.standin.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import utility.CommonFunction;

/** SignUpAPICall against the stand-in backend: methods, the session headers, failures and the 401 path. */
@RunWith(AppTestRunner.class)
public class SignUpAPICallTest {
    private static final String API = "https://api.example/api/v1/";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs one call the way the screens do and returns what reached the callback (null: no callback). */
    private String call(String url, int method, JSONObject body) {
        // The lambda can only capture effectively final locals, so the reply and the done flag
        // live in holders.
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        SignUpAPICall task = new SignUpAPICall(url, method, "TAG", (tag, response) -> {
            assertEquals("TAG", tag);
            reply.set(response);
            done.set(true);
        }, activity);
        task.execute(body);
        // Ending on FINISHED too lets a call that never calls back, such as the 401 case, return
        // without waiting out the 20 s limit.
        TestSupport.idleUntil(() -> done.get() || task.getStatus() == android.os.AsyncTask.Status.FINISHED, 20_000);
        // Runs what the task posted at the end, such as a toast or a started activity, before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return reply.get();
    }

    private void logIn() throws Exception {
        JSONObject login = new JSONObject(call(API + "login", 0, new JSONObject()
                .put("username", State.retailerString("username")).put("password", "Retail@123").put("app_type", "RETAILER_ANDROID")));
        JSONObject data = login.getJSONObject("data");
        // The stored token_type and access_token make later calls carry the session.
        CommonFunction.setAuthToken(activity, data.getString("token_type"), data.getString("access_token"));
    }

    @Test
    public void postGetAndDeleteCarryTheSessionHeaders() throws Exception {
        logIn();
        // There is no device token yet, so the backend is expected to refuse with
        // MOBILE_NOT_VERIFIED.
        JSONObject notVerified = new JSONObject(call(API + "retailer/login_data?app_type=RETAILER_ANDROID", 1, null));
        assertEquals("MOBILE_NOT_VERIFIED", notVerified.getString("error_code"));

        JSONObject verified = new JSONObject(call(API + "verify-otp", 0,
                new JSONObject().put("action", "VERIFY_MOBILE").put("otp", State.lastOtp())));
        // With the device token from the OTP reply also stored, the balance call is expected to
        // succeed.
        CommonFunction.setXDeviceToken(activity, verified.getString("device_token"));
        JSONObject balance = new JSONObject(call(API + "retailer/balance", 1, new JSONObject()));
        assertTrue(balance.has("current_balance"));

        String deleted = call(API + "retailer/nothing-here", 2, null);
        // The raw reply is the failure message, so a mismatch shows what came back.
        assertTrue(deleted, new JSONObject(deleted).getString("error_message").contains("DELETE"));
    }

    @Test
    public void aFailedConnectionGivesAnEmptyReply() {
        // An unreachable host and a URL that starts with "null" both still reach the callback,
        // with an empty string rather than null.
        assertEquals("", call("https://unmapped.example/api/v1/x", 1, null));
        assertEquals("", call("null/api/v1/unread_notifications", 1, null));
    }

    @Test
    public void a401LogsOutInsteadOfCallingBack() {
        CommonFunction.setAuthToken(activity, "Bearer", "no-such-token");
        CommonFunction.setLoggedIn(true, activity);
        // A null reply shows that the callback never ran.
        assertNull(call(API + "retailer/balance", 1, null));
        assertEquals(activity.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonFunction.isLoggedIn(activity));
        assertEquals("", CommonFunction.getAuthToken(activity));
        assertEquals(activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
