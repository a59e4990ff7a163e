// Part of the stand-in backend for tests (stubs/server); run it alone: mvn -q test-compile exec:exec@standin
package com.misavia.standin;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a UPI app on the phone (another program): the "response" extra it hands back for a "upi://pay"
 * link. Like a payer who does not approve, the payment fails unless the caller (test code) says it was approved.
 */
public final class UpiApp {
    private static int next = 1;

    private UpiApp() {
    }

    public static synchronized String reply(String upiLink, boolean approved) {
        Map<String, String> link = new HashMap<>();
        for (String pair : URI.create(upiLink).getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            link.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String ref = String.format("4%011d", next++);
        return "txnId=UPI" + ref + "&responseCode=" + (approved ? "00" : "ZM") + "&Status=" + (approved ? "SUCCESS" : "FAILURE")
                + "&txnRef=" + link.get("tr") + (approved ? "&ApprovalRefNo=" + ref : "");
    }
}
