package com.misavia.mobileapp.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cardreader.core.DeviceManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.misavia.micro_atm.ShadowPdfDocument;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.standin.UpiApp;
import com.notification.MyAndroidFirebaseMsgService;

import in.gov.uidai.rdservice.fp.RdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's part, not a test (run by AppMain): starts the launcher activity, starts the screens the app
 * asks for and closes the ones it finishes, prints what is on the screen (texts, dialog, toast) and saves a
 * screenshot. Then it takes the user's input from stdin, one per line: "type <view id> <text>",
 * "click <view id or text>", "swipe <view id or text>" (its row, to the right), "back", "quit" (end of input quits
 * too); "<id or text>[n]" is the n-th such view that a tap reaches. The phone's other apps and devices answer as
 * the tests make them answer (otherApp): "card <number>" puts a card in the micro-ATM reader, "scan <text>" is the QR
 * the open scanner reads. "push key=value ..." is a push message the phone's push service hands the app, and
 * "notification" taps the newest notification posted.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RunApp.PdfPages.class, RunApp.WebPages.class})
public class RunApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> forResult = new HashSet<>(); // started for a result
    private int screens;
    private int toasts;

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner calls back only on a change
        Context ctx = RuntimeEnvironment.getApplication();
        phone();
        launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), -1);
        settle(2500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+", 3);
            View v = w.length < 2 ? null : find(w[0].equals("type") ? w[1] : line.trim().substring(w[0].length()).trim());
            if (w[0].equals("back")) {
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else if (top() != stack.peek().get().getWindow().getDecorView()) { // a popup: back closes it
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    stack.peek().get().onBackPressed();
                }
                settle(1000); // a second back follows within the app's 2 s double-back window
                continue;
            } else if (w[0].equals("card")) { // the customer puts a card in the micro-ATM reader (none: takes it out)
                DeviceManager.insertCard(w.length > 1 ? w[1] : null);
            } else if (w[0].equals("scan") && stack.peek().get() instanceof CaptureActivity) { // the QR the camera reads
                stack.peek().get().setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", line.trim().substring(4).trim()));
                stack.peek().get().finish();
            } else if (w[0].equals("push")) { // a push message arrives: its data keys and values, as typed
                push(line.trim().substring(4).trim());
            } else if (w[0].equals("notification")) {
                if (!tapNotification()) {
                    continue;
                }
            } else if (v == null) {
                System.out.println("[run-app] no such view on screen: " + line);
                continue;
            } else if (w[0].equals("type") && v instanceof EditText) {
                v.requestFocus(); // the finger taps the field first, then the keyboard replaces its text
                if (!v.hasWindowFocus() && v.getRootView() == stack.peek().get().getWindow().getDecorView()) {
                    stack.peek().windowFocusChanged(true); // the screen on top has the window focus (an autocomplete's suggestions need it)
                }
                InputConnection keyboard = v.onCreateInputConnection(new EditorInfo());
                if (keyboard == null) { // a field that is not editable opens no keyboard
                    System.out.println("[run-app] the field takes no typing: " + w[1]);
                    continue;
                }
                keyboard.beginBatchEdit();
                keyboard.setSelection(0, ((EditText) v).length());
                keyboard.commitText(w.length > 2 ? w[2] : "", 1);
                keyboard.endBatchEdit();
            } else if (w[0].equals("swipe")) {
                swipe(v);
            } else {
                tap(v);
            }
            settle(2500);
        }
    }

    /** A finger's tap on v: the nearest clickable view holding it takes it, or the list that holds its row. */
    private static void tap(View v) {
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.isClickable() || t instanceof Spinner) {
                if (t.isEnabled()) {
                    t.performClick();
                }
                return;
            }
            if (t.getParent() instanceof AdapterView && !(t.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) t.getParent();
                int position = list.getPositionForView(t);
                list.performItemClick(t, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** A finger's swipe to the right across the row of a list (RecyclerView) that holds v. */
    private static void swipe(View v) {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof RecyclerView)) {
            System.out.println("[run-app] not in a list: nothing to swipe");
            return;
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, row.getLeft() + 10 + i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, row.getRight(), y, 0));
    }

    /**
     * Runs the app (its clock goes with real time) and does what it asks the host, until it has been quiet for a
     * while: no new screen, no progress dialog and no background task (a request on its way); then shows the screen.
     */
    private void settle(long quiet) throws Exception {
        long start = System.currentTimeMillis();
        long end = start + quiet;
        while (System.currentTimeMillis() < end && !stack.isEmpty() && System.currentTimeMillis() - start < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            View screen = stack.peek().get().getWindow().getDecorView();
            Picture frame = new Picture(); // a display frame over the whole screen: drawer slides and pager scrolls advance on draw
            screen.draw(frame.beginRecording(screen.getWidth(), screen.getHeight()));
            frame.endRecording();
            if (host() || dialog() instanceof ProgressDialog || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                end = System.currentTimeMillis() + 1500;
            }
        }
        show();
    }

    private boolean host() {
        for (Iterator<ActivityController<? extends Activity>> it = stack.descendingIterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c != stack.peek() && c.get().isFinishing()) { // finished under another screen: gone at once
                it.remove();
                c.stop().destroy();
            }
        }
        Activity top = stack.peek().get();
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        if (next != null) {
            launch(next.intent, next.requestCode);
            return true;
        }
        if (top.isFinishing()) {
            ShadowActivity finished = shadowOf(top);
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (forResult.remove(top)) {
                    shadowOf(stack.peek().get()).receiveResult(top.getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                stack.peek().resume();
            }
            return true;
        }
        return false;
    }

    private void launch(Intent intent, int requestCode) {
        if (otherApp(intent, requestCode)) {
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("[run-app] another app would open: " + intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
            while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) {
                stack.pop().stop().destroy();
            }
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (requestCode >= 0) {
            forResult.add(stack.peek().get());
        }
    }

    /** The windows over the top screen (dialogs, popups, even if shown before it), newest first, then the screen. */
    private List<View> windows() {
        Activity screen = stack.peek().get();
        List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        List<View> over = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            View w = all.get(i);
            Context owner = w.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (w != screen.getWindow().getDecorView() && w.isShown() && owner == screen) {
                over.add(w);
            }
        }
        over.add(screen.getWindow().getDecorView());
        return over;
    }

    /**
     * Whether a window takes the taps and keys meant for the windows under it, as on a phone: a focusable,
     * touch-modal one (a dialog, a spinner's choices), not a field's error bubble or an autocomplete's suggestions.
     */
    private static boolean modal(View w) {
        int flags = ((WindowManager.LayoutParams) w.getLayoutParams()).flags;
        return (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /** The window on top that takes the user's taps and keys: the newest modal one over the top screen, else the screen. */
    private View top() {
        for (View w : windows()) {
            if (modal(w)) {
                return w;
            }
        }
        return stack.peek().get().getWindow().getDecorView();
    }

    /**
     * What the phone has besides the app, as the tests set it: public folders on external storage (where the
     * FileProvider looks), the RD-service app of each fingerprint device, GPS on with a fix at the shop; a contacts
     * app with a few numbers, a UPI app taking "upi://pay" links, and the push service's token for the app.
     */
    private static void phone() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        for (String rd : new String[]{"com.mantra.rdservice", "com.scl.rdservice", "com.acpl.registersdk",
                "com.secugen.rdservice", "com.precision.pb510.rdservice"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = rd;
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = rd;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location shop = new Location(LocationManager.GPS_PROVIDER);
        shop.setLatitude(26.9124);
        shop.setLongitude(75.7873);
        shop.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(shop);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        PackageInfo upi = new PackageInfo();
        upi.packageName = UPI_APP.getPackageName();
        upi.applicationInfo = new ApplicationInfo();
        upi.applicationInfo.packageName = upi.packageName;
        upi.applicationInfo.nonLocalizedLabel = "UPI App";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(upi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(upi.packageName, new ColorDrawable(Color.rgb(0, 121, 107)));
        IntentFilter upiLinks = new IntentFilter(Intent.ACTION_VIEW);
        upiLinks.addDataScheme("upi");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(UPI_APP);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(UPI_APP, upiLinks);
        ServiceController<MyAndroidFirebaseMsgService> messaging = Robolectric.buildService(MyAndroidFirebaseMsgService.class).create();
        messaging.get().onNewToken("run-" + UUID.randomUUID());
        messaging.destroy();
    }

    private static final ComponentName UPI_APP = new ComponentName("in.upi.app", "in.upi.app.Pay");

    /**
     * The phone's push service hands the app a data message ("target_type=MENU location=resettxnpswd title=... body=...",
     * a value runs to the next key) and the notification it posts is shown.
     */
    private static void push(String keysAndValues) {
        Bundle data = new Bundle();
        Matcher m = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(keysAndValues);
        while (m.find()) {
            data.putString(m.group(1), m.group(2));
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = nm.getActiveNotifications().length;
        ServiceController<MyAndroidFirebaseMsgService> messaging = Robolectric.buildService(MyAndroidFirebaseMsgService.class).create();
        messaging.get().onMessageReceived(new RemoteMessage(data));
        messaging.destroy();
        StatusBarNotification[] shade = nm.getActiveNotifications();
        for (int i = before; i < shade.length; i++) {
            Bundle n = shade[i].getNotification().extras;
            System.out.println("[run-app] notification: " + n.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** The user taps the newest notification: its screen opens (clearing down to that screen if it runs already). */
    private boolean tapNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shade = nm.getActiveNotifications();
        if (shade.length == 0) {
            System.out.println("[run-app] no notification to tap");
            return false;
        }
        StatusBarNotification tapped = shade[shade.length - 1];
        if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(tapped.getTag(), tapped.getId());
        }
        Intent intent = shadowOf(tapped.getNotification().contentIntent).getSavedIntent();
        String screen = intent.getComponent().getClassName();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> c.get().getClass().getName().equals(screen))) {
            stack.peek().pause();
            while (!stack.isEmpty()) {
                Activity cleared = stack.pop().stop().destroy().get();
                forResult.remove(cleared);
                if (cleared.getClass().getName().equals(screen)) {
                    break;
                }
            }
        }
        launch(intent, -1);
        return true;
    }

    /**
     * Another app or device answering the top screen's request at once, as the tests answer it: the user allows
     * the permissions asked, the RD-service app captures a finger, the camera takes a picture, the gallery hands
     * back its one picture, the UPI app answers a payment link unpaid. False for anything else.
     */
    private boolean otherApp(Intent intent, int requestCode) {
        if (stack.isEmpty() || requestCode < 0) {
            return false;
        }
        Activity top = stack.peek().get();
        String action = String.valueOf(intent.getAction());
        Intent answer = null;
        try {
            if (action.equals("android.content.pm.action.REQUEST_PERMISSIONS")) {
                String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]); // all GRANTED (0)
            } else if (action.equals("in.gov.uidai.rdservice.fp.INFO")) {
                answer = RdService.info(intent);
            } else if (action.equals("in.gov.uidai.rdservice.fp.CAPTURE")) {
                answer = RdService.capture(intent, "the customer's right thumb".getBytes(StandardCharsets.UTF_8));
            } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                try (OutputStream out = top.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    picture(out);
                }
            } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
                File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.jpg");
                photo.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(photo)) {
                    picture(out);
                }
                answer = new Intent().setData(Uri.fromFile(photo));
            } else if (action.equals(Intent.ACTION_VIEW) && "upi".equals(intent.getScheme()) && UPI_APP.getPackageName().equals(intent.getPackage())) {
                answer = new Intent().putExtra("response", UpiApp.reply(intent.getDataString(), false));
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[run-app] the phone answers: " + intent);
        shadowOf(top).receiveResult(intent, Activity.RESULT_OK, answer);
        return true;
    }

    /**
     * The tests' PDF stand-in (ShadowPdfDocument), with pages the run's native graphics can draw on (the tests'
     * legacy graphics never draw): each page's canvas is a real one that draws nowhere, so the PDF holds blank pages
     * of the page sizes, as in the tests.
     */
    @Implements(PdfDocument.class)
    public static class PdfPages extends ShadowPdfDocument {
        @Implementation
        protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom) {
            ShadowPdfDocument.nativeStartPage(doc, width, height, left, top, right, bottom);
            try {
                Method raster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
                raster.setAccessible(true);
                return (long) raster.invoke(null, 0L); // the page's canvas owns and frees it
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The phone's web view as far as the run goes: Robolectric renders no page, so a page loaded or posted starts
     * and finishes for the screen's client at once (its "Please wait…" goes), and the run names it.
     */
    @Implements(WebView.class)
    public static class WebPages extends ShadowWebView {
        @RealObject
        private WebView web;
        private String page;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            open(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            open(url);
        }

        private void open(String url) {
            page = url;
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageStarted(web, url, null);
                }
            });
            main.post(() -> {
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageFinished(web, url);
                }
            });
        }
    }

    private static void picture(OutputStream out) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.LTGRAY);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /** The dialog showing on top of the top screen, if any. */
    private Dialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().peekDecorView() == top()) {
                return d;
            }
        }
        return null;
    }

    /** The view of that id or text that a tap reaches (windows over the top one first); "key[n]" is its n-th one (from 1). */
    private View find(String key) {
        int n = 1;
        Matcher m = Pattern.compile("(.+)\\[(\\d+)]").matcher(key);
        if (m.matches()) {
            key = m.group(1);
            n = Integer.parseInt(m.group(2));
        }
        List<View> found = new ArrayList<>();
        View top = top();
        for (View w : windows()) { // a tap beside a window that takes none reaches the one under it
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                find(w, key, found);
            }
            if (w == top) {
                break;
            }
        }
        return found.size() >= n && n > 0 ? found.get(n - 1) : null;
    }

    private static void find(View v, String key, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (key.equals(idName(v)) || key.equalsIgnoreCase(String.valueOf(v.getContentDescription())) // a picture's label, as printed
                || v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).length() > 0 ? ((TextView) v).getText() : hint((TextView) v)))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            View drawer = v instanceof DrawerLayout ? drawer((DrawerLayout) v) : null;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (drawer != null && child != drawer || offPage(v, child)) {
                    continue; // covered by an open drawer, or a page off the screen
                }
                find(child, key, found);
            }
        }
    }

    /** A page of a pager that is not the one on screen. */
    private static boolean offPage(View parent, View child) {
        return parent instanceof ViewPager && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                && child.getLeft() != parent.getScrollX();
    }

    private static View drawer(DrawerLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY && layout.isDrawerVisible(child)) {
                return child;
            }
        }
        return null;
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[run-app] the app has closed");
            return;
        }
        Activity a = stack.peek().get();
        System.out.println("[run-app] screen " + a.getClass().getSimpleName() + ":");
        print(a.getWindow().getDecorView(), "  ");
        save(a.getWindow().getDecorView());
        List<View> over = windows();
        View top = top();
        for (int i = over.size() - 2; i >= 0; i--) {
            View w = over.get(i);
            boolean onTop = w == top;
            System.out.println("[run-app] " + (onTop && dialog() != null ? "dialog on top:" : onTop ? "popup on top:" : "popup (taps beside it reach the screen):"));
            print(w, "  ");
            save(w);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[run-app] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v) == null ? "" : "  (#" + idName(v) + ")";
        if (v instanceof TextView && (((TextView) v).length() > 0 || v instanceof EditText || hint((TextView) v) != null)) {
            String kind = v instanceof EditText ? "[input] " : v instanceof android.widget.Button ? "[button] " : "";
            CharSequence text = ((TextView) v).length() == 0 ? "hint: " + hint((TextView) v)
                    : ((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod ? "******" : ((TextView) v).getText();
            CharSequence error = ((TextView) v).getError(); // beside its field, whether or not its bubble shows
            System.out.println(indent + kind + text + id + (v.isClickable() && !v.isEnabled() ? "  [disabled]" : "")
                    + (error == null ? "" : "  [error] " + error));
        } else if (v.isClickable() && !id.isEmpty()) { // a box, radio or picture to tap, without a text
            String state = v instanceof Checkable ? (((Checkable) v).isChecked() ? "[checked]" : "[unchecked]") : "[tap]";
            System.out.println(indent + state + (v.getContentDescription() == null ? "" : " " + v.getContentDescription()) + id);
        }
        if (v instanceof WebView && ((WebPages) Shadow.extract(v)).page != null) { // Robolectric renders no page: name it
            System.out.println(indent + "[web page] " + ((WebPages) Shadow.extract(v)).page + id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (!offPage(v, ((ViewGroup) v).getChildAt(i))) {
                    print(((ViewGroup) v).getChildAt(i), indent);
                }
            }
        }
    }

    /** A field's hint: its own, or the one its TextInputLayout draws over it. */
    private static CharSequence hint(TextView v) {
        for (ViewParent p = v.getParent(); v.getHint() == null && p instanceof View; p = p.getParent()) {
            if (p instanceof TextInputLayout) {
                return ((TextInputLayout) p).getHint();
            }
        }
        return v.getHint();
    }

    private static String idName(View v) {
        try {
            return v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void save(View root) throws Exception {
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File f = new File(dir, "run-app-" + ++screens + ".png");
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run-app] screenshot: " + f.getAbsolutePath());
    }
}
