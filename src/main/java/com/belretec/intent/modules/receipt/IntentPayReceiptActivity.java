/*
 * Shows the outcome of a payment. onCreate reads status, amount, order number and request type
 * from the launching intent's extras, then updateReceiptUi colours and labels the banner by
 * status, stamps the current time and starts a two-second countdown. When the countdown ends, the
 * original extras are passed to returnResult. Back leaves instead through a navigation chosen by
 * the request type.
 */
package com.belretec.intent.modules.receipt;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.belretec.intent.R;
import com.belretec.intent.common.BaseActivity;
import com.belretec.intent.common.ErrorLogger;
import com.belretec.intent.common.data.models.AppLocalData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IntentPayReceiptActivity extends BaseActivity implements ReceiptNavigator {

    private String status;
    private String statusDesc;
    private String txnAmount;
    private String orderNo;
    /**
     * Kept so that the countdown can return the exact bundle this screen was opened with.
     */
    private Bundle extras;
    int requestType;
    /**
     * Rebuilt from the same extras, so that Back can pass it on.
     */
    AppLocalData appLocalData;

    /**
     * Each annotated id must exist in the layout set in onCreate for binding to succeed.
     */
    @BindView(R.id.poweredByLinearLayout) LinearLayout poweredByLinearLayout;

    @BindView(R.id.successRelativeLayout) RelativeLayout successRelativeLayout;
    @BindView(R.id.amountTextView) TextView amountTextView;
    @BindView(R.id.timedateTextView) TextView timedateTextView;
    @BindView(R.id.transactionidTextView) TextView transactionidTextView;
    @BindView(R.id.successTextView) TextView successTextView;
    @BindView(R.id.successImageView) ImageView successImageView;

    @BindView(R.id.errorMessageTextView) TextView errorMessageTextView;
    @BindView(R.id.unAuthMessageTextView) TextView unAuthMessageTextView;
    @BindView(R.id.rootedKillTextView) TextView rootedKillTextView;
    @BindView(R.id.rootedMessageTitle) TextView rootedMessageTitle;
    @BindView(R.id.rootedMessageSubTitle) TextView rootedMessageSubTitle;
    @BindView(R.id.rootedImageView) ImageView rootedIcon;
    @BindView(R.id.unAuthErrorRootView) RelativeLayout rootedDeviceLayout;

    @BindView(R.id.unReliableRootView) RelativeLayout unReliableLayout;
    @BindView(R.id.errorImageView) ImageView errorIcon;
    @BindView(R.id.errorMessageTitle) TextView errorMessageTitle;
    @BindView(R.id.errorContentView) RelativeLayout errorContentView;

    @BindView(R.id.noConnectionIcon) ImageView noConnectionIcon;
    @BindView(R.id.connectionMessageTitle) TextView connectionMessageTitle;
    @BindView(R.id.connectionMessageSubTitle) TextView connectionMessageSubTitle;
    @BindView(R.id.tryAgainTextView) TextView tryAgainTextView;
    @BindView(R.id.noConnectionLayout) RelativeLayout noConnectionLayout;

    @BindView(R.id.sessionExpiredTextView) TextView sessionExpiredTextView;
    @BindView(R.id.closeTextView) TextView closeTextView;
    @BindView(R.id.sessionExpiredLayout) RelativeLayout sessionExpiredLayout;

    @BindView(R.id.networkRetryTextView) TextView networkRetryTextView;
    @BindView(R.id.secondsCoundownTextView) TextView secondsCoundownTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.intentsdk_activity_intentpay_receipt);

        // The launching intent must carry extras with a non-null "status". Without the bundle this
        // line throws, and without the status updateReceiptUi throws.
        extras = getIntent().getExtras();

        status = extras.getString("status");
        statusDesc = extras.getString("statusDesc");
        txnAmount = extras.getString("txnAmount");
        orderNo = extras.getString("orderNo");
        requestType = extras.getInt("requestType");

        appLocalData = extractAppLocalData(getIntent().getExtras());

        updateReceiptUi();
    }

    private void updateReceiptUi() {

        // The amount shown is derived from the raw "txnAmount" string by the base class's parse
        // and format helpers.
        amountTextView.setText( formatAmount(parseAmount(txnAmount)));

        // Status matching ignores case and accepts short and long forms: "s" and "Success" both
        // give the success banner, and "MC05" is treated as a failure.
        if (status.equalsIgnoreCase("S") || status.equalsIgnoreCase("SUCCESS")) {

            successRelativeLayout.setBackgroundColor(getResources().getColor(R.color.intentsdk_successColor));
            successTextView.setText(getResources().getString(R.string.intentsdk_transaction_success));
            successImageView.setImageResource(R.drawable.intentsdk_ic_success);
        } else if (status.equalsIgnoreCase("F") || status.equalsIgnoreCase("FAILURE") || status.equalsIgnoreCase("MC05")) {
            successRelativeLayout.setBackgroundColor(getResources().getColor(R.color.intentsdk_failureColor));
            successTextView.setText(getResources().getString(R.string.intentsdk_transaction_failed));
            successImageView.setImageResource(R.drawable.intentsdk_ic_failed);
        } else if (status.equalsIgnoreCase("P") || status.equalsIgnoreCase("PENDING")) {
            successRelativeLayout.setBackgroundColor(getResources().getColor(R.color.intentsdk_pendingColor));
            successTextView.setText(getResources().getString(R.string.intentsdk_transaction_pending));
            successImageView.setImageResource(R.drawable.intentsdk_ic_pending);
        } else if (status.equalsIgnoreCase("T") || status.equalsIgnoreCase("TIMEOUT")) {
            successRelativeLayout.setBackgroundColor(getResources().getColor(R.color.intentsdk_pendingColor));
            successTextView.setText(getResources().getString(R.string.intentsdk_transaction_timeout));
            successImageView.setImageResource(R.drawable.intentsdk_ic_timeout);
        } else {
            // Any other status gets the failure colour and icon but shows the raw status text; for
            // example "DECLINED" appears as written.
            successRelativeLayout.setBackgroundColor(getResources().getColor(R.color.intentsdk_failureColor));
            successTextView.setText(status);
            successImageView.setImageResource(R.drawable.intentsdk_ic_failed);
        }

        try {
            // Shows the device clock at the moment the receipt opens, not a time taken from the
            // extras. The pattern gives the hour without a leading zero, minutes, the AM/PM
            // marker, then day, short month and year, in the default locale.
            SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a, dd MMM yyyy");
            Calendar cal = Calendar.getInstance();
            timedateTextView.setText(displayFormat.format(cal.getTime()));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // 2000 ms in total with ticks every 1000 ms. onTick shows whole seconds left by integer
        // division, so 1999 ms shows "1". The screen closes on its own once onFinish runs.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

                secondsCoundownTextView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {

                // The bundle goes back unchanged, with the same status and amount the screen
                // displayed.
                returnResult(extras);

            }
        }.start();

        transactionidTextView.setText(orderNo);

    }


    @Override
    public void onBackPressed() {

        // Request type 111 goes back through navigateBackToRequest and every other value through
        // navigateBack; both receive the restored AppLocalData.
        if (requestType == 111)
            navigateBackToRequest(appLocalData);
        else
            navigateBack(appLocalData);
    }

}
