package com.misavia.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for tests run by {@link AppTestRunner}. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs the main looper until {@code done}: AsyncTask and Volley work on real background threads and post their
     * results to the (PAUSED) main looper, so each round runs what is due, moves the looper clock on by the real
     * time slept (delayed posts such as Splash's fire as they would on a phone) and lets those threads progress.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The indicator of the tab with this tag in a tab host run by its own code (see RealTabHost), or null. */
    public static View tabIndicator(TabHost host, String tag) {
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(host, "mTabSpecs");
        for (int i = 0; i < specs.size(); i++) {
            if (tag.equals(specs.get(i).getTag())) {
                return host.getTabWidget().getChildTabViewAt(i);
            }
        }
        return null;
    }

    public static boolean hasTab(TabHost host, String tag) {
        return tabIndicator(host, tag) != null;
    }
}
