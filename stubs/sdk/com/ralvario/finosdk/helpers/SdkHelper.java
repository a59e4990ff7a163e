package com.ralvario.finosdk.helpers;

/** Stand-in for the micro-ATM SDK (com.ralvario.finosdk): name of the fingerprint scanner found last. */
public final class SdkHelper {
    public static String deviceName;

    private SdkHelper() {
    }
}
