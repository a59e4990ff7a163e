// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app's crypto formats, seen from the server side (results are JDK types, so tests in a sandbox can use them). */
public final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** MD5 as lower-case hex. */
    public static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AES key of the app's encrypted headers and fields: md5(party code)[0..16]. */
    public static String partyKey(String partyCode) {
        return md5(partyCode).substring(0, 16);
    }

    /**
     * The app's AES format (utility.AESNew): base64 of "Salted__" + 8-byte salt + AES-256-CBC/PKCS5 ciphertext + 8
     * zero bytes; key and IV are the text of an MD5 chain over (previous hash + key + upper-case hex salt).
     */
    public static String aesEncrypt(String key, String plain) {
        byte[] salt = new byte[8];
        RANDOM.nextBytes(salt);
        byte[] ct = aes(Cipher.ENCRYPT_MODE, key, salt, plain.getBytes(StandardCharsets.UTF_8), 0, -1);
        ByteBuffer out = ByteBuffer.allocate(16 + ct.length + 8);
        out.put("Salted__".getBytes(StandardCharsets.US_ASCII)).put(salt).put(ct);
        return Base64.getEncoder().encodeToString(out.array());
    }

    public static String aesDecrypt(String key, String base64) {
        byte[] all = Base64.getMimeDecoder().decode(base64);
        return new String(aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(all, 8, 16), all, 16, all.length - 24),
                StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, String key, byte[] salt, byte[] in, int off, int len) {
        String saltHex = HexFormat.of().withUpperCase().formatHex(salt);
        StringBuilder chain = new StringBuilder();
        String hash = "";
        while (chain.length() < 48) {
            hash = md5(hash + key + saltHex);
            chain.append(hash);
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(chain.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(chain.substring(32, 48).getBytes(StandardCharsets.UTF_8)));
            return c.doFinal(in, off, len < 0 ? in.length : len);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES failed: " + e, e);
        }
    }

    /** RS256 JWS of a JSON payload (object or array text), signed with the private key the server hands out. */
    public static String rs256(String payloadJson) {
        return Jwts.builder().setPayload(payloadJson).signWith(SignatureAlgorithm.RS256, privateKey()).compact();
    }

    /** Claims of an RS256 JWS verified with the handed-out public key (jjwt exception when invalid). */
    public static Map<String, Object> rs256Claims(String jws) {
        return Jwts.parser().setSigningKey(publicKey()).parseClaimsJws(jws).getBody();
    }

    /** HS256 JWS of a JSON payload; the HMAC key is the raw UTF-8 bytes of {@code key}. */
    public static String hs256(String payloadJson, String key) {
        return Jwts.builder().setPayload(payloadJson).signWith(SignatureAlgorithm.HS256, key.getBytes(StandardCharsets.UTF_8)).compact();
    }

    public static Map<String, Object> hs256Claims(String jws, String key) {
        return Jwts.parser().setSigningKey(key.getBytes(StandardCharsets.UTF_8)).parseClaimsJws(jws).getBody();
    }

    /** The AsyncJWTApi {@code token} header: md5(api_password) + md5(yyyyMMdd today) + base64(api_username). */
    public static boolean apiTokenValid(String header, String apiUsername, String apiPassword) {
        String expected = md5(apiPassword) + md5(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                + Base64.getEncoder().encodeToString(apiUsername.getBytes(StandardCharsets.UTF_8));
        return expected.equals(header.replaceAll("\\s", ""));
    }

    private static PrivateKey privateKey() {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(State.key("private_key"))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PublicKey publicKey() {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(State.key("public_key"))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
