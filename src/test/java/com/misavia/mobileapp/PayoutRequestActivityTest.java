/*
 * Opens the cash payout screen through the drawer after a full login and checks it against State's
 * retailer data. The first test covers an amount above the balance, a request that goes through
 * and lowers the balance, and the list of last requests. The second test selects the second
 * beneficiary and checks that the screen flags it, that the request is refused and that the
 * balance is unchanged.
 */
package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Cash payout request (drawer "PayoutRequestAndroid"): beneficiaries and balance from initpayout, then payoutrequest. */
@RunWith(AppTestRunner.class)
public class PayoutRequestActivityTest {

    /**
     * Idling the main looper after fromDrawer runs the work the screen posted while it was set up,
     * before the test reads its views.
     */
    private PayoutRequestActivity open() throws Exception {
        PayoutRequestActivity activity = PaymentTestLogin.fromDrawer("Payout", "Cash Payout", PayoutRequestActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aPayoutRequestHoldsTheAmountAndIsListedAmongTheLastRequests() throws Exception {
        PayoutRequestActivity activity = open();
        Spinner beneficiaries = activity.findViewById(R.id.added_benefeciary);
        // Two beneficiaries are expected; the default first one fills the account number and keeps
        // the message hidden.
        assertEquals(2, beneficiaries.getCount());
        assertEquals("50100123456789", ((EditText) activity.findViewById(R.id.etAccountNumber)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_message).getVisibility());

        double before = PaymentTestLogin.balance();
        EditText amount = activity.findViewById(R.id.etAmount);
        // This is one more than the whole-number part of the balance, so it always exceeds it: a
        // balance of 5000.75 gives 5001, which is more than 5000.75. The screen refuses it with a
        // toast, without showing a dialog.
        amount.setText(String.valueOf((long) before + 1));
        activity.onClickProceed(amount);
        assertEquals(activity.getString(R.string.amount_avail_check), ShadowToast.getTextOfLatestToast());

        amount.setText("1200");
        activity.onClickProceed(amount);
        String message = PaymentTestLogin.awaitAlert();
        assertTrue(message, message.startsWith("Payout request of Rs 1200 to Asha Verma sent"));
        // The balance is read from State again after the success alert, and the 0.001 delta
        // absorbs double rounding.
        assertEquals(before - 1200, PaymentTestLogin.balance(), 0.001);

        // Opening the screen again logs in once more and gives a fresh instance whose
        // last-requests button is tapped.
        PayoutRequestActivity again = open();
        again.findViewById(R.id.lastrequest).performClick();
        Intent last = shadowOf(again).getNextStartedActivity();
        LasttransactionPayout list = Robolectric.buildActivity(LasttransactionPayout.class, last).setup().get();
        ListView rows = list.findViewById(R.id.list_last_requests);
        assertTrue(rows.getCount() >= 1);
        // The new request is expected in the last row of the list.
        assertTrue(rows.getAdapter().getItem(rows.getCount() - 1).toString().contains("Asha Verma, HDFC BANK 50100123456789"));
    }

    @Test
    public void aBeneficiaryNotApprovedIsFlaggedAndRefused() throws Exception {
        PayoutRequestActivity activity = open();
        Spinner beneficiaries = activity.findViewById(R.id.added_benefeciary);
        // Index 1 is the second beneficiary; idling lets the selection be delivered before the
        // message's visibility is checked.
        beneficiaries.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_message).getVisibility());
        double before = PaymentTestLogin.balance();
        EditText amount = activity.findViewById(R.id.etAmount);
        amount.setText("500");
        activity.onClickProceed(amount);
        // Waits up to 20 seconds for the first toast, which carries the refusal.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0, 20_000);
        assertEquals("Beneficiary Ravi Verma is not approved yet", ShadowToast.getTextOfLatestToast());
        // The unchanged balance shows that nothing was debited for the refused beneficiary.
        assertEquals(before, PaymentTestLogin.balance(), 0.001);
    }
}
