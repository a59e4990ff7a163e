package a1pay.pgsdk;

public class Base64util {
    /**
     * Base64 code converter class.
     */

    private Base64util() {
    }

    /**
     * This method encodes the byte values to its equivalent base64 encoding.
     * @param sourceByteArray - byte array value
     * @return String - encoded string value of the source byte values.
     */
    public static final String encode(final byte[] sourceByteArray) {
        
    	if (sourceByteArray == null) {
            return null;
        }
        
       
        byte[] byt2 = new byte[sourceByteArray.length + 2];
        System.arraycopy(sourceByteArray, 0, byt2, 0, sourceByteArray.length);
        byte[] result = new byte[byt2.length / 3 * 4];
        char[] dat = new char[result.length];
        
        int j, k, i1, i2, i3,i4;

        for (j = 0, k = 0; j < sourceByteArray.length;) {
           
            result[k++] = (byte) ((byt2[j] >>> 2) & 0x3F);          
            result[k++] = (byte) (((byt2[j] << 4) & 0x3F) | ((byt2[j + 1] >>> 4) & 0xF));          
            result[k++] = (byte) (((byt2[j + 1] << 2) & 0x3F) | ((byt2[j + 2] >>> 6) & 0x3));          
            result[k++] = (byte) (byt2[j + 2] & 0x3F);
     
            j = j + 3;
        }

        i1 = 'A';
        i2 = 'a';
        i3 = '0';
        i4 = '+';
        int i5 = '/';
        for (int i = 0; i < result.length; i++) {
            if (result[i] < 26) {
                result[i] = (byte) (result[i] + i1);
            } else if (result[i] < 52) {
                result[i] = (byte) (result[i] + i2 - 26);
            } else if (result[i] < 62) {
                result[i] = (byte) (result[i] + i3 - 52);
            } else if (result[i] < 63) {
                result[i] = (byte) i4;
            } else {
                result[i] = (byte) i5;
            }
        }

        for (int j1 = result.length - 1; j1 > sourceByteArray.length * 4 / 3; j1--) {
            result[j1] = 61;
        }

        for (int k1 = 0; k1 < result.length; k1++) {
            dat[k1] = (char) result[k1];
        }

        return new String(dat);
    }

    /**
     * This method encodes the bytes of a string to its equivalent base64 encoding.
     * @param sourceStr - string value
     * @return String - encoded string value of the source string's bytes.
     */
    public static final String encode(final String sourceStr) {
        return encode(sourceStr.getBytes());
    }

    /**
     * This method decodes the base64 encoded string values to its equivalent byte values.
     * @param sourceStr - base64 encoded string value
     * @return byte[] - decoded byte values of the source string.
     */
    public static final byte[] decode(final String sourceStr) {
        if (sourceStr == null) {
            return null;
        }
        return decode(sourceStr.getBytes());
    }

    /**
     * This method decodes the base64 encoded byte values to its equivalent byte values.
     * @param sourceByteArray - byte array value
     * @return byte[] - decoded byte values of the source byte values.
     */
    public static final byte[] decode(byte[] sourceByteArray) {

        sourceByteArray = sourceByteArray.clone();
        int j = sourceByteArray.length;
        int i = 0;
        int k = 0;
        
        while (sourceByteArray[j - 1] == 61) {
            j--;
        }
        
        byte[] abyte1 = new byte[j - sourceByteArray.length / 4];        

        for (int l = 0; l < sourceByteArray.length; l++) {
            if (sourceByteArray[l] == 61) {
                sourceByteArray[l] = 0;
            } else if (sourceByteArray[l] == 47) {
                sourceByteArray[l] = 63;
            } else if (sourceByteArray[l] == 43) {
                sourceByteArray[l] = 62;
            } else if ((sourceByteArray[l] >= 48) && (sourceByteArray[l] <= 57)) {
                sourceByteArray[l] += 4;
            } else if ((sourceByteArray[l] >= 97) && (sourceByteArray[l] <= 122)) {
                sourceByteArray[l] -= 71;
            } else if ((sourceByteArray[l] >= 65) && (sourceByteArray[l] <= 90)) {
                sourceByteArray[l] -= 65;
            }
        }

        for (; i < abyte1.length - 2; k += 4) {
            abyte1[i] = (byte) (sourceByteArray[k] << 2 & 0xFF | sourceByteArray[k + 1] >>> 4 & 3);
            abyte1[i + 1] = (byte) (sourceByteArray[k + 1] << 4 & 0xFF | sourceByteArray[k + 2] >>> 2 & 0xF);
            abyte1[i + 2] = (byte) (sourceByteArray[k + 2] << 6 & 0xFF | sourceByteArray[k + 3] & 0x3F);
            i += 3;
        }

        if (i < abyte1.length) {
            abyte1[i] = (byte) (sourceByteArray[k] << 2 & 0xFF | sourceByteArray[k + 1] >>> 4 & 3);
            
        }
        i++;

        if (i < abyte1.length) {
            abyte1[i] = (byte) (sourceByteArray[k + 1] << 4 & 0xFF | sourceByteArray[k + 2] >>> 2 & 0xF);
            
        }

        return abyte1;
    }
}
