package com.morpho.android.usb;

import android.app.Activity;

/** Stand-in for the Morpho fingerprint SDK: USB permission set-up (no USB here, nothing to ask). */
public final class USBManager {
    private static final USBManager INSTANCE = new USBManager();

    public static USBManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Activity activity, String permissionAction) {
    }
}
