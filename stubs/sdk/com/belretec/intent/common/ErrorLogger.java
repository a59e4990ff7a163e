// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common;

import android.util.Log;

/** Logs an error the SDK recovered from. */
public final class ErrorLogger {
    public static void log(Exception e) {
        Log.e("IntentSDK", String.valueOf(e), e);
    }
}
