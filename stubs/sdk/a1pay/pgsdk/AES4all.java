// Stand-in for the a1pay (OnePay) payment-gateway SDK's AES4all, which no registry serves.
package a1pay.pgsdk;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC encryption of the gateway request; the IV is the key's first 16 bytes. */
public class AES4all {
    public static byte[] demo2encrypt(byte[] key, String padding, byte[] data) throws Exception {
        // PKCS7 and PKCS5 padding are the same for AES; the JVM's provider knows only the latter name.
        Cipher cipher = Cipher.getInstance("AES/CBC/" + padding.replace("PKCS7", "PKCS5"));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher.doFinal(data);
    }
}
