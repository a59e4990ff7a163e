package com.ralvario.finosdk.models.prefs;

import android.content.Context;

/** Stand-in for the micro-ATM SDK's settings store (shared preferences "finosdk"). */
public final class AppSettings {
    public static final String KEY_SCANNER_SERIAL = "scanner_serial";

    private AppSettings() {
    }

    public static void saveValue(Context context, String key, String value) {
        context.getSharedPreferences("finosdk", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
