/*
 * Tests the Onboard tab for a retailer whose onboarding flag is "0". Its inner TabHost shows one
 * tab per step (tab1 service setup, tab2 KYC, tab3 add money), each titled and check-marked from
 * the step statuses. steps builds the retailer JSON, onboarding waits until the inner tabs exist,
 * and indicator reduces a tab to its title plus " done" when its image is the check drawable. Both
 * tests end with MainActivity finishing and starting a new MainActivity, after which the stored
 * retailer and profile data are checked.
 */
package com.misavia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.OnBoardingMainFragment;
import com.misavia.mobileapp.R;
import com.misavia.standin.ProfileRoutes;
import com.misavia.standin.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Onboard tab of a retailer whose onboarding is not complete, and its KYC step. */
@RunWith(AppTestRunner.class)
public class OnBoardingTest extends ProfileTests {

    /**
     * Leaves the outer JSON object open so a caller can append more top-level keys, such as
     * profile, before the final "}"; each caller adds that brace.
     */
    private static String steps(String service, String kyc, String money) {
        return "{\"retailer\":{\"is_onboarding_completed\":\"0\",\"onboarding_steps\":{\"SERVICE_SETUP\":{\"status\":\"" + service
                + "\"},\"KYC\":{\"status\":\"" + kyc + "\"},\"ADD_MONEY\":{\"status\":\"" + money + "\"}}}";
    }

    /** The onboarding tab host once the steps have arrived. */
    private static TabHost onboarding(MainActivity main) {
        OnBoardingMainFragment tab = (OnBoardingMainFragment) tab(main, "Onboard");
        TabHost steps = tab.getView().findViewById(android.R.id.tabhost);
        // The step tabs are added only after the steps arrive, so the presence of tab2 serves as
        // the wait condition.
        until(() -> com.misavia.mobileapp.TestSupport.hasTab(steps, "tab2"));
        return steps;
    }

    /** A step's tab: its title and whether it carries the check mark. */
    private static String indicator(TabHost steps, String tag) {
        View tab = com.misavia.mobileapp.TestSupport.tabIndicator(steps, tag);
        // The check mark is recognised by the resource id its drawable was created from, as
        // recorded by Robolectric's drawable shadow.
        boolean checked = shadowOf(((ImageView) tab.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId() == R.drawable.check;
        return ((TextView) tab.findViewById(R.id.textView)).getText() + (checked ? " done" : "");
    }

    @Test
    public void addMoneyOpensOnceKycIsDoneAndSkippingItEndsOnboarding() throws Exception {
        // Service skipped, KYC completed and add money pending, so the page must open on tab3.
        MainActivity main = open("Onboard", steps("skipped", "completed", "pending") + "}");
        TabHost steps = onboarding(main);
        until(() -> "tab3".equals(steps.getCurrentTabTag()));
        ProgressBar progress = tab(main, "Onboard").getView().findViewById(R.id.ProgressBar);
        until(() -> progress.getProgress() == 100); // the add-money step's range
        // A skipped step still gets the check mark.
        assertEquals("Service setup done", indicator(steps, "tab1"));
        assertEquals("KYC done", indicator(steps, "tab2"));
        assertEquals("Add money", indicator(steps, "tab3"));

        // The tab3 child fragment is created asynchronously after the tab switch, so it must exist
        // before its skip button is used.
        until(() -> tab(main, "Onboard").getChildFragmentManager().findFragmentByTag("tab3") != null);
        tab(main, "Onboard").getChildFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.skip).performClick();
        // Skipping add money finishes this MainActivity, starts a new one and stores onboarding as
        // completed.
        until(main::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", State.retailerString("is_onboarding_completed"));
    }

    @Test
    public void kycWithPanAndAPassportCompletesTheStep() throws Exception {
        // All steps pending and an empty document list, so KYC starts with no documents.
        MainActivity main = open("Onboard", steps("pending", "pending", "pending") + ",\"profile\":{\"documents\":[]}}");
        TabHost steps = onboarding(main);
        steps.setCurrentTabByTag("tab2");
        until(() -> main.getSupportFragmentManager().findFragmentByTag("Onboard").getChildFragmentManager().findFragmentByTag("tab2") != null);
        View kyc = main.getSupportFragmentManager().findFragmentByTag("Onboard").getChildFragmentManager().findFragmentByTag("tab2").getView();
        // The business name is prefilled from the retailer data, and the personal name field is
        // disabled.
        assertEquals("Asha General Stores", ((EditText) kyc.findViewById(R.id.bussinessname)).getText().toString());
        assertTrue(!kyc.findViewById(R.id.persnalname).isEnabled());

        ((EditText) kyc.findViewById(R.id.pancardnumber)).setText("ABCPV1234");
        kyc.findViewById(R.id.submit_data).performClick();
        // A nine-character PAN is rejected on submit with a toast showing the expected format.
        assertEquals("Please enter a valid PAN number (e.g. ABCDE1234F)", ShadowToast.getTextOfLatestToast());
        ((EditText) kyc.findViewById(R.id.pancardnumber)).setText("ABCPV1234K");
        // After Passport is chosen, the aadhaarnumber field takes the passport number, as the
        // stored document below shows.
        select(kyc.findViewById(R.id.document_type), "Passport");
        ((EditText) kyc.findViewById(R.id.aadhaarnumber)).setText("K1234567");

        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants were given above, so the chooser dialog opens directly and the capture runs as in
        // the documents test.
        kyc.findViewById(R.id.uploadfiles).performClick();
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.choosefile) != null);
        Dialog files = ShadowDialog.getLatestDialog();
        files.findViewById(R.id.choosefile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera(main);
        until(() -> files.findViewById(R.id.proceed).getVisibility() == View.VISIBLE);
        files.findViewById(R.id.proceed).performClick();
        until(() -> "1 files attached".equals(((TextView) kyc.findViewById(R.id.showfile_count)).getText().toString()));

        kyc.findViewById(R.id.submit_data).performClick();
        // A complete KYC submission finishes MainActivity and starts a new one.
        until(main::isFinishing);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        String state = ProfileRoutes.snapshot();
        // The passport is stored as an uploaded document with has_validity "1" and the typed
        // number.
        assertTrue(state, state.contains("\"type\":\"PASSPORT\",\"doc_display_name\":\"Passport\",\"has_validity\":\"1\",\"mode\":\"UPLOAD\","
                + "\"status\":\"UPLOADED\",\"document_number\":\"K1234567\""));
        // The KYC step must be stored as completed while the overall onboarding flag stays "0".
        assertTrue(state.contains("\"KYC\":{\"name\":\"KYC\",\"status\":\"completed\"}"));
        assertEquals("0", State.retailerString("is_onboarding_completed"));
    }
}
