// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.modules.receipt;

import android.os.Bundle;

import com.belretec.intent.common.data.models.AppLocalData;

/** Where the receipt goes: back to the caller with the result, or back to the payment screen. */
public interface ReceiptNavigator {
    void returnResult(Bundle extras);

    void navigateBack(AppLocalData appLocalData);

    void navigateBackToRequest(AppLocalData appLocalData);
}
