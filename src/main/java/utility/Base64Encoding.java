/*
 * Converts strings to and from Base64 using the platform default charset; Base64.DEFAULT output
 * contains line breaks, and invalid input makes decode throw IllegalArgumentException.
 */
package utility;

import android.util.Base64;

public class Base64Encoding {

    public static String encodeBase64(String str) {

        byte[] data = str.getBytes();

        data = Base64.encode(data, Base64.DEFAULT);

        String base64 = new String(data);

        return base64;
    }

    public static String decodeBase64(String str) {

        byte[] data = str.getBytes();

        data = Base64.decode(data, Base64.DEFAULT);

        String base64 = new String(data);

        return base64;
    }

}
