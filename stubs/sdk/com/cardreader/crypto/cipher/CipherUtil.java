package com.cardreader.crypto.cipher;

import com.cardreader.core.util.HexUtil;

/** Stand-in for the card-reader SDK: cipher modes of the key commands and hex output. */
public final class CipherUtil {
    public enum Mode { ECB }

    private CipherUtil() {
    }

    public static String toHexString(byte[] bytes) {
        return HexUtil.toHex(bytes);
    }
}
