/*
 * Tests the business-details page, pager index 0 of the Profile tab, through its save flow. Each
 * test blanks some stored fields in the edit JSON passed to open, so the page starts with those
 * fields missing. The base class puts the state back after each test. Saving is started with
 * tvSave. Each test waits with until for the asynchronous "Details updated" toast before reading
 * ProfileRoutes or State.
 */
package com.misavia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.standin.ProfileRoutes;
import com.misavia.standin.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BusinessDetailsFragmentTest extends ProfileTests {
    @Test
    public void missingTypeAndAreaAreFilledFromTheAreasOfTheStoredPin() throws Exception {
        // A blank business_type and business_pincode_id make both count as missing, while the
        // retailer keeps its stored PIN, from which the areas are fetched.
        BusinessDetailsFragment page = page(open("profile",
                "{\"profile\":{\"business\":{\"business_type\":\"\",\"business_pincode_id\":\"\"}}}"), BusinessDetailsFragment.class, 0);
        View v = page.getView();
        Spinner areas = v.findViewById(R.id.spinnerArea);
        // The area spinner fills asynchronously, with four entries expected for the stored PIN;
        // the place heading is read only after they arrive.
        until(() -> areas.getCount() == 4);
        assertEquals("You are at Jaipur, Rajasthan", ((TextView) v.findViewById(R.id.tvPinAreaName)).getText().toString());

        // Saving with no type picked is refused without waiting, so the toast can be read straight
        // after the click.
        v.findViewById(R.id.tvSave).performClick();
        assertEquals("Please select the business type", ShadowToast.getTextOfLatestToast());

        select(v.findViewById(R.id.spinner), "Shop");
        select(areas, "MI ROAD");
        v.findViewById(R.id.tvSave).performClick();
        until(() -> "Details updated".equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the picked labels appear in the read-only inputs; the area shows as "MI
        // Road" though the spinner offered "MI ROAD".
        assertEquals("Shop", ((EditText) v.findViewById(R.id.input_businessType)).getText().toString());
        assertEquals("MI Road", ((EditText) v.findViewById(R.id.input_area)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.tvSave).getVisibility());
        // The business type is stored as code "1", not as its label, directly before
        // proprietor_name.
        assertTrue(ProfileRoutes.snapshot().contains("\"business_type\":\"1\",\"proprietor_name\""));
        assertEquals("MI Road", State.retailerString("area"));
    }

    @Test
    public void aTypedPinIsCheckedAndLooksUpItsAreas() throws Exception {
        // Blanking the retailer's pincode too leaves the PIN field empty for the user to type.
        BusinessDetailsFragment page = page(open("profile",
                "{\"retailer\":{\"pincode\":\"\"},\"profile\":{\"business\":{\"business_pincode_id\":\"\"}}}"), BusinessDetailsFragment.class, 0);
        View v = page.getView();
        EditText pin = v.findViewById(R.id.input_pin_code);
        pin.setText("11000");
        v.findViewById(R.id.tvSave).performClick();
        // A five-digit PIN fails on save with an error set on the field itself, not a toast.
        assertEquals("Please enter a 6-digit PIN code", pin.getError().toString());

        pin.setText("999999");
        // Six digits start a lookup without pressing save; an unknown PIN is answered with a
        // toast.
        until(() -> "No area found for this PIN code".equals(ShadowToast.getTextOfLatestToast()));

        pin.setText("110001");
        Spinner areas = v.findViewById(R.id.spinnerArea);
        // This PIN offers three areas.
        until(() -> areas.getCount() == 3);
        select(areas, "JANPATH");
        v.findViewById(R.id.tvSave).performClick();
        until(() -> "Details updated".equals(ShadowToast.getTextOfLatestToast()));
        // Saving stores the PIN, the area in changed case, and the city returned for that PIN.
        assertEquals("110001", State.retailerString("pincode"));
        assertEquals("Janpath", State.retailerString("area"));
        assertEquals("New Delhi", State.retailerString("city"));
    }

    @Test
    public void aMissingNameIsSavedBeforeAnyPinIsTyped() throws Exception {
        // With no name and no PIN, the name alone must still save without the PIN check blocking
        // it.
        BusinessDetailsFragment page = page(open("profile",
                "{\"retailer\":{\"business_name\":\"\",\"pincode\":\"\"},\"profile\":{\"business\":{\"business_pincode_id\":\"\"}}}"), BusinessDetailsFragment.class, 0);
        View v = page.getView();
        ((EditText) v.findViewById(R.id.input_name)).setText("Asha General Stores");
        v.findViewById(R.id.tvSave).performClick();
        until(() -> "Details updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha General Stores", State.retailerString("business_name"));
    }
}
