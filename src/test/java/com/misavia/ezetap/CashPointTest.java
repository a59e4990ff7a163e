/*
 * Drives the cash point flows end to end under Robolectric. Each test logs in, opens the Cash
 * Services tile and picks a service tile. The reader status set through
 * ServicesRoutes.cashPointDevice decides whether that leads to the card or cash form, the
 * activation screen or the request screen. Screens are chained with next, which waits for the
 * started intent and builds that activity. The card terminal is answered by building
 * EzeTerminalActivity from its captured intent and feeding its result back. The reader status
 * outlives a test, so the blocked-reader test sets it back to ACTIVE at its end.
 */
package com.misavia.ezetap;

import static com.misavia.ezetap.ServicesTestSupport.dialogText;
import static com.misavia.ezetap.ServicesTestSupport.next;
import static com.misavia.ezetap.ServicesTestSupport.select;
import static com.misavia.ezetap.ServicesTestSupport.started;
import static com.misavia.ezetap.ServicesTestSupport.tapHomeTile;
import static com.misavia.mobileapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.eze.api.EzeTerminalActivity;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.ServiceActivity;
import com.misavia.standin.ServicesRoutes;
import com.misavia.standin.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utility.RetailerInfo;

/** Cash point from Home: Cash Services tile, a service tile, the device lookup and what follows it. */
@RunWith(AppTestRunner.class)
public class CashPointTest {
    /**
     * Application context, used both to log in and to read expected strings from resources.
     */
    private final Context app = ApplicationProvider.getApplicationContext();

    /** Home -> Cash Services -> the service at this position (0 card sale, 1 cash at POS), with the reader in this state. */
    private ServiceActivity tapService(int position, String readerStatus) throws Exception {
        // The reader status must be set before the tile is tapped; null means no reader, which the
        // tests see as the "have a device?" dialog.
        ServicesRoutes.cashPointDevice(readerStatus);
        MainActivity main = tapHomeTile(app, "CASH");
        ServiceActivity services = next(main, ServiceActivity.class);
        ((GridView) services.findViewById(R.id.gridview)).performItemClick(null, position, position);
        return services;
    }

    /** The card terminal answers the request {@code from} sent it; returns that request. */
    private static JSONObject terminalAnswers(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] request = new Intent[1];
        // started pops intents as it scans, so each call sees only intents not yet looked at; the
        // wait is capped at 10 seconds.
        idleUntil(() -> (request[0] = started(from, EzeTerminalActivity.class)) != null, 10000);
        // The terminal is only created, not fully set up; its result code and intent are read from
        // its shadow right after.
        EzeTerminalActivity terminal = Robolectric.buildActivity(EzeTerminalActivity.class, request[0]).create().get();
        // Delivers the terminal's result to from as the answer to that very request intent.
        shadowOf(from).receiveResult(request[0], shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
        // The payload sent to the terminal is a JSON string in the "request" extra; callers read
        // fields such as userName from it.
        return new JSONObject(request[0].getStringExtra("request"));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Amount and mobile on the card or cash screen, Proceed, Confirm with the reader; returns the reader's init request. */
    private JSONObject pay(Activity form, String amount) throws Exception {
        type(form, R.id.editTextAmount, amount);
        type(form, R.id.editTextMobileNo, "9812345678");
        form.findViewById(R.id.btnProceed).performClick();
        // The confirmation screen makes a first terminal round, the init request, which must be
        // answered before Confirm is pressed.
        EzeTapConfirmationScreen confirm = next(form, EzeTapConfirmationScreen.class);
        JSONObject init = terminalAnswers(confirm);
        // The balance is read after init and before Confirm, so only this payment's credit is
        // measured.
        double before = Double.parseDouble(State.retailerString("balance"));
        confirm.findViewById(R.id.btnConfirm).performClick(); // gettransno, then the reader
        // Second terminal round, the payment itself; its request is not kept.
        terminalAnswers(confirm);
        idleUntil(() -> started(confirm, MainActivity.class) != null, 10000); // transactiondetail, back home
        // For example, a balance of 5000 and an amount of 1500 must end at 6500; the 0.001
        // tolerance absorbs double rounding.
        assertEquals(before + Double.parseDouble(amount), Double.parseDouble(State.retailerString("balance")), 0.001);
        // After the return home, the app's stored balance must equal the server-side one.
        assertEquals(Double.parseDouble(State.retailerString("balance")), Double.parseDouble(new RetailerInfo().getBalance(app)), 0.001);
        assertEquals(State.retailerString("LastTransNo"), new RetailerInfo().getLastTransNo(app));
        return init;
    }

    @Test
    public void cardSaleCreditsTheWallet() throws Exception {
        // Status ACTIVE leads straight to the card form at position 0.
        EzeTapCard card = next(tapService(0, "ACTIVE"), EzeTapCard.class);
        type(card, R.id.editTextEmail, "buyer@example.com");
        // The init request names the active reader, so its userName is that reader's serial.
        assertEquals("TP20000123", pay(card, "1500").getString("userName"));
    }

    @Test
    public void cashAtPosCreditsTheWallet() throws Exception {
        // Position 1 with an active reader opens the cash form, and pay makes all the checks.
        pay(next(tapService(1, "ACTIVE"), EzeTapCash.class), "2000");
    }

    /** The customer backs out of the card terminal, which closes with no answer: the confirmation screen stays. */
    @Test
    public void cancelledCardPaymentKeepsTheScreen() throws Exception {
        EzeTapCard card = next(tapService(0, "ACTIVE"), EzeTapCard.class);
        type(card, R.id.editTextAmount, "1500");
        type(card, R.id.editTextMobileNo, "9812345678");
        card.findViewById(R.id.btnProceed).performClick();
        EzeTapConfirmationScreen confirm = next(card, EzeTapConfirmationScreen.class);
        // Only the init round is answered, so that Confirm can be pressed.
        terminalAnswers(confirm);
        confirm.findViewById(R.id.btnConfirm).performClick();
        Intent[] request = new Intent[1];
        idleUntil(() -> (request[0] = started(confirm, EzeTerminalActivity.class)) != null, 10000);
        // The terminal is never built here: RESULT_CANCELED with a null intent is what the screen
        // sees when the terminal closes with no answer.
        shadowOf(confirm).receiveResult(request[0], Activity.RESULT_CANCELED, null);
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void cardScreenRejectsWhatTheCodeRejects() throws Exception {
        EzeTapCard card = next(tapService(0, "ACTIVE"), EzeTapCard.class);
        EditText amount = card.findViewById(R.id.editTextAmount), mobile = card.findViewById(R.id.editTextMobileNo);
        // 0.5 is refused as an amount, with the error set on the amount field.
        type(card, R.id.editTextAmount, "0.5");
        type(card, R.id.editTextMobileNo, "9812345678");
        card.findViewById(R.id.btnProceed).performClick();
        assertEquals(app.getString(R.string.ezetap_error_invalid_amount), String.valueOf(amount.getError()));
        type(card, R.id.editTextAmount, "150");
        // A ten-digit number starting with 5 gets incorrect_mobile_no.
        type(card, R.id.editTextMobileNo, "5812345678");
        card.findViewById(R.id.btnProceed).performClick();
        assertEquals(app.getString(R.string.incorrect_mobile_no), String.valueOf(mobile.getError()));
        // A short number gets a different message, ezetap_error_invalid_mobile, so the two checks
        // are distinct.
        type(card, R.id.editTextMobileNo, "98123");
        card.findViewById(R.id.btnProceed).performClick();
        assertEquals(app.getString(R.string.ezetap_error_invalid_mobile), String.valueOf(mobile.getError()));
        // None of the three attempts may have queued the confirmation screen.
        assertEquals(null, started(card, EzeTapConfirmationScreen.class));
    }

    /** No reader: "have a device?" Yes -> activation; the next sale uses the reader just activated. */
    @Test
    public void activatedReaderIsTheOneTheNextSaleUses() throws Exception {
        ServiceActivity services = tapService(0, null);
        idleUntil(() -> dialogText().startsWith(app.getString(R.string.have_a_device)), 10000);
        // Yes leads to the activation screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CashPointActivateActivity screen = next(services, CashPointActivateActivity.class);
        Spinner rent = screen.findViewById(R.id.spnRentFreq);
        // The rent frequency spinner fills asynchronously; selecting before its five entries
        // arrive would fail with "not offered".
        idleUntil(() -> rent.getCount() == 5, 10000);
        select(screen.findViewById(R.id.spnDeviceProvider), "TapPoint");
        select(screen.findViewById(R.id.spnModelNo), "TP-200");
        select(screen.findViewById(R.id.spnDeviceBank), "State Bank");
        select(rent, "Quarterly");
        // The screen derives the net amount from the choices; activation below debits this same
        // 826.
        assertEquals("826.0", ((EditText) screen.findViewById(R.id.etNetAmt)).getText().toString());
        EditText serial = screen.findViewById(R.id.etSerialNo);
        serial.setText("TP201");
        screen.findViewById(R.id.btnSubmit).performClick();
        // A short serial is refused on the field before any balance change.
        assertEquals(app.getString(R.string.invalid_device_sno), String.valueOf(serial.getError()));
        double before = Double.parseDouble(State.retailerString("balance"));
        serial.setText("TP2000777");
        screen.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogText().contains("TP2000777 is activated"), 10000);
        // Activation debits the net amount from the wallet.
        assertEquals(before - 826, Double.parseDouble(State.retailerString("balance")), 0.001);
        // Submitting the same serial again is refused with a toast, not a dialog.
        screen.findViewById(R.id.btnSubmit).performClick(); // the same reader twice
        idleUntil(() -> "Device TP2000777 is already registered".equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((GridView) services.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Tapping the card service again now finds the activated reader and opens the form
        // directly.
        EzeTapCard card = next(services, EzeTapCard.class);
        // The init request carries the new serial, which proves the sale uses the reader just
        // activated.
        assertEquals("TP2000777", pay(card, "100").getString("userName"));
    }

    /** No reader: "have a device?" No -> ask for one; a second request while the first is open is refused. */
    @Test
    public void retailerWithoutReaderAsksForOneOnce() throws Exception {
        ServiceActivity services = tapService(0, null);
        idleUntil(() -> dialogText().startsWith(app.getString(R.string.have_a_device)), 10000);
        // No leads to the request screen instead of activation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        CashPointRequestActivity screen = next(services, CashPointRequestActivity.class);
        screen.findViewById(R.id.tvProceed).performClick();
        idleUntil(() -> dialogText().equals(app.getString(R.string.success_crm)), 10000);
        // Dismissing clears dialogText, so a new dialog would be noticed below.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        screen.findViewById(R.id.tvProceed).performClick();
        idleUntil(() -> "Your earlier request is still open".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The refusal shows only a toast; no success dialog appears.
        assertTrue(dialogText().isEmpty());
    }

    /** A blocked reader: the request screen asks to unblock it. */
    @Test
    public void blockedReaderAsksToUnblock() throws Exception {
        // A BLOCKED reader leads to the request screen, not the card form.
        CashPointRequestActivity screen = next(tapService(0, "BLOCKED"), CashPointRequestActivity.class);
        assertEquals(app.getString(R.string.unblock_now), ((android.widget.TextView) screen.findViewById(R.id.tvProceed)).getText().toString());
        screen.findViewById(R.id.tvProceed).performClick();
        idleUntil(() -> dialogText().equals(app.getString(R.string.success_crm)), 10000);
        // Restores the reader status so later tests in the same process find an active reader.
        ServicesRoutes.cashPointDevice("ACTIVE");
    }
}
