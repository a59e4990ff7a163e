// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.modules.intentpay;

import android.content.Intent;

/** What the payment list reports: a UPI app picked, or a payer VPA entered. */
public interface PaymentActionListener {
    void onIntentSelected(Intent intent);

    void onVpaSubmitted(String vpa);
}
