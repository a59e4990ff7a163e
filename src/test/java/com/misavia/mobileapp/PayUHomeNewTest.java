/*
 * Drives the add-money screen, PayuHomeActivity, opened from the drawer. open() signs in and waits
 * for the six payment modes in the mode_selection grid, pick() chooses a mode by position and
 * types an amount, and submit() presses the button. For each gateway, the test waits for the
 * screen started for a result, builds that screen from the same intent, and hands its result back
 * with returnResult the way Android would. The static paid flags on PayUBaseActivity and
 * BaseRazorpay decide whether those screens report a paid outcome. Wallet effects are checked by
 * comparing PaymentTestLogin.balance() before and after.
 */
package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belretec.intent.modules.intentpay.IntentPayActivity;
import com.belretec.intent.modules.receipt.IntentPayReceiptActivity;
import com.misavia.payuui.Activity.PayUBaseActivity;
import com.misavia.standin.UpiApp;
import com.paynimo.android.payment.PaymentModesActivity;
import com.razorpay.BaseRazorpay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import utility.RetailerInfo;

/** Add money (drawer "olp" -> PayuHomeActivity/PayUHomeNew): modes and limits, then the mode's gateway. */
@RunWith(AppTestRunner.class)
public class PayUHomeNewTest {
    /**
     * Set by open(); pick, submit and the tests all read it, so open() must run first.
     */
    private PayuHomeActivity activity;

    @After
    public void tearDown() {
        // These flags are static and outlive the test instance, so they are reset after every
        // test; otherwise a paid outcome would carry into the next one.
        PayUBaseActivity.paid = false;
        BaseRazorpay.paid = false;
    }

    private void idle() {
        // Advances the main looper clock by three seconds, running posted tasks and any delayed
        // ones that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Logs in and opens the add-money screen; its master data fills the mode grid. */
    private RecyclerView open() throws Exception {
        activity = PaymentTestLogin.fromDrawer("Payments", "Add Money", PayuHomeActivity.class);
        RecyclerView modes = activity.findViewById(R.id.mode_selection);
        // Waits up to 20 s for the master data and for all six tiles to be laid out; the tests
        // depend on that order: 1 net banking, 2 UPI, 3 card, 5 the PaymentModesActivity gateway.
        TestSupport.idleUntil(() -> modes.getAdapter() != null && modes.getChildCount() == 6, 20_000);
        return modes;
    }

    private void pick(RecyclerView modes, int position, String amount) {
        // Idles after the click so the chosen mode's fields are shown before the amount is typed.
        modes.getChildAt(position).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.txtPayUAmount)).setText(amount);
    }

    private void submit() {
        // Idles first so earlier text and selection changes are handled before the click.
        idle();
        activity.findViewById(R.id.submit_button).performClick();
    }

    /** Waits for host to start a screen of this type for a result (other starts on record are skipped). */
    private ShadowActivity.IntentForResult awaitStarted(Activity host, Class<?> started) {
        // A one-element array lets the lambda hand out the match, since it can only capture
        // effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        TestSupport.idleUntil(() -> {
            // Drains the record of starts for a result; non-matching ones are consumed and
            // dropped, so a later call will not see them.
            while ((next[0] = shadowOf(host).getNextStartedActivityForResult()) != null) {
                if (started.getName().equals(next[0].intent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        }, 20_000);
        // Null unless a poll found a start of the wanted type.
        return next[0];
    }

    /** Hands the started screen's result back to the screen that started it, as Android does when it finishes. */
    private void returnResult(Activity host, Intent request, Activity finished) {
        // The finished screen sets its result before finishing, so waiting for isFinishing ensures
        // the code and intent read next are final.
        TestSupport.idleUntil(finished::isFinishing, 20_000);
        // Delivers the result to host's onActivityResult with the original request intent, as
        // Android does when the started screen closes.
        shadowOf(host).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Net banking through PayU: Rs 500 for HDFC Bank; returns the result screen. */
    /** UPI mode with the amount and a description, submitted: the UPI intent SDK's request. */
    private Intent upiTopUp(String amount) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView modes = open();
        pick(modes, 2, amount);
        ((EditText) activity.findViewById(R.id.txtUPIDesc)).setText("Wallet top-up");
        submit();
        // Returns the request for the UPI intent SDK screen, so the test can build that screen and
        // later pass its result back to the add-money screen.
        return awaitStarted(activity, IntentPayActivity.class).intent;
    }

    private PayUTransactionStatus payByNetBanking(boolean paid) throws Exception {
        RecyclerView modes = open();
        pick(modes, 1, "500");
        Spinner banks = activity.findViewById(R.id.spnPayBank);
        // Choosing net banking shows the bank chooser; before that the chooser is hidden, as the
        // validation test relies on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_selectBank).getVisibility());
        banks.setSelection(1);
        submit();
        Intent checkout = awaitStarted(activity, PayUBaseActivity.class).intent;
        // The chosen spinner entry reaches the checkout intent as the SELECTEDBANK extra.
        assertEquals("HDFB::HDFC", checkout.getStringExtra("SELECTEDBANK"));
        // Set before the checkout screen is built, because the flag decides the result that screen
        // reports.
        PayUBaseActivity.paid = paid;
        returnResult(activity, checkout, Robolectric.buildActivity(PayUBaseActivity.class, checkout).setup().get());
        // Once the checkout result arrives, the add-money screen starts PayUTransactionStatus, and
        // that intent is used to build the status screen.
        Intent result = PaymentTestLogin.next(activity, PayUTransactionStatus.class);
        return Robolectric.buildActivity(PayUTransactionStatus.class, result).setup().get();
    }

    @Test
    public void aPaidNetBankingTopUpCreditsTheWallet() throws Exception {
        double before = PaymentTestLogin.balance();
        PayUTransactionStatus status = payByNetBanking(true);
        assertEquals("success", ((TextView) status.findViewById(R.id.transStatus_xml)).getText().toString());
        assertEquals("500", ((TextView) status.findViewById(R.id.transAmount_xml)).getText().toString());
        assertEquals("Make Another Payment", ((TextView) status.findViewById(R.id.btnRetry_xml)).getText().toString());
        // Paid case: the wallet must rise by exactly 500, within 0.001.
        assertEquals(before + 500, PaymentTestLogin.balance(), 0.001);
    }

    @Test
    public void anUnpaidTopUpLeavesTheBalance() throws Exception {
        double before = PaymentTestLogin.balance();
        PayUTransactionStatus status = payByNetBanking(false);
        assertEquals("failure", ((TextView) status.findViewById(R.id.transStatus_xml)).getText().toString());
        assertEquals("Retry Payment", ((TextView) status.findViewById(R.id.btnRetry_xml)).getText().toString());
        // Unpaid case: the retry label changes and the balance stays where it was.
        assertEquals(before, PaymentTestLogin.balance(), 0.001);
    }

    @Test
    public void amountsOutsideTheModeLimitsAndMissingChoicesAreRefused() throws Exception {
        RecyclerView modes = open();
        pick(modes, 1, "500");
        submit();
        // Net banking submitted with no bank chosen is refused with the select_bank_option toast.
        assertEquals(activity.getString(R.string.select_bank_option), ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.spnPayBank)).setSelection(2);
        ((EditText) activity.findViewById(R.id.txtPayUAmount)).setText("99");
        submit();
        // 99 and then 50001 fall outside the mode's limits, and each is refused with a toast
        // naming the value.
        assertEquals("Amount Should Be Greater Than 99", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.txtPayUAmount)).setText("50001");
        submit();
        assertEquals("Amount Should Be Less Than 50001", ShadowToast.getTextOfLatestToast());
        pick(modes, 2, "300");
        submit();
        // UPI with an amount but no description is refused as well.
        assertEquals("Please Enter Description", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started;
        // Any start still on record must target PayuHomeActivity itself, which shows that none of
        // the refused submits reached a gateway.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertEquals(PayuHomeActivity.class.getName(), started.intent.getComponent().getClassName());
        }
    }

    @Test
    public void aPaynimoTopUpDeclinedByTheBankIsShown() throws Exception {
        RecyclerView modes = open();
        pick(modes, 5, "400");
        submit();
        // Mode 5 opens PaymentModesActivity; the result it hands back is shown as the failure
        // toast.
        Intent checkout = awaitStarted(activity, PaymentModesActivity.class).intent;
        returnResult(activity, checkout, Robolectric.buildActivity(PaymentModesActivity.class, checkout).setup().get());
        assertEquals("Transaction Status - Failure", ShadowToast.getTextOfLatestToast());
    }

    /** A card top-up of Rs 200 through Razorpay: its card form, filled in with the expiry as typed. */
    private Dialog cardForm(String expiry) throws Exception {
        RecyclerView modes = open();
        pick(modes, 3, "200");
        submit();
        // The card mode shows its form in a dialog; the wait matches only a dialog that holds
        // cardNumber, so any other dialog shown first is not mistaken for it.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cardNumber) != null, 20_000);
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.expiry)).setText(expiry);
        ((EditText) card.findViewById(R.id.cvv)).setText("123");
        ((EditText) card.findViewById(R.id.name)).setText("Asha Verma");
        return card;
    }

    @Test
    public void aPaidCardTopUpThroughRazorpayCreditsTheWallet() throws Exception {
        Dialog card = cardForm("09/31");
        double before = PaymentTestLogin.balance(); // the wallet moves only when a paid order settles
        // Set before the card submit, so the order is reported paid.
        BaseRazorpay.paid = true;
        card.findViewById(R.id.submit_card_details).performClick();
        // The status dialog is recognised by its tableRow3 view.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tableRow3) != null, 20_000);
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("Success", ((TextView) status.findViewById(R.id.status)).getText().toString());
        assertEquals("Money added to your wallet", ((TextView) status.findViewById(R.id.success_msg)).getText().toString());
        assertEquals(before + 200, PaymentTestLogin.balance(), 0.001);
    }

    @Test
    public void aCardExpiryTypedWithoutTheSlashIsAskedForAgain() throws Exception {
        Dialog card = cardForm("0931");
        card.findViewById(R.id.submit_card_details).performClick();
        // "0931" has no slash, so it is refused with a toast and the form stays open to be
        // corrected.
        assertEquals("Please enter expiry as MM/YY", ShadowToast.getTextOfLatestToast());
        assertTrue(card.isShowing());
    }

    @Test
    public void aUpiCollectTopUpGetsTheUpiServersDeclinedAnswer() throws Exception {
        Intent sdkRequest = upiTopUp("1500");
        IntentPayActivity sdk = Robolectric.buildActivity(IntentPayActivity.class, sdkRequest).setup().get();
        idle();
        // The first row of the SDK's list is the collect entry, where a payer VPA is typed.
        View collect = ((RecyclerView) sdk.findViewById(R.id.recyclerView)).getChildAt(0);
        ((EditText) collect.findViewById(R.id.payervpaEditText)).setText("asha@okbank");
        collect.findViewById(R.id.proceedTextView).performClick();
        // Proceeding starts the receipt screen, which here shows the failed-transaction text.
        Intent receiptRequest = awaitStarted(sdk, IntentPayReceiptActivity.class).intent;
        IntentPayReceiptActivity receipt = Robolectric.buildActivity(IntentPayReceiptActivity.class, receiptRequest).setup().get();
        assertEquals(activity.getString(R.string.intentsdk_transaction_failed), ((TextView) receipt.findViewById(R.id.successTextView)).getText().toString());
        // Results go back in the reverse order of the starts, receipt to SDK and then SDK to the
        // add-money screen, which shows a toast naming the amount and the payer.
        returnResult(sdk, receiptRequest, receipt);
        returnResult(activity, sdkRequest, sdk);
        assertEquals("Collect request of Rs 1500 to asha@okbank declined by the payer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUpiTopUpApprovedInTheUpiAppCreditsTheWallet() throws Exception {
        double before = PaymentTestLogin.balance();
        Intent sdkRequest = upiTopUp("300");
        ComponentName upiApp = new ComponentName("in.upi.app", "in.upi.app.Pay");
        // Registers an activity that answers VIEW intents with the upi scheme, so the SDK has an
        // app to list.
        IntentFilter upiLinks = new IntentFilter(Intent.ACTION_VIEW);
        upiLinks.addDataScheme("upi");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(upiApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(upiApp, upiLinks);
        IntentPayActivity sdk = Robolectric.buildActivity(IntentPayActivity.class, sdkRequest).setup().get();
        RecyclerView apps = sdk.findViewById(R.id.recyclerView);
        idle();
        // Clicking the first app row starts that app with a upi URI; its "am" query parameter
        // carries the amount, 300.
        apps.getChildAt(0).performClick();
        Intent pay = shadowOf(sdk).getNextStartedActivityForResult().intent;
        assertEquals("in.upi.app", pay.getPackage());
        assertEquals("300", pay.getData().getQueryParameter("am"));
        // UpiApp.reply builds the app's answer from the request URI, here with true for an
        // approved payment, and it is returned under the response extra.
        Intent reply = new Intent().putExtra("response", UpiApp.reply(pay.getData().toString(), true));
        shadowOf(sdk).receiveResult(pay, Activity.RESULT_OK, reply);
        Intent receiptRequest = awaitStarted(sdk, IntentPayReceiptActivity.class).intent;
        IntentPayReceiptActivity receipt = Robolectric.buildActivity(IntentPayReceiptActivity.class, receiptRequest).setup().get();
        assertEquals(activity.getString(R.string.intentsdk_transaction_success), ((TextView) receipt.findViewById(R.id.successTextView)).getText().toString());
        returnResult(sdk, receiptRequest, receipt);
        returnResult(activity, sdkRequest, sdk);

        // Waits for the success dialog, which is recognised by its success_msg view.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.success_msg) != null, 20_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Successful Transaction", ((TextView) dialog.findViewById(R.id.success_msg)).getText().toString());
        assertEquals("300", ((TextView) dialog.findViewById(R.id.transAmount_xml)).getText().toString());
        assertEquals(before + 300, PaymentTestLogin.balance(), 0.001);
        // The balance that RetailerInfo keeps locally must match the server's after the top-up.
        assertEquals(PaymentTestLogin.balance(), Double.parseDouble(new RetailerInfo().getBalance(activity)), 0.001);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
