package com.misavia.mobileapp.run;

import com.misavia.standin.StandInServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the app on this machine: starts the stand-in backend, then lets JUnitCore run RunApp, which
 * plays the phone (Robolectric) for the launcher activity.
 *
 * mvn -q -o test-compile exec:exec@run-app
 */
public final class AppMain {
    private AppMain() {
    }

    public static void main(String[] args) {
        StandInServer.ensureStarted(); // before any sandbox exists, so this JVM owns the server once
        Result r = new JUnitCore().run(RunApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
