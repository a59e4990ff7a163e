package com.dramevik.sunyard.magcard;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the Sunyard reader SDK: DES (8-byte key) or two-key 3DES (16-byte key), ECB, no padding. */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            boolean des = key.length == 8;
            byte[] k = key;
            if (!des) {
                k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher c = Cipher.getInstance(des ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, des ? "DES" : "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
