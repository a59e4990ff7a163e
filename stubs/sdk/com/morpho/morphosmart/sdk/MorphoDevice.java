package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho fingerprint SDK: the scanner of this stand-in, serial "MSO1300E3-0000001". */
public class MorphoDevice {
    /** 0 = done; the count cannot come back through an Integer argument in Java, so callers see their own value. */
    public int initUsbDevicesNameEnum(Integer count) {
        return 0;
    }

    public String getUsbDeviceName(int index) {
        return index == 0 ? "MSO1300E3-0000001" : "";
    }

    public int getInternalError() {
        return 0;
    }
}
