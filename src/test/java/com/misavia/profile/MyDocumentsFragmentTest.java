/*
 * Tests the documents page, pager index 3 of the Profile tab, an expandable list with one group
 * per document type and one editable row per group. openDocuments waits until the six groups
 * exist. row expands a group, scrolls to it and waits until its child is laid out. The list can
 * rebuild its rows, so tests call row again after each asynchronous step instead of keeping an old
 * View. Uploads go through the file-chooser dialog and the base class's camera helper, and results
 * are checked on screen and in ProfileRoutes.snapshot().
 */
package com.misavia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.Document_Image_View;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;
import com.misavia.standin.ProfileRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class MyDocumentsFragmentTest extends ProfileTests {
    /**
     * Set by openDocuments, or directly by a test that edits the document list, and passed to
     * camera for the capture result.
     */
    private MainActivity main;
    private ExpandableListView list;

    /** The documents page with its groups loaded. */
    private void openDocuments() throws Exception {
        main = open("profile", null);
        list = page(main, MyDocumentsFragment.class, 3).getView().findViewById(R.id.expandableListView_doc);
        // Six groups are expected from the profile data; waiting on this count means the documents
        // have loaded.
        until(() -> list.getExpandableListAdapter().getGroupCount() == 6);
    }

    /** The (only) row of group {@code group}, expanded and laid out. */
    private View row(int group) {
        // Expanding alone does not bring the child on screen; setSelectedGroup scrolls the list so
        // the row gets laid out.
        list.expandGroup(group);
        list.setSelectedGroup(group);
        // The flat position counts headers and expanded children alike; only child 0 is looked up,
        // so this is each group's first row.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // getChildAt indexes visible children only, so the flat position is shifted by the first
        // visible one; null means the row is not laid out yet.
        until(() -> list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    @Test
    public void aDocumentIsUploadedWithNumberHolderValidityAndACameraPicture() throws Exception {
        openDocuments();
        // The rest of this test relies on group 2 being the driving licence.
        assertEquals("Driving licence", list.getExpandableListAdapter().getGroup(2));
        View row = row(2);
        row.findViewById(R.id.submit_data).performClick();
        // An empty row is refused on submit with an immediate toast.
        assertEquals("Document number is not enter.", ShadowToast.getTextOfLatestToast());

        ((EditText) row.findViewById(R.id.card_number)).setText("RJ14 20190012345");
        ((EditText) row.findViewById(R.id.etUserName)).setText("Asha Verma");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picker ignores taps within a second of start-up
        row.findViewById(R.id.validtill).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        Calendar next = Calendar.getInstance();
        // Five years ahead keeps the validity in the future; updateDate counts months from 0, so
        // month 0 is shown as "-01-", giving "<year>-01-31".
        next.add(Calendar.YEAR, 5);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(next.get(Calendar.YEAR), 0, 31);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String validTill = next.get(Calendar.YEAR) + "-01-31";
        until(() -> validTill.equals(((TextView) row(2).findViewById(R.id.validtill)).getText().toString()));

        // Granting camera and storage permissions first keeps the attach flow from stopping at a
        // runtime permission request.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(2).findViewById(R.id.document_attchment).performClick();
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.choosefile) != null);
        Dialog files = ShadowDialog.getLatestDialog();
        files.findViewById(R.id.choosefile).performClick();
        // Item 0 of the source chooser starts the image capture that camera() then answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera(main);
        // proceed becomes visible only once the captured picture is attached in the dialog.
        until(() -> files.findViewById(R.id.proceed).getVisibility() == View.VISIBLE);
        files.findViewById(R.id.proceed).performClick();
        // The row is fetched again because the list may have rebuilt it after the dialog closed.
        until(() -> "1 files attached".equals(((TextView) row(2).findViewById(R.id.document_attchment)).getText().toString()));

        row(2).findViewById(R.id.submit_data).performClick();
        until(() -> ((TextView) row(2).findViewById(R.id.remark)).getText().toString()
                .equals("Driving licence is successfully uploaded and is pending for approval"));
        String state = ProfileRoutes.snapshot();
        // The stored document must carry the typed number, holder and picked date, with mode
        // UPLOAD and status UPLOADED, in this field order.
        assertTrue(state, state.contains("\"type\":\"DRIVING_LICENSE\",\"doc_display_name\":\"Driving licence\",\"has_validity\":\"1\","
                + "\"mode\":\"UPLOAD\",\"status\":\"UPLOADED\",\"document_number\":\"RJ14 20190012345\",\"document_holder_name\":\"Asha Verma\","
                + "\"valid_till\":\"" + validTill + "\""));
        // An uploaded document no longer offers a submit button.
        assertEquals(View.GONE, row(2).findViewById(R.id.submit_data).getVisibility());
    }

    @Test
    public void anUploadedDocumentShowsItsPictures() throws Exception {
        openDocuments();
        View pan = row(0);
        // Group 0 in the unedited data is an already-uploaded PAN, so submit is hidden.
        assertEquals(View.GONE, pan.findViewById(R.id.submit_data).getVisibility());
        pan.findViewById(R.id.uploadedimage_t).performClick();
        Intent images = shadowOf(main).getNextStartedActivity();
        // The viewer is built by hand from the recorded intent, because Robolectric only records
        // started activities.
        Document_Image_View viewer = Robolectric.buildActivity(Document_Image_View.class, images).setup().get();
        LinearLayout pictures = viewer.findViewById(R.id.linearLayout1);
        assertEquals(1, pictures.getChildCount());
        until(() -> ((ImageView) pictures.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) ((ImageView) pictures.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.img_Back).performClick();
        // The back button must finish the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aPanThatFailedEVerificationCanBeTypedAgain() throws Exception {
        // The document list is replaced by one PAN entry in EKYC mode whose status is
        // "E-Verification failed".
        main = open("profile", "{\"profile\":{\"documents\":[{\"type\":\"PAN\",\"doc_display_name\":\"PAN card\",\"has_validity\":\"0\","
                + "\"mode\":\"EKYC\",\"status\":\"E-Verification failed\",\"document_number\":\"ABCPX1234K\",\"document_holder_name\":\"Asha Verma\","
                + "\"valid_till\":\"\",\"remarks\":\"\",\"files\":[]}]}}");
        list = page(main, MyDocumentsFragment.class, 3).getView().findViewById(R.id.expandableListView_doc);
        until(() -> list.getExpandableListAdapter().getGroupCount() == 6);
        View pan = row(0);
        // That status must reopen the row, showing submit and making number and holder editable
        // again.
        assertEquals(View.VISIBLE, pan.findViewById(R.id.submit_data).getVisibility());
        assertTrue(pan.findViewById(R.id.card_number).isEnabled());
        assertTrue(pan.findViewById(R.id.etUserName).isEnabled());
    }
}
