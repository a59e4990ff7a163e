/*
 * Collects the inputs for a MicroATM transaction and passes them to the activity. onCreateView
 * shows the amount field with its limit text only when withAmount() is true. proceed checks the
 * mobile number against the allowed prefixes and, if needed, the amount against minAmount and
 * maxAmount. It then calls MicroATM.verifyUserWithServer with the tab title, amount and mobile
 * number. All settings come from the fragment's arguments, so MicroATM must set them before the
 * fragment is shown.
 */
package com.misavia.micro_atm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.misavia.mobileapp.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Tabs "Withdraw" and "Sale" of MicroATM: the customer's mobile number and an amount within the limits MicroATM
 * passes (minAmount, maxAmount); Proceed starts the transaction with the tab title as the payment mode.
 */
public class CashWithdrawal extends Fragment implements MicroATM.FragmentInterface {

    /**
     * Created in onCreateView. etAmount is hidden, and never read, when withAmount() is false.
     */
    private EditText etMobile, etAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.matm_transaction, container, false);
        etMobile = view.findViewById(R.id.et_customer_mobile);
        etAmount = view.findViewById(R.id.et_amount);
        TextView tvLimits = view.findViewById(R.id.tv_amount_limits);
        if (withAmount()) {
            tvLimits.setText("Amount from \u20B9" + requireArguments().getInt("minAmount") + " to \u20B9" + requireArguments().getInt("maxAmount"));
        } else {
            etAmount.setVisibility(View.GONE);
            tvLimits.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_proceed).setOnClickListener(v -> proceed());
        return view;
    }

    /**
     * The hook subclasses override. BalanceEnquiry returns false, which hides the amount and sends
     * "0".
     */
    boolean withAmount() {
        return true;
    }

    private void proceed() {
        Bundle args = requireArguments();
        String mobile = etMobile.getText().toString().trim();
        // A missing prefix list defaults to "[]", which accepts any ten-digit number.
        if (!validMobile(mobile, args.getString("mobNoPrefixArray", "[]"))) {
            Toast.makeText(getContext(), "Please enter valid customer mobile no.", Toast.LENGTH_SHORT).show();
            return;
        }
        String amount = "0";
        if (withAmount()) {
            amount = etAmount.getText().toString().trim();
            int min = args.getInt("minAmount");
            int max = args.getInt("maxAmount");
            // Allowing at most nine digits keeps parseInt below int overflow, since 999999999 is
            // under 2147483647. For example, with limits 100 to 10000, "50" is refused and "500"
            // passes.
            if (!amount.matches("\\d{1,9}") || Integer.parseInt(amount) < min || Integer.parseInt(amount) > max) {
                Toast.makeText(getContext(), "Amount must be from \u20B9" + min + " to \u20B9" + max, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ((MicroATM) requireActivity()).verifyUserWithServer(args.getString("tabTitle"), amount, mobile);
    }

    /** Ten digits, starting with one of the allowed prefixes (any, when the list is empty). */
    private static boolean validMobile(String mobile, String prefixes) {
        // Exactly ten digits: spaces, a "+" or a country code fail here.
        if (!mobile.matches("\\d{10}")) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(prefixes);
            for (int i = 0; i < array.length(); i++) {
                // Prefixes are compared as text. For example, with ["6","7","8","9"], 9876543210
                // matches "9" and passes, while 5123456789 matches none.
                if (mobile.startsWith(array.getString(i))) {
                    return true;
                }
            }
            // Reached only when no prefix matched, so a number passes here only if the list is
            // empty.
            return array.length() == 0;
        } catch (JSONException e) {
            return true;
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // the form keeps what was typed; nothing to reload
    }
}
