/*
 * Exercises the password screens against the server the tests use: a login password change from
 * the drawer, a forced change after the password expires, the forgotten-password flow by OTP from
 * the login screen, and a transaction password reset reached through a notification. Before each
 * test, logIn signs in with the shared PASSWORD. Each test that alters the login password puts
 * PASSWORD back in a finally block through AccountLogin.changeLoginPassword, so later tests can
 * still sign in. The type, toastAfter and dialogAfter helpers fill fields or click a button, then
 * wait up to ten seconds for the resulting toast or alert.
 */
package com.misavia.mobileapp;

import static com.misavia.mobileapp.AccountLogin.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.misavia.standin.AccountRoutes;
import com.misavia.standin.State;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utility.HttpConnection;

/** Passwords: change, forced change, forgot by OTP, transaction password reset by OTP. */
@RunWith(AppTestRunner.class)
public class PasswordsTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    /**
     * Login reply from the latest logIn call; the expiry test calls logIn again after expiring the
     * password so the new login sees that state.
     */
    private JSONObject loginData;

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so each one starts from an account signed in with PASSWORD.
        loginData = AccountLogin.login(ctx, PASSWORD);
    }

    /**
     * The view is cast to EditText, so id must name an EditText or the cast fails the test.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toastAfter(Activity a, int button) {
        // Clears the toast record first, so the wait below can only be met by a toast raised by
        // this click and not by one left from an earlier step.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert a click leads to (the request's progress dialog aside). */
    static String dialogAfter(Activity a, int button) {
        // Clearing the alert record means the wait only matches a dialog opened by this click.
        ShadowAlertDialog.reset();
        a.findViewById(button).performClick();
        // A ProgressDialog is itself an AlertDialog, so without the instanceof check the wait
        // would stop at the request's spinner instead of the result alert.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        // String.valueOf turns a null message into the text "null", so a missing message fails the
        // caller's equality check rather than throwing here.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void changeLoginPasswordFromTheDrawerIsCheckedAndKeptByTheServer() throws Exception {
        // Opens MainActivity signed in and follows the drawer to Control Panel then Change
        // Password; the intent that click starts is replayed into ChangePasswordActivity below.
        Intent intent = AccountLogin.fromDrawer(AccountLogin.launchMain(new Intent(ctx, MainActivity.class)), "Control Panel", "Change Password");
        Activity a = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        type(a, R.id.etOldPw, PASSWORD);
        type(a, R.id.etNewPw, "Better@123");
        // New and confirm differ only in the last digit (123 against 124), so the screen's own
        // mismatch check refuses it before any request is sent.
        type(a, R.id.etCnfmPw, "Better@124");
        assertEquals(a.getString(R.string.changepass_confirm_error_mismatch), toastAfter(a, R.id.tvChangePw));
        // With a wrong old password and matching new fields, the local checks pass and the
        // server's refusal comes back as a toast.
        type(a, R.id.etOldPw, "Wrong@123");
        type(a, R.id.etCnfmPw, "Better@123");
        assertEquals("The old password is incorrect.", toastAfter(a, R.id.tvChangePw));

        type(a, R.id.etOldPw, PASSWORD);
        // From here the password really changes, so the finally block must restore PASSWORD even
        // when an assertion fails.
        try {
            assertEquals("Your login password has been changed.", dialogAfter(a, R.id.tvChangePw));
            assertEquals("", ((EditText) a.findViewById(R.id.etNewPw)).getText().toString());
            // Proves the server kept the change: the old password no longer logs in (login gives
            // null) and the new one does.
            assertNull(AccountLogin.login(ctx, PASSWORD));
            assertNotNull(AccountLogin.login(ctx, "Better@123"));
        } finally {
            AccountLogin.changeLoginPassword(ctx, "Better@123", PASSWORD);
        }
    }

    @Test
    public void expiredLoginPasswordMustBeChangedBeforeTheAccountGoesOn() throws Exception {
        // Marks the login password expired on the server before signing in again, so the following
        // login reply asks for a reset.
        AccountRoutes.expireLoginPassword();
        try {
            logIn();
            // Instead of going on, MainActivity starts ChangePasswordActivity;
            // getNextStartedActivity picks up that intent.
            Intent intent = shadowOf(AccountLogin.launchMain(new Intent(ctx, MainActivity.class))).getNextStartedActivity();
            assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
            // The screen opens with an alert about the expiry, which is dismissed before the
            // fields are used.
            assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("expired"));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // In this forced mode back does not close the screen, as the isFinishing check shows.
            a.onBackPressed();
            assertFalse(a.isFinishing());

            type(a, R.id.etOldPw, PASSWORD);
            type(a, R.id.etNewPw, "Forced@123");
            type(a, R.id.etCnfmPw, "Forced@123");
            assertEquals("Your login password has been changed.", dialogAfter(a, R.id.tvChangePw));
            // The positive button of the success alert finishes the screen, which the next line
            // waits up to 5000 ms for.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idleUntil(a::isFinishing, 5000);
            // After the change the server reports reset_password_required as "0", so the account
            // is no longer held at the change screen.
            assertEquals("0", AccountLogin.login(ctx, "Forced@123").getString("reset_password_required"));
        } finally {
            // Puts PASSWORD back, then runs one more change from PASSWORD to PASSWORD through the
            // same route.
            AccountLogin.changeLoginPassword(ctx, "Forced@123", PASSWORD);
            AccountLogin.changeLoginPassword(ctx, PASSWORD, PASSWORD);
        }
    }

    @Test
    public void forgotLoginPasswordResetsItWithTheOtpSentToTheMobile() throws Exception {
        Activity login = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPassword).performClick();
        // The forgot link on the login screen starts ForgotLoginPasswordActivity, and the test
        // builds that activity from the recorded intent.
        Activity a = Robolectric.buildActivity(ForgotLoginPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(a, R.id.etMobileNo, "9876543210");
        a.findViewById(R.id.tvSubmit).performClick();
        // Once the mobile number is accepted, the OTP field appears and the submit button takes
        // the verify label, which marks the second step.
        TestSupport.idleUntil(() -> a.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE, 10000);
        assertEquals(a.getString(R.string.verify), ((TextView) a.findViewById(R.id.tvSubmit)).getText().toString());
        String otp = State.lastOtp();

        // Types whichever of two fixed codes differs from the real OTP, so this attempt is sure to
        // be wrong.
        type(a, R.id.etOTP, otp.equals("000000") ? "111111" : "000000");
        type(a, R.id.etPasword, "Fresh@123");
        type(a, R.id.etCnfmPasword, "Fresh@123");
        assertEquals("The OTP is wrong or has expired.", toastAfter(a, R.id.tvSubmit));
        type(a, R.id.etOTP, otp);
        try {
            // With the real OTP the reset succeeds and the new password signs in; the finally
            // block then restores PASSWORD.
            assertEquals("Your password has been reset. Please log in with the new password.", dialogAfter(a, R.id.tvSubmit));
            assertNotNull(AccountLogin.login(ctx, "Fresh@123"));
        } finally {
            AccountLogin.changeLoginPassword(ctx, "Fresh@123", PASSWORD);
        }
    }

    @Test
    public void resetTransactionPasswordSendsAnOtpAndKeepsTheStrongPassword() throws Exception {
        // Queues a notification whose action leads to the transaction password reset; it then
        // shows as the first child of the first group in the notifications tab.
        AccountRoutes.notifyRetailer("TXN_PASSWORD", "Set a transaction password", "Reset it here.", "MENU", "resettxnpswd");
        MainActivity main = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        ExpandableListView list = NotificationsTest.openTab(main);
        // Clicking the event_listner view of child (0, 0) follows the notification's action, and
        // the intent it starts is checked to target ResetTransPasswordActivity.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.event_listner).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResetTransPasswordActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ResetTransPasswordActivity.class, intent).setup().get();
        // The mobile field arrives filled with the account's number, so submit is pressed without
        // typing anything.
        assertEquals("9876543210", ((EditText) a.findViewById(R.id.etMobileNo)).getText().toString());
        a.findViewById(R.id.tvSubmit).performClick();
        TestSupport.idleUntil(() -> a.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE, 10000);
        assertEquals(a.getString(R.string.submit), ((TextView) a.findViewById(R.id.tvSubmit)).getText().toString());

        type(a, R.id.etOTP, State.lastOtp());
        type(a, R.id.etPasword, "txn12345");
        type(a, R.id.etCnfmPasword, "txn12345");
        // "txn12345" fails the screen's strength check and is refused with the passwordstrength
        // toast; the stronger "Newtx@123" is accepted next.
        assertEquals(a.getString(R.string.passwordstrength), toastAfter(a, R.id.tvSubmit));
        type(a, R.id.etPasword, "Newtx@123");
        type(a, R.id.etCnfmPasword, "Newtx@123");
        assertEquals("Your transaction password has been reset.", dialogAfter(a, R.id.tvSubmit));
        // the server kept it: it is the old password of the next change (which puts the seed's back)
        assertTrue(HttpConnection.performPostCall(AccountLogin.API + "change_password/transaction", new JSONObject()
                .put("old_password", "Newtx@123").put("new_password", "Txn@1234"), ctx).contains("success_message"));
    }
}
