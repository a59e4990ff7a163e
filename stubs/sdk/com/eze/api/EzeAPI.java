package com.eze.api;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stand-in for the card terminal SDK's entry point (the vendor ships it only as an .aar, with a
 * service app and the card reader): each call hands the request to the terminal
 * ({@link EzeTerminalActivity}), whose reply comes back to the caller's onActivityResult with the
 * JSON text in the extra "response".
 */
public final class EzeAPI {
    static final String EXTRA_ACTION = "action", EXTRA_REQUEST = "request";
    static final String INITIALIZE = "initialize", CARD_TRANSACTION = "cardTransaction";

    private EzeAPI() {
    }

    public static void initialize(Activity activity, int requestCode, JSONObject params) {
        start(activity, requestCode, INITIALIZE, params);
    }

    public static void cardTransaction(Activity activity, int requestCode, JSONObject params) {
        start(activity, requestCode, CARD_TRANSACTION, params);
    }

    private static void start(Activity activity, int requestCode, String action, JSONObject params) {
        Intent intent = new Intent(activity, EzeTerminalActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_REQUEST, params.toString());
        activity.startActivityForResult(intent, requestCode);
    }
}
