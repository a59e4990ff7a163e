// Stand-in for the Paynimo (TPSL) payment SDK's Checkout model (no com.paynimo artifact is served by a registry).
package com.paynimo.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The request a merchant fills in and, after PaymentModesActivity, the gateway's response. */
public class Checkout implements Serializable {
    private final Request merchantRequestPayload = new Request();
    private final Response merchantResponsePayload = new Response();

    public static class Transaction implements Serializable {
        String identifier, reference, type, subType, currency, dateTime, amount, merchantInitiated, token;

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getAmount() {
            return amount;
        }
    }

    public static class Request implements Serializable {
        String merchantIdentifier, consumerIdentifier, consumerEmailID, consumerMobileNumber, consumerAccountNo;
        final Transaction transaction = new Transaction();
        final List<String> cart = new ArrayList<>();

        public Transaction getTransaction() {
            return transaction;
        }

        @Override
        public String toString() {
            return "merchant=" + merchantIdentifier + " txn=" + transaction.identifier + " " + transaction.type + "/"
                    + transaction.subType + " " + transaction.amount + " " + transaction.currency + " on "
                    + transaction.dateTime + " consumer=" + consumerMobileNumber + " cart=" + cart;
        }
    }

    public static class Instruction implements Serializable {
        public String statusCode = "", id = "", errorcode = "";

        public String getStatusCode() {
            return statusCode;
        }

        public String getId() {
            return id;
        }

        public String getErrorcode() {
            return errorcode;
        }
    }

    public static class PaymentTransaction implements Serializable {
        public String statusCode, statusMessage, errorMessage, amount, dateTime, identifier, bankReferenceIdentifier,
                refundIdentifier = "", balanceAmount = "";
        public final Instruction instruction = new Instruction();

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getAmount() {
            return amount;
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getBankReferenceIdentifier() {
            return bankReferenceIdentifier;
        }

        public String getRefundIdentifier() {
            return refundIdentifier;
        }

        public String getBalanceAmount() {
            return balanceAmount;
        }

        public Instruction getInstruction() {
            return instruction;
        }
    }

    public static class PaymentMethod implements Serializable {
        public String bankSelectionCode, instrumentAliasName = "";
        public final PaymentTransaction paymentTransaction = new PaymentTransaction();

        public String getBankSelectionCode() {
            return bankSelectionCode;
        }

        public String getInstrumentAliasName() {
            return instrumentAliasName;
        }

        public PaymentTransaction getPaymentTransaction() {
            return paymentTransaction;
        }
    }

    public static class Response implements Serializable {
        public String merchantTransactionIdentifier;
        public final PaymentMethod paymentMethod = new PaymentMethod();

        public String getMerchantTransactionIdentifier() {
            return merchantTransactionIdentifier;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }

        @Override
        public String toString() {
            PaymentTransaction t = paymentMethod.paymentTransaction;
            return "txn=" + merchantTransactionIdentifier + " status=" + t.statusCode + " " + t.statusMessage + " amount=" + t.amount;
        }
    }

    public Request getMerchantRequestPayload() {
        return merchantRequestPayload;
    }

    public Response getMerchantResponsePayload() {
        return merchantResponsePayload;
    }

    public void setMerchantIdentifier(String v) {
        merchantRequestPayload.merchantIdentifier = v;
    }

    public void setTransactionIdentifier(String v) {
        merchantRequestPayload.transaction.identifier = v;
    }

    public void setTransactionReference(String v) {
        merchantRequestPayload.transaction.reference = v;
    }

    public void setTransactionType(String v) {
        merchantRequestPayload.transaction.type = v;
    }

    public void setTransactionSubType(String v) {
        merchantRequestPayload.transaction.subType = v;
    }

    public void setTransactionCurrency(String v) {
        merchantRequestPayload.transaction.currency = v;
    }

    public void setTransactionDateTime(String v) {
        merchantRequestPayload.transaction.dateTime = v;
    }

    public void setConsumerIdentifier(String v) {
        merchantRequestPayload.consumerIdentifier = v;
    }

    public void setConsumerEmailID(String v) {
        merchantRequestPayload.consumerEmailID = v;
    }

    public void setConsumerMobileNumber(String v) {
        merchantRequestPayload.consumerMobileNumber = v;
    }

    public void setConsumerAccountNo(String v) {
        merchantRequestPayload.consumerAccountNo = v;
    }

    public void setTransactionAmount(String v) {
        merchantRequestPayload.transaction.amount = v;
    }

    public void setTransactionMerchantInitiated(String v) {
        merchantRequestPayload.transaction.merchantInitiated = v;
    }

    public void setPaymentMethodToken(String v) {
        merchantRequestPayload.transaction.token = v;
    }

    public void addCartItem(String id, String amount, String surcharge, String discount, String sku, String description,
                            String provider, String reference) {
        merchantRequestPayload.cart.add(id + ":" + amount + ":" + sku + ":" + description + ":" + provider);
    }
}
