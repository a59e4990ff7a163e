package com.ralvario.finosdk.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the micro-ATM SDK's AES helper: AES-256-CBC/PKCS5 with key SHA-256(key text) and a random IV;
 * the result is Base64 (with line breaks) of IV + ciphertext. The stand-in processor (stubs/server) uses the same.
 */
public final class AES_BC {
    private static final AES_BC INSTANCE = new AES_BC();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static AES_BC getInstance() {
        return INSTANCE;
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c;
    }

    public String encryptEncode(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] ct = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + ct.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(ct, 0, out, 16, ct.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }

    /** The plain text, or "" when the text was not encrypted with this key. */
    public String decryptDecode(String cipherText, String key) {
        try {
            byte[] all = Base64.decode(cipherText, Base64.DEFAULT);
            byte[] iv = new byte[16];
            System.arraycopy(all, 0, iv, 0, 16);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
