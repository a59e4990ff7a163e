package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.misavia.standin.State;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

/** The steps the shell tests take as a user would, and the stand-in's state they arrange or read. */
final class ShellSteps {
    private ShellSteps() {
    }

    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(c.get(), c);
        return c.get();
    }

    /** The controller of a screen this class started (to pause and resume it as the phone would). */
    static ActivityController<?> controller(Activity a) {
        return CONTROLLERS.get(a);
    }

    /** Hands what the started screen finished with back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The showing dialog whose texts include {@code text}. */
    static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(android.R.id.message) instanceof android.widget.TextView
                    && ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString().contains(text)) {
                return d;
            }
        }
        throw new AssertionError("no dialog saying " + text);
    }

    /** Waits for the screen the activity starts next and returns its intent. */
    static Intent next(Activity from) {
        TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 30_000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The latest screen started for a result; the older entries of that record (every plain start too) are dropped. */
    static ShadowActivity.IntentForResult lastStartedForResult(Activity from) {
        ShadowActivity.IntentForResult latest = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(latest);
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // older ones
        }
        return latest;
    }

    /** Waits for the next screen, checks its class and opens it as the phone would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = next(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * Waits for the requests still on their way (AsyncTask pool) and delivers their replies, so none lands in the
     * next test's main looper with this test's dialogs (@After).
     */
    static void quiet() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quietRounds = {0};
        TestSupport.idleUntil(() -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? ++quietRounds[0] : (quietRounds[0] = 0)) > 5, 60_000);
    }

    /** Lets a second of the app's time pass (animations, delayed posts, dialog button messages). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the drawer slide to its end: its animation advances when the screen is drawn, which nothing does here. */
    static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Waits until a dialog (other than {@code old} and the progress dialogs of requests) shows. */
    static Dialog nextDialog(Dialog old) {
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 30_000);
        return ShadowDialog.getLatestDialog();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void tapItem(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the grid tile that shows {@code name}. */
    static void tapNamed(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView label = grid.getChildAt(i).findViewById(R.id.home_txt);
            if (name.equals(label.getText().toString())) {
                tapItem(grid, grid.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Splash to the logged-out MainActivity. */
    static MainActivity loggedOutHome() {
        Splash splash = start(Splash.class, new Intent());
        return follow(splash, MainActivity.class);
    }

    /** The login screen, the retailer's login, the device OTP: MainActivity with its tabs from login_data. */
    static MainActivity logIn() {
        return logIn("home");
    }

    /** As {@link #logIn()}, waiting for the tab with that tag (the one login_data makes current). */
    static MainActivity logIn(String tab) {
        NewMainActivity login = start(NewMainActivity.class, new Intent());
        type(login.getWindow().getDecorView(), R.id.etUsername, State.retailerString("username"));
        type(login.getWindow().getDecorView(), R.id.etPassword, State.retailerString("password"));
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = follow(login, MainActivity.class);
        Dialog otp = nextDialog(null);
        type(otp.getWindow().getDecorView(), R.id.etOtp, State.lastOtp());
        otp.findViewById(R.id.imgVerifyOtp).performClick();
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tab) != null
                && main.getSupportFragmentManager().findFragmentByTag(tab).getView() != null, 30_000);
        return main;
    }

    // --- the stand-in's live seed, reached by reflection: its Gson classes are not the sandbox's ---

    private static Object state(String method, Object... args) {
        try {
            for (Method m : State.class.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no State." + method);
    }

    private static Object call(Object target, String method, Object... args) {
        try {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length && (args.length == 0
                        || m.getParameterTypes()[args.length - 1].isInstance(args[args.length - 1])
                        || m.getParameterTypes()[args.length - 1] == int.class && args[args.length - 1] instanceof Integer)) {
                    return m.invoke(target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no " + method);
    }

    /** Sets a field of the retailer's record, e.g. ("completed", "onboarding_steps", "KYC", "status"). */
    static void setRetailer(Object value, String... path) {
        Object o = state("retailer");
        for (int i = 0; i < path.length - 1; i++) {
            o = call(o, "getAsJsonObject", path[i]);
        }
        call(o, "addProperty", path[path.length - 1], value);
    }

    /** The field of the last record of a kind the stand-in keeps (records.<kind>), or null. */
    static String lastRecord(String kind, String field) {
        Object records = call(state("section", "records"), "getAsJsonObject");
        Object list = call(records, "get", kind);
        if (list == null) {
            return null;
        }
        Object array = call(list, "getAsJsonArray");
        int size = (Integer) call(array, "size");
        return size == 0 ? null : (String) call(call(call(call(array, "get", size - 1), "getAsJsonObject"), "get", field), "getAsString");
    }

    static String retailer(String... path) {
        Object o = state("retailer");
        for (String key : path) {
            o = call(o, "get", key);
        }
        return (String) call(o, "getAsString");
    }

    static String serviceField(String id, String field) {
        return (String) call(call(service(id), "get", field), "getAsString");
    }

    /** Sets a field of a service of the service groups, by its id. */
    static void setService(String id, String field, String value) {
        call(service(id), "addProperty", field, value);
    }

    private static Object service(String id) {
        for (Object group : (Iterable<?>) state("section", "service_groups")) {
            for (Object service : (Iterable<?>) call(call(group, "getAsJsonObject"), "getAsJsonArray", "services")) {
                Object s = call(service, "getAsJsonObject");
                if (call(call(s, "get", "id"), "getAsString").equals(id)) {
                    return s;
                }
            }
        }
        throw new AssertionError("no service " + id);
    }
}
