/*
 * Robolectric tests drive the bank details page of the profile screen: verifying, making primary,
 * adding through the entry activity and deleting by swipe. Opening, page lookup, row access,
 * dialog clicks, camera capture and polling come from ProfileTests. Adding follows a fixed order:
 * the fragment starts the entry activity for a result, the test builds it from the recorded
 * intent, submits, waits for it to finish and passes its result intent back to the main activity,
 * after which the list grows. The second test covers a permission-gated gallery pick, an upload of
 * a missing file, a rejected IFSC and a name mismatch on verification.
 */
package com.misavia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.BankDetailsEntry;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class BankDetailsFragmentTest extends ProfileTests {

    /**
     * The cast throws if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A right swipe on row {@code i}, as ItemTouchHelper reports it. */
    private static void swipe(BankDetailsFragment page, RecyclerView list, int i) throws Exception {
        row(list, i);
        Field callback = BankDetailsFragment.class.getDeclaredField("simpleCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.SimpleCallback) callback.get(page)).onSwiped(list.findViewHolderForAdapterPosition(i), ItemTouchHelper.RIGHT);
    }

    @Test
    public void accountsAreVerifiedMadePrimaryAddedAndDeleted() throws Exception {
        MainActivity main = open("profile", null);
        BankDetailsFragment page = page(main, BankDetailsFragment.class, 1);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // The two starting accounts load asynchronously, so the count is polled.
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("30012345678", text(row(list, 0), R.id.acc_no));

        View hdfc = row(list, 1);
        assertEquals("Pending", text(hdfc, R.id.status));
        hdfc.findViewById(R.id.verifyBank).performClick();
        // Confirming the dialog sends the verification, and the status turns Approved only after
        // the reply.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until(() -> "Approved".equals(text(row(list, 1), R.id.status)));

        row(list, 1).findViewById(R.id.chkbx_makeprimary).performClick();
        // Making row 1 primary moves that account to position 0.
        until(() -> "50100234567890".equals(text(row(list, 0), R.id.acc_no)));

        page.getView().findViewById(R.id.addAccount).performClick();
        // The recorded request is kept so the entry's result can be delivered to the main activity
        // later.
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        BankDetailsEntry entry = Robolectric.buildActivity(BankDetailsEntry.class, add.intent).setup().get();
        ((EditText) entry.findViewById(R.id.etBeneficiary)).setText("Asha Verma");
        ((EditText) entry.findViewById(R.id.etAccountNumber)).setText("002301004567");
        ((EditText) entry.findViewById(R.id.etIfscCode)).setText("ICIC0000123");
        ((EditText) entry.findViewById(R.id.etBankName)).setText("ICICI");
        ((EditText) entry.findViewById(R.id.etBranch)).setText("Vaishali Nagar");
        entry.findViewById(R.id.btnSubmit).performClick();
        // A submit with every text field filled but no cheque picture is refused at once.
        assertEquals("Please add a picture of a cancelled cheque", ShadowToast.getTextOfLatestToast());

        // Granting these up front lets the camera choice go straight to capture without a
        // permission request.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        entry.findViewById(R.id.cheque_image).performClick();
        // Item 0 of the picture chooser is the camera, and camera from the base class supplies the
        // image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera(entry);
        entry.findViewById(R.id.btnSubmit).performClick();
        until(entry::isFinishing);
        // The result is handed back by hand, since Robolectric does not pass it between
        // activities.
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        until(() -> list.getAdapter().getItemCount() == 3);
        View icici = row(list, 2);
        // The row shows the bank name returned after saving, not the typed "ICICI".
        assertEquals("ICICI Bank", text(icici, R.id.bank_name));
        // A newly added account is unverified, so its verify button is visible.
        assertEquals(View.VISIBLE, icici.findViewById(R.id.verifyBank).getVisibility());

        swipe(page, list, 2);
        assertEquals("Are you sure to delete?", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until(() -> list.getAdapter().getItemCount() == 2);
        // The account is deleted only after confirmation, and the count drops back to two.
        assertEquals("The bank account is deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStandInChecksTheBankAndTheAccountHolder() throws Exception {
        MainActivity main = open("profile", null);
        BankDetailsFragment page = page(main, BankDetailsFragment.class, 1);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 2);
        page.getView().findViewById(R.id.addAccount).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        BankDetailsEntry entry = Robolectric.buildActivity(BankDetailsEntry.class, add.intent).setup().get();
        ((EditText) entry.findViewById(R.id.etBeneficiary)).setText("Ravi Kumar");
        ((EditText) entry.findViewById(R.id.etAccountNumber)).setText("912010034567");
        ((EditText) entry.findViewById(R.id.etIfscCode)).setText("ABCD0001234");
        ((EditText) entry.findViewById(R.id.etBankName)).setText("Axis");
        entry.findViewById(R.id.cheque_image).performClick();
        // Item 1 is the gallery; without READ_EXTERNAL_STORAGE the entry asks for it with request
        // code 123.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(123, shadowOf(entry).getLastRequestedPermission().requestCode);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the test calls
        // onRequestPermissionsResult itself with a granted result.
        entry.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(entry).getNextStartedActivityForResult();
        // Once permission is granted, the gallery pick is started with request code 201.
        assertEquals(201, pick.requestCode);
        // A real 320 by 160 JPEG is written because the entry reads the file at the returned Uri
        // when uploading.
        File photo = new File(entry.getCacheDir(), "cheque.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(entry).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File away = new File(entry.getCacheDir(), "away.jpg");
        assertTrue(photo.renameTo(away)); // the picked picture is gone: the upload fails and says so
        entry.findViewById(R.id.btnSubmit).performClick();
        until(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        // Restoring the file lets the next submit get past the upload to the IFSC check.
        assertTrue(away.renameTo(photo));
        entry.findViewById(R.id.btnSubmit).performClick();
        until(() -> "The IFSC is not valid.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) entry.findViewById(R.id.etIfscCode)).setText("UTIB0001234");
        // With this IFSC the submit succeeds and the entry finishes with a result.
        entry.findViewById(R.id.btnSubmit).performClick();
        until(entry::isFinishing);
        shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        until(() -> list.getAdapter().getItemCount() == 3);
        row(list, 2).findViewById(R.id.verifyBank).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        until(() -> "The account holder's name does not match your name.".equals(ShadowToast.getTextOfLatestToast()));
        // After the mismatch toast, the row shows NAME_MISMATCH and hides its verify button.
        until(() -> "NAME_MISMATCH".equals(text(row(list, 2), R.id.verificationStatus)));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.verifyBank).getVisibility());
    }
}
