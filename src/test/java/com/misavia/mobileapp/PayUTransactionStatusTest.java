/*
 * Checks how the payment result screen handles a plan purchase saved as pending in MyFiles under
 * PlanId and TotalAmount. open() starts PayUTransactionStatus with a successful result of 600 for
 * OLP100001. In the first half, a pending total of 590.00 is bought: the retry button is hidden,
 * an alert confirms the plan, the server balance drops by 590, and the PlanId file is removed. In
 * the second half, the pending total is set one above the balance, so the plan is dropped without
 * a purchase or a result alert.
 */
package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import utility.MyFiles;
import utility.RetailerInfo;

/** Payment result: a plan purchase left pending for want of balance completes once the refreshed balance covers it. */
@RunWith(AppTestRunner.class)
public class PayUTransactionStatusTest {

    private PayUTransactionStatus open(Context context) {
        Intent intent = new Intent(context, PayUTransactionStatus.class).putExtra("transStatus", "success")
                .putExtra("transNo", "OLP100001").putExtra("transAmount", "600");
        return Robolectric.buildActivity(PayUTransactionStatus.class, intent).setup().get();
    }

    @Test
    public void aPendingPlanIsBoughtWhenTheBalanceCoversItAndDroppedWhenNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PaymentTestLogin.logIn(context);
        double before = PaymentTestLogin.balance();
        MyFiles.saveData(context, "PlanId", "31");
        MyFiles.saveData(context, "TotalAmount", "590.00");
        PayUTransactionStatus screen = open(context);
        assertEquals(View.GONE, screen.findViewById(R.id.btnRetry_xml).getVisibility());
        assertEquals("Plan PAN Card Basic is active.", PaymentTestLogin.awaitAlert());
        // The locally stored balance still shows the earlier value, while the server's is 590
        // lower.
        assertEquals(before, Double.parseDouble(new RetailerInfo().getBalance(context)), 0.001);
        assertEquals(before - 590, PaymentTestLogin.balance(), 0.001);
        assertFalse(MyFiles.fileExistance(context, "PlanId"));

        ShadowAlertDialog.reset();
        MyFiles.saveData(context, "PlanId", "31");
        // One more than the current balance, so the balance cannot cover the plan.
        MyFiles.saveData(context, "TotalAmount", String.valueOf(before + 1));
        open(context);
        TestSupport.idleUntil(() -> !MyFiles.fileExistance(context, "PlanId"), 20_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only a progress dialog or no alert at all is allowed, so no plan confirmation was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(before - 590, PaymentTestLogin.balance(), 0.001);
    }
}
