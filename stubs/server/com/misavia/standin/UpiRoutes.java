// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Yes Bank UPI server that the UPI intent SDK calls (https://upi.yesbank.in:8443/upi/...): its
 * collect service. The SDK posts "merchantId|" + hex(AES(merchantTxnId|orderNo|amount|payerVpa|note)) under the
 * merchant's key (the seed's payments.olp upi_merchant_id and upi_merchant_key) and reads the answer
 * hex(AES(status|description|reference)) under the same key. Every collect request is recorded (upi_collects).
 * The payer never approves it here: it is declined unless test code sets {@link #paid}.
 */
public final class UpiRoutes {
    private static final String VPA = "[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}";

    /** Set by test code only: the payer approves the collect request. */
    public static boolean paid;

    private UpiRoutes() {
    }

    static void register(Router r) {
        r.post("/upi/meTransCollectSvc", UpiRoutes::collect);
    }

    private static byte[] aes(int mode, String hexKey, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES"));
        return c.doFinal(in);
    }

    private static Response collect(Request r) throws Exception {
        JsonObject olp = State.section("payments").getAsJsonObject().getAsJsonObject("olp");
        String[] body = r.text().trim().split("\\|", 2);
        if (body.length < 2 || !body[0].equals(olp.get("upi_merchant_id").getAsString())) {
            return Response.text(400, "Unknown merchant " + body[0]);
        }
        String key = olp.get("upi_merchant_key").getAsString();
        String[] f;
        try {
            f = new String(aes(Cipher.DECRYPT_MODE, key, HexFormat.of().parseHex(body[1])), StandardCharsets.UTF_8).split("\\|", 5);
        } catch (Exception e) {
            return Response.text(400, "Request not encrypted with the merchant's key");
        }
        if (f.length < 5) {
            return Response.text(400, "Malformed collect request");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(f[2]);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        String status = "F";
        String description;
        if (!f[3].matches(VPA)) {
            description = "Invalid payer VPA " + f[3];
        } else if (amount.signum() <= 0) {
            description = "Invalid amount " + f[2];
        } else if (paid) {
            status = "S";
            description = "Collect request of Rs " + amount.toPlainString() + " approved by " + f[3];
        } else {
            description = "Collect request of Rs " + amount.toPlainString() + " to " + f[3] + " declined by the payer";
        }
        JsonObject collect = new JsonObject();
        String[] names = {"merchant_txn_id", "order_no", "amount", "payer_vpa", "note"};
        collect.addProperty("merchant_id", body[0]);
        for (int i = 0; i < names.length; i++) {
            collect.addProperty(names[i], f[i]);
        }
        collect.addProperty("status", status);
        collect.addProperty("description", description);
        synchronized (State.class) {
            State.record("upi_collects", collect);
            collect.addProperty("reference", String.format("5%011d", collect.get("id").getAsInt()));
        }
        String reply = status + "|" + description + "|" + collect.get("reference").getAsString();
        return Response.text(200, HexFormat.of().withUpperCase().formatHex(aes(Cipher.ENCRYPT_MODE, key, reply.getBytes(StandardCharsets.UTF_8))));
    }
}
