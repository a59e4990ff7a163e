/*
 * Exercises the Micro ATM screen under Robolectric, with a card reader that DeviceManager pairs
 * and loads with a card before each test. open() logs in, taps the MATM tile on MainActivity's
 * Home grid and builds MicroATM from the started intent. transact() fills a tab's form, runs the
 * SDK's MainTransactionActivity from the requested intent and feeds its result back, then returns
 * whatever MicroATM starts next (a MATMReceipt on success, null when an error dialog is shown
 * instead). receipt() flattens a receipt's table into lines, and availableBalance() takes the
 * balance out of them. The card in the reader is static DeviceManager state, so a test that
 * inserts another card changes what every later transaction in that test reads.
 */
package com.misavia.micro_atm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cardreader.connection.listener.ConnectListener;
import com.cardreader.core.DeviceManager;
import com.google.android.material.tabs.TabLayout;
import com.data.model.AllServices;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.PaymentTestLogin;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TestSupport;
import com.ralvario.finosdk.activity.DeviceSettingActivity;
import com.ralvario.finosdk.activity.MainTransactionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utility.CommonFunction;

/** Micro-ATM from the Home tile's screen: transactions through the SDK stand-in, limits, declines, pairing, FAQ. */
@RunWith(AppTestRunner.class)
public class MicroATMTest {
    /**
     * Default card that setUp() puts in the reader; the receipt shows it masked, keeping the first
     * six and last four digits (608001XXXXXX4321).
     */
    private static final String CARD = "6080011234564321";
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Pairing runs before the card is inserted, so each test starts with a connected reader
        // that holds CARD.
        pair(app);
        DeviceManager.insertCard(CARD);
    }

    /**
     * Connects DeviceManager's reader with its PIN. Any error reported to the listener fails the
     * test at once, through the AssertionError thrown from onError.
     */
    static void pair(Application app) {
        DeviceManager.getInstance(app).connect(DeviceManager.READER, DeviceManager.PIN, new ConnectListener() {
            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }

            // Nothing to do on success; the tests only need the connection to be made.
            @Override
            public void onConnected() {
            }
        });
    }

    /** Logged in, MainActivity's Home grid: taps the Micro ATM tile and runs the screen it opens. */
    static MicroATM open() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Logs in against the server and marks the session as logged in before MainActivity is
        // built, so the activity starts as it does for a logged-in user.
        PaymentTestLogin.logIn(app);
        CommonFunction.setLoggedIn(true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The Home tab exists only once the login data has arrived, so the test polls for its tag
        // before selecting it.
        TestSupport.idleUntil(() -> TestSupport.hasTab(tabs, "home"), 20_000);
        tabs.setCurrentTabByTag("home");
        shadowOf(getMainLooper()).idle();
        // requireView throws unless the Home fragment already has a view, which the idle after
        // selecting the tab provides.
        GridView grid = main.getSupportFragmentManager().findFragmentByTag("home").requireView().findViewById(R.id.gridview);
        // Clicks every grid item whose service code is MATM; with a single such tile, this starts
        // MicroATM once.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((AllServices) grid.getItemAtPosition(i)).getCode().equals("MATM")) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent intent;
        // MainActivity can start other activities before MicroATM, so started intents are skipped
        // until MicroATM's turns up. If none matches, the intent becomes null and getComponent()
        // throws NullPointerException.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(MicroATM.class.getName()));
        MicroATM a = Robolectric.buildActivity(MicroATM.class, intent).setup().get();
        // The pager adapter is set once the screen has its data, and no tab can be selected before
        // that.
        TestSupport.idleUntil(() -> ((ViewPager) a.findViewById(R.id.matm_pager)).getAdapter() != null, 20_000);
        // Clears what the screen started during setup, so later getNextStarted calls only see what
        // a test itself triggers.
        drain(a);
        return a;
    }

    /** Forgets the activities started so far. */
    private static void drain(Activity a) {
        // Both queues are popped in one condition. Because || short-circuits, the for-result queue
        // is popped only once the plain queue is empty, and the loop ends when both are empty.
        while (shadowOf(a).getNextStartedActivity() != null || shadowOf(a).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /**
     * Selects a tab by its visible title and idles so the tab's fragment is attached. It then
     * returns the view of the fragment whose tabTitle argument equals that title, and fails if no
     * fragment matches.
     */
    private static View tab(MicroATM a, String title) {
        TabLayout tabs = a.findViewById(R.id.matm_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares against the tab's CharSequence text, which need not be a
            // String.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // requireArguments throws for a fragment without arguments, so every fragment in the
            // activity is expected to carry them.
            if (title.equals(f.requireArguments().getString("tabTitle"))) {
                return f.requireView();
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Types the customer's mobile number and, when amount is non-null, the amount, then presses
     * Proceed. Balance Enquiry passes null because its form is not given an amount.
     */
    private static void fill(MicroATM a, String title, String mobile, String amount) {
        View form = tab(a, title);
        ((EditText) form.findViewById(R.id.et_customer_mobile)).setText(mobile);
        if (amount != null) {
            ((EditText) form.findViewById(R.id.et_amount)).setText(amount);
        }
        form.findViewById(R.id.btn_proceed).performClick();
    }

    /** Proceeds on a tab, runs the SDK's transaction screen on the card in the reader, hands its reply back. */
    private static Intent transact(MicroATM a, String title, String mobile, String amount) {
        // Dropping earlier starts makes sure the request read below belongs to this Proceed.
        drain(a);
        fill(a, title, mobile, amount);
        // The SDK request is started for a result some time after Proceed, so the test peeks until
        // it is present.
        TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 20_000);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric records a start-for-result in the plain started queue as well. Popping it
        // here stops it from being returned as the reply screen at the end.
        shadowOf(a).getNextStartedActivity();
        assertEquals(MainTransactionActivity.class.getName(), request.getComponent().getClassName());
        MainTransactionActivity sdk = Robolectric.buildActivity(MainTransactionActivity.class, request).setup().get();
        // The SDK activity finishes by itself once the card has been read or refused; its result
        // code and intent are then handed back to MicroATM.
        TestSupport.idleUntil(sdk::isFinishing, 20_000);
        shadowOf(a).receiveResult(request, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        // Null when MicroATM shows an error dialog instead of starting a receipt, as the decline
        // test asserts.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The receipt's table as "title : value" lines. */
    static String receipt(Intent intent) {
        // Fails unless the intent targets MATMReceipt.
        assertEquals(MATMReceipt.class.getName(), intent.getComponent().getClassName());
        MATMReceipt r = Robolectric.buildActivity(MATMReceipt.class, intent).setup().get();
        TableLayout table = r.findViewById(R.id.main_view);
        StringBuilder sb = new StringBuilder();
        // Each TableRow's cells are joined with no separator, so the " : " in every line must come
        // from the cells' own text. Each row ends with a newline.
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                sb.append(((TextView) row.getChildAt(j)).getText());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * (?s) lets .* span line breaks, so a match replaces the whole receipt with the captured
     * digits. If there is no "Available Balance : " line, the receipt comes back unchanged.
     */
    private static String availableBalance(String receipt) {
        return receipt.replaceAll("(?s).*Available Balance : ([0-9.]+).*", "$1");
    }

    /**
     * A Balance Enquiry: the marquee is visible when the screen opens, the reply's trans_mode
     * names the mode, and the receipt shows the status, the masked card and a balance with two
     * decimals.
     */
    @Test
    public void balanceEnquiryShowsTheCardsBalanceOnTheReceipt() throws Exception {
        MicroATM a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_marquee).getVisibility());
        Intent intent = transact(a, "Balance Enquiry", "9123456780", null);
        assertEquals("MATM Balance Enquiry", intent.getStringExtra("trans_mode"));
        String receipt = receipt(intent);
        assertTrue(receipt, receipt.contains("Status : Balance Enquiry Successful"));
        assertTrue(receipt, receipt.contains("Card Number : 608001XXXXXX4321"));
        assertTrue(receipt, availableBalance(receipt).matches("\\d+\\.\\d{2}"));
    }

    /**
     * Checks the amount range and the mobile-number validation before any SDK request is made,
     * then checks that a 500 withdrawal lowers the balance of a prior enquiry by exactly 500.
     */
    @Test
    public void withdrawalWithinTheLimitsDebitsTheCard() throws Exception {
        MicroATM a = open();
        fill(a, "Withdraw", "9123456780", "50");
        // 50 is below the lower bound of 100, so only a toast is shown.
        assertEquals("Amount must be from \u20B9100 to \u20B910000", ShadowToast.getTextOfLatestToast());
        // This mobile number differs from the accepted 9123456780 only in its leading digit 1,
        // which is what makes it invalid.
        fill(a, "Withdraw", "1123456780", "500");
        assertEquals("Please enter valid customer mobile no.", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        // Neither rejected form started the SDK.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());

        // The starting balance comes from a fresh enquiry. For example, if it reads 1500.00 then
        // before is 1500.0, and the withdrawal's receipt must show 1000.00.
        double before = Double.parseDouble(availableBalance(receipt(transact(a, "Balance Enquiry", "9123456780", null))));
        Intent intent = transact(a, "Withdraw", "9123456780", "500");
        assertEquals("MATM Withdraw", intent.getStringExtra("trans_mode"));
        assertTrue(intent.getStringExtra("transactionId").startsWith("MATM"));
        String receipt = receipt(intent);
        assertTrue(receipt, receipt.contains("Status : Cash Withdrawal Successful"));
        assertTrue(receipt, receipt.contains("Amount : 500.00"));
        // Compared as doubles within 0.001 because both sides are parsed from decimal strings.
        assertEquals(before - 500, Double.parseDouble(availableBalance(receipt)), 0.001);
    }

    /**
     * Declines and reader errors produce no receipt, so transact returns null, and each shows an
     * AlertDialog with the error text.
     */
    @Test
    public void declinesAndReaderFaultsComeBackAsErrorDialogs() throws Exception {
        MicroATM a = open();
        // Swaps the reader's card for one that the transaction refuses for lack of funds; the swap
        // lasts for the rest of this test.
        DeviceManager.insertCard("4213550000001111");
        assertNull(transact(a, "Withdraw", "9123456780", "1000"));
        assertEquals("Error Message : Insufficient funds", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no card inserted, reading the card times out; this case goes through the Sale tab.
        DeviceManager.insertCard(null);
        assertNull(transact(a, "Sale", "9123456780", "200"));
        assertEquals("Error Message : Read card timeout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Starts with the reader disconnected, opens the SDK's settings screen and feeds its result
     * back. MicroATM then reports the paired reader in a dialog, and DeviceManager is connected
     * again.
     */
    @Test
    public void pairingTheCardReaderShowsItsStatus() throws Exception {
        DeviceManager.getInstance(app).disconnect(() -> { });
        MicroATM a = open();
        a.findViewById(R.id.setting).performClick();
        // peek leaves the request in the queue; only its intent is needed, to build the settings
        // activity.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(DeviceSettingActivity.class.getName(), request.getComponent().getClassName());
        DeviceSettingActivity sdk = Robolectric.buildActivity(DeviceSettingActivity.class, request).setup().get();
        shadowOf(a).receiveResult(request, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("Status : Connected\nDetails : Card reader " + DeviceManager.READER + " paired",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(DeviceManager.getInstance(app).isConnected());
    }

    /**
     * The FAQ tab's view is the RecyclerView itself. Once the list is laid out, row 0's download
     * icon starts an ACTION_VIEW intent for the document's address.
     */
    @Test
    public void faqTabOpensTheDocument() throws Exception {
        MicroATM a = open();
        RecyclerView list = (RecyclerView) tab(a, "FAQ");
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("How to pair the card reader", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.img_download).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://api.example/docs/matm/pair-card-reader.pdf", view.getDataString());
    }
}
