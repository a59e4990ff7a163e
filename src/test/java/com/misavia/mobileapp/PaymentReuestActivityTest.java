/*
 * Tests the payment request screen opened from the drawer, together with its report screen. open()
 * waits until the PayType spinner holds four entries loaded from the server. select and pickDate
 * change a spinner or a date field, then idle the main looper so listeners and follow-up requests
 * run. The first test fills in a deposit, which is refused first for a future date and then for a
 * missing slip; it attaches a picture through a faked gallery reply and sends the request. The
 * second test sends a request, finds it in the report, and then filters by a status that returns
 * none.
 */
package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Payment request (drawer "payment-request"): modes and banks from sdusbanks, slip upload, the request, its report. */
@RunWith(AppTestRunner.class)
public class PaymentReuestActivityTest {

    private PaymentReuestActivity open() throws Exception {
        PaymentReuestActivity activity = PaymentTestLogin.fromDrawer("Payments", "Payment Request", PaymentReuestActivity.class);
        Spinner modes = activity.findViewById(R.id.PayType);
        TestSupport.idleUntil(() -> modes.getCount() == 4, 20_000);
        // A short idle lets the spinner's first selection callback run before the test changes
        // anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void pickDate(View field, int daysFromToday) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.now().plusDays(daysFromToday);
        // The picker's months run from zero, hence the minus one; for example, a date in March is
        // set as month 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two seconds of idling let the date listener run, along with any toast it raises.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aCashDepositWithItsSlipIsRecorded() throws Exception {
        PaymentReuestActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.spnPayBank).getVisibility());
        select(activity.findViewById(R.id.PayType), 1);
        // The bank spinner stays hidden until the mode at position 1 is picked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spnPayBank).getVisibility());
        select(activity.findViewById(R.id.spnPayBank), 1);
        // Choosing bank 1 fills the account spinner with two entries, and the test then selects
        // the second.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spnAccountNo)).getCount());
        assertEquals("Branch Code/Branch Name *", ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.til_branch)).getHint().toString());
        select(activity.findViewById(R.id.spnAccountNo), 1);
        EditText depositDate = activity.findViewById(R.id.txtDepDate);
        String today = depositDate.getText().toString();
        pickDate(depositDate, 1);
        assertEquals("Date should be current date or less !!!", ShadowToast.getTextOfLatestToast());
        // Tomorrow is refused with a toast, and the field keeps the date read before the picker
        // opened.
        assertEquals(today, depositDate.getText().toString());
        ((EditText) activity.findViewById(R.id.txtPayAmount)).setText("2500");
        ((EditText) activity.findViewById(R.id.txtPayBranch)).setText("JPR01");
        activity.findViewById(R.id.tvPaySubmit).performClick();
        // With all fields filled but no slip, the submit is still refused.
        assertEquals("Please Upload Payment Slip / Screenshot / Bank statement", ShadowToast.getTextOfLatestToast());

        // The slip: Gallery in the chooser; the gallery app answers a picture the media store knows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.rl_imageupload).performClick();
        // Item 1 of the chooser is the gallery, which is started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), "slip.jpeg");
        // Writes a real 64x48 JPEG to the cache directory, so the app can decode the file the
        // cursor below points to.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Uri image = Uri.parse("content://gallery.app/images/41");
        // A cursor answering the content URI with one DATA row that holds the picture's path, so a
        // lookup of that URI resolves to the file.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{picture.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(image, row);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        // The preview becomes visible once the picture is accepted as the slip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPreview).getVisibility());

        activity.findViewById(R.id.tvPaySubmit).performClick();
        String message = PaymentTestLogin.awaitAlert();
        // The actual message is passed as the failure text, because the request number at its end
        // changes on every run.
        assertTrue(message, message.startsWith("Payment request of Rs 2500 sent. Request no. "));
    }

    @Test
    public void theReportListsTheRequestsOfTheChosenDatesAndStatus() throws Exception {
        PaymentReuestActivity activity = open();
        ((EditText) activity.findViewById(R.id.txtPayAmount)).setText("700");
        ((EditText) activity.findViewById(R.id.etRemarks)).setText("Cash handed over at the office");
        // Only the amount and remarks are filled, and the mode stays at its first entry; this is
        // enough for the request to be sent.
        activity.findViewById(R.id.tvPaySubmit).performClick();
        assertTrue(PaymentTestLogin.awaitAlert().startsWith("Payment request of Rs 700 sent."));

        activity.findViewById(R.id.tvPrevRequests).performClick();
        PaymentRequestReport report = Robolectric.buildActivity(PaymentRequestReport.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        report.findViewById(R.id.submitreport).performClick();
        // Asking for the report before choosing a start date is refused.
        assertEquals("Please select start date first", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pickDate(report.findViewById(R.id.startdate_click), -1);
        // Yesterday to today, so the request just sent falls inside the range.
        pickDate(report.findViewById(R.id.enddate_click), 0);
        report.findViewById(R.id.submitreport).performClick();
        RecyclerView rows = report.findViewById(R.id.recycler_view);
        TestSupport.idleUntil(() -> rows.getAdapter().getItemCount() > 0, 20_000);
        // Scrolling to the last row makes the layout manager lay it out; findViewByPosition
        // returns null for rows that are not laid out.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View last = rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1);
        // The newest request is expected at the end of the list, with its mode and the remarks
        // typed above.
        assertEquals("Cash at Office", ((TextView) last.findViewById(R.id.mode)).getText().toString());
        assertEquals("Cash handed over at the office", ((TextView) last.findViewById(R.id.narration)).getText().toString());

        select(report.findViewById(R.id.spinner), 2);
        report.findViewById(R.id.submitreport).performClick();
        // Status entry 2 matches none of the requests, so the list is hidden and the empty message
        // is shown.
        TestSupport.idleUntil(() -> rows.getVisibility() == View.GONE, 20_000);
        assertEquals("No payment requests found", ((TextView) report.findViewById(R.id.norecordmsg)).getText().toString());
    }
}
