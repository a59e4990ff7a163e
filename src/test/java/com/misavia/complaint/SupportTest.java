/*
 * Robolectric tests of the support screens: the transaction list and its ticket links, complaints
 * with an attached photo, call-back requests and reprint. Screens start with the api_details of
 * the login menu entry found by code, and screens they open are taken from the started-intent
 * queue with next. Photo attachment grants permissions, points public storage at external storage,
 * and writes a JPEG where the camera would before answering the camera intent.
 */
package com.misavia.complaint;

import static com.misavia.ezetap.ServicesTestSupport.dialogText;
import static com.misavia.ezetap.ServicesTestSupport.find;
import static com.misavia.ezetap.ServicesTestSupport.login;
import static com.misavia.ezetap.ServicesTestSupport.next;
import static com.misavia.ezetap.ServicesTestSupport.select;
import static com.misavia.mobileapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.ReprintActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import utility.RetailerInfo;

@RunWith(AppTestRunner.class)
public class SupportTest {
    /**
     * The application context serves both for building intents and as the app passed to login.
     */
    private final Context app = ApplicationProvider.getApplicationContext();

    private Intent menu(Class<?> screen, String code) throws Exception {
        // Each screen gets the api_details string of the login entry whose code matches, e.g.
        // complain-log for MyTransactions.
        return new Intent(app, screen).putExtra("api_details", find(login(app), code).getString("api_details"));
    }

    /** My transactions from the drawer: master data, then the POS sales; searched by transaction number. */
    private MyTransactions transactions(String transNo) throws Exception {
        MyTransactions screen = Robolectric.buildActivity(MyTransactions.class, menu(MyTransactions.class, "complain-log")).setup().get();
        RecyclerView list = screen.findViewById(R.id.reclistView);
        idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        // The number search follows btnOthers; after Find the list has to shrink to exactly one
        // row.
        screen.findViewById(R.id.btnOthers).performClick();
        ((EditText) screen.findViewById(R.id.etTransNo)).setText(transNo);
        screen.findViewById(R.id.btnFind).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the rows take one tap per 700 ms of uptime
        return screen;
    }

    private static View row(Activity screen) {
        // Reads row 0 only, which the single-row search leaves bound.
        return ((RecyclerView) screen.findViewById(R.id.reclistView)).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void myTransactionsListsAndFindsThePosSales() throws Exception {
        // This number is a failed cash-at-POS sale; TXN000 then matches nothing, which empties the
        // list and shows a toast.
        MyTransactions screen = transactions("TXN100233999");
        assertEquals("Cash at POS", ((TextView) row(screen).findViewById(R.id.title)).getText().toString());
        assertEquals("Failed", ((TextView) row(screen).findViewById(R.id.status)).getText().toString());
        ((EditText) screen.findViewById(R.id.etTransNo)).setText("TXN000");
        screen.findViewById(R.id.btnFind).performClick();
        RecyclerView list = screen.findViewById(R.id.reclistView);
        idleUntil(() -> list.getAdapter().getItemCount() == 0, 10000);
        assertEquals("No transactions found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ticketOnATransactionCarriesAPhotoAndShowsInItsTicketView() throws Exception {
        MyTransactions screen = transactions("TXN100233998");
        row(screen).findViewById(R.id.tvRaiseTicket).performClick();
        // The raise-ticket link opens RaiseTicketActivity, taken from the screen's started
        // intents.
        RaiseTicketActivity raise = next(screen, RaiseTicketActivity.class);
        select(raise.findViewById(R.id.spnTicketType), "Wrong amount");
        ((EditText) raise.findViewById(R.id.etDesc)).setText("Customer was charged Rs 15 more");
        attachPhoto(raise);
        raise.findViewById(R.id.tvGenerate).performClick();
        // The dialog reads Ticket TKT followed by digits and is raised, so its second word split
        // on spaces is the ticket id, e.g. TKT1002.
        idleUntil(() -> dialogText().matches("Ticket TKT\\d+ is raised.*"), 10000);
        assertTrue(ShadowToast.showedToast("Photo uploaded"));
        String ticket = dialogText().split(" ")[1];

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the rows take one tap per 700 ms
        row(screen).findViewById(R.id.tvViewTicket).performClick();
        TicketViewActivity view = next(screen, TicketViewActivity.class);
        TextView id = view.findViewById(R.id.tv_complaintId);
        // The ticket view loads asynchronously, so the id is waited for before it is compared with
        // the one from the dialog.
        idleUntil(() -> id.getText().length() > 0, 10000);
        assertEquals(ticket, id.getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The screen's photo row shows; Attach photo, Camera, and the camera app hands back its picture. */
    private void attachPhoto(Activity raise) throws Exception {
        // Grants the camera and storage permissions so no permission request interrupts the flow.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()); // as on a phone
        Field roots = FileProvider.class.getDeclaredField("sCache"); // FileProvider keeps the roots of an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        assertTrue(raise.findViewById(R.id.rl_imageupload).isShown());
        raise.findViewById(R.id.tvAttach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Camera
        Intent camera = shadowOf(raise).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is rebuilt from the output URI's last segment under Pictures/RetailAgent, the
        // folder the app's URI is expected to point into.
        File taken = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RetailAgent"), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", taken); // what the camera app writes
        // RESULT_OK with no data: the app is expected to read the picture from the output file it
        // chose.
        shadowOf(raise).receiveResult(camera, Activity.RESULT_OK, null);
    }


    @Test
    public void complaintWithAPhotoNeedsADescription() throws Exception {
        MyTransactions screen = Robolectric.buildActivity(MyTransactions.class, menu(MyTransactions.class, "complain-log")).setup().get();
        RecyclerView list = screen.findViewById(R.id.reclistView);
        idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        screen.findViewById(R.id.btnComplaint).performClick();
        RaiseComplaintActivity raise = next(screen, RaiseComplaintActivity.class);
        select(raise.findViewById(R.id.spnService), "Wallet");
        select(raise.findViewById(R.id.spnTicketType), "Balance mismatch");
        // Generate before any description gives the toast; the photo and description added below
        // let the second press go through.
        raise.findViewById(R.id.tvGenerate).performClick();
        assertEquals("Please enter problem description!", ShadowToast.getTextOfLatestToast());

        attachPhoto(raise);
        ((EditText) raise.findViewById(R.id.etDesc)).setText("Balance shows Rs 100 less after a refund");
        raise.findViewById(R.id.tvGenerate).performClick();
        idleUntil(() -> dialogText().matches("Ticket TKT\\d+ is raised.*"), 10000);
        // The Photo uploaded toast shows the upload ran along with the new ticket.
        assertTrue(ShadowToast.showedToast("Photo uploaded"));
    }

    @Test
    public void callBackRequestShowsInMyComplaints() throws Exception {
        RequestCallActivity screen = Robolectric.buildActivity(RequestCallActivity.class, menu(RequestCallActivity.class, "request-call")).setup().get();
        Spinner service = screen.findViewById(R.id.spnSelectService);
        // More than one entry means services have loaded beyond the first; a submit before any
        // pick gives please_select_service.
        idleUntil(() -> service.getCount() > 1, 10000);
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.please_select_service), ShadowToast.getTextOfLatestToast());
        select(service, "Card Sale");
        screen.findViewById(R.id.tvSubmit).performClick();
        // With a service chosen, an empty query is refused next; the third submit then raises the
        // ticket.
        assertEquals(app.getString(R.string.enter_your_query), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etQuery)).setText("Please call me about the card reader rent");
        screen.findViewById(R.id.tvSubmit).performClick();
        idleUntil(() -> dialogText().matches("Ticket TKT\\d+ is raised.*"), 10000);
        String ticket = dialogText().split(" ")[1];

        MyComplaintsActivity complaints = Robolectric.buildActivity(MyComplaintsActivity.class, menu(MyComplaintsActivity.class, "complain-view")).setup().get();
        RecyclerView list = complaints.findViewById(R.id.reclistView);
        // More than one row is awaited: the new ticket and the existing TKT1001.
        idleUntil(() -> list.getAdapter().getItemCount() > 1, 10000);
        String shown = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and laid out before reading, since off-screen rows have no
            // view holder.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown += ((TextView) row.findViewById(R.id.complaintId)).getText() + " " + ((TextView) row.findViewById(R.id.assigneeremark)).getText() + "\n";
        }
        assertTrue(shown, shown.contains(ticket) && shown.contains("TKT1001 Refund of Rs 2000 sent to the card"));
    }

    @Test
    public void reprintShowsTheLastTransaction() throws Exception {
        // login stores the retailer data the reprint screen reads.
        login(app);
        ReprintActivity screen = Robolectric.buildActivity(ReprintActivity.class).setup().get();
        String transNo = ((TextView) screen.findViewById(R.id.txtreprinttransno)).getText().toString();
        assertTrue(transNo, transNo.matches("TXN\\d+"));
        // The shown number must equal what RetailerInfo stores as the last transaction.
        assertEquals(transNo, new RetailerInfo().getLastTransNo(app));
        // The date shows as two digits, two digits and four digits joined by dashes.
        assertTrue(((TextView) screen.findViewById(R.id.txtreprintdate)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4}"));

        // An unknown machine id makes the next reprint screen toast and finish itself.
        new RetailerInfo().setMachine_id(app, "MPOS999999");
        ReprintActivity other = Robolectric.buildActivity(ReprintActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This terminal is not registered", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }
}
