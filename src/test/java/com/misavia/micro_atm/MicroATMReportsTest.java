/*
 * Drives the Micro ATM report screen end to end under Robolectric. report() opens it from a
 * MicroATM screen, picks a one-day range through the date dialogs and waits for two rows, and each
 * test then acts on those rows. A row click opens MATMReceipt. Its download button writes a PDF
 * through ShadowPdfDocument and then offers to view it, and its WhatsApp dialog sends a notice
 * once the terms box is ticked. The raise-ticket and view-ticket links on a row start
 * RaiseTicketAct and TicketsListActivity, which are built from the started intents and checked
 * against the replies they load. row() and text() read the RecyclerView's laid-out children, so
 * they depend on the measure and layout done in report().
 */
package com.misavia.micro_atm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.misavia.aeps.RaiseTicketAct;
import com.misavia.aeps.TicketsListActivity;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

/** The MATM report from MicroATM's report link: rows, receipt (PDF, WhatsApp notice), raising and viewing tickets. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class MicroATMReportsTest {
    /**
     * Application context, used to grant runtime permissions through its shadow and, in the photo
     * test, to open the output stream of the camera's Uri.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Sets a date field through its DatePickerDialog: click the field, take the newest dialog, set
     * the date and confirm. The month is zero-based as in DatePickerDialog, so month 4 is May and
     * month 0 is January.
     */
    private static void pick(Activity a, int field, int year, int month, int day) {
        // Advances the looper clock by two seconds so that work posted with a delay before the
        // click has run before the dialog is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(field).performClick();
        shadowOf(getMainLooper()).idle();
        // Relies on the click having shown a DatePickerDialog as the newest dialog; any other
        // newest dialog makes this cast throw ClassCastException.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button hands the chosen date to the screen's listener; the idle that
        // follows lets the field show it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the report from MicroATM and searches 10 May 2024 (two seeded transactions). */
    private MicroATMReports report() throws Exception {
        // Starts from a MicroATM screen already opened through the Home grid by
        // MicroATMTest.open().
        MicroATM a = MicroATMTest.open();
        a.findViewById(R.id.report).performClick();
        // The report link starts MicroATMReports for a result; Robolectric only records that
        // start, so the screen is built here from the recorded intent.
        MicroATMReports r = Robolectric.buildActivity(MicroATMReports.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // Start and end are the same day, 10 May 2024 (year 2024, month index 4, day 10), so the
        // search covers exactly one day.
        pick(r, R.id.startdate_click, 2024, 4, 10);
        pick(r, R.id.enddate_click, 2024, 4, 10);
        r.findViewById(R.id.submitreport).performClick();
        RecyclerView list = r.findViewById(R.id.recycler_view);
        // The rows arrive after the submit click returns, so the adapter count is polled for up to
        // 20 000 ms until it is exactly 2.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2, 20_000);
        // RecyclerView creates child views only on layout. Measuring with zero specs and laying
        // out in a 480 by 1600 box makes getChildAt(0) and getChildAt(1) return the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return r;
    }

    /**
     * Returns the child view at position i, which exists only after the list has been laid out and
     * only for rows that fit in the laid-out box.
     */
    private static View row(Activity r, int i) {
        return ((RecyclerView) r.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    /**
     * Reads the text of a TextView inside a row. It throws ClassCastException if the id names
     * another kind of view, and NullPointerException if the id is absent from the row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Checks the first row's transaction number and masked card, and that the second row hides its
     * raise-ticket link. It then follows the first row into the receipt (saving the PDF, viewing
     * it, the WhatsApp notice) and ends with a search that finds nothing.
     */
    @Test
    public void reportRowsOpenAReceiptThatIsSavedAsPdfAndSentToTheCustomer() throws Exception {
        MicroATMReports r = report();
        assertEquals("MATM4100000001", text(row(r, 0), R.id.snd_trans_no));
        assertEquals("XXXXXX4321", text(row(r, 0), R.id.card_no));
        // Only row 0 offers a raise-ticket link, which is why the ticket tests below always use
        // row 0.
        assertEquals(View.GONE, row(r, 1).findViewById(R.id.tv_raiseticket).getVisibility());

        row(r, 0).performClick();
        // The receipt is started as a plain activity, not for a result, so
        // getNextStartedActivity() is where it is found.
        MATMReceipt receipt = Robolectric.buildActivity(MATMReceipt.class, shadowOf(r).getNextStartedActivity()).setup().get();
        // MicroATMTest.receipt builds a second receipt from the same intent, only to read its
        // table as "title : value" lines.
        assertTrue(MicroATMTest.receipt(receipt.getIntent()).contains("RRN : 413111234567"));
        // The grant is made before the first click, so the save path already finds the storage
        // permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Button download = receipt.findViewById(R.id.btn_download);
        download.performClick();
        // After a successful save the same button switches to viewing the PDF, and the second
        // click below uses that.
        assertEquals("View PDF", download.getText().toString());
        // Exactly one file named Receipt*.pdf must sit in the external storage root; a second save
        // during this test would make the count 2.
        File[] pdfs = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("Receipt") && n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        // ShadowPdfDocument writes output that starts with %PDF, so this shows the bytes came
        // through PdfDocument's write path.
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdfs[0].toPath())).startsWith("%PDF"));
        download.performClick();
        // The second click starts a viewer intent typed application/pdf instead of saving again.
        assertEquals("application/pdf", shadowOf(receipt).getNextStartedActivity().getType());

        receipt.findViewById(R.id.shareOnWhatsapp).performClick();
        // The share button shows a custom Dialog, so it is taken as the newest shown dialog rather
        // than as an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.t_n_c).performClick(); // the terms open in a tooltip
        ((CheckBox) dialog.findViewById(R.id.terms)).setChecked(true);
        // Sending goes ahead with the terms box checked, and the resulting toast names both the
        // transaction and the customer's mobile number.
        dialog.findViewById(R.id.send).performClick();
        String sent = "Receipt of MATM4100000001 sent on WhatsApp to 9123456780.";
        // The confirmation toast appears only after the send completes, so it is polled instead of
        // being read right away.
        TestSupport.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 20_000);

        // A search over 1 to 2 January 2020 (month index 0) returns no rows: the no-record message
        // shows and the list is hidden.
        pick(r, R.id.startdate_click, 2020, 0, 1);
        pick(r, R.id.enddate_click, 2020, 0, 2);
        r.findViewById(R.id.submitreport).performClick();
        TestSupport.idleUntil(() -> r.findViewById(R.id.norecordmsg).getVisibility() == View.VISIBLE, 20_000);
        assertEquals(View.GONE, r.findViewById(R.id.recycler_view).getVisibility());
    }

    /**
     * Opens the report and taps row 0's raise-ticket link. It returns RaiseTicketAct once the
     * ticket-type spinner holds four entries and the service field reads Micro ATM.
     */
    private RaiseTicketAct raiseTicket() throws Exception {
        MicroATMReports r = report();
        row(r, 0).findViewById(R.id.tv_raiseticket).performClick();
        RaiseTicketAct t = Robolectric.buildActivity(RaiseTicketAct.class, shadowOf(r).getNextStartedActivity()).setup().get();
        Spinner types = t.findViewById(R.id.spnTicketType);
        // The spinner's adapter is set only when the ticket types arrive, so the wait covers both
        // a null adapter and a different count.
        TestSupport.idleUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4, 20_000);
        assertEquals("Micro ATM", ((EditText) t.findViewById(R.id.etService)).getText().toString());
        return t;
    }

    /**
     * Generating without a ticket type is refused with a toast. With type index 2 and a
     * description, a ticket is created and confirmed in an AlertDialog whose message carries a TKT
     * number.
     */
    @Test
    public void aTicketIsRaisedForAReportRow() throws Exception {
        RaiseTicketAct t = raiseTicket();
        t.findViewById(R.id.tvGenerate).performClick();
        // The toast is read straight after the click, so this check runs synchronously, before any
        // request is made.
        assertEquals("Please select ticket type!", ShadowToast.getTextOfLatestToast());
        ((Spinner) t.findViewById(R.id.spnTicketType)).setSelection(2);
        ((EditText) t.findViewById(R.id.etDesc)).setText("Card debited but the transaction failed");
        t.findViewById(R.id.tvGenerate).performClick();
        // The success dialog is polled because the ticket request finishes later. matches() must
        // match the whole message, for example "Ticket TKT123 raised successfully.".
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().matches("Ticket TKT\\d+ raised successfully\\."), 20_000);
    }

    /**
     * Attaches a camera photo and raises a ticket with it; here success is reported as a toast,
     * not as the dialog seen in the previous test.
     */
    @Test
    public void aTicketWithAPhotoIsUploaded() throws Exception {
        // as on a phone, the public folders lie on the external storage (the FileProvider's external-path root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        RaiseTicketAct t = raiseTicket();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        t.findViewById(R.id.tvAttach).performClick();
        // Item 0 of the attach chooser is the camera, and choosing it starts an intent for a
        // result that carries EXTRA_OUTPUT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(t).getNextStartedActivityForResult().intent;
        // Writes a 64 by 48 JPEG to the Uri the screen passed as EXTRA_OUTPUT, which is what a
        // camera app does before it returns RESULT_OK.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes with no data Intent, so the preview that becomes visible must be built
        // from the screen's own output Uri.
        shadowOf(t).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, t.findViewById(R.id.imgPreview).getVisibility());
        ((Spinner) t.findViewById(R.id.spnTicketType)).setSelection(3);
        ((EditText) t.findViewById(R.id.etDesc)).setText("Card reader does not power on");
        t.findViewById(R.id.tvGenerate).performClick();
        // String.valueOf turns a missing toast (null) into the text "null", so matches() never
        // throws while the loop is polling.
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Ticket TKT\\d+ raised successfully\\."), 20_000);
    }

    /**
     * Tapping row 0's view-ticket link opens TicketsListActivity. Its first ticket shows the id,
     * service, transaction and remark, each with its label prefix.
     */
    @Test
    public void ticketsOfAReportRowAreListed() throws Exception {
        MicroATMReports r = report();
        row(r, 0).findViewById(R.id.tv_viewticket).performClick();
        TicketsListActivity l = Robolectric.buildActivity(TicketsListActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        RecyclerView list = l.findViewById(R.id.reclistView);
        // Waits for at least one ticket, then lays out the list so that child 0 exists.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0, 20_000);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View first = list.getChildAt(0);
        assertEquals("TKT0000001", text(first, R.id.complaintId));
        assertEquals("Micro ATM", text(first, R.id.service));
        // The transaction shown is row 0's MATM4100000001, the row the list was opened from.
        assertEquals("Transaction Id: MATM4100000001", text(first, R.id.transNo));
        assertEquals("Source Remark: Customer says the cash was not counted out.", text(first, R.id.sourceRemark));
    }
}
