/*
 * Robolectric tests that drive the AEPS screen as an agent would. Before each test the user logs
 * in, AepsActivityNew is opened with the intent the Home tile starts, and a package under the
 * capture app's name is installed so Capture can go ahead. Helpers fill a tab's form, press
 * Capture, answer the capture intent with RdService.capture, then build the receipt activity the
 * app starts and read its text through texts. Wallet balances read from State before and after
 * check what each transaction did to the agent's balance.
 */
package com.misavia.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misavia.mobileapp.AccountLogin;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TestSupport;
import com.misavia.standin.State;

import in.gov.uidai.rdservice.fp.RdService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;


/** AEPS from the AEPS tile's api_details: setup chain, fingerprint transactions, QR, tabs, report and receipt. */
@RunWith(AppTestRunner.class)
public class AepsTest {
    /**
     * Twelve digits that the withdraw tests use successfully; the refused-form test changes only
     * its last digit, to 5, to get the invalid-number toast, and receipts show it masked as
     * XXXXXXXX0124.
     */
    private static final String AADHAAR = "234567890124";     // SBI account, Rs 12500
    /**
     * Bytes handed to RdService.capture as the scanned finger for every capture that has no reply
     * of its own.
     */
    private static final byte[] FINGER = "minutiae of the right thumb".getBytes(StandardCharsets.UTF_8);
    /**
     * Static, so the search through MainActivity runs only while it is still null and later tests
     * reuse the same intent.
     */
    private static Intent fromHomeTile;
    private AepsActivityNew activity;

    /** Logged in as the app logs in; AEPS opened with what the Home tile "AEPS" starts (asked of MainActivity once). */
    @Before
    public void openAeps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject loginData = AccountLogin.login(app, AccountLogin.PASSWORD);
        if (fromHomeTile == null) {
            JSONArray groups = loginData.getJSONArray("service_groups");
            int aeps = 0;
            // Finds the index of the AEPS group in the login reply; if no group has that code the
            // loop runs past the end and getJSONObject throws.
            while (!groups.getJSONObject(aeps).getString("code").equals("AEPS")) {
                aeps++;
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabHost bottomTabs = main.findViewById(android.R.id.tabhost);
            TestSupport.idleUntil(() -> TestSupport.hasTab(bottomTabs, "home"), 30_000);
            bottomTabs.setCurrentTabByTag("home");
            TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null
                    && main.getSupportFragmentManager().findFragmentByTag("home").getView() != null, 30_000);
            GridView tiles = main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.gridview);
            TestSupport.idleUntil(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0, 30_000);
            // The group index is used as the grid position, which holds as long as the tiles
            // follow the order of service_groups; the started intent is then taken from
            // MainActivity's shadow instead of being run there.
            tiles.performItemClick(null, aeps, aeps);
            fromHomeTile = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(AepsActivityNew.class.getName(), fromHomeTile.getComponent().getClassName());
        activity = Robolectric.buildActivity(AepsActivityNew.class, fromHomeTile).setup().get();
        TabLayout tabs = activity.findViewById(R.id.aeps_tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() > 0, 30_000);
        // Gives posted work another 1500 ms of main-looper time after the first tab appears.
        idle(1500);
        // The captureStaysClickable test deletes this package again to reach the path where the
        // device app is absent.
        PackageInfo rd = new PackageInfo();
        rd.packageName = "com.mantra.rdservice";
        rd.applicationInfo = new ApplicationInfo();
        rd.applicationInfo.packageName = rd.packageName;
        shadowOf(app.getPackageManager()).installPackage(rd);
    }

    private static void idle(long ms) {
        // Advances the main looper in 50 ms steps so delayed messages run in time order; a length
        // that is not a multiple of 50 rounds up, e.g. idle(120) runs steps at 0, 50 and 100,
        // which is 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private AepsUiFragment tab(String key) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A tab is found by the text "tabKey":"key" in its tabData argument, so this only
            // matches JSON written with no spaces around the colon; a missing tab fails the test
            // at once.
            if (f instanceof AepsUiFragment && f.getArguments().getString("tabData").contains("\"tabKey\":\"" + key + "\"")) {
                return (AepsUiFragment) f;
            }
        }
        throw new AssertionError("no tab " + key);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row must
     * already be bound or this throws.
     */
    private static void clickRow(View form, int list, int row) {
        RecyclerView rows = form.findViewById(list);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(300);
    }

    /** Picks the provider and the bank and types the customer's details as an agent would, ticking both terms. */
    private View fill(String tabKey, int provider, String bank, String mobile, String aadhaar, String amount) {
        View form = tab(tabKey).getView();
        clickRow(form, R.id.providerBanks, provider);
        Spinner banks = form.findViewById(R.id.spnBank);
        // Selects the bank by its display text; the name has to be in the adapter, as getPosition
        // gives -1 otherwise.
        banks.setSelection(((ArrayAdapter<String>) banks.getAdapter()).getPosition(bank));
        idle(300);
        // A null mobile or amount leaves that field as the form has it, as the balance tests pass.
        if (mobile != null) {
            ((EditText) form.findViewById(R.id.etMobileNo)).setText(mobile);
        }
        ((EditText) form.findViewById(R.id.etAadhaarNo)).setText(aadhaar);
        if (amount != null) {
            ((EditText) form.findViewById(R.id.etAmount)).setText(amount);
        }
        ((CheckBox) form.findViewById(R.id.cb_tnc_customer)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.cb_tnc_agent)).setChecked(true);
        return form;
    }

    /** Clicks Capture and hands back what the RD-service app answers: its reply to this request unless one is given. */
    private Intent capture(View form, Intent reply) throws Exception {
        // Capture is expected to start the capture action for a result; the answer is then handed
        // back as if the device app returned RESULT_OK.
        form.findViewById(R.id.btnCapture).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", asked.intent.getAction());
        // Passing an earlier reply sends the same capture again, which the reused-capture test
        // relies on.
        Intent answer = reply != null ? reply : RdService.capture(asked.intent, FINGER);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        return answer;
    }

    /** The next activity started (the started ones are one stack for the whole app) that {@code is} describes. */
    private Intent started(Predicate<Intent> is) {
        ShadowActivity app = shadowOf(activity);
        // Only peeks, so a non-matching intent at the head of the queue keeps it waiting until the
        // 30 s limit runs out.
        TestSupport.idleUntil(() -> app.peekNextStartedActivity() != null && is.test(app.peekNextStartedActivity()), 30_000);
        return app.getNextStartedActivity();
    }

    /** The receipt the app opens once the server answered. */
    private ReportNewAEPS receipt() {
        // The receipt is matched by its component class name, so implicit intents queued ahead of
        // it keep the wait going.
        Intent shown = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ReportNewAEPS.class.getName()));
        return Robolectric.buildActivity(ReportNewAEPS.class, shown).setup().get();
    }

    /** Close on the receipt: its result goes back to the transaction tab, which clears the form. */
    private void close(ReportNewAEPS receipt) {
        receipt.findViewById(R.id.btn_cancel).performClick();
        // The shadow does not pass results between activities, so the receipt's result code and
        // intent are handed to the AEPS activity by hand.
        shadowOf(activity).receiveResult(receipt.getIntent(), shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
    }

    private ReportNewAEPS withdraw(String amount) throws Exception {
        // Provider row 0 with the bank account behind AADHAAR and a typed amount; the opened
        // receipt is returned for the caller to read.
        capture(fill("withdraw", 0, "State Bank of India", "9812345670", AADHAAR, amount), null);
        return receipt();
    }

    private static String texts(View v) {
        // Flattens a view tree depth first into its TextView texts, each followed by |, so a
        // label, separator and value row reads like Amount| : |1000|.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither a TextView nor a ViewGroup add nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    private static void awaitToast(String text) {
        try {
            TestSupport.idleUntil(() -> ShadowToast.showedToast(text), 30_000);
        } catch (AssertionError e) {
            // Adds the last toast to the failure so a mismatch shows what the app said instead.
            throw new AssertionError("last toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    @Test
    public void cashWithdrawalCreditsTheWalletAndShowsTheReceipt() throws Exception {
        double before = Double.parseDouble(State.retailerString("balance"));
        // Row 1 of the fast-withdrawal list supplies the amount, so fill types none and the
        // receipt then shows 1000.
        clickRow(tab("withdraw").getView(), R.id.fastWithdrawal, 1);
        capture(fill("withdraw", 1, "State Bank of India", "9812345670", AADHAAR, null), null);
        ReportNewAEPS receipt = receipt();
        String table = texts(receipt.findViewById(R.id.main_view));
        // The whole flattened receipt is the assertion message, so a failure prints everything the
        // receipt held.
        assertTrue(table, table.contains("Amount| : |1000|") && table.contains("Status| : |SUCCESS|") && table.contains("XXXXXXXX0124"));
        assertEquals("Customer Copy - AEPS WITHDRAW", ((TextView) receipt.findViewById(R.id.service_heading)).getText().toString());
        // The wallet must rise by exactly the withdrawn 1000, within 0.001 for the double parse.
        assertEquals(before + 1000, Double.parseDouble(State.retailerString("balance")), 0.001);
    }

    @Test
    public void miniStatementListsTheAccountsLastEntries() throws Exception {
        View form = fill("minibalance", 0, "State Bank of India", null, AADHAAR, null);
        // Mode row 1 is chosen after the form is filled and before capture, and the receipt is
        // then read from its mini-statement table.
        clickRow(form, R.id.availableModes, 1);
        capture(form, null);
        String statement = texts(receipt().findViewById(R.id.miniStatementTable));
        assertTrue(statement, statement.startsWith("Date|Type|Amount|Narration|") && statement.contains("|CR|15000.00|SALARY MAY|"));
    }

    @Test
    public void aadhaarFromTheCardsQrGivesABalanceEnquiry() throws Exception {
        View form = tab("minibalance").getView();
        form.findViewById(R.id.imgbtn_scanner).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
        // The scan result is the XML from the card's QR; the app is expected to copy its uid
        // attribute into the number field.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"398712345601\" name=\"Sunita Devi\" gender=\"F\" yob=\"1975\"/>"));
        assertEquals("398712345601", ((EditText) form.findViewById(R.id.etAadhaarNo)).getText().toString());
        // fill finds the same tab and retypes the same number, so the scanned value stays.
        fill("minibalance", 0, "Punjab National Bank", null, "398712345601", null);
        capture(form, null);
        String table = texts(receipt().findViewById(R.id.main_view));
        assertTrue(table, table.contains("Account balance| : |800.00|") && table.contains("Transaction type| : |BALANCE|"));
    }

    @Test
    public void formRefusesMistakesBeforeAskingTheDevice() {
        // Three mistakes come up one at a time, each fix exposing the next toast in the order
        // number, amount, mobile.
        View form = fill("withdraw", 0, "State Bank of India", "9812345670", "234567890125", "1000");
        form.findViewById(R.id.btnCapture).performClick();
        assertEquals(activity.getString(R.string.enter_valid_adhar), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etAadhaarNo)).setText(AADHAAR);
        ((EditText) form.findViewById(R.id.etAmount)).setText("50");
        form.findViewById(R.id.btnCapture).performClick();
        // 50 is below the range of 100 to 10000 that the message names.
        assertEquals(activity.getString(R.string.amount_should_be_in) + "100 & 10000", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.etAmount)).setText("1000");
        ((EditText) form.findViewById(R.id.etMobileNo)).setText("1812345670");
        // A ten-digit mobile starting with 1 is still refused.
        form.findViewById(R.id.btnCapture).performClick();
        assertEquals(activity.getString(R.string.valid_customer_mobile), ShadowToast.getTextOfLatestToast());
        // None of the three refused clicks started a capture intent.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void bankDeclinesAShortAccountAndServerRefusesAReusedCapture() throws Exception {
        double before = Double.parseDouble(State.retailerString("balance"));
        // 2000 is more than this account holds, 800.00 as the balance test shows, so the bank
        // declines; the capture reply is kept for reuse.
        Intent pid = capture(fill("withdraw", 0, "Punjab National Bank", "9812345670", "398712345601", "2000"), null);
        ReportNewAEPS receipt = receipt();
        assertEquals("Insufficient balance in the customer's account.", ((TextView) receipt.findViewById(R.id.txnMessage)).getText().toString());
        assertTrue(texts(receipt.findViewById(R.id.main_view)).contains("Status| : |FAILED|"));
        close(receipt);
        // Closing the receipt clears the form, so the empty number field shows the result reached
        // the tab.
        assertEquals("", ((EditText) tab("withdraw").getView().findViewById(R.id.etAadhaarNo)).getText().toString());
        // The same capture reply is sent again with a new amount, and the server answers with a
        // toast.
        capture(fill("withdraw", 0, "Punjab National Bank", "9812345670", "398712345601", "500"), pid);
        awaitToast("This fingerprint capture was already used. Please capture again.");
        // Neither the declined nor the refused request changes the wallet.
        assertEquals(before, Double.parseDouble(State.retailerString("balance")), 0.001);
    }

    @Test
    public void errorCodeFaqAndComplaintTabs() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.aeps_tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append('|');
        }
        // Five tabs in this order, so item 3 below is FAQ and item 4 is Complaint.
        assertEquals("Cash Withdrawal|Balance / Mini Statement|Error Codes|FAQ|Complaint|", titles.toString());
        ViewPager pager = activity.findViewById(R.id.aeps_viewpager);
        // The pager keeps the neighbouring Error Codes page created, which is why its chart can be
        // found through the activity while FAQ is shown.
        pager.setCurrentItem(3);
        idle(500);
        ImageView chart = activity.findViewById(R.id.img_errorcodes);
        TestSupport.idleUntil(() -> chart.getDrawable() != null, 30_000);
        RecyclerView faq = activity.findViewById(R.id.faq_list);
        // The first FAQ row's download icon opens its document with an ACTION_VIEW intent.
        faq.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_download).performClick();
        assertEquals("https://api.example/docs/aeps-cash-withdrawal.pdf", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        pager.setCurrentItem(4);
        idle(500);
        Spinner banks = activity.findViewById(R.id.spinnerBank);
        banks.setSelection(((ArrayAdapter<String>) banks.getAdapter()).getPosition("HDFC Bank"));
        idle(300);
        // The complaint fragment is found by type among the attached fragments, as the pager holds
        // it without a tag.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ComplaintBankFragment) {
                f.getView().findViewById(R.id.btnSubmit).performClick();
            }
        }
        Intent complaint = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, complaint.getAction());
        assertEquals("https://api.example/web/aeps/complaint/607152", complaint.getDataString());
    }

    @Test
    public void reportListsTheTransactionAndOpensItsReceipt() throws Exception {
        // A 700 withdrawal gives a row to look for; it is the last row after the filter, so the
        // list is scrolled to bind it.
        withdraw("700");
        activity.findViewById(R.id.report).performClick();
        AEPSReport report = Robolectric.buildActivity(AEPSReport.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Spinner filter = report.findViewById(R.id.spnFilter);
        filter.setSelection(1);
        report.findViewById(R.id.submitreport).performClick();
        RecyclerView rows = report.findViewById(R.id.recycler_view);
        // The report fills asynchronously after submit, so rows are waited for before being
        // counted.
        TestSupport.idleUntil(() -> rows.getAdapter().getItemCount() > 0, 30_000);
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        idle(300);
        View row = rows.findViewHolderForAdapterPosition(last).itemView;
        assertTrue(texts(row), texts(row).contains("WITHDRAW|Bank|State Bank of India|Aadhaar|XXXXXXXX0124|Amount|700|Status|SUCCESS|"));
        row.performClick();
        ReportNewAEPS receipt = Robolectric.buildActivity(ReportNewAEPS.class, shadowOf(report).getNextStartedActivity()).setup().get();
        assertTrue(texts(receipt.findViewById(R.id.main_view)).contains("Amount| : |700|"));
        // The same row's raise-ticket link opens a ticket screen whose types load later; the last
        // type is checked.
        row.findViewById(R.id.tv_raiseticket).performClick();
        RaiseTicketAct ticket = Robolectric.buildActivity(RaiseTicketAct.class, shadowOf(report).getNextStartedActivity()).setup().get();
        Spinner types = ticket.findViewById(R.id.spnTicketType);
        TestSupport.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1, 30_000);
        assertEquals("Fingerprint not captured", types.getAdapter().getItem(types.getAdapter().getCount() - 1));
    }

    @Test
    public void receiptGoesToTheCustomersWhatsAppAndSms() throws Exception {
        ReportNewAEPS receipt = withdraw("600");
        receipt.findViewById(R.id.shareOnWhatsapp).performClick();
        // The share button opens a confirmation dialog prefilled with the mobile typed in the
        // form, and sending needs its terms box ticked.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("9812345670", ((EditText) confirm.findViewById(R.id.customerMobileNo)).getText().toString());
        ((CheckBox) confirm.findViewById(R.id.terms)).setChecked(true);
        confirm.findViewById(R.id.send).performClick();
        // The toast masks all but the last four digits, so 9812345670 appears as XXXXXX5670.
        awaitToast("The receipt is sent on WhatsApp to XXXXXX5670.");
        receipt.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.smsButton).performClick();
        // The SMS goes through an ACTION_SENDTO intent addressed to smsto: and the typed number.
        Intent sms = started(i -> Intent.ACTION_SENDTO.equals(i.getAction()));
        assertEquals("smsto:9812345670", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("AEPS WITHDRAW of Rs 600 at Asha General Stores"));
    }

    @Test
    public void captureStaysClickableWhileTheDeviceAppIsMissing() {
        // Without the package, Capture shows a dialog instead of starting the capture, and the
        // button stays usable for another try.
        shadowOf(activity.getPackageManager()).deletePackage("com.mantra.rdservice");
        View form = fill("withdraw", 0, "State Bank of India", "9812345670", AADHAAR, "1000");
        form.findViewById(R.id.btnCapture).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(form.findViewById(R.id.btnCapture).isClickable());
    }

    @Test
    public void complaintTabWithNoBanksIgnoresSubmit() {
        // A fragment built by hand from an empty JSON object has no banks, so submit must start
        // nothing.
        ComplaintBankFragment complaint = new ComplaintBankFragment();
        Bundle args = new Bundle();
        args.putString("complaint_data", "{}");
        complaint.setArguments(args);
        // commitNow attaches the fragment at once, so getView is there on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(complaint, "complaint").commitNow();
        complaint.getView().findViewById(R.id.btnSubmit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
