package com.misavia.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.PaymentTestLogin;
import com.misavia.mobileapp.TestSupport;
import com.misavia.standin.ProfileRoutes;
import com.misavia.standin.State;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import android.os.Environment;

import utility.CommonFunction;

/** Starts the app logged in against the stand-in and opens a bottom tab; the stand-in's state is put back after. */
final class ProfileTests {
    private ProfileTests() {
    }

    static void until(BooleanSupplier done) {
        TestSupport.idleUntil(done, 20_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, applies {@code edit} to the stand-in's state, starts MainActivity as Splash does and opens tab {@code tag}. */
    static MainActivity open(String tag, String edit) throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        // On a phone the public Pictures folder lies under external storage, where the FileProvider looks for it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        if (com.google.firebase.FirebaseApp.getApps(app).isEmpty()) { // TEMP until HostApplication lands in main
            com.google.firebase.FirebaseApp.initializeApp(app);
        }
        PaymentTestLogin.logIn(app);
        if (edit != null) {
            ProfileRoutes.edit(edit);
        }
        CommonFunction.setLoggedIn(true, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        until(() -> tag.equals(tabs.getCurrentTabTag()) || shadowOf(tabs).getSpecByTag(tag) != null);
        tabs.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String otp() {
        return State.lastOtp();
    }
}
