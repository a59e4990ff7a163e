/*
 * Shows a one-screen summary of a Micro ATM transaction from a JSON string passed in the
 * "response" extra. Fixed fields fill their views directly, the transaction type is derived from
 * the status text, and the amount and account rows are hidden when their keys are absent. A
 * JSONException stops filling at the failing key, leaving earlier views set and later ones at
 * their layout defaults.
 */
package com.misavia.micro_atm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misavia.mobileapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusScreen extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_transaction_summary);

        TextView cardNumberTV = findViewById(R.id.tv_card_number);
        TextView accNoTV = findViewById(R.id.tv_acc_no);
        TextView amountTV = findViewById(R.id.tv_total_amt);
        TextView txnNoTV = findViewById(R.id.tvTxnNo);
        TextView availableBalanceTV = findViewById(R.id.tvAvailableBalance);
        TextView timeTV = findViewById(R.id.tv_transaction_date);
        TextView statusTV = findViewById(R.id.tv_status);
        TextView txnTypeTV = findViewById(R.id.tv_subtitle);
        TextView accLabelTV = findViewById(R.id.tv_label_account_no);
        TextView amtLabelTV = findViewById(R.id.tv_label_amount);

        String response = getIntent().getStringExtra("response");

        try {
            JSONObject jsonObject = new JSONObject(response);
            timeTV.setText(jsonObject.getString("TransactionDatetime"));
            availableBalanceTV.setText(jsonObject.getString("AvailableBalance"));
            cardNumberTV.setText(jsonObject.getString("CardNumber"));
            txnNoTV.setText(jsonObject.getString("RRN"));
            String status = jsonObject.getString("TxnStatus");
            statusTV.setText(status);
            int lastSpace = status.lastIndexOf(" ");
            // Drops the last word of the status, so "Cash Withdrawal Success" gives "Cash
            // Withdrawal"; a status with no space is used whole.
            String txnType = lastSpace >= 0 ? status.substring(0, lastSpace) : status;
            txnTypeTV.setText(txnType);

            // The value is not shown, but getString throws when TerminalID is missing, which skips
            // the amount and account handling below.
            jsonObject.getString("TerminalID");

            if (jsonObject.has("TxnAmt")) {
                amountTV.setText(jsonObject.getString("TxnAmt"));
            } else {
                amtLabelTV.setVisibility(View.GONE);
                amountTV.setVisibility(View.GONE);
            }

            if (jsonObject.has("AccountNo")) {
                String accno = jsonObject.getString("AccountNo");
                // Keeps only the last four characters behind eight stars, so "123456789" shows
                // "********6789"; Math.max lets a value shorter than four show whole.
                accNoTV.setText("********".concat(accno.substring(Math.max(0, accno.length() - 4))));
            } else {
                accLabelTV.setVisibility(View.GONE);
                accNoTV.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
