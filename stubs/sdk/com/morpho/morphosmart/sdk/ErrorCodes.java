package com.morpho.morphosmart.sdk;

/** Stand-in for the Morpho fingerprint SDK: text of an error code. */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    public static String getError(int code, int internalError) {
        return "Morpho error " + code + " (internal " + internalError + ")";
    }
}
