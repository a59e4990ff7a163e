// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common.data.models;

/**
 * The payment the SDK works on, read from the caller's extras of the same names: the merchant (mid,
 * merchantKey, payeeName), the order (orderNo, amount, currency, txnNote, logoByteCode) and the VPA (the payee's,
 * then the payer's once entered). The presenter adds the collect request's fields.
 */
public class AppLocalData {
    public String mid, merchantKey, payeeName, orderNo, amount, currency, txnNote, logoByteCode, virtualAddress,
            enckey, merchantTxnId, merchantId;
    public int vaReqtype;
}
