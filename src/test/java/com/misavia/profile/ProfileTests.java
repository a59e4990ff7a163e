package com.misavia.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.PaymentTestLogin;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TestSupport;
import com.misavia.mobileapp.UpdateableFragment;
import com.misavia.standin.ProfileRoutes;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;

import java.util.function.BooleanSupplier;

import utility.CommonFunction;

/**
 * Base of the area's tests: the app starts logged in against the stand-in, whose state each test may edit and
 * which is put back after it. Spinners and the phone's storage behave as on a device.
 */
public abstract class ProfileTests {
    private String saved;

    @Before
    public void saveState() {
        saved = ProfileRoutes.snapshot();
        // Robolectric's spinner otherwise calls onItemSelected inside setSelection, even on an empty list.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // On a phone the public Pictures folder lies under external storage, where the FileProvider looks for it.
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void restoreState() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ProfileRoutes.restore(saved);
    }

    static void until(BooleanSupplier done) {
        TestSupport.idleUntil(done, 20_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, applies {@code edit} to the stand-in's state, starts MainActivity as Splash does and opens tab {@code tag}. */
    static MainActivity open(String tag, String edit) throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        PaymentTestLogin.logIn(app);
        if (edit != null) {
            ProfileRoutes.edit(edit);
        }
        CommonFunction.setLoggedIn(true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        until(() -> tag.equals(tabs.getCurrentTabTag()) || TestSupport.hasTab(tabs, tag));
        tabs.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Page {@code index} of the Profile tab; a page the profile is pushed to, once it has arrived. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type, int index) {
        ProfileWithSwipe profile = (ProfileWithSwipe) tab(main, "profile");
        // The bank page's start-up chain ends with a second profile request; let it finish first.
        until(() -> profile.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BankDetailsFragment
                && ((BankDetailsFragment) f).isRequiredServicesActive())
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        ViewPager pager = profile.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        until(() -> profile.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f)
                && (!(f instanceof UpdateableFragment) || !f.getArguments().getString("profile_data").isEmpty())));
        return type.cast(profile.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Row {@code i} of a list, scrolled into view. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        until(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The camera app: writes a picture to the EXTRA_OUTPUT of the capture {@code activity} started, and answers OK. */
    static void camera(Activity activity) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.LTGRAY);
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        until(() -> true);
    }

    /** Clicks a button of the dialog shown last. */
    static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        until(() -> true);
    }

    static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                int position = i;
                until(() -> spinner.getSelectedItemPosition() == position); // a frame: layout reports the selection
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }
}
