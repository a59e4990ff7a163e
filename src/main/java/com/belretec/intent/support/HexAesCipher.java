package com.belretec.intent.support;

import com.belretec.intent.common.ErrorLogger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * @purpose Hex based AES encrytion-decryption to be applied on Encrypt-Decrypt 
 */
public class HexAesCipher {
	
	/** Digits for hex representation. */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	* Returns the integer value of a hexadecimal digit.
	* 
	* @param hexDigit the hex digit, 0-9, A-F or a-f
	* @return the value as an int
	*/
	public static int hexDigitValue(char hexDigit) {
		if (hexDigit >= '0' && hexDigit <= '9') {
			return hexDigit - '0';
		} else if (hexDigit >= 'A' && hexDigit <= 'F') {
			return hexDigit - 'A' + 10;
		} else if (hexDigit >= 'a' && hexDigit <= 'f') {
			return hexDigit - 'a' + 10;
		} else {
			throw new IllegalArgumentException("invalid hex digit '" + hexDigit + "'");
		}
	}

	/**
	* Returns an array of bytes as a string of hex values, 2 digits per byte, upper-case.
	* 
	* @param b the bytes to convert
	* @return the hex string
	*/
	public static String toHex(byte[] b) {
		return toHex(b, 0, b.length);
	}

	/**
	* Returns an array of bytes as a string of hex values, 2 digits per byte, upper-case.
	* 
	* @param b the bytes to convert
	* @param start the start offset in the byte array
	* @param length the number of bytes to convert
	* @return the hex string
	*/
	public static String toHex(byte[] b, int start, int length) {
		char[] buf = new char[length * 2];
		int bi = start;
		int si = 0;
		while (bi < start + length) {
			int bv = b[bi++];
			buf[si++] = HEX_DIGITS[(bv >>> 4) & 0x0f];
			buf[si++] = HEX_DIGITS[bv & 0x0f];
		}
		return new String(buf);
	}

	/**
	* Converts a string of hex values into bytes, which are returned in an array.
	* 
	* @param s the String of hex values
	* @return the bytes as an array
	*/
	public static byte[] fromHex(String s) {
		int len = s.length();
		byte[] b = new byte[(len + 1) / 2];
		int bi = 0;
		int si = 0;
		if (len % 2 == 1) { // fix odd length
			b[bi++] = (byte) hexDigitValue(s.charAt(si++));
		}
		while (si < len) {
			b[bi++] = (byte) ((hexDigitValue(s.charAt(si)) << 4) | hexDigitValue(s.charAt(si + 1)));
			si += 2;
		}
		return b;
	}

	public String encrypt(String strToEncrypt, String Key) {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(fromHex(Key), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			byte[] encryptedDataBytes = cipher.doFinal(strToEncrypt.getBytes());
			return toHex(encryptedDataBytes);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException  | NullPointerException e) {
			ErrorLogger.log(e);
			return "0";
		}
	}

	public String decrypt(String enc, String key) {
		try{
			SecretKeySpec SecKey = new SecretKeySpec(fromHex(key), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, SecKey);
			byte[] decryptedDataBytes = cipher.doFinal(fromHex(enc));
			return new String(decryptedDataBytes);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException  | NullPointerException e) {
			ErrorLogger.log(e);
			return "0";
		}
	}
}
