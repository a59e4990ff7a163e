package com.stericson.RootTools;

import java.io.File;

/**
 * Stand-in for the RootTools library (not served by any registry): only the member the app calls.
 * Root access counts as given when an su binary sits in one of Android's usual places, or at the file the
 * setting -Dstandin.su names (a rooted phone on this machine).
 */
public final class RootTools {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            System.getProperty("standin.su", "")};

    private RootTools() {
    }

    public static boolean isAccessGiven() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
