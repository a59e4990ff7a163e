package com.ralvario.finosdk.logging;

/** Stand-in for the micro-ATM SDK's log. */
public final class SdkLog {
    private SdkLog() {
    }

    public static void log(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
