// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common;

/** Base of the SDK's presenters. */
public class BasePresenter {
}
