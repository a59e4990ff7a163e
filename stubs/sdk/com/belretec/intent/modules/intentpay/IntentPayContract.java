// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.modules.intentpay;

import android.os.Bundle;

import com.belretec.intent.common.data.models.AppLocalData;

/** The intent pay screen and its presenter. */
public interface IntentPayContract {
    interface Presenter {
        boolean areAllFieldsValid();

        void handleResult(Bundle extras, int requestType);

        AppLocalData getAppLocalData();

        void setAppLocalData(AppLocalData appLocalData);

        void onSubmitAction();

        void onCancelAction();

        void onVpaEntered(String payerVpa);
    }

    interface View2 {
        boolean isMerchantDetailsValid();

        boolean isAmountValid();

        boolean isPaUrlValid();

        boolean isMerchantSecureKeyValid();

        boolean isMerchantIdValid();

        boolean isMerchantTxnValid();

        void onResultReceived(Bundle extras, int requestType);

        void performSubmit();

        void performCancel();

        void showMessage(String message);

        String getStringResource(int id);

        void proceedWithPayment(AppLocalData appLocalData);
    }
}
