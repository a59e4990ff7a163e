/*
 * Drives MainActivity's shell through ShellSteps after a login, and checks both the screens and
 * the records held by the server. It covers the Home tab's balance and marquee, the notification
 * question, group and service tiles by status, buying plans from a service or the Plans tab,
 * skipping an onboarding step, the shop location, the profile picture, and the terms and contact
 * links. Retailer fields changed through setRetailer are put back in finally blocks, so later
 * tests find the values read before the change or the fixed ones written there. Dialogs are found
 * either by scanning shown dialogs for a view id (showing) or by taking the next one after a known
 * dialog (nextDialog). Text is found by walking view trees (withText).
 */
package com.misavia.mobileapp;

import static com.misavia.mobileapp.ShellSteps.follow;
import static com.misavia.mobileapp.ShellSteps.next;
import static com.misavia.mobileapp.ShellSteps.nextDialog;
import static com.misavia.mobileapp.ShellSteps.retailer;
import static com.misavia.mobileapp.ShellSteps.setRetailer;
import static com.misavia.mobileapp.ShellSteps.setService;
import static com.misavia.mobileapp.ShellSteps.start;
import static com.misavia.mobileapp.ShellSteps.tapNamed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misavia.aeps.AepsActivityNew;
import com.misavia.flexi.FlexiRechargeHome;
import com.misavia.micro_atm.MicroATM;
import com.misavia.standin.State;
import com.misavia.webviews.Travel;
import com.misavia.webviews.WorkFlowRequested;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Base64;

import utility.CommonFunction;
import utility.MyFiles;
import utility.RetailerInfo;

/** The Home tab, service groups and tiles, buying plans, the Plans tab, shop location, profile picture, links. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp") // every tile of the groups on one screen
public class HomeAndPlansTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        ShellSteps.quiet();
    }

    /**
     * Server ids of the PAN Card and Motor Insurance services, passed to setService and
     * serviceField.
     */
    private static final String PAN = "215", MOTOR = "261";

    /**
     * Looks up the Home fragment anew on each call, so after a tab switch it returns the view
     * attached at that moment.
     */
    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Formats a balance with at most two decimals and no trailing zeros: for example "4410.0"
     * gives "4410" and "1234.50" gives "1234.5".
     */
    private static String money(String amount) {
        return new DecimalFormat("##.##").format(Double.parseDouble(amount));
    }

    /**
     * Returns the first shown dialog that is still showing and contains viewId, or null. This
     * finds a custom dialog by one of its views whatever other dialogs were shown before it.
     */
    private static Dialog showing(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView, Buttons included, whose whole text equals text;
     * returns null if none is found.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The confirmation of ServicePurchase's Activate, answered Yes. */
    private static void activate(ServicePurchase purchase) {
        // The newest dialog before the click, so nextDialog can only return one shown after it.
        Dialog before = ShadowDialog.getLatestDialog();
        purchase.onClickActivate(null);
        AlertDialog confirm = (AlertDialog) nextDialog(before);
        assertEquals(purchase.getString(R.string.sure_to_purchase_plan), text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the purchase request, and whatever dialog follows it, have run before the
        // caller looks.
        ShellSteps.idle();
    }

    /**
     * Logs in with a known push token and checks Home's balance, shop code and marquee, and that
     * the token reaches fcm_registrations. It then checks the show/hide toggle and that a refresh
     * picks up a balance changed on the server.
     */
    @Test
    public void homeShowsAndRefreshesTheBalanceAndTheMarquee() {
        // nanoTime makes the token different on every run, so the record found belongs to this
        // login.
        String token = "fcm-" + System.nanoTime(); // as the push service stores it
        CommonFunction.setFCMToken(RuntimeEnvironment.getApplication(), token);
        String seedBalance = retailer("balance");
        MainActivity main = ShellSteps.logIn();
        View home = home(main);
        // money() turns the server's balance string into the form Home shows, for example
        // "5000.00" becomes "5000".
        assertEquals(money(seedBalance), text(home, R.id.balance));
        assertEquals("PW100234", text(home, R.id.city));
        TestSupport.idleUntil(() -> home.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE, 30_000);
        assertTrue(text(home, R.id.tv_message).startsWith("Aadhaar cash withdrawal limits change"));
        // The registration is sent after the screen appears, so the latest record's android_fcm_id
        // is polled.
        TestSupport.idleUntil(() -> token.equals(ShellSteps.lastRecord("fcm_registrations", "android_fcm_id")), 30_000);

        home.findViewById(R.id.show_hide_balance).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.balance_view).getVisibility());
        home.findViewById(R.id.show_hide_balance).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.balance_view).getVisibility());

        try {
            setRetailer(1234.5, "balance"); // the wallet changed elsewhere
            home.findViewById(R.id.refreshbalance).performClick();
            // Home shows "1234.5" because formatting drops the trailing zero; the stored
            // RetailerInfo balance is updated as well.
            TestSupport.idleUntil(() -> "1234.5".equals(text(home, R.id.balance)), 30_000);
            assertEquals("1234.5", new RetailerInfo().getBalance(main));
        } finally {
            // Restores the balance read at the start, as a double, whether or not the checks
            // passed.
            setRetailer(Double.parseDouble(seedBalance), "balance");
        }
    }

    /**
     * Leaving Home and coming back must keep the marquee visible with the same text.
     */
    @Test
    public void theMarqueeStaysAfterLeavingHomeAndComingBack() {
        MainActivity main = ShellSteps.logIn();
        TestSupport.idleUntil(() -> home(main).findViewById(R.id.tv_message).getVisibility() == View.VISIBLE, 30_000);
        String marquee = text(home(main), R.id.tv_message);
        FragmentTabHost_Native tabs = main.findViewById(android.R.id.tabhost);
        // Moving to tab index 3 and back to 0 (Home) makes the Home fragment leave and return.
        tabs.setCurrentTab(3);
        tabs.setCurrentTab(0);
        ShellSteps.idle();
        assertEquals(View.VISIBLE, home(main).findViewById(R.id.tv_message).getVisibility());
        assertEquals(marquee, text(home(main), R.id.tv_message));
    }

    /**
     * Denying hides the notification question and stores false, and returning to Home asks again.
     * Allowing stores true, and the question stays away after the next return.
     */
    @Test
    public void theNotificationQuestionComesBackUntilAllowed() {
        MainActivity main = ShellSteps.logIn();
        FragmentTabHost_Native tabs = main.findViewById(android.R.id.tabhost);
        // The question dialog is found by its allow view and is answered through its deny view.
        showing(R.id.allow).findViewById(R.id.deny).performClick();
        assertFalse(CommonFunction.getAllowNotification(main));
        assertNull(showing(R.id.allow));
        tabs.setCurrentTab(3);
        tabs.setCurrentTab(0);
        ShellSteps.idle();
        showing(R.id.allow).findViewById(R.id.allow).performClick();
        assertTrue(CommonFunction.getAllowNotification(main));
        tabs.setCurrentTab(3);
        tabs.setCurrentTab(0);
        ShellSteps.idle();
        assertNull(showing(R.id.allow));
    }

    /**
     * With the KYC onboarding step pending, a group tile only shows the kyc_step_cpmplete toast
     * and starts nothing; the finally block sets KYC back to completed.
     */
    @Test
    public void aGroupOpensOnlyOnceKycIsComplete() {
        try {
            // Set before logIn so that the login data already carries the pending KYC step.
            setRetailer("pending", "onboarding_steps", "KYC", "status");
            MainActivity main = ShellSteps.logIn();
            tapNamed(home(main).findViewById(R.id.gridview), "Cash Services");
            assertEquals(main.getString(R.string.kyc_step_cpmplete), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            setRetailer("completed", "onboarding_steps", "KYC", "status");
        }
    }

    /**
     * Taps one Home tile of each kind and checks the intent each one starts: a service group,
     * recharge, AEPS, Micro ATM, a web page, a requested workflow, and the plans of a service not
     * yet bought.
     */
    @Test
    public void groupTilesOpenTheirGroupOrService() throws Exception {
        String motor = "NOT_PURCHASED";
        // Marked NOT_PURCHASED before login, so the Motor Insurance tile leads to ServicePurchase.
        setService(MOTOR, "retailer_service_status", motor);
        MainActivity main = ShellSteps.logIn();
        GridView grid = home(main).findViewById(R.id.gridview);

        tapNamed(grid, "Cash Services");
        Intent group = next(main);
        assertEquals(ServiceActivity.class.getName(), group.getComponent().getClassName());
        // serviceGroupPos is 0 because Cash Services is the first group; a value of -1 would mean
        // the extra is missing.
        assertEquals(0, group.getIntExtra("serviceGroupPos", -1));
        assertEquals("Card Sale", ((com.data.model.Service_PostLogin) group.getParcelableArrayListExtra("service_data").get(0)).getDisplay_name());

        tapNamed(grid, "Recharge");
        Intent recharge = next(main);
        assertEquals(FlexiRechargeHome.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getStringExtra("api_details").contains("https://api.example/flexi/api"));
        assertEquals("Mobile Recharge", ((com.data.model.Service_PostLogin) recharge.getParcelableArrayListExtra("service_data").get(0)).getDisplay_name());

        tapNamed(grid, "AEPS");
        Intent aeps = next(main);
        assertEquals(AepsActivityNew.class.getName(), aeps.getComponent().getClassName());
        assertEquals("aeps", aeps.getStringExtra("menu_name"));
        assertTrue(aeps.getStringExtra("api_details").contains("aeps_url"));

        tapNamed(grid, "Micro ATM");
        Intent matm = next(main);
        assertEquals(MicroATM.class.getName(), matm.getComponent().getClassName());
        assertTrue(matm.getStringExtra("api_details").contains("trans_initiate_url"));

        tapNamed(grid, "Travel");
        Intent web = next(main);
        assertEquals(Travel.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.example/web/travel", web.getStringExtra("webUrl"));
        assertEquals("Travel", web.getStringExtra("legacy_ref_code"));

        tapNamed(grid, "Loans");
        Intent requested = next(main);
        assertEquals(WorkFlowRequested.class.getName(), requested.getComponent().getClassName());
        assertEquals("7002", requested.getStringExtra("serviceId"));

        tapNamed(grid, "Motor Insurance"); // not bought: its plans
        Intent plans = next(main);
        assertEquals(ServicePurchase.class.getName(), plans.getComponent().getClassName());
        assertTrue(plans.getStringExtra("activation_workflow_data").contains("PLAN_PURCHASE"));
        // ServicePurchase.data is a static field holding the plans reply; its first plan has id
        // 32, the same id the add-money test finds stored as PlanId.
        assertEquals("32", new org.json.JSONObject(ServicePurchase.data).getJSONArray("data").getJSONObject(0).getString("id"));
    }

    /**
     * Opens the Cash Services group and checks what each service tile does by its status: the
     * REJECTED label, a web page, AEPS, a requested workflow, a rejection toast, and plans for PAN
     * Card.
     */
    @Test
    public void serviceTilesOpenByTheirStatus() {
        setService(PAN, "retailer_service_status", "NOT_PURCHASED");
        MainActivity main = ShellSteps.logIn();
        tapNamed(home(main).findViewById(R.id.gridview), "Cash Services");
        ServiceActivity services = follow(main, ServiceActivity.class);
        GridView grid = services.findViewById(R.id.gridview);
        // Child 6 of the group grid is a rejected service, and its activate label shows that
        // status.
        assertEquals("REJECTED", text(grid.getChildAt(6), R.id.activate));

        tapNamed(grid, "Insurance");
        Intent web = next(services);
        assertEquals(Travel.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.example/web/insurance", web.getStringExtra("webUrl"));
        assertEquals("Insurance", web.getStringExtra("servicename"));

        tapNamed(grid, "Aadhaar Cash");
        Intent aeps = next(services);
        assertEquals(AepsActivityNew.class.getName(), aeps.getComponent().getClassName());
        assertEquals("AepsTxnYBL", aeps.getStringExtra("menu_name"));

        tapNamed(grid, "Bus Tickets");
        Intent requested = next(services);
        assertEquals(WorkFlowRequested.class.getName(), requested.getComponent().getClassName());
        assertEquals("7001", requested.getStringExtra("serviceId"));

        tapNamed(grid, "Gold Loan");
        // Gold Loan's tile answers with the rejection remark as a toast.
        assertEquals("Documents were not clear", ShadowToast.getTextOfLatestToast());

        tapNamed(grid, "PAN Card");
        // The plans screen is seen twice. next() pops it from the plain queue, and
        // lastStartedForResult shows it was started for a result with request code 1010.
        assertEquals(ServicePurchase.class.getName(), next(services).getComponent().getClassName());
        ShadowActivity.IntentForResult plans = ShellSteps.lastStartedForResult(services);
        assertEquals(ServicePurchase.class.getName(), plans.intent.getComponent().getClassName());
        assertEquals(1010, plans.requestCode);
    }

    /**
     * With 5000 in the wallet, buys the only PAN Card plan. The server balance drops to 4410.0,
     * the service becomes GRANTED, and then the group and Home show the new balance.
     */
    @Test
    public void buyingAPlanDebitsTheWalletAndGrantsTheService() {
        String seedBalance = retailer("balance");
        setService(PAN, "retailer_service_status", "NOT_PURCHASED");
        try {
            setRetailer(5000.0, "balance");
            MainActivity main = ShellSteps.logIn();
            tapNamed(home(main).findViewById(R.id.gridview), "Cash Services");
            // MainActivity is paused while the group screen is open and resumed after it closes,
            // as happens when one screen covers another.
            ShellSteps.controller(main).pause();
            ServiceActivity services = follow(main, ServiceActivity.class);
            tapNamed(services.findViewById(R.id.gridview), "PAN Card");
            ServicePurchase purchase = follow(services, ServicePurchase.class);
            ListView plans = purchase.findViewById(R.id.listView);
            assertEquals(1, plans.getAdapter().getCount()); // the only plan: chosen already
            assertEquals("PAN card applications for one year.", text(plans.getChildAt(0), R.id.tvDescription));

            activate(purchase);
            AlertDialog done = (AlertDialog) nextDialog(null);
            assertEquals("Plan PAN Card Basic is active.", text(done.getWindow().getDecorView(), android.R.id.message));
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShellSteps.idle();
            // Closing the success dialog ends the purchase screen with RESULT_OK.
            assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
            // The plan costs 590, so the balance goes 5000.0 - 590 = 4410.0 on the server.
            assertEquals("4410.0", retailer("balance"));
            assertEquals("GRANTED", ShellSteps.serviceField(PAN, "retailer_service_status"));

            ShellSteps.returnResult(services, purchase); // the group refreshes its services and the balance
            TestSupport.idleUntil(() -> "4410.0".equals(new RetailerInfo().getBalance(services)), 30_000);
            // The tile at position 4 loses its activate label once the refreshed services arrive,
            // so the test polls for both the tile's existence and its visibility.
            TestSupport.idleUntil(() -> ((GridView) services.findViewById(R.id.gridview)).getChildAt(4) != null
                    && ((GridView) services.findViewById(R.id.gridview)).getChildAt(4).findViewById(R.id.activate).getVisibility() == View.GONE, 30_000);
            services.findViewById(R.id.img_Back).performClick();
            ShellSteps.controller(main).resume(); // the Home tab asks again after a bought plan
            // Home shows "4410" because the balance is displayed with the ".0" dropped.
            TestSupport.idleUntil(() -> "4410".equals(text(home(main), R.id.balance)), 30_000);
        } finally {
            setService(PAN, "retailer_service_status", "NOT_PURCHASED");
            setRetailer(Double.parseDouble(seedBalance), "balance");
        }
    }

    /**
     * With 1000 in the wallet, Motor Insurance's plan cannot be paid. A low-balance dialog
     * proposes adding the shortfall plus a suggested extra, and Buy starts adding that sum without
     * debiting the wallet.
     */
    @Test
    public void tooLittleBalanceOffersToAddTheDifference() throws Exception {
        String seedBalance = retailer("balance");
        setService(MOTOR, "retailer_service_status", "NOT_PURCHASED");
        try {
            setRetailer(1000.0, "balance");
            MainActivity main = ShellSteps.logIn();
            tapNamed(home(main).findViewById(R.id.gridview), "Motor Insurance");
            ServicePurchase purchase = follow(main, ServicePurchase.class);
            activate(purchase);
            Dialog info = showing(R.id.buy_click);
            assertEquals("Rs 1000", text(info.getWindow().getDecorView(), R.id.wallet_balance));
            assertEquals("2000.0", text(info.getWindow().getDecorView(), R.id.suggestedPrice));
            assertEquals("Rs 6900.0", text(info.getWindow().getDecorView(), R.id.calculated_amount)); // 5900 - 1000 + 2000
            ((EditText) info.findViewById(R.id.suggestedPrice)).setText("500");
            // Editing the suggestion to 500 recomputes at once: 5900 - 1000 + 500 = 5400.
            assertEquals("Rs 5400.0", text(info.getWindow().getDecorView(), R.id.calculated_amount));

            info.findViewById(R.id.buy_click).performClick();
            Intent addMoney = next(purchase);
            assertEquals(PayuHomeActivity.class.getName(), addMoney.getComponent().getClassName());
            // The amount to add is passed as a float extra, 5400.
            assertEquals(5400f, addMoney.getFloatExtra("AmountToAdd", 0), 0.001);
            // The chosen plan id is kept in MyFiles under PlanId while the money is being added.
            assertEquals("32", MyFiles.getData(purchase, "PlanId"));
            // Nothing has been debited before the top-up.
            assertEquals("1000.0", retailer("balance"));
        } finally {
            setRetailer(Double.parseDouble(seedBalance), "balance");
        }
    }

    /**
     * On the Plans tab, a plan row opens the buy dialog with no low-balance section because 5000
     * covers the price. Buying activates the plan, brings the balance to 4410.0 and removes the
     * plan from the list.
     */
    @Test
    public void thePlansTabSellsThePlansStillAvailable() {
        String seedBalance = retailer("balance");
        setService(PAN, "retailer_service_status", "NOT_PURCHASED");
        try {
            setRetailer(5000.0, "balance");
            MainActivity main = ShellSteps.logIn();
            ((FragmentTabHost_Native) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
            // The plan fragment and its view appear only after the tab switch has been processed,
            // so the test polls for both.
            TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("plan") != null
                    && main.getSupportFragmentManager().findFragmentByTag("plan").getView() != null, 30_000);
            View tab = main.getSupportFragmentManager().findFragmentByTag("plan").getView();
            RecyclerView list = tab.findViewById(R.id.recycler_view);
            TestSupport.idleUntil(() -> withText(list, "PAN Card Basic") != null, 30_000);
            View row = withText(list, "PAN Card Basic");
            ((View) row.getParent().getParent()).performClick();
            Dialog info = showing(R.id.buy_click);
            assertEquals(View.GONE, info.findViewById(R.id.low_balancerl).getVisibility());
            info.findViewById(R.id.buy_click).performClick();
            AlertDialog done = (AlertDialog) nextDialog(info);
            assertEquals("Plan PAN Card Basic is active.", text(done.getWindow().getDecorView(), android.R.id.message));
            assertEquals("4410.0", retailer("balance"));
            TestSupport.idleUntil(() -> withText(list, "PAN Card Basic") == null, 30_000); // bought: not offered any more
        } finally {
            setService(PAN, "retailer_service_status", "NOT_PURCHASED");
            setRetailer(Double.parseDouble(seedBalance), "balance");
        }
    }

    /**
     * With onboarding incomplete and only the service step pending, the Onboard frame shows a skip
     * on that step. Skipping restarts MainActivity and records the step as skipped and onboarding
     * as complete. The finally block restores all three fields, with ADD_MONEY set back to the
     * value read first.
     */
    @Test
    public void duringOnboardingTheServiceStepCanBeSkipped() {
        String addMoney = retailer("onboarding_steps", "ADD_MONEY", "status");
        try {
            setRetailer("0", "is_onboarding_completed");
            setRetailer("pending", "onboarding_steps", "SERVICE_SETUP", "status");
            setRetailer("completed", "onboarding_steps", "ADD_MONEY", "status");
            MainActivity main = ShellSteps.logIn("Onboard");
            // The step is a child fragment tagged tab1 inside the Onboard fragment, and it is
            // added after its parent, so it is polled for.
            TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Onboard").getChildFragmentManager()
                    .findFragmentByTag("tab1") != null, 30_000);
            View step = main.getSupportFragmentManager().findFragmentByTag("Onboard").getChildFragmentManager().findFragmentByTag("tab1").getView();
            assertEquals(View.VISIBLE, step.findViewById(R.id.skip).getVisibility());
            step.findViewById(R.id.skip).performClick();
            Intent restart = next(main); // onboarding done: the full frame again
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals("skipped", retailer("onboarding_steps", "SERVICE_SETUP", "status"));
            assertEquals("1", retailer("is_onboarding_completed"));
        } finally {
            setRetailer("1", "is_onboarding_completed");
            setRetailer("completed", "onboarding_steps", "SERVICE_SETUP", "status");
            setRetailer(addMoney, "onboarding_steps", "ADD_MONEY", "status");
        }
    }

    /**
     * With no location saved, the app asks for the shop's location and requests location
     * permission with code 5011. Once GPS gives a fix it sends that fix, and both the server and
     * RetailerInfo then record a location.
     */
    @Test
    public void theShopLocationIsAskedForAndSent() {
        try {
            setRetailer("0", "has_retailer_locations");
            MainActivity main = ShellSteps.logIn();
            AlertDialog ask = (AlertDialog) ShellSteps.dialogWith("Please share the location of your shop.");
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShellSteps.idle();
            // Yes on the dialog leads to a permission request, and 5011 is the code under which
            // the result is delivered below.
            assertEquals(5011, shadowOf(main).getLastRequestedPermission().requestCode);

            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
            // GPS is enabled on the shadow LocationManager before the permission result arrives,
            // so the provider is on when the app asks for updates.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // Robolectric does not answer permission requests by itself, so the grant and then the
            // callback are delivered by hand.
            main.onRequestPermissionsResult(5011, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            Location shop = new Location(LocationManager.GPS_PROVIDER);
            shop.setLatitude(26.9124);
            shop.setLongitude(75.7873);
            shop.setTime(System.currentTimeMillis());
            // Delivers the fix to the listeners registered on the shadow LocationManager.
            shadowOf(lm).simulateLocation(shop);
            TestSupport.idleUntil(() -> "Your shop location has been saved.".equals(ShadowToast.getTextOfLatestToast()), 30_000);
            assertEquals("1", retailer("has_retailer_locations"));
            assertEquals("1", new RetailerInfo().getHasRetailerLocation(main));
            // The latitude stored by the server comes back as the string "26.9124".
            assertEquals("26.9124", ShellSteps.lastRecord("retailer_locations", "latitude"));
        } finally {
            setRetailer("1", "has_retailer_locations");
        }
    }

    /**
     * Picks a gallery image for the avatar and passes it through the cropper. Then checks the
     * toast, a server URL for retailer 5012 with a numeric suffix, and the same URL in
     * RetailerInfo.
     */
    @Test
    public void aNewProfilePictureIsCroppedUploadedAndKept() throws Exception {
        MainActivity main = ShellSteps.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.img_avatar).performClick();
        // Tapping the avatar shows a picture dialog, and its edit button shows a chooser
        // AlertDialog.
        Dialog picture = nextDialog(before);
        picture.findViewById(R.id.fab_edit_pic).performClick();
        AlertDialog choose = (AlertDialog) nextDialog(picture);
        choose.getListView().performItemClick(null, 1, 1); // Gallery
        ShellSteps.idle();
        ShadowActivity.IntentForResult pick = ShellSteps.lastStartedForResult(main);
        // Request code 201 marks the gallery pick; the crop below uses 203.
        assertEquals(201, pick.requestCode);

        File photo = new File(main.getCacheDir(), "shop.png"); // what the gallery app hands back
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a fixed PNG to the cache, so the result's Uri points at a real image file.
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        // The gallery result carries the file's Uri as its data, and the app answers by starting
        // the cropper for a result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = ShellSteps.lastStartedForResult(main);
        assertEquals(203, crop.requestCode);
        // The cropper is built from the intent the app started, and ShellSteps.returnResult feeds
        // its result back.
        CropImageActivity cropper = start(CropImageActivity.class, crop.intent);
        ShellSteps.returnResult(main, cropper);
        TestSupport.idleUntil(() -> main.getString(R.string.profile_pic_updated).equals(ShadowToast.getTextOfLatestToast()), 30_000);
        String url = retailer("profile_image_url");
        // Only the pattern is checked, because the file name carries a number that varies.
        assertTrue(url, url.matches("https://api.example/images/profile/5012-\\d+\\.png"));
        assertEquals(url, new RetailerInfo().getProfileImageURL(main));
    }

    /**
     * The terms screen loads its page in a WebView and finishes on OK. In the shell, the social
     * icon, "Email us" and "Call us" start view, mail and dial intents, and a phone without
     * telephony gets a toast instead of a dial.
     */
    @Test
    public void termsAndTheContactLinksOpen() {
        TermsDialogActivity terms = start(TermsDialogActivity.class, new Intent());
        assertEquals("https://www.acmepay.example/retailer/terms-conditions",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        terms.onXmlOkClick(null);
        assertTrue(terms.isFinishing());

        MainActivity main = ShellSteps.logIn();
        View frame = main.getWindow().getDecorView();
        frame.findViewById(R.id.twitter).performClick();
        Intent twitter = next(main);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/exampleco", twitter.getDataString());

        withText(frame, "Email us").performClick();
        assertEquals("mailto:support@retailagent.example", next(main).getDataString());

        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // With a GSM phone type, "Call us" offers its numbers in a dialog, and the first number
        // starts ACTION_DIAL.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        Dialog before = ShadowDialog.getLatestDialog();
        withText(frame, "Call us").performClick();
        Dialog numbers = nextDialog(before);
        numbers.findViewById(R.id.tv_firstnumber).performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18001234567", dial.getDataString());

        // With PHONE_TYPE_NONE the same entry shows the no_call toast.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        withText(frame, "Call us").performClick();
        assertEquals(main.getString(R.string.no_call), ShadowToast.getTextOfLatestToast());
    }
}
