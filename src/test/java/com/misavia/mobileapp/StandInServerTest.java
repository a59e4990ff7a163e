package com.misavia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misavia.standin.Crypto;
import com.misavia.standin.State;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

/** The stand-in backend over the wire, from inside a Robolectric sandbox, as the app's helpers talk to it. */
@RunWith(AppTestRunner.class)
public class StandInServerTest {
    private static final String API = "https://api.example/api/v1/";

    private record Reply(int status, JsonObject json) {
        JsonObject data() {
            return json.getAsJsonObject("data");
        }
    }

    private static Reply call(String method, String url, String auth, String device, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        c.setRequestProperty("X-Device-Token", device);
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Reply(status, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    private static String login(String password) throws Exception {
        Reply r = call("POST", API + "login", null, "", "{\"username\":\"9876543210\",\"password\":\"" + password
                + "\",\"app_type\":\"RETAILER_ANDROID\"}");
        return r.status == 200 ? r.data().get("token_type").getAsString() + " " + r.data().get("access_token").getAsString() : null;
    }

    private static String configuration(String version) {
        return "https://config.example/api/v1/configuration?type=RETAILER_ANDROID&current_version=" + version;
    }

    @Test
    public void configurationComparesTheAppVersionWithoutTokens() throws Exception {
        Reply current = call("GET", configuration("4.66.9"), null, "", null);
        assertEquals(200, current.status);
        assertFalse(current.data().get("force_upgrade").getAsBoolean());
        assertFalse(current.data().get("is_upgrade_available").getAsBoolean());
        assertTrue(current.data().getAsJsonArray("service_groups").get(0).getAsJsonObject().getAsJsonArray("services").size() > 0);
        assertTrue(call("GET", configuration("4.62.0"), null, "", null).data().get("is_upgrade_available").getAsBoolean());
        assertTrue(call("GET", configuration("4.5"), null, "", null).data().get("force_upgrade").getAsBoolean());
    }

    @Test
    public void wrongPasswordIsRejectedWithoutLookingLikeAnExpiredSession() throws Exception {
        Reply r = call("POST", API + "login", null, "", "{\"username\":\"9876543210\",\"password\":\"nope\",\"app_type\":\"RETAILER_ANDROID\"}");
        assertEquals(422, r.status);
        assertEquals("INVALID_CREDENTIALS", r.json.get("error_code").getAsString());
    }

    @Test
    public void rightPasswordGivesABearerToken() throws Exception {
        String auth = login("Retail@123");
        assertNotNull(auth);
        assertTrue(auth, auth.startsWith("Bearer "));
        assertNotEquals(auth, login("Retail@123"));
    }

    @Test
    public void unknownTokenIsAnExpiredSession() throws Exception {
        assertEquals(401, call("GET", API + "retailer/balance", "Bearer forged", "", null).status);
    }

    @Test
    public void loginDataNeedsADeviceVerifiedByTheOtpTheServerSent() throws Exception {
        // the sandbox sees the server's own State: the package is not acquired by Robolectric's class loader
        assertNotEquals(getClass().getClassLoader(), State.class.getClassLoader());
        String auth = login("Retail@123");
        Reply unverified = call("GET", API + "retailer/login_data?app_type=RETAILER_ANDROID", auth, "", null);
        assertEquals("MOBILE_NOT_VERIFIED", unverified.json.get("error_code").getAsString());
        String otp = State.lastOtp();
        assertEquals("INVALID_OTP", call("POST", API + "verify-otp", auth, "",
                "{\"action\":\"VERIFY_MOBILE\",\"otp\":\"x" + otp + "\"}").json.get("error_code").getAsString());
        Reply verified = call("POST", API + "verify-otp", auth, "", "{\"action\":\"VERIFY_MOBILE\",\"otp\":\"" + otp + "\"}");
        String device = verified.json.get("device_token").getAsString();

        JsonObject data = call("GET", API + "retailer/login_data?app_type=RETAILER_ANDROID", auth, device, null).data();
        assertEquals("completed", data.getAsJsonObject("onboarding_steps").getAsJsonObject("KYC").get("status").getAsString());
        assertTrue(data.get("balance").getAsJsonPrimitive().isNumber());
        assertFalse(data.has("password"));
        assertTrue(data.getAsJsonArray("modules").size() >= 4);
        String details = data.getAsJsonArray("service_groups").get(2).getAsJsonObject().getAsJsonObject("menu").get("api_details").getAsString();
        assertEquals(State.key("public_key"), JsonParser.parseString(details).getAsJsonObject()
                .getAsJsonObject("login_credentials").get("public_key").getAsString());
    }

    @Test
    public void cryptoSpeaksTheAppFormats() throws Exception {
        String key = Crypto.partyKey("PW100234");
        byte[] raw = Base64.getDecoder().decode(Crypto.aesEncrypt(key, "token-123"));
        assertEquals("Salted__", new String(raw, 0, 8, StandardCharsets.US_ASCII));
        assertEquals(0L, ByteBuffer.wrap(raw, raw.length - 8, 8).getLong());
        assertEquals("token-123", Crypto.aesDecrypt(key, Crypto.aesEncrypt(key, "token-123")));

        // both directions, with jjwt called as the app calls it (AsyncJWTApi, AsynkJWTAPI) and the keys handed out
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        String signedByApp = Jwts.builder().setClaims(Map.of("countercode", "PW100234")).signWith(SignatureAlgorithm.RS256,
                rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(State.key("private_key"))))).compact();
        assertEquals("PW100234", Crypto.rs256Claims(signedByApp).get("countercode"));
        assertEquals("E000", Jwts.parser().setSigningKey(rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder()
                .decode(State.key("public_key"))))).parseClaimsJws(Crypto.rs256("{\"refcode\":\"E000\"}")).getBody().get("refcode"));
        String jwtKey = State.key("jwt_key");
        String hsByApp = Jwts.builder().setClaims(Map.of("ticketId", "7")).signWith(SignatureAlgorithm.HS256,
                Base64.getEncoder().encodeToString(jwtKey.getBytes(StandardCharsets.UTF_8))).compact();
        assertEquals("7", Crypto.hs256Claims(hsByApp, jwtKey).get("ticketId"));
        assertEquals(0, Jwts.parser().setSigningKey(jwtKey.getBytes(StandardCharsets.UTF_8))
                .parseClaimsJws(Crypto.hs256("{\"responseCode\":0}", jwtKey)).getBody().get("responseCode"));

        String token = Crypto.md5("secret") + Crypto.md5(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                + Base64.getMimeEncoder().encodeToString("user".getBytes(StandardCharsets.UTF_8)) + "\n";
        assertTrue(Crypto.apiTokenValid(token, "user", "secret"));
    }
}
