/*
 * Sits between the payment screen and its data. Validation, submit, cancel and incoming results
 * are passed straight to the view, while a typed payer VPA is checked and written into the shared
 * AppLocalData before payment starts. setAppLocalData must be called before onVpaEntered, because
 * that method writes into the object without checking it.
 */
package com.belretec.intent.modules.intentpay;

import android.os.Bundle;
import android.text.TextUtils;

import com.belretec.intent.R;
import com.belretec.intent.common.BasePresenter;
import com.belretec.intent.common.RequestTypes;
import com.belretec.intent.common.data.models.AppLocalData;
import com.belretec.intent.support.IntentConfig;

public class IntentPayPresenter extends BasePresenter implements IntentPayContract.Presenter {

    IntentPayContract.View2 view;
    /**
     * Shared with the screen through the getter and setter; onVpaEntered changes this same object
     * in place.
     */
    AppLocalData appLocalData;

    IntentPayPresenter(IntentPayContract.View2 view) {
        this.view = view;
    }

    @Override
    public boolean areAllFieldsValid() {

        // stops at the first check that fails
        return view.isMerchantDetailsValid() && view.isAmountValid() && view.isPaUrlValid()
                && view.isMerchantSecureKeyValid() && view.isMerchantIdValid() && view.isMerchantTxnValid();
    }

    @Override
    public void handleResult(Bundle extras, int requestType) {

        view.onResultReceived(extras, requestType);
    }

    @Override
    public AppLocalData getAppLocalData() {
        return this.appLocalData;
    }

    @Override
    public void setAppLocalData(AppLocalData appLocalData) {
        this.appLocalData = appLocalData;
    }

    @Override
    public void onSubmitAction() {
        view.performSubmit();
    }

    @Override
    public void onCancelAction() {
        view.performCancel();
    }

    @Override
    public void onVpaEntered(String payerVpa) {

        // Null and empty input both fail here and only show a message; nothing is written.
        if (TextUtils.isEmpty(payerVpa)) {
            view.showMessage(view.getStringResource(R.string.intentsdk_vpa_blank));
            return;
        }

        // Only the presence of "@" is checked at this step, so for example "x@" gets through.
        if (!payerVpa.contains("@")) {

            view.showMessage(view.getStringResource(R.string.intentsdk_vpa_not_available));

            return;
        }

        // The VPA request fills the payment fields from merchant values already held: enckey is
        // copied from merchantKey, merchantId is copied from mid, and each submission gets a new
        // transaction id.
        appLocalData.virtualAddress = payerVpa;
        appLocalData.vaReqtype = RequestTypes.PAYER_VPA_REQUEST;
        appLocalData.enckey = appLocalData.merchantKey;
        appLocalData.merchantTxnId = IntentConfig.generateTransactionId();
        appLocalData.merchantId = appLocalData.mid;

        // The view receives the same object it supplied, now updated.
        view.proceedWithPayment(appLocalData);
    }

}
