// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common.data.sim;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/** Which SIM slots hold a ready SIM. */
public class SimSlotInfo {
    private final TelephonyManager telephony;

    private SimSlotInfo(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static SimSlotInfo getInstance(Context context) {
        return new SimSlotInfo(context);
    }

    private boolean ready(int slot) {
        return Build.VERSION.SDK_INT >= 26 ? telephony.getSimState(slot) == TelephonyManager.SIM_STATE_READY
                : slot == 0 && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isSimOneAvailable() {
        return ready(0);
    }

    public boolean isSimTwoAvailable() {
        return ready(1);
    }

    /** True on Android 6.0 and later, where each slot has its own device id. */
    public boolean isOS630() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
