package com.misavia.ezetap;

import static com.misavia.mobileapp.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.misavia.mobileapp.AccountLogin;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers of the services area: the logged-in retailer, the Home tiles, spinner choice, dialogs, started screens. */
public final class ServicesTestSupport {
    private ServicesTestSupport() {
    }

    /** Logs in as the app does (login, device OTP, login_data stored); returns login_data's "data". */
    public static JSONObject login(Context ctx) throws Exception {
        return AccountLogin.login(ctx, AccountLogin.PASSWORD);
    }

    /** Logs in, starts MainActivity and taps the Home tile of the service group with this code; returns MainActivity. */
    public static MainActivity tapHomeTile(Context ctx, String groupCode) throws Exception {
        JSONArray groups = login(ctx).getJSONArray("service_groups");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        idleUntil(() -> com.misavia.mobileapp.TestSupport.hasTab(tabs, "home"), 20000); // login_data made the tabs
        tabs.setCurrentTabByTag("home");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.gridview);
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("code").equals(groupCode)) {
                grid.performItemClick(null, i, i);
                return main;
            }
        }
        throw new AssertionError("no service group " + groupCode);
    }

    /** The next screen {@code from} started of this type (other intents, e.g. permission requests, skipped), or null. */
    public static Intent started(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Waits for {@code from} to start a screen of this type and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        idleUntil(() -> (intent[0] = started(from, type)) != null, 10000);
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** The login_data menu (by legacy_ref_code) or service group (by code). */
    public static JSONObject find(JSONObject data, String code) throws Exception {
        JSONArray modules = data.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONArray menus = modules.getJSONObject(i).getJSONArray("menus");
            for (int j = 0; j < menus.length(); j++) {
                if (menus.getJSONObject(j).getString("legacy_ref_code").equals(code)) {
                    return menus.getJSONObject(j);
                }
            }
        }
        JSONArray groups = data.getJSONArray("service_groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("code").equals(code)) {
                return groups.getJSONObject(i);
            }
        }
        throw new AssertionError("no menu or service group " + code);
    }

    public static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** The message of the alert dialog on screen, or "". */
    public static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
    }
}
