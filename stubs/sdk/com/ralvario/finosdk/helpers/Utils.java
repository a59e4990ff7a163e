package com.ralvario.finosdk.helpers;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the micro-ATM SDK's helpers. */
public final class Utils {
    private Utils() {
    }

    /** Removes the line breaks Base64 puts into long texts. */
    public static String replaceNewLine(String text) {
        return text == null ? "" : text.replace("\n", "").replace("\r", "");
    }

    public static void showOneBtnDialog(Context context, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton("OK", null).show();
    }
}
