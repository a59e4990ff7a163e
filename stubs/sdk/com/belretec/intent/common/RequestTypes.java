// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common;

/** Kinds of payment request; a collect request to the payer's VPA is 111. */
public final class RequestTypes {
    public static final int PAYER_VPA_REQUEST = 111;
}
