/*
 * Robolectric tests for the notifications tab, its unread badge, push handling and the background
 * service restart. Each test logs in first, seeds server-side notifications through
 * AccountRoutes.notifyRetailer, launches MainActivity through AccountLogin, and then polls with
 * TestSupport.idleUntil for up to 10000 ms because list pages, badge counts and read marks all
 * arrive asynchronously. The helpers read the badge through a private field, open the notification
 * tab and wait for its first page, and rebuild group rows from the adapter to read titles and
 * colours. Badge values are checked against the server's own unread count, and pushes are
 * delivered by calling the Firebase messaging service directly.
 */
package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.misavia.standin.AccountRoutes;
import com.misavia.webviews.drawer.RefillPoint;
import com.notification.MyAndroidFirebaseMsgService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import utility.CommonFunction;
import utility.HttpConnection;

/** The notifications tab, its unread badge, push messages and the background service. */
@RunWith(AppTestRunner.class)
public class NotificationsTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    /**
     * Login reply kept for the whole test; its user_id scopes the unread query and it is also
     * passed to the menu lookup.
     */
    private JSONObject loginData;

    /**
     * Runs before every test, so each one starts with a fresh login using the shared password.
     */
    @Before
    public void logIn() throws Exception {
        loginData = AccountLogin.login(ctx, AccountLogin.PASSWORD);
    }

    /**
     * The badge lives inside the view held in MainActivity's private field saveView2, so it is
     * reached by reflection and then by id.
     */
    private static TextView badge(MainActivity a) {
        return ((View) ReflectionHelpers.getField(a, "saveView2")).findViewById(R.id.belliv);
    }

    /**
     * Returns meta.total as a string so it compares directly with the badge text, e.g. a badge
     * showing "5" must match a total of "5".
     */
    private String unreadOnServer() throws Exception {
        return new JSONObject(HttpConnection.performTransactionGetCall("https://api.example/api/v1/unread_notifications?sgs_user_id="
                + loginData.getString("user_id"), ctx)).getJSONObject("meta").getString("total");
    }

    /** The notification tab's list, once its first page has arrived. */
    static ExpandableListView openTab(MainActivity a) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("notification");
        // Both checks are needed because the fragment is found by tag before its view has been
        // created.
        TestSupport.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("notification") != null
                && a.getSupportFragmentManager().findFragmentByTag("notification").getView() != null, 10000);
        View tab = a.getSupportFragmentManager().findFragmentByTag("notification").getView();
        // The first page has arrived once either the empty view or the list container is visible,
        // so this covers both the empty and the non-empty case.
        TestSupport.idleUntil(() -> tab.findViewById(R.id.blank_frag).getVisibility() == View.VISIBLE
                || tab.findViewById(R.id.deleteview).getVisibility() == View.VISIBLE, 10000);
        return tab.findViewById(R.id.recycler_view);
    }

    /**
     * The row is built fresh with a null convertView, so it shows the adapter's current data
     * rather than a recycled on-screen row.
     */
    private static String title(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return ((TextView) adapter.getGroupView(group, false, null, list).findViewById(R.id.listTitle)).getText().toString();
    }

    @Test
    public void tabListsTheNotificationsMarksReadDownTheBadgeAndFollowsARowLink() throws Exception {
        // 30 copies of a 35-character sentence joined by single spaces give 1050 + 29 = 1079
        // characters, well over the 250-character limit noted below.
        String text = String.join(" ", Collections.nCopies(30, "Your PAN Card Basic plan is active."));
        AccountRoutes.notifyRetailer("PLAN_PURCHASED", "Plan activated", text, "NODE", "PLAN_PURCHASED");
        MainActivity a = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        // The badge only becomes visible after the unread count has loaded, so the server is
        // queried only after this wait.
        TestSupport.idleUntil(() -> badge(a).getVisibility() == View.VISIBLE, 10000);
        String unread = unreadOnServer();
        assertEquals(unread, badge(a).getText().toString());

        ExpandableListView list = openTab(a);
        assertEquals("Plan activated", title(list, 0));
        // With every group collapsed, flat position 0 is group 0, the newest notification.
        list.performItemClick(null, 0, 0);
        // Wait for any change first, then require a drop of exactly one (e.g. "5" to "4") that the
        // server also reports.
        TestSupport.idleUntil(() -> !badge(a).getText().toString().equals(unread), 10000);
        assertEquals(String.valueOf(Integer.parseInt(unread) - 1), badge(a).getText().toString());
        assertEquals(badge(a).getText().toString(), unreadOnServer());
        Intent render = shadowOf(a).getNextStartedActivity(); // content over 250 characters opens in its own screen
        // The intent captured from the tap is used to build the full-screen view, which must show
        // the title and load the whole text.
        Activity full = Robolectric.buildActivity(NotificationRender.class, render).setup().get();
        assertEquals("Plan activated", ((TextView) full.findViewById(R.id.title)).getText().toString());
        assertEquals(text, shadowOf((WebView) full.findViewById(R.id.notificationrender)).getLastLoadDataWithBaseURL().data);

        // The link sits in child 0 of group 0, and its label is the string resource named after
        // the notification's location.
        TextView link = list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.event_listner);
        assertEquals(ctx.getString(R.string.PLAN_PURCHASED), link.getText().toString());
        link.performClick();
        // Tapping the link switches MainActivity's tabs, and index 3 is the one this link leads
        // to.
        assertEquals(3, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab()); // "plan" (Robolectric's TabHost keeps the placeholder tags)
    }

    @Test
    public void twoQuickTapsMarkBothRowsRead() {
        AccountRoutes.notifyRetailer("OFFER", "First offer", "Zero fee on recharges.", "", "");
        AccountRoutes.notifyRetailer("OFFER", "Second offer", "Zero fee on transfers.", "", "");
        MainActivity a = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        ExpandableListView list = openTab(a);
        // Flat positions 1 and 0 are groups 1 and 0; both taps go out before either reply comes
        // back, so both replies have to be applied.
        list.performItemClick(null, 1, 1); // the second tap comes before the first reply
        list.performItemClick(null, 0, 0);
        int read = ctx.getResources().getColor(R.color.cb_textColor);
        // The wait succeeds only when both titles have switched to the read colour.
        TestSupport.idleUntil(() -> titleColor(list, 0) == read && titleColor(list, 1) == read, 10000);
    }

    /**
     * Reads the colour from a freshly built row, in the same way that title reads the text.
     */
    private static int titleColor(ExpandableListView list, int group) {
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.listTitle)).getCurrentTextColor();
    }

    @Test
    public void deleteAllEmptiesTheListAndARefreshShowsThereIsNone() throws Exception {
        AccountRoutes.notifyRetailer("OFFER", "Weekend offer", "Zero fee on recharges this weekend.", "", "");
        MainActivity a = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        ExpandableListView list = openTab(a);
        assertEquals("Weekend offer", title(list, 0));
        View tab = a.getSupportFragmentManager().findFragmentByTag("notification").getView();
        // Delete-all asks for confirmation first, so the positive button of the newest dialog is
        // pressed next.
        tab.findViewById(R.id.deleteall).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the list is empty, the badge must be hidden and the server must report zero unread.
        TestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 0, 10000);
        assertEquals(View.GONE, badge(a).getVisibility());
        assertEquals("0", unreadOnServer());

        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_container);
        // Setting refreshing before calling onRefresh directly stands in for a pull, so the
        // spinner turning off marks the end of the reload.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().findFragmentByTag("notification")).onRefresh();
        TestSupport.idleUntil(() -> !swipe.isRefreshing(), 10000);
        // A refresh that returns nothing shows the empty view and hides the list container.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.blank_frag).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.deleteview).getVisibility());
    }

    /**
     * Copies the string pairs into a Bundle, wraps them in a RemoteMessage and hands it to a newly
     * created service instance on each call.
     */
    private static void push(Map<String, String> data) {
        Bundle b = new Bundle();
        data.forEach(b::putString);
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    @Test
    public void pushTokenIsRegisteredAndAMessageBumpsTheBadgeAndOpensItsMenu() throws Exception {
        // nanoTime makes the token unique to this run, so the contains check below cannot match a
        // token stored by an earlier test.
        String token = "fcm-" + System.nanoTime();
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onNewToken(token);
        MainActivity a = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("home");
        TestSupport.idleUntil(() -> AccountRoutes.pushTokens().contains(token), 10000);
        TestSupport.idleUntil(() -> badge(a).getVisibility() == View.VISIBLE, 10000);
        int before = Integer.parseInt(badge(a).getText().toString());

        // notifyRetailer returns the data map a push would carry, and it is delivered below as
        // that push.
        Map<String, String> message = AccountRoutes.notifyRetailer("REFILL", "Refill point open", "Top up at the refill point today.", "MENU", "RefillPoint");
        assertNotNull(message);
        push(message);
        TestSupport.idleUntil(() -> badge(a).getText().toString().equals(String.valueOf(before + 1)), 10000);
        // While the app is in the foreground, nothing is stored for the next start.
        assertEquals("", CommonFunction.getIsNotificationOnData(ctx)); // in the foreground it is handed over by the notification only
        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest posted notification is the one produced by this push.
        Notification n = posted.get(posted.size() - 1);
        assertEquals("Refill point open", shadowOf(n).getContentTitle().toString());

        // Launching with the intent saved in contentIntent simulates tapping the notification, and
        // MainActivity then starts the menu's screen.
        MainActivity tapped = AccountLogin.launchMain(shadowOf(n.contentIntent).getSavedIntent());
        Intent next = shadowOf(tapped).getNextStartedActivity();
        assertEquals(RefillPoint.class.getName(), next.getComponent().getClassName());
        // The loaded URL must be the menu's web_url with a state query prepended and the screen
        // name appended.
        String page = AccountLogin.menu(loginData, "android_offers", "RefillPoint").getString("web_url");
        Activity refill = Robolectric.buildActivity(RefillPoint.class, next).setup().get();
        String loaded = shadowOf((WebView) refill.findViewById(R.id.webBillCollection)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page + "?state=") && loaded.endsWith("&misavia=RefillPoint"));
    }

    @Test
    public void pushInTheBackgroundIsKeptForTheNextStartAndAMalformedOneIsIgnored() throws Exception {
        // A process list with this package at cached importance makes the service treat the app as
        // being in the background.
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), 1, null);
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(cached));

        // A message without target_type or location is stored, consumed on the next start (leaving
        // it empty), and leaves the first tab selected.
        push(Map.of("title", "Hello", "body", "A message without a target"));
        assertTrue(CommonFunction.getIsNotificationOnData(ctx).contains("A message without a target"));
        MainActivity a = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        assertEquals("", CommonFunction.getIsNotificationOnData(ctx));
        assertEquals(0, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());

        // A message with a NODE target and a location is stored as well, and the next start opens
        // the tab mapped to that location.
        push(Map.of("target_type", "NODE", "location", "DOCUMENT_APPROVED", "title", "Document approved", "body", "Your PAN card was approved."));
        a = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
        assertEquals(2, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab()); // "profile"
    }

    @Test
    public void backgroundServiceStartedBySplashSchedulesItsRestart() {
        // Setting up Splash starts the background service, and the shadow application records the
        // start intent.
        Robolectric.buildActivity(Splash.class).setup();
        Intent started = shadowOf((android.app.Application) ctx).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        // Runs create, onStartCommand with flags 0 and startId 1, then destroy; after destroy an
        // alarm must be scheduled with a PendingIntent that starts the service again.
        Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1).destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(BackgroundService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }
}
