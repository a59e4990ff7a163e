/*
 * Drives the recharge screens under Robolectric from the Home RECHARGE tile. Each test starts on
 * FlexiRechargeHome, opens a form from its service list and fills it, and confirm carries the form
 * through TransactionComplete until a status shows. Server-side balance and transaction numbers
 * from State are compared with what the screens and RetailerInfo show. Plan pickers and the sale
 * report list are built by hand from the intents the screens started, and plan choices are fed
 * back with receiveResult. Helpers idle the main looper after each change, since the forms'
 * lookups and listeners run there.
 */
package com.misavia.flexi;

import static com.misavia.ezetap.ServicesTestSupport.next;
import static com.misavia.ezetap.ServicesTestSupport.select;
import static com.misavia.ezetap.ServicesTestSupport.started;
import static com.misavia.ezetap.ServicesTestSupport.tapHomeTile;
import static com.misavia.mobileapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.standin.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import utility.RetailerInfo;

@RunWith(AppTestRunner.class)
public class RechargeTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    private FlexiRechargeHome home;

    /** Home: the RECHARGE group's tile. */
    @Before
    public void openRechargeHome() throws Exception {
        home = next(tapHomeTile(app, "RECHARGE"), FlexiRechargeHome.class);
    }

    /**
     * Clicks the list row whose item equals the service name and returns the form it starts; fails
     * the test if no row matches.
     */
    private Flexi_Recharge form(String service) {
        ListView list = home.findViewById(R.id.flexi_services);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(service)) {
                shadowOf(list).performItemClick(i);
                return next(home, Flexi_Recharge.class);
            }
        }
        throw new AssertionError(service + " not listed");
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock on.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        // The field takes focus before its text is set, and the looper is idled after, so work its
        // listeners post has run when the helper returns.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Proceed on the form, confirm on the next screen; returns it once the recharge has its final status. */
    private static TransactionComplete confirm(Flexi_Recharge form) {
        form.findViewById(R.id.tvRechargeProceed).performClick();
        TransactionComplete done = next(form, TransactionComplete.class);
        // the reference number is the uptime plus the party code; each sandbox starts at the same uptime
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() % 86_400_000));
        done.findViewById(R.id.tvconfirm).performClick();
        // Confirm sends the recharge; the status block becomes visible only once a result is
        // shown, within 10 seconds.
        idleUntil(() -> done.findViewById(R.id.llTransStatus).getVisibility() == View.VISIBLE, 10000);
        return done;
    }

    /**
     * Fills a mobile recharge up to its amount; the amount is typed only after the field is
     * enabled, and "" leaves it blank.
     */
    private Flexi_Recharge prepaid(String number, String circleName, String amount) {
        Flexi_Recharge form = form("Mobile Recharge");
        type(form, R.id.etMobileNo, number); // 10 digits: the operator and circle lookup
        Spinner circle = form.findViewById(R.id.spinMobrechargeCircle);
        // The circle spinner appears only after the number lookup answers.
        idleUntil(() -> circle.getVisibility() == View.VISIBLE, 10000);
        idle();
        // Robolectric's Spinner calls its listener at once and again at layout, which resets the auto-filled circle
        select(circle, circleName);
        idleUntil(() -> form.findViewById(R.id.etMobileRechargeAmt).isEnabled(), 10000); // getPlan: direct NO
        type(form, R.id.etMobileRechargeAmt, amount);
        return form;
    }

    /**
     * The wallet balance as held server-side, not the app's cached copy.
     */
    private static double serverBalance() {
        return Double.parseDouble(State.retailerString("balance"));
    }

    @Test
    public void prepaidRechargeFindsOperatorAndDebitsTheWallet() {
        double before = serverBalance();
        Flexi_Recharge form = prepaid("9876501234", "Rajasthan", "199");
        // The operator is filled in from the number's lookup, not chosen by the test.
        assertEquals("Skyline Mobile", ((Spinner) form.findViewById(R.id.spinMobrechargeOperator)).getSelectedItem());
        TransactionComplete done = confirm(form);
        assertEquals("SUCCESS", text(done, R.id.tvRechargeStatus));
        // The wallet is debited by exactly the amount.
        assertEquals(before - 199, serverBalance(), 0.001);
        // The app's cached balance catches up asynchronously, so it is awaited rather than
        // asserted at once.
        idleUntil(() -> new RetailerInfo().getBalance(app).equals(State.retailerString("balance")), 10000);
        assertEquals(State.retailerString("LastTransNo"), text(done, R.id.txttransno));
    }

    @Test
    public void dthRechargeTakesThePlanPriceAndItsCharge() {
        double before = serverBalance();
        Flexi_Recharge form = form("DTH Recharge");
        type(form, R.id.etDthDataCardNo, "30012345678");
        type(form, R.id.etMobileNo, "9812300000");
        select(form.findViewById(R.id.spinMobrechargeOperator), "StarView DTH");
        form.findViewById(R.id.viewplan).performClick();
        Intent[] plansIntent = new Intent[1];
        idleUntil(() -> (plansIntent[0] = started(form, ViewPlanActivity.class)) != null, 10000); // getPlan, then the plan list
        ViewPlanActivity plans = Robolectric.buildActivity(ViewPlanActivity.class, plansIntent[0]).setup().get();
        idle();
        RecyclerView list = plans.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // Family Pack, Rs 265.50
        // Returns the picked plan to the form as the result of its plan request.
        shadowOf(form).receiveResult(plansIntent[0], Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        // The convenience charge appears once the plan is applied, so it marks the form as ready.
        idleUntil(() -> form.findViewById(R.id.tvConvCharges).getVisibility() == View.VISIBLE, 10000);
        assertEquals("265.50", text(form, R.id.etMobileRechargeAmt));
        // A picked plan locks the amount field.
        assertFalse(form.findViewById(R.id.etMobileRechargeAmt).isEnabled());
        assertEquals("Convienence Charge : 2.66", text(form, R.id.tvConvCharges));
        TransactionComplete done = confirm(form);
        assertEquals("SUCCESS", text(done, R.id.tvRechargeStatus));
        // The debit is price plus charge: 265.50 + 2.66 = 268.16.
        assertEquals(before - 268.16, serverBalance(), 0.001);
    }

    @Test
    public void aPlanOfTheFormerOperatorIsNotSent() {
        // The amount is left blank, since a plan is picked next.
        Flexi_Recharge form = prepaid("9876501234", "Rajasthan", "");
        form.findViewById(R.id.viewplan).performClick();
        Intent[] plansIntent = new Intent[1];
        idleUntil(() -> (plansIntent[0] = started(form, ViewPlanActivity.class)) != null, 10000);
        ViewPlanActivity plans = Robolectric.buildActivity(ViewPlanActivity.class, plansIntent[0]).setup().get();
        idle();
        ((RecyclerView) plans.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(form).receiveResult(plansIntent[0], Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        idle();
        // Changing operator and circle after the plan was picked leaves a planId that belongs to
        // the former operator.
        select(form.findViewById(R.id.spinMobrechargeOperator), "Nova Tel");
        select(form.findViewById(R.id.spinMobrechargeCircle), "Delhi");
        type(form, R.id.etMobileRechargeAmt, "239");
        form.findViewById(R.id.tvRechargeProceed).performClick();
        // The started intent must carry an empty planId, so the earlier plan is dropped.
        assertEquals("", started(form, TransactionComplete.class).getStringExtra("planId"));
    }

    @Test
    public void aServiceOpenedByANotificationIsNotOpenedAgainOnRecreation() {
        // Copies the home intent and asks it to open the first service, as a notification would.
        Intent intent = new Intent(home.getIntent()).putExtra("positiontoopen", 0);
        ActivityController<FlexiRechargeHome> controller = Robolectric.buildActivity(FlexiRechargeHome.class, intent).setup();
        assertNotNull(started(controller.get(), Flexi_Recharge.class));
        // recreate builds a new activity with the same intent; the form must not be started a
        // second time.
        controller.recreate();
        assertNull(started(controller.get(), Flexi_Recharge.class));
    }

    @Test
    public void numbersTheValidatorsRejectAreNotSent() {
        Flexi_Recharge mobile = form("Mobile Recharge");
        // Five digits fail the mobile check.
        type(mobile, R.id.etMobileNo, "98765");
        mobile.findViewById(R.id.tvRechargeProceed).performClick();
        assertEquals(app.getString(R.string.incorrect_mobile_no), String.valueOf(((EditText) mobile.findViewById(R.id.etMobileNo)).getError()));
        Flexi_Recharge dth = form("DTH Recharge");
        // A four-digit DTH number is refused.
        type(dth, R.id.etDthDataCardNo, "1234");
        dth.findViewById(R.id.tvRechargeProceed).performClick();
        assertEquals(app.getString(R.string.invalid_dth_no), String.valueOf(((EditText) dth.findViewById(R.id.etDthDataCardNo)).getError()));
        assertEquals(null, started(dth, TransactionComplete.class));
    }

    @Test
    public void pendingRechargeIsSettledByTheReQuery() {
        // confirm returns once a status shows; for this number the first one shown is not yet
        // SUCCESS.
        TransactionComplete done = confirm(prepaid("7012345678", "Mumbai", "179"));
        idleUntil(() -> text(done, R.id.tvRechargeStatus).equals("SUCCESS"), 10000); // PENDING, then the automatic reQuery
        // Once the recharge is settled, the follow-up menus are shown.
        assertEquals(View.VISIBLE, done.findViewById(R.id.llMenus).getVisibility());
    }

    @Test
    public void saleReportListsTheRechargesOfANumber() {
        // A recharge is made first so that the report has one row for this number.
        confirm(prepaid("9876505555", "Rajasthan", "58"));
        home.findViewById(R.id.tvSaleReport).performClick();
        SaleReportFlexi report = next(home, SaleReportFlexi.class);
        select(report.findViewById(R.id.search_by_list), "Recharge Device");
        type(report, R.id.etRechargeNum, "9876505555");
        report.findViewById(R.id.tv_Submit).performClick();
        Intent[] listIntent = new Intent[1];
        idleUntil(() -> (listIntent[0] = started(report, SaleReportList.class)) != null, 10000);
        SaleReportList list = Robolectric.buildActivity(SaleReportList.class, listIntent[0]).setup().get();
        idle();
        RecyclerView rows = list.findViewById(R.id.saleList);
        // The number is used by no other test here, so exactly one recharge is listed.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SUCCESS", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // The amount is shown with two decimals: 58 becomes "Rs 58.00".
        assertEquals("Rs 58.00", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
    }
}
