// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.modules.intentpay;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretec.intent.R;
import com.belretec.intent.common.BaseActivity;
import com.belretec.intent.common.RequestTypes;
import com.belretec.intent.common.data.models.AppLocalData;
import com.belretec.intent.modules.receipt.IntentPayReceiptActivity;
import com.belretec.intent.support.HexAesCipher;
import com.belretec.intent.support.HttpPoster;
import com.belretec.intent.support.IntentConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's payment screen: the merchant, amount and order from the caller's extras, then the UPI apps on the
 * phone that take a "upi://pay" link and a field for the payer's VPA (a collect request). The UPI app's reply, or
 * the collect reply, is shown on the receipt, whose extras go back to the caller: status (S, F, P), statusDesc,
 * orderNo, txnAmount, custRefNo, payerVA. Leaving the screen answers status F.
 */
public class IntentPayActivity extends BaseActivity implements IntentPayContract.View2, PaymentActionListener {
    private static final int UPI_APP = 10, RECEIPT = 11;

    RecyclerView recyclerView;
    TextView amountTextView, payeeNameTextView, merchantTxnIdTextView, payusinglabelTextView;
    ImageView merchantImageView;
    LinearLayout merchantImageLinearLayout;

    private final IntentPayPresenter presenter = new IntentPayPresenter(this);
    private Intent chosenApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intentsdk_activity_intentpay);
        AppLocalData data = extractAppLocalData(getIntent().getExtras());
        presenter.setAppLocalData(data);
        if (!presenter.areAllFieldsValid()) {
            showMessage("Invalid payment details");
            presenter.onCancelAction();
            return;
        }
        amountTextView.setText(formatAmount(parseAmount(data.amount)));
        payeeNameTextView.setText(data.payeeName);
        merchantTxnIdTextView.setText(data.orderNo);
        byte[] logo = Base64.decode(TextUtils.isEmpty(data.logoByteCode) ? "" : data.logoByteCode, Base64.DEFAULT);
        if (logo.length > 0) {
            merchantImageView.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        } else {
            merchantImageLinearLayout.setVisibility(View.GONE);
        }
        Uri link = new Uri.Builder().scheme("upi").authority("pay").appendQueryParameter("pa", data.virtualAddress)
                .appendQueryParameter("pn", data.payeeName).appendQueryParameter("tr", data.orderNo)
                .appendQueryParameter("tn", data.txnNote).appendQueryParameter("am", data.amount)
                .appendQueryParameter("cu", data.currency).build();
        List<Intent> rows = new ArrayList<>();
        for (ResolveInfo app : getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, link), 0)) {
            rows.add(new Intent(Intent.ACTION_VIEW, link).setPackage(app.activityInfo.packageName).putExtra("type", 0));
        }
        payusinglabelTextView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        rows.add(new Intent().putExtra("type", 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new IntentAppsAdapter(this, rows, this));
    }

    private AppLocalData data() {
        return presenter.getAppLocalData();
    }

    @Override
    public boolean isMerchantDetailsValid() {
        return !TextUtils.isEmpty(data().payeeName);
    }

    @Override
    public boolean isAmountValid() {
        return parseAmount(data().amount) > 0;
    }

    @Override
    public boolean isPaUrlValid() {
        return data().virtualAddress != null && data().virtualAddress.contains("@");
    }

    @Override
    public boolean isMerchantSecureKeyValid() {
        return !TextUtils.isEmpty(data().merchantKey);
    }

    @Override
    public boolean isMerchantIdValid() {
        return !TextUtils.isEmpty(data().mid);
    }

    @Override
    public boolean isMerchantTxnValid() {
        return !TextUtils.isEmpty(data().orderNo);
    }

    @Override
    public void onIntentSelected(Intent intent) {
        chosenApp = intent;
        presenter.onSubmitAction();
    }

    @Override
    public void performSubmit() {
        startActivityForResult(chosenApp, UPI_APP);
    }

    @Override
    public void onVpaSubmitted(String vpa) {
        presenter.onVpaEntered(vpa);
    }

    /** Sends a collect request to the payer's VPA; its reply is "status|description|reference", encrypted. */
    @Override
    public void proceedWithPayment(AppLocalData d) {
        new Thread(() -> {
            HexAesCipher cipher = new HexAesCipher();
            String request = d.merchantTxnId + "|" + d.orderNo + "|" + d.amount + "|" + d.virtualAddress + "|" + d.txnNote;
            String reply = new HttpPoster().post(IntentConfig.COLLECT_URL, "POST", d.merchantId + "|" + cipher.encrypt(request, d.enckey));
            String[] r = cipher.decrypt(reply.trim(), d.enckey).split("\\|");
            boolean answered = r.length > 2;
            runOnUiThread(() -> showReceipt(answered ? r[0] : "F", answered ? r[1] : "Collect request failed",
                    answered ? r[2] : "", RequestTypes.PAYER_VPA_REQUEST));
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPI_APP) {
            // A UPI app answers "response" = "txnId=..&responseCode=..&Status=SUCCESS&txnRef=..&ApprovalRefNo=.."
            Map<String, String> reply = new HashMap<>();
            String response = data == null ? null : data.getStringExtra("response");
            for (String pair : response == null ? new String[0] : response.split("&")) {
                String[] kv = pair.split("=", 2);
                reply.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String status = String.valueOf(reply.get("Status")).toUpperCase();
            showReceipt(status.equals("SUCCESS") ? "S" : status.equals("SUBMITTED") ? "P" : "F",
                    reply.containsKey("Status") ? "Transaction " + status.toLowerCase() : "Transaction cancelled",
                    reply.containsKey("ApprovalRefNo") ? reply.get("ApprovalRefNo") : "", 0);
        } else if (requestCode == RECEIPT && resultCode == RESULT_OK && data != null) {
            presenter.handleResult(data.getExtras(), data.getIntExtra("requestType", 0));
        }
    }

    private Bundle result(String status, String statusDesc, String custRefNo) {
        Bundle b = new Bundle();
        b.putString("status", status);
        b.putString("statusDesc", statusDesc);
        b.putString("orderNo", data().orderNo);
        b.putString("txnAmount", data().amount);
        b.putString("custRefNo", custRefNo);
        b.putString("payerVA", data().vaReqtype == RequestTypes.PAYER_VPA_REQUEST ? data().virtualAddress : "");
        return b;
    }

    private void showReceipt(String status, String statusDesc, String custRefNo, int requestType) {
        Bundle b = result(status, statusDesc, custRefNo);
        b.putInt("requestType", requestType);
        startActivityForResult(new Intent(this, IntentPayReceiptActivity.class).putExtras(b), RECEIPT);
    }

    @Override
    public void onResultReceived(Bundle extras, int requestType) {
        returnResult(extras);
    }

    @Override
    public void onBackPressed() {
        presenter.onCancelAction();
    }

    @Override
    public void performCancel() {
        returnResult(result("F", "Transaction cancelled", ""));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getStringResource(int id) {
        return getString(id);
    }
}
