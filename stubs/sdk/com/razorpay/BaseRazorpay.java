// Stand-in for the Razorpay Custom UI SDK's BaseRazorpay (com.razorpay:customui is served by no registry).
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Checks a payment payload and "pays" it in the given WebView. Like a gateway that declines, every payment
 * fails unless test code sets {@link #paid}; a paid payment answers the ids and the order of the payload.
 */
public class BaseRazorpay {
    /** Set only by tests: the next payments succeed. */
    public static boolean paid;
    private WebView webView;

    public interface ValidationListener {
        void onValidationSuccess();

        void onValidationError(Map<String, String> error);
    }

    /**
     * The activity argument is ignored here, while the real Razorpay SDK uses it to read the app's
     * API key and run its checkout.
     */
    BaseRazorpay(Activity activity) {
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void onBackPressed() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    public void validateFields(JSONObject payload, ValidationListener listener) {
        String field = null;
        String method = payload.optString("method");
        if (payload.optInt("amount") < 100) {
            field = "amount";
        } else if (!"INR".equals(payload.optString("currency"))) {
            field = "currency";
        } else if (!payload.optString("contact").matches("\\+?\\d{10,13}")) {
            field = "contact";
        } else if (!payload.optString("email").contains("@")) {
            field = "email";
        } else if ("netbanking".equals(method)) {
            field = payload.optString("bank").isEmpty() ? "bank" : null;
        } else if ("card".equals(method)) {
            field = !luhn(payload.optString("card[number]")) ? "card[number]"
                    : !payload.optString("card[expiry_month]").matches("0[1-9]|1[0-2]") ? "card[expiry_month]"
                    : !payload.optString("card[expiry_year]").matches("\\d{2}") ? "card[expiry_year]"
                    : !payload.optString("card[cvv]").matches("\\d{3,4}") ? "card[cvv]"
                    : payload.optString("card[name]").isEmpty() ? "card[name]" : null;
        } else {
            field = "method";
        }
        if (field == null) {
            listener.onValidationSuccess();
        } else {
            Map<String, String> error = new HashMap<>();
            error.put("field", field);
            error.put("description", "is invalid");
            listener.onValidationError(error);
        }
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    public void submit(JSONObject payload, PaymentResultWithDataListener listener) {
        if (webView != null) {
            // Only a one-line page is loaded here, and the result comes from the paid flag; the
            // real SDK loads its payment flow into this WebView and gets the result from
            // Razorpay's servers.
            webView.loadData("<html><body>Paying Rs " + payload.optInt("amount") / 100 + " by "
                    + payload.optString("method") + "</body></html>", "text/html", "UTF-8");
        }
        PaymentData data = new PaymentData();
        data.setOrderId(payload.optString("order_id"));
        try {
            JSONObject reply = new JSONObject().put("razorpay_order_id", payload.optString("order_id"));
            if (paid) {
                data.setPaymentId("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                reply.put("razorpay_payment_id", data.getPaymentId());
            } else {
                reply.put("error", new JSONObject().put("code", "BAD_REQUEST_ERROR").put("description", "Payment failed"));
            }
            data.setData(reply);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                listener.onPaymentSuccess(data.getPaymentId(), data);
            } else {
                listener.onPaymentError(2, data.getData().toString(), data);
            }
        });
    }
}
