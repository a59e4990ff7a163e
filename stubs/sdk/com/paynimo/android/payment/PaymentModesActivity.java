// Stand-in for the Paynimo (TPSL) payment SDK's PaymentModesActivity (no com.paynimo artifact is served by a registry).
package com.paynimo.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paynimo.android.payment.model.Checkout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The gateway's payment screen: it answers the checkout it was given with the gateway's response. Like a bank
 * that declines, the payment fails (status 0399) unless test code sets {@link #paid} (status 0300).
 */
public class PaymentModesActivity extends Activity {
    /** Set only by tests: the next payments succeed. */
    public static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Checkout checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        Checkout.Transaction request = checkout.getMerchantRequestPayload().getTransaction();
        Checkout.Response response = checkout.getMerchantResponsePayload();
        Checkout.PaymentTransaction txn = response.paymentMethod.paymentTransaction;
        response.merchantTransactionIdentifier = request.getIdentifier();
        response.paymentMethod.bankSelectionCode = getIntent().getStringExtra("paynimo.payment.requestedPaymentMode");
        txn.identifier = UUID.randomUUID().toString().substring(0, 10);
        txn.amount = request.getAmount();
        txn.dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date());
        txn.statusCode = paid ? "0300" : "0399";
        txn.statusMessage = paid ? "SUCCESS" : "FAILURE";
        txn.errorMessage = paid ? "" : "Transaction declined by the bank";
        txn.bankReferenceIdentifier = paid ? String.valueOf(System.currentTimeMillis()) : "";
        setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        finish();
    }
}
