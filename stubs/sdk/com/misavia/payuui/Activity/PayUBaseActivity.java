// Stand-in for the PayU checkout UI (com.misavia.payuui, a module over the PayU SDK that is not in this source tree).
package com.misavia.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.india.Model.PayuHashes;
import com.payu.paymentparamhelper.PaymentParams;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * PayU's checkout: it "pays" the PaymentParams it is given, tells the merchant as PayU does (a form post of the
 * result to surl or furl, with the payment hash of the request) and hands back "payu_response" {status, txnid,
 * amount}. Like a bank that declines, every payment fails unless test code sets {@link #paid}.
 */
public class PayUBaseActivity extends Activity {
    /** Set only by tests: the next payments succeed. */
    public static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentParams params = getIntent().getParcelableExtra("payment_params");
        PayuHashes hashes = getIntent().getParcelableExtra("payu_hashes");
        boolean success = paid;
        new Thread(() -> {
            String status = success ? "success" : "failure";
            String mihpayid = String.valueOf(System.currentTimeMillis());
            try {
                String form = "mihpayid=" + mihpayid + "&status=" + status + "&key=" + enc(params.getKey())
                        + "&txnid=" + enc(params.getTxnId()) + "&amount=" + enc(params.getAmount())
                        + "&productinfo=" + enc(params.getProductInfo()) + "&firstname=" + enc(params.getFirstName())
                        + "&email=" + enc(params.getEmail()) + "&hash=" + enc(hashes.getPaymentHash());
                HttpURLConnection c = (HttpURLConnection) new URL(success ? params.getSurl() : params.getFurl()).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.getBytes(StandardCharsets.UTF_8));
                }
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    status = "failure";
                }
                JSONObject response = new JSONObject().put("status", status).put("txnid", params.getTxnId())
                        .put("amount", params.getAmount()).put("mihpayid", mihpayid);
                Intent result = new Intent().putExtra("payu_response", response.toString());
                runOnUiThread(() -> {
                    setResult("success".equals(response.optString("status")) ? RESULT_OK : RESULT_CANCELED, result);
                    finish();
                });
            } catch (Exception e) {
                runOnUiThread(this::finish);
            }
        }).start();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
