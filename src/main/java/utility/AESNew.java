/*
 * Encrypts and decrypts text with AES-CBC inside a "Salted__" envelope, deriving key and IV from a
 * passphrase and a random salt by chained hashing; it also wraps OpenSSL.encrypt and
 * OpenSSL.decrypt for a second, stream-based scheme. encrypt and decrypt catch every Throwable and
 * return an instance holding either data and an IV string or an error message, so callers check
 * hasError before reading getData. Both directions share generateKEYAndIV, so decrypt only accepts
 * blobs laid out exactly as encrypt builds them.
 */
package utility;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.ssl.OpenSSL;

public class AESNew {

    /**
     * Upper-case digit table that bytesToHex indexes with a nibble value from 0 to 15.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static final int INIT_VECTOR_LENGTH = 16;

    /**
     * encrypt stores the derived 16-character IV string here, keeping it even if a later step
     * fails; decrypt stores the hex of the IV bytes instead, so the two forms differ in length.
     */
    @Nullable
    protected String initVector;
    /**
     * Base64 ciphertext after encrypt, decoded plain text after decrypt; null whenever an error
     * was caught.
     */
    @Nullable
    protected String data;
    /**
     * Message of the caught Throwable; hasError tests only this field.
     */
    @Nullable
    protected String errorMessage;

    private AESNew() {
        // For a new crypto operation, user must use encrypt(String, String) or decrypt(String, String)
    }

    private AESNew(@Nullable String initVector, @Nullable String data, @Nullable String errorMessage) {
        this.initVector = initVector;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    /**
     * Checks that the passphrase has 16, 24 or 32 characters, derives key and IV from it and a
     * fresh 8-byte salt, encrypts the UTF-8 text, and Base64-encodes "Salted__" + salt +
     * ciphertext. Example: a 5-byte text pads to one 16-byte block, so the buffer is 16 + 8 + 16 =
     * 40 bytes; 32 are written and the last 8 stay zero.
     */
    public static AESNew encrypt(String secretKey, String plainText) {
        String ivStr = null;
        try {
            // This check applies only to the caller's passphrase; the derived key that replaces it
            // below always has 32 characters.
            if (isKeyLengthNotValid(secretKey)) {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }
            // The salt is hex-encoded to 16 characters before derivation, so the same passphrase
            // yields a different key and IV on each call.
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[8];
            random.nextBytes(salt);
            String[] generatedKeyIvPair = generateKEYAndIV(secretKey, bytesToHex(salt));
            // Read before secretKey is overwritten, and stored in the error result too if a later
            // step throws.
            ivStr = generatedKeyIvPair[1];
            secretKey = generatedKeyIvPair[0];

            IvParameterSpec iv;
            // Both branches encode as UTF-8; StandardCharsets is only available from API 19, so
            // older devices name the charset as a string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The IV bytes are the UTF-8 bytes of the 16-character derived string, matching
                // AES's 16-byte block when those characters are single-byte.
                iv = new IvParameterSpec(ivStr.getBytes(StandardCharsets.UTF_8));
            } else {
                iv = new IvParameterSpec(ivStr.getBytes("UTF-8"));
            }

            SecretKeySpec sKey;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The key bytes come from the 32-character derived string, giving a 256-bit key
                // when each character encodes to one byte.
                sKey = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES");
            } else {
                sKey = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sKey, iv);

            byte[] finalcipherText;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                finalcipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            } else {
                finalcipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            }
            // The size counts the IV length (16) plus 8 plus the ciphertext, but only the 8-byte
            // marker, the 8-byte salt and the ciphertext are put, so the final 8 bytes stay zero;
            // decrypt relies on this layout when it reads length − 24 bytes.
            byte[] finalText = new byte[iv.getIV().length + 8 + finalcipherText.length];
            ByteBuffer buffer = ByteBuffer.allocate(finalText.length);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                buffer.put("Salted__".getBytes(StandardCharsets.UTF_8));
            } else {
                buffer.put("Salted__".getBytes("UTF-8"));
            }
            buffer.put(salt);
            buffer.put(finalcipherText);
            // buffer.array() includes the zero tail, and Base64.DEFAULT inserts line breaks into
            // the output.
            String base64_EncryptedData = Base64.encodeToString(buffer.array(), Base64.DEFAULT);
            return new AESNew(ivStr, base64_EncryptedData, null);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return new AESNew(ivStr, null, tr.getMessage());
        }
    }

    /**
     * Reverses encrypt: decodes the Base64 blob, takes the salt from bytes 8–15, re-derives key
     * and IV from the same passphrase, and decrypts from offset 16. The marker bytes are not
     * checked. A blob too short to hold marker, salt and ciphertext fails and yields an instance
     * carrying only the error message.
     */
    public static AESNew decrypt(String secretKey, String base64_EncryptedData) {
        try {
            if (isKeyLengthNotValid(secretKey)) {
                throw new Exception("Secret key's length must be 128, 192 or 256 bits");
            }

            byte[] decodeDataBytes = Base64.decode(base64_EncryptedData, Base64.DEFAULT);

            byte[] finalSaltBytes = new byte[8];
            System.arraycopy(decodeDataBytes, 8, finalSaltBytes, 0, finalSaltBytes.length);

            String[] generatedKeyIvPair = generateKEYAndIV(secretKey, bytesToHex(finalSaltBytes));
            String ivStr = generatedKeyIvPair[1];
            String keyStr = generatedKeyIvPair[0];
            IvParameterSpec iv;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                iv = new IvParameterSpec(ivStr.getBytes(StandardCharsets.UTF_8));
            } else {
                iv = new IvParameterSpec(ivStr.getBytes("UTF-8"));
            }

            SecretKeySpec sKey;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                sKey = new SecretKeySpec(keyStr.getBytes(StandardCharsets.UTF_8), "AES");
            } else {
                sKey = new SecretKeySpec(keyStr.getBytes("UTF-8"), "AES");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sKey, iv);
            // Offset 16 skips the marker and the salt, and length − 24 also drops the 8 zero bytes
            // encrypt leaves at the end; for the 40-byte example this decrypts bytes 16–31.
            byte[] plainText = cipher.doFinal(decodeDataBytes, 16, decodeDataBytes.length - 24);
            // The IV is reported as the hex of its bytes (32 characters), not as the 16-character
            // string that encrypt reports.
            return new AESNew(bytesToHex(iv.getIV()), new String(plainText), null);
        } catch (Throwable tr) {
            tr.printStackTrace();

            return new AESNew(null, null, tr.getMessage());
        }
    }

    /**
     * Each round hashes the previous hash, then the passphrase, then the salt hex, starting from
     * an empty previous hash, and appends the result until at least 48 characters exist;
     * characters 0–31 become the key and 32–47 the IV. With 32-character hashes, two rounds give
     * 64 characters and the last 16 are dropped.
     */
    private static String[] generateKEYAndIV(String passwordStr, String saltStr) {
        String currentHash, keyStr, ivStr;
        String allHashedValues = "";
        currentHash = "";
        while (allHashedValues.length() < 48) {
            currentHash = CommonFunction.newMd5(currentHash + passwordStr + saltStr);
            allHashedValues += currentHash;
        }
        keyStr = allHashedValues.substring(0, 32);
        ivStr = allHashedValues.substring(32, 48);
        return new String[]{keyStr, ivStr};
    }

    /**
     * Counts characters, not bytes, and accepts exactly 16, 24 or 32; a null key throws here, and
     * both callers turn that into an error result.
     */
    private static boolean isKeyLengthNotValid(String key) {
        return (key.length() != 16 && key.length() != 24 && key.length() != 32);
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps negative bytes to 0–255 before the high and low nibbles index
            // hexArray; for example, byte −1 becomes 255 and then "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = AESNew.hexArray[v >>> 4];
            hexChars[j * 2 + 1] = AESNew.hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public String getData() {
        return data;
    }

    public String getInitVector() {
        return initVector;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasError() {
        return errorMessage != null;
    }

    @Override
    @NonNull
    public String toString() {
        return getData();
    }

    /**
     * Encrypts the message's default-charset bytes with OpenSSL.encrypt under the "AES256" name,
     * then reads the returned stream as UTF-8 text. Returns "" if this method catches an
     * exception, but null if the read inside getStringFromInputStream fails.
     */
    public static String encryptSSL(String passphrase, String message) {
        String encryptedFinal = "";
        try {
            InputStream stringInputStream = new ByteArrayInputStream(message.getBytes());
            InputStream out = OpenSSL.encrypt("AES256", passphrase.toCharArray(), stringInputStream);
            encryptedFinal = getStringFromInputStream(out);

        } catch (Exception e) {
            Log.d("keys:", "enc exp: " + e.getMessage());
            e.printStackTrace();
        }

        return encryptedFinal;
    }

    /**
     * Mirror of encryptSSL: feeds the message bytes to OpenSSL.decrypt and reads the result as
     * UTF-8, returning null on any failure caught here or during the read.
     */
    public static String decryptSSL(String passphrase, String message) {
        String encryptedFinal = "";

        try {

            InputStream stringInputStream = new ByteArrayInputStream(message.getBytes());
            InputStream out = OpenSSL.decrypt("AES256", passphrase.toCharArray(), stringInputStream);
            encryptedFinal = getStringFromInputStream(out);

        } catch (Exception e) {
            Log.d("keys:", "dec exp: " + e.getMessage());
            encryptedFinal = null;
            e.printStackTrace();
        }
        return encryptedFinal;
    }

    /**
     * Drains the stream one byte at a time into memory and decodes everything at the end as UTF-8,
     * so a multi-byte character is never split; returns null if reading or decoding throws.
     */
    private static String getStringFromInputStream(InputStream inputStream) {
        String encryptedStr = "";
        StringBuilder stringBuilder = new StringBuilder();
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            for (int readResult = bufferedInputStream.read(); readResult != -1; readResult = bufferedInputStream.read()) {
                byteArrayOutputStream.write((byte) readResult);
            }
            encryptedStr = byteArrayOutputStream.toString("UTF-8");
        } catch (IOException e) {
            Log.d("keys:", "exp: " + e.getMessage());
            encryptedStr = null;
            e.printStackTrace();

        } catch (Exception e) {
            Log.d("keys:", "exp: " + e.getMessage());
            encryptedStr = null;
            e.printStackTrace();

        }
        return encryptedStr;
    }

}
