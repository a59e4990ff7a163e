/*
 * Tests the personal-details page, pager index 2 of the Profile tab. The tests cover filling
 * missing fields, sending the e-mail link, and changing the mobile number, e-mail and login name
 * behind an OTP. personal opens the page with an optional edit to the stored data. alert returns
 * the latest alert's message, or "" before any alert is shown, so until can poll it. OTPs are read
 * back through State.lastOtp, and results are checked on screen and in ProfileRoutes and State.
 */
package com.misavia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.standin.ProfileRoutes;
import com.misavia.standin.State;

import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PersonalDetailsFragmentTest extends ProfileTests {

    private static String alert() {
        // Gives "" before any alert exists so polling does not fail; String.valueOf turns a null
        // message into "null" rather than throwing.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static View personal(String edit) throws Exception {
        // A null edit opens the page on the unchanged stored data.
        return page(open("profile", edit), PersonalDetailsFragment.class, 2).getView();
    }

    @Test
    public void missingDetailsAreFilledAndTheEmailLinkIsSent() throws Exception {
        // Blanking these fields leaves the page with details to fill in and its save button in
        // use.
        View v = personal("{\"profile\":{\"personal\":{\"gender\":\"\",\"marital_status\":\"\",\"date_of_birth\":\"\","
                + "\"personal_address_line_1\":\"\",\"education_qualification\":\"\"}}}");
        v.findViewById(R.id.tvVerifyEmail).performClick();
        // The verify tap answers with an alert naming the stored address, and it is dismissed
        // before saving.
        until(() -> "A verification link has been sent to asha.stores@example.com.".equals(alert()));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        v.findViewById(R.id.tvSave).performClick();
        // Gender is checked first on save, and the toast appears at once.
        assertEquals("Please Select Your Gender", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.rb_female).performClick();
        v.findViewById(R.id.rbMarried).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picker ignores taps within a second of start-up
        v.findViewById(R.id.tvDateofbirth).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 12);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // updateDate counts months from 0, so month 4 appears as "05" in 1990-05-12.
        until(() -> "1990-05-12".equals(((TextView) v.findViewById(R.id.tvDateofbirth)).getText().toString()));
        ((EditText) v.findViewById(R.id.etAddressLine1)).setText("4 Station Road");
        // The spinner label "12TH PASS" is stored as 12TH_PASS, as asserted below.
        select(v.findViewById(R.id.spnEducation), "12TH PASS");
        v.findViewById(R.id.tvSave).performClick();
        until(() -> "Personal details are updated.".equals(alert()));
        String personal = ProfileRoutes.snapshot();
        // Female is stored as "F" and married as "2", and the fields must appear in this order.
        assertTrue(personal, personal.contains("\"gender\":\"F\",\"marital_status\":\"2\",\"date_of_birth\":\"1990-05-12\","
                + "\"personal_address_line_1\":\"4 Station Road\""));
        assertTrue(personal.contains("\"education_qualification\":\"12TH_PASS\""));
        // After saving, the gender choices are hidden.
        assertEquals(View.GONE, v.findViewById(R.id.rb_male).getVisibility());
    }

    @Test
    public void theMobileNumberChangesOnlyWithTheOtpSentToIt() throws Exception {
        View v = personal(null);
        // The dialog's one button first sends the OTP and then, once relabelled "Update", checks
        // the entered OTP.
        v.findViewById(R.id.imgUpdateMobileNo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etField)).setText("9812345678");
        Button button = dialog.findViewById(R.id.tvVerifyOtpButton);
        button.performClick();
        // The label change to "Update" marks the OTP as sent.
        until(() -> "Update".equals(button.getText().toString()));
        assertEquals("An OTP has been sent to your mobile number ending 5678.", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        String otp = State.lastOtp();

        ((EditText) dialog.findViewById(R.id.etOtp)).setText(otp.equals("111111") ? "222222" : "111111");
        // Any six digits other than the sent OTP are entered; a wrong OTP must leave contact_no
        // unchanged.
        button.performClick();
        until(() -> "The OTP is wrong or has expired.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9876543210", State.retailerString("contact_no"));

        ((EditText) dialog.findViewById(R.id.etOtp)).setText(otp);
        button.performClick();
        // With the right OTP the dialog closes, and the new number appears on screen and in State.
        until(() -> !dialog.isShowing());
        assertEquals("Your mobile is updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("9812345678", ((TextView) v.findViewById(R.id.tvMobileNo)).getText().toString());
        assertEquals("9812345678", State.retailerString("contact_no"));
    }

    @Test
    public void loginFieldsEditedTogetherAreSavedWithOneOtp() throws Exception {
        View v = personal(null);
        // fab_edit makes the login fields editable.
        v.findViewById(R.id.fab_edit).performClick();
        EditText email = v.findViewById(R.id.etEmailId);
        email.setText("asha@");
        v.findViewById(R.id.tvSave).performClick();
        // An address with no domain is rejected with a toast before any OTP is sent.
        assertEquals("Please enter a valid e-mail ID", ShadowToast.getTextOfLatestToast());

        email.setText("asha.verma@example.com");
        ((EditText) v.findViewById(R.id.etLoginName)).setText("asha.stores");
        v.findViewById(R.id.tvSave).performClick();
        // Saving both changed login fields opens the OTP dialog; etOtp must be visible, not only
        // present, before it is filled.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etOtp) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etOtp).getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etOtp)).setText(State.lastOtp());
        dialog.findViewById(R.id.tvVerifyOtpButton).performClick();
        until(() -> "Your details are updated.".equals(alert()));
        assertEquals("asha.verma@example.com", State.retailerString("email"));
        assertEquals("asha.stores", State.retailerString("username"));
        // A changed e-mail shows "Verify" again on the page.
        assertEquals("Verify", ((TextView) v.findViewById(R.id.tvVerifyEmail)).getText().toString());
    }
}
