package com.misavia.mobileapp.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.misavia.mobileapp.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The phone's part, not a test (run by AppMain): starts the launcher activity, starts the screens the app
 * asks for and closes the ones it finishes, prints what is on the screen (texts, dialog, toast) and saves a
 * screenshot. Then it takes the user's input from stdin, one per line: "type <view id> <text>",
 * "click <view id or text>", "back", "quit" (end of input quits too).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> forResult = new HashSet<>(); // started for a result
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private int screens;
    private int toasts;

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()), -1);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+", 3);
            View v = w.length < 2 ? null : find(w[0].equals("type") ? w[1] : line.trim().substring(w[0].length()).trim());
            if (w[0].equals("back")) {
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else {
                    stack.peek().get().onBackPressed();
                }
            } else if (v == null) {
                System.out.println("[run-app] no such view on screen: " + line);
                continue;
            } else if (w[0].equals("type") && v instanceof EditText) {
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
            settle();
        }
    }

    /**
     * Runs the app (its clock goes with real time) and does what it asks the host, until it has been quiet for a
     * while: no new screen and no progress dialog (a request on its way); then shows the screen.
     */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        long end = start + 2500;
        while (System.currentTimeMillis() < end && !stack.isEmpty() && System.currentTimeMillis() - start < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            stack.peek().get().getWindow().getDecorView().draw(frame); // a display frame: drawer slides advance on draw
            if (host() || dialog() instanceof ProgressDialog) {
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

    /** The dialog showing over the top screen, if any. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        Context owner = d == null ? null : d.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return d != null && d.isShowing() && owner == stack.peek().get() ? d : null;
    }

    private View find(String key) {
        Dialog d = dialog();
        View v = d == null ? null : find(d.getWindow().getDecorView(), key);
        return v != null ? v : find(stack.peek().get().getWindow().getDecorView(), key);
    }

    private static View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if (key.equals(idName(v)) || v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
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
        Dialog d = dialog();
        if (d != null) {
            System.out.println("[run-app] dialog on top:");
            print(d.getWindow().getDecorView(), "  ");
            save(d.getWindow().getDecorView());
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
        if (v instanceof TextView && (((TextView) v).length() > 0 || v instanceof EditText)) {
            String kind = v instanceof EditText ? "[input] " : v instanceof android.widget.Button ? "[button] " : "";
            CharSequence text = ((TextView) v).length() == 0 ? "hint: " + ((TextView) v).getHint()
                    : ((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod ? "******" : ((TextView) v).getText();
            System.out.println(indent + kind + text + id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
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
