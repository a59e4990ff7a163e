/*
 * Robolectric tests drive the online payout screen after logging in through the drawer. They
 * submit amounts on the instant and regular transfer tabs and check toasts, alert text and the
 * wallet balance reported by PaymentTestLogin. The helpers share the activity field, so open must
 * run before tab or transfer. The second test goes from a finished transfer to the report, raises
 * a ticket on the newest row and opens the ticket list for that row's reference. Robolectric does
 * not launch the next activity itself, so each screen a click starts is built from the intent the
 * previous activity recorded.
 */
package com.misavia.payoutonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.misavia.aeps.FgmtFAQ;
import com.misavia.aeps.TicketsListActivity;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.PaymentTestLogin;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** Online payout (drawer "onlinePayoutAndroid"): instant and regular transfers, the report, tickets on a transfer. */
@RunWith(AppTestRunner.class)
public class OnlinePayoutActivityTest {
    /**
     * Set only by open; tab and transfer read it and would fail on a null activity if called
     * before open.
     */
    private OnlinePayoutActivity activity;

    /**
     * Waits up to 20 seconds for the pager adapter and the instant-transfer fragment view to
     * exist. It then idles the main looper another 100 ms so posted work, such as filling the
     * beneficiary spinner, runs before any assertion.
     */
    private void open() throws Exception {
        activity = PaymentTestLogin.fromDrawer("Payout", "Online Payout", OnlinePayoutActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TestSupport.idleUntil(() -> pager.getAdapter() != null && tab(FgmtInstantTransfer.class) != null, 20_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the view of the first attached fragment of the given type whose view has been
     * created. A pager tab not yet created gives null here, and the caller's findViewById then
     * fails.
     */
    private View tab(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Sends amount by the tab's transfer (first beneficiary) and returns the wallet change on the stand-in. */
    private double transfer(Class<? extends Fragment> type, String amount) {
        double before = PaymentTestLogin.balance();
        View form = tab(type);
        ((EditText) form.findViewById(R.id.etAmount)).setText(amount);
        form.findViewById(R.id.tvSubmit).performClick();
        return before;
    }

    @Test
    public void transfersStayWithinTheModeLimitsAndDebitTheWallet() throws Exception {
        open();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager holds four pages: page 1 is the regular tab, page 2 is titled "Error Codes"
        // and page 3 holds the FAQ list used below.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Error Codes", pager.getAdapter().getPageTitle(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_marquee).getVisibility());
        View instant = tab(FgmtInstantTransfer.class);
        // The spinner must already hold two entries, which is why open idles the looper after the
        // fragment appears.
        assertEquals(2, ((Spinner) instant.findViewById(R.id.added_benefeciary)).getCount());
        assertEquals("HDFC0001234", ((EditText) instant.findViewById(R.id.etIfscCode)).getText().toString());

        // 2001 is over the instant limit and is refused with a toast only, so the returned balance
        // is ignored.
        transfer(FgmtInstantTransfer.class, "2001");
        assertEquals("Amount must be less than Rs 2000.0", ShadowToast.getTextOfLatestToast());
        double before = transfer(FgmtInstantTransfer.class, "1500");
        String message = PaymentTestLogin.awaitAlert();
        // The date part is today's ISO form from LocalDate.toString, followed by a reference
        // beginning with IMPS.
        assertTrue(message, message.startsWith("Date: " + LocalDate.now() + "\nReferenceNumber: IMPS"));
        assertTrue(message, message.contains("\nAmount: 1500\nMoney sent to the beneficiary"));
        // The tolerance of 0.001 allows for floating-point balances, so 1500 must leave exactly
        // before - 1500.
        assertEquals(before - 1500, PaymentTestLogin.balance(), 0.001);

        pager.setCurrentItem(1);
        // Idling lets the regular tab's fragment view be created so tab can find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        transfer(FgmtRegularTransfer.class, "999");
        // 999 falls under the regular minimum, covering the lower bound of the same check.
        assertEquals("Amount must be greater than Rs 1000.0", ShadowToast.getTextOfLatestToast());
        Spinner regularBeneficiary = tab(FgmtRegularTransfer.class).findViewById(R.id.added_benefeciary);
        regularBeneficiary.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        before = transfer(FgmtRegularTransfer.class, "1000");
        // The refusal comes back asynchronously, so the toast text is polled; String.valueOf keeps
        // a null toast text from breaking equals.
        TestSupport.idleUntil(() -> "Beneficiary Ravi Verma is not approved yet".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20_000);
        // A refused transfer must leave the balance unchanged.
        assertEquals(before, PaymentTestLogin.balance(), 0.001);

        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView faq = tab(FgmtFAQ.class).findViewById(R.id.faq_list);
        assertEquals("How payouts work", ((TextView) faq.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The download icon starts an activity carrying the document address, which
        // PaymentTestLogin.next returns.
        faq.getChildAt(0).findViewById(R.id.img_download).performClick();
        Intent document = PaymentTestLogin.next(activity, null);
        assertEquals("https://api.example/docs/payout-faq.pdf", document.getDataString());
    }

    /**
     * Idles two seconds before and after so earlier dialogs and requests settle. DatePickerDialog
     * months start at 0, so March (3) is passed as 2.
     */
    private static void pickDate(View field, LocalDate d) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theReportListsTransfersAndATicketRaisedOnOneIsListedForIt() throws Exception {
        open();
        transfer(FgmtInstantTransfer.class, "300");
        // The alert is consumed before opening the report so that the 300 transfer has completed
        // and is listed.
        PaymentTestLogin.awaitAlert();
        activity.findViewById(R.id.tvReport).performClick();
        PayoutReport report = Robolectric.buildActivity(PayoutReport.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pickDate(report.findViewById(R.id.startdate_click), LocalDate.now());
        pickDate(report.findViewById(R.id.enddate_click), LocalDate.now());
        ((Spinner) report.findViewById(R.id.spinner)).setSelection(1);
        report.findViewById(R.id.submitreport).performClick();
        RecyclerView rows = report.findViewById(R.id.recycler_view);
        // Waits for adapter items and laid-out child views, because findViewByPosition only finds
        // bound rows.
        TestSupport.idleUntil(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0, 20_000);
        // The last item is taken as the newest transfer; scrolling brings it on screen so its view
        // is bound.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1);
        assertEquals("300", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        // Kept so the view-ticket intent can be checked against this row's transaction number.
        String reference = ((TextView) row.findViewById(R.id.transno)).getText().toString();

        row.findViewById(R.id.tv_raiseticket).performClick();
        RaiseTicketActivity raise = Robolectric.buildActivity(RaiseTicketActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        Spinner types = raise.findViewById(R.id.spnTicketType);
        // Three entries mean the types have loaded; with the default index 0 still selected,
        // generating gives the "select ticket type" toast.
        TestSupport.idleUntil(() -> types.getCount() == 3, 20_000);
        raise.onClickGenerateTicket(types);
        assertEquals("Please select ticket type!", ShadowToast.getTextOfLatestToast());
        types.setSelection(1);
        ((EditText) raise.findViewById(R.id.etDesc)).setText("Beneficiary says the money has not arrived");
        raise.onClickGenerateTicket(types);
        String message = PaymentTestLogin.awaitAlert();
        // The ticket number varies, so it is matched as TKT followed by digits.
        assertTrue(message, message.matches("Ticket TKT\\d+ raised successfully."));

        row.findViewById(R.id.tv_viewticket).performClick();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(reference, view.getStringExtra("snd_trans_no"));
        TicketsListActivity tickets = Robolectric.buildActivity(TicketsListActivity.class, view).setup().get();
        RecyclerView list = tickets.findViewById(R.id.reclistView);
        // Exactly one ticket is listed for this reference: the one just raised.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1, 20_000);
    }
}
