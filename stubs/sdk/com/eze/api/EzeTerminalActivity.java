package com.eze.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the card terminal (the SDK's service app and the card reader with a customer's card
 * in it). It answers the request at once: initialising needs the serial number of the paired device
 * ("userName"); a sale ("SALE", the amount) or a cash withdrawal ("CASH@POS", options.amountCashback)
 * is authorised when the amount is positive and the order reference is given, and declined
 * otherwise.
 */
public class EzeTerminalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(getIntent().getStringExtra(EzeAPI.EXTRA_REQUEST));
            reply = EzeAPI.INITIALIZE.equals(getIntent().getStringExtra(EzeAPI.EXTRA_ACTION)) ? initialize(request) : pay(request);
        } catch (JSONException e) {
            reply = failure("EZ_BAD_REQUEST", "Request not readable: " + e.getMessage());
        }
        setResult("success".equals(reply.optString("status")) ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("response", reply.toString()));
        finish();
    }

    private static JSONObject initialize(JSONObject request) throws JSONException {
        if (request.optString("userName").trim().isEmpty()) {
            return failure("EZ_NOT_PAIRED", "No card reader is paired with this account");
        }
        return new JSONObject().put("status", "success").put("result", new JSONObject().put("message", "Reader " + request.getString("userName") + " ready"));
    }

    private static JSONObject pay(JSONObject request) throws JSONException {
        JSONObject options = request.optJSONObject("options");
        boolean cash = "CASH@POS".equals(request.optString("mode"));
        String amountText = cash && options != null ? options.optString("amountCashback") : request.optString("amount");
        String reference = options == null || options.optJSONObject("references") == null ? "" : options.getJSONObject("references").optString("reference1");
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || reference.isEmpty()) {
            return failure("EZ_DECLINED", "Transaction declined: amount or order reference missing");
        }
        String txnId = Long.toString(Math.abs((reference + amountText + System.nanoTime()).hashCode()), 36).toUpperCase();
        JSONObject txn = new JSONObject().put("txnId", txnId).put("amount", amountText).put("txnType", cash ? "CASH@POS" : "CARD")
                .put("status", "AUTHORIZED").put("authCode", String.format("%06d", Math.abs(txnId.hashCode()) % 1000000))
                .put("postingDate", System.currentTimeMillis());
        // the customer's card in the reader
        JSONObject card = new JSONObject().put("cardType", "VISA").put("maskedCardNumber", "411111XXXXXX1111");
        return new JSONObject().put("status", "success").put("result", new JSONObject().put("txn", txn).put("card", card)
                .put("references", options.getJSONObject("references")).put("customer", options.optJSONObject("customer")));
    }

    private static JSONObject failure(String code, String message) {
        try {
            return new JSONObject().put("status", "failed").put("error", new JSONObject().put("ERROR_CODE", code).put("ERROR_MESSAGE", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
