/*
 * Drives the app shell in Robolectric against State's server data. The tests cover the splash's
 * version and network checks, the logged-out home whose tabs and services lead to the login, the
 * login screen's checks and stored session, and the device OTP that must pass before the account
 * loads. They also cover the drawer's routes and logout, and the back button. ShellSteps supplies
 * the user steps, each test starts its own screens, and tearDown waits for requests still running
 * so their replies do not land in the next test.
 */
package com.misavia.mobileapp;

import static com.misavia.mobileapp.ShellSteps.follow;
import static com.misavia.mobileapp.ShellSteps.next;
import static com.misavia.mobileapp.ShellSteps.nextDialog;
import static com.misavia.mobileapp.ShellSteps.start;
import static com.misavia.mobileapp.ShellSteps.tapItem;
import static com.misavia.mobileapp.ShellSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.data.model.ServiceData;
import com.misavia.standin.State;
import com.misavia.webviews.drawer.Reports;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import utility.CommonFunction;
import utility.RetailerInfo;

/** Start, browsing logged out, login, the account load with the device OTP, the drawer, back. */
@RunWith(AppTestRunner.class)
public class ShellFrameTest {
    /**
     * Runs after every test, including failed ones, so a late reply from a login or login_data
     * request cannot show a dialog during the next test.
     */
    @After
    public void tearDown() {
        ShellSteps.quiet();
    }


    /**
     * Collects the text of every shown TextView under v, depth first, each followed by '|'.
     * Buttons are TextViews, so their captions count too. isShown also needs every ancestor to be
     * visible, so text inside hidden containers is left out.
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void startChecksTheVersionAndOpensTheLoggedOutHome() {
        Splash splash = start(Splash.class, new Intent());
        // next waits until the splash has started a screen and removes that intent from the
        // record.
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash finishes itself once it has moved on to MainActivity.
        assertTrue(splash.isFinishing());
        assertFalse(CommonFunction.isLoggedIn(splash));
        // The bank validation confirm text is expected to be stored by the time the splash has
        // moved on.
        assertEquals("Rs 1 will be credited to this account to check it. Continue?", CommonFunction.getBankValidationConfirmMessage(splash));
        MainActivity home = start(MainActivity.class, main);
        String screen = texts(home.getWindow().getDecorView());
        // The '|' suffix makes each match end where a label ends, so "Recharge|" does not match a
        // label that only starts with "Recharge".
        assertTrue(screen, screen.contains("Cash Services|") && screen.contains("Recharge|") && screen.contains("Log in|"));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndATooOldOneMustUpdate() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionName = "4.62.0"; // newer than the minimum, older than the latest
        // Installing the package again with the edited PackageInfo makes the next splash read the
        // changed versionName.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Splash splash = start(Splash.class, new Intent());
        // null accepts any new showing dialog that is not a progress dialog.
        AlertDialog offer = (AlertDialog) nextDialog(null);
        assertEquals("A new version of the app is available with faster payments.",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // don't show again
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        // The neutral button stores the don't-remind flag, which the next start reads.
        assertTrue(RetailerInfo.getDontRemind(splash));
        Splash again = start(Splash.class, new Intent()); // remembered: straight on
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());

        // This version is expected to be below the minimum, so the update is forced.
        info.versionName = "4.50.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Splash old = start(Splash.class, new Intent());
        // The offer dialog is passed so the wait skips it: the remembered start showed no dialog,
        // so the offer is still the latest one.
        AlertDialog force = (AlertDialog) nextDialog(offer);
        // The forced dialog keeps only the positive button, so the user cannot dismiss it.
        assertFalse(force.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
        assertFalse(force.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        force.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = next(old);
        // The update opens the store page through an implicit VIEW intent whose data ends with the
        // package id.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + old.getPackageName()));
        // The splash stays open after sending the user to the store.
        assertFalse(old.isFinishing());
    }

    @Test
    public void withoutNetworkTheSplashSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the splash's connection check fails before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = start(Splash.class, new Intent());
        AlertDialog alert = (AlertDialog) nextDialog(null);
        assertEquals(splash.getString(R.string.check_connection), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // An AlertDialog button click is delivered through a main-looper message, so the splash is
        // checked for finishing only after ShellSteps.idle.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellSteps.idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedOutEveryTabAndServiceLeadsToTheLogin() {
        MainActivity home = ShellSteps.loggedOutHome();
        FragmentTabHost_Native tabs = home.findViewById(android.R.id.tabhost);
        // Tab 2 needs a login: the host starts the login screen and returns to tab 0.
        tabs.setCurrentTab(2);
        assertEquals(NewMainActivity.class.getName(), next(home).getComponent().getClassName());
        assertEquals(0, tabs.getCurrentTab());

        // The home tab's fragment, tagged "home", holds the service grid, and tile 0 is expected
        // to be the cash services group.
        GridView grid = home.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.gridview);
        tapItem(grid, 0);
        Intent group = next(home);
        ArrayList<ServiceData> services = group.getParcelableArrayListExtra("service_data");
        assertEquals("Cash Services", group.getStringExtra("service_group_name"));
        assertEquals("Card Sale", services.get(0).getDisplay_name());
        // The group screen is built from the exact intent the home screen sent.
        ServiceActivity serviceActivity = start(ServiceActivity.class, group);
        // A service tapped while logged out also leads to the login, and the screen records its
        // origin in the static fromwhere.
        tapItem(serviceActivity.findViewById(R.id.gridview), 1);
        assertEquals(NewMainActivity.class.getName(), next(serviceActivity).getComponent().getClassName());
        assertEquals("fromservice", ServiceActivity.fromwhere);
        // fromwhere is static and outlives this test, so it is reset here.
        ServiceActivity.fromwhere = "";
    }

    @Test
    public void loginStoresTheSessionAndOpensTheLoggedInFrame() {
        NewMainActivity login = start(NewMainActivity.class, new Intent());
        View screen = login.getWindow().getDecorView();
        // A five-digit username is expected to be refused on the screen with a field error;
        // nothing reaches the server.
        type(screen, R.id.etUsername, "12345");
        login.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((TextView) login.findViewById(R.id.etUsername)).getError());

        // A valid username with an empty password moves the error to the password field.
        type(screen, R.id.etUsername, State.retailerString("username"));
        login.findViewById(R.id.btnLogin).performClick();
        assertNotNull(((TextView) login.findViewById(R.id.etPassword)).getError());

        // A wrong password passes the screen's checks and is refused by the server, so the test
        // waits up to 30 seconds for the toast.
        type(screen, R.id.etPassword, "Wrong@123");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 30_000);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonFunction.isLoggedIn(login));

        type(screen, R.id.etPassword, State.retailerString("password"));
        login.findViewById(R.id.btnLogin).performClick();
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK empties the task, so back from MainActivity does not return to
        // the login screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
        assertTrue(CommonFunction.isLoggedIn(login));
        assertEquals(State.retailerString("username"), new RetailerInfo().getUsername(login));
        // State must hold a session for the access token the app stored.
        assertTrue(State.session(CommonFunction.getAccessToken(login)) != null);
        // The stored auth token joins the token type and the access token, so it starts with the
        // type "Bearer ".
        assertTrue(CommonFunction.getAuthToken(login).startsWith("Bearer "));

        // The handler is called directly, so no view is passed.
        login.onClickForgotPassword(null);
        assertEquals(ForgotLoginPasswordActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void theAccountLoadsAfterTheDeviceOtp() {
        NewMainActivity login = start(NewMainActivity.class, new Intent());
        type(login.getWindow().getDecorView(), R.id.etUsername, State.retailerString("username"));
        type(login.getWindow().getDecorView(), R.id.etPassword, State.retailerString("password"));
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = follow(login, MainActivity.class);
        // The OTP dialog is the first dialog that is not a progress dialog to show after
        // MainActivity starts.
        Dialog otp = nextDialog(null);
        FragmentTabHost_Native tabs = main.findViewById(android.R.id.tabhost);
        assertEquals("the placeholder tabs stay while the OTP is asked", 4, tabs.getTabWidget().getTabCount());

        // Picks a code that differs from State's last OTP ("111111" when that is "000000",
        // otherwise "000000"), so this attempt is always wrong.
        type(otp.getWindow().getDecorView(), R.id.etOtp, "000000".equals(State.lastOtp()) ? "111111" : "000000");
        otp.findViewById(R.id.imgVerifyOtp).performClick();
        TestSupport.idleUntil(() -> "The OTP is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()), 30_000);
        assertTrue(otp.isShowing());
        // A failed check leaves the dialog open and the device token empty.
        assertEquals("", CommonFunction.getXDeviceToken(main));

        // After the resend toast, State.lastOtp() is read again and typed as the valid code.
        otp.findViewById(R.id.tvResendOtp).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("OTP sent"), 30_000);
        type(otp.getWindow().getDecorView(), R.id.etOtp, State.lastOtp());
        otp.findViewById(R.id.imgVerifyOtp).performClick();
        // A passing check is seen when tab "home" becomes current on the tab bar that login_data
        // rebuilt.
        TestSupport.idleUntil(() -> "home".equals(tabs.getCurrentTabTag()), 30_000);
        assertFalse(otp.isShowing());
        // State links the retailer's username to the device token the app stored.
        assertTrue(State.deviceVerified(State.retailerString("username"), CommonFunction.getXDeviceToken(main)));
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // Tab 3 of the rebuilt bar carries the tag "plan".
        tabs.setCurrentTab(3);
        assertEquals("plan", tabs.getCurrentTabTag());
        assertEquals("completed", new RetailerInfo().getKYC(main));
        // The drawer header field is expected to be filled from the account data.
        assertEquals("PW100234", ((TextView) main.findViewById(R.id.addressdrawer)).getText().toString());
        ExpandableListView drawer = main.findViewById(R.id.expandableListView);
        assertEquals("Payments", drawer.getExpandableListAdapter().getGroup(0));
    }

    /** The drawer's group and child taps, by the login data: a child of group p is menus[c] of modules[p + 4]. */
    @Test
    public void theDrawerRoutesItsMenusAndLogsOut() {
        // ShellSteps.logIn returns only once the "home" fragment has a view.
        MainActivity main = ShellSteps.logIn();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        main.drawer_Click();
        // drawer_Click starts the drawer opening, and slide runs the animation that no drawing
        // drives here.
        ShellSteps.slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
        ExpandableListView drawer = main.findViewById(R.id.expandableListView);
        // This menu opens the Reports web screen with its URL, legacy_ref_code and title passed as
        // extras.
        tapChild(drawer, "Reports", "Party Ledger");
        Intent report = next(main);
        assertEquals(Reports.class.getName(), report.getComponent().getClassName());
        assertEquals("https://api.example/web/reports/ledger", report.getStringExtra("webUrl"));
        assertEquals("partyledger", report.getStringExtra("legacy_ref_code"));
        assertEquals("Party Ledger", report.getStringExtra("servicename"));

        // Each row gives a drawer group caption, a child caption and the class name of the screen
        // that tapping the child must start.
        String[][] routes = { // group, child, the screen it opens
                {"Payments", "Add Money", "com.misavia.mobileapp.PayuHomeActivity"},
                {"Payments", "Payment Request", "com.misavia.mobileapp.PaymentReuestActivity"},
                {"Payments", "ICICI PaySure", "com.misavia.mobileapp.ICICIPaySureActivity"},
                {"Payments", "Travel", "com.misavia.webviews.Travel"},
                {"Control Panel", "Reset Transaction Password", "com.misavia.webviews.drawer.ResetTransactionPassword"},
                {"Control Panel", "Change Password", "com.misavia.mobileapp.ChangePasswordActivity"},
                {"Control Panel", "Cash Point Activation", "com.misavia.ezetap.CashPointActivateActivity"},
                {"Promotions", "Videos", "com.misavia.webviews.Travel"},
                {"Loans", "Apply for a Loan", "com.misavia.webviews.Loan"},
                {"Support", "FAQ", "com.misavia.webviews.Loan"},
                {"Support", "My Complaints", "com.misavia.complaint.MyComplaintsActivity"},
                {"Support", "Raise a Complaint", "com.misavia.complaint.MyTransactions"},
                {"Support", "Request a Call Back", "com.misavia.complaint.RequestCallActivity"},
                {"Payout", "Online Payout", "com.misavia.payoutonline.OnlinePayoutActivity"},
                {"Dashboard 4.16", "Business Dashboard", "com.misavia.mobileapp.DashBoardActivity"},
                {"Settings", "Terms & Conditions", "com.misavia.mobileapp.TermsDialogActivity"},
                {"Settings", "About Us", "com.misavia.mobileapp.AboutApp"},
                {"Security", "Reset Transaction Password", "com.misavia.webviews.drawer.ResetTransactionPassword"},
                {"Offers", "Refill Point", "com.misavia.webviews.Travel"}};
        // next removes each start it returns, so every route reads only its own start; a route
        // that starts nothing fails on next's 30-second wait.
        for (String[] route : routes) {
            tapChild(drawer, route[0], route[1]);
            assertEquals(route[0] + " / " + route[1], route[2], next(main).getComponent().getClassName());
        }
        // "About" is tapped as a group row, with no child, and that tap alone starts AboutApp.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(drawer, "About"))), 0);
        assertEquals(AboutApp.class.getName(), next(main).getComponent().getClassName());

        new RetailerInfo().setIs_onboarding_completed(main, "0"); // during onboarding only the settings open
        tapChild(drawer, "Reports", "Transaction Report");
        // With onboarding open, the report menu shows a dialog asking for KYC instead of opening.
        assertEquals("Please Complete KYC Process First.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Nothing was started, because the assertNull reads the record that next has been
        // emptying.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Onboarding is marked done again, so the logout below is not blocked.
        new RetailerInfo().setIs_onboarding_completed(main, "1");

        // Logout restarts at the splash and clears the login flag, the access token and the stored
        // username.
        tapChild(drawer, "Settings", "Logout");
        Intent restart = next(main);
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        assertFalse(CommonFunction.isLoggedIn(main));
        assertEquals("", CommonFunction.getAccessToken(main));
        assertEquals("", new RetailerInfo().getUsername(main));
    }

    /**
     * Finds the group by title, expands it so the child gets a row position, then clicks the first
     * child whose adapter item equals caption.
     */
    private static void tapChild(ExpandableListView drawer, String title, String caption) {
        int g = group(drawer, title);
        drawer.expandGroup(g);
        // Children are compared with equals against caption, so the adapter's child items must be
        // the caption strings themselves.
        for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(g); c++) {
            if (caption.equals(drawer.getExpandableListAdapter().getChild(g, c))) {
                drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                return;
            }
        }
        throw new AssertionError("no " + caption + " in " + title);
    }

    /**
     * Returns the first group whose adapter item equals title; a later group with the same caption
     * would never be found.
     */
    private static int group(ExpandableListView drawer, String title) {
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if (title.equals(drawer.getExpandableListAdapter().getGroup(i))) {
                return i;
            }
        }
        throw new AssertionError("no drawer group " + title);
    }

    @Test
    public void backClosesTheDrawerThenExitsOnTheSecondPress() {
        MainActivity main = ShellSteps.logIn();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        main.drawer_Click();
        ShellSteps.slide(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
        // The first back press only closes the open drawer, and slide lets it finish closing.
        main.onBackPressed();
        ShellSteps.slide(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());
        // The first back press with the drawer closed only shows the toast; the next one finishes
        // the activity.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
