/*
 * Shows a list of payment rows built from a list of intents. Each intent's integer extra "type"
 * picks the row kind: 0 is an installed app shown with its label and icon, 1 is a field for typing
 * a payer VPA with a Proceed button, and 2 is a "show more" row. getItemViewType and
 * onCreateViewHolder must agree on those three numbers, and onBindViewHolder then fills each
 * holder according to its class. Taps on app and show-more rows hand that row's intent to the
 * PaymentActionListener, and a VPA that passes the pattern check is handed over through
 * onVpaSubmitted.
 */
package com.belretec.intent.modules.intentpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.belretec.intent.R;

import java.util.List;

/**
 * The caller's list is held by reference, so the row count and each row's content follow that
 * list, with position i read as intents.get(i).
 */
class IntentAppsAdapter  extends RecyclerView.Adapter {

    private Context context;
    /**
     * Receives every choice the user makes in this list: taps on app rows, taps on show-more rows
     * and submitted VPAs.
     */
    private PaymentActionListener listener;
    private List<Intent> intents;

    public IntentAppsAdapter(Context context, List<Intent> intents, PaymentActionListener listener) {
        this.context = context;
        this.intents = intents;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return intents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing "type" extra reads as 0, so an intent without it becomes an installed-app row;
        // values other than 0, 1 and 2 map to -1.
        switch (intents.get(position).getIntExtra("type", 0)) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
        }

        return -1;
    }

    /**
     * Binding is chosen by holder class rather than by view type, so each holder class must match
     * the type number that onCreateViewHolder inflates it for.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder == null) {
            return;
        }

        if (holder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;

            // The label is looked up from the intent's package. If that package is not installed
            // the lookup throws, the error is only printed, and the row keeps whatever text it
            // already had.
            try {
                appViewHolder.appNameTextView.setText(context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(intents.get(position).getPackage(), 0)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The icon uses the same package lookup and handles failure the same way, so a row
                // can end up with a label but no new icon, or the reverse.
                Drawable appLogo = context.getPackageManager().getApplicationIcon(intents.get(position).getPackage());
                appViewHolder.appImageView.setImageDrawable(appLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The click sends the intent at the position captured when this row was bound.
            appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIntentSelected(intents.get(position));
                }
            });
        }  else if (holder instanceof ShowMoreViewHolder) {

            ShowMoreViewHolder showMoreViewHolder = (ShowMoreViewHolder) holder;

            try {
                showMoreViewHolder.appNameTextView.setText(context.getResources().getString(R.string.intentsdk_show_more));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The show-more row reports its own intent through the same callback as an app row, so
            // the listener has to tell the two apart from the intent itself.
            showMoreViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIntentSelected(intents.get(position));
                }
            });
        } else {
            if (holder instanceof PayerVpaViewHolder) {

                final PayerVpaViewHolder payerVpaViewHolder = (PayerVpaViewHolder) holder;

                // Proceed only forwards the text. Validity is enforced by the watcher below, which
                // disables this view while the text fails isValidVpa.
                payerVpaViewHolder.proceedTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text is never submitted. The text is sent as typed.
                        if (!payerVpaViewHolder.payerVpaEditText.getText().toString().isEmpty()) {
                            listener.onVpaSubmitted(payerVpaViewHolder.payerVpaEditText.getText().toString());
                        }
                    }
                });

                // Proceed's enabled state and background follow every edit. Before the first edit
                // they come from the inflated layout.
                payerVpaViewHolder.payerVpaEditText.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    public void afterTextChanged(Editable s) {
                    }

                    // The text is checked exactly as it will be submitted. For example,
                    // "ab,c@bank" leaves Proceed disabled.
                    public void onTextChanged(CharSequence phoneNumber, int start, int before, int count) {

                        String newPhoneNumber = phoneNumber.toString();

                        if (isValidVpa(newPhoneNumber)) {
                            payerVpaViewHolder.proceedTextView.setEnabled(true);
                            // On API 22 and above a drawable background is used. Older versions
                            // get a plain colour from resources, in both the valid and the invalid
                            // branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                payerVpaViewHolder.proceedTextView.setBackgroundResource(R.drawable.intentsdk_blue_bg);
                            } else {
                                payerVpaViewHolder.proceedTextView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                            }
                        } else {
                            payerVpaViewHolder.proceedTextView.setEnabled(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                payerVpaViewHolder.proceedTextView.setBackgroundResource(R.drawable.intentsdk_lightgray_bg);
                            } else {
                                payerVpaViewHolder.proceedTextView.setBackgroundColor(context.getResources().getColor(R.color.intentsdk_gray_bg));
                            }
                        }
                    }
                });

                // When the VPA row is the list's only item, the field takes focus and the soft
                // keyboard is opened without a tap.
                if (intents.size() == 1) {
                    payerVpaViewHolder.payerVpaEditText.requestFocus();
                    focusAndShowKeyboard(payerVpaViewHolder.payerVpaEditText);
                }
            }
        }

    }

    private boolean isValidVpa(String vpa) {
        String vpaPattern = "[a-zA-Z0-9.-]+@[a-zA-Z0-9]+";
        return vpa.matches(vpaPattern);
    }

    /**
     * Focus is requested at once, but the keyboard request is posted to the view's queue and runs
     * 200 ms later rather than in the same step.
     */
    public void focusAndShowKeyboard(final AppCompatEditText editText) {

        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /**
     * Inflates one layout per view type, using the same numbers as getItemViewType: 1 is the VPA
     * row, 0 is an app row and 2 is the show-more row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new PayerVpaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intentsdk_row_collectview, parent, false));
        } else if (0 == viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intentsdk_row_intentview, parent, false));
        } else if (2 == viewType) {
            return new ShowMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.intentsdk_row_intent, parent, false));
        }

        return null;
    }

    /**
     * Caches the icon and label views of an installed-app row, so binding does not search the
     * layout again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView appImageView;
        private TextView appNameTextView;

        public AppViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            appImageView = itemView.findViewById(R.id.app_ImageView);
            appNameTextView = itemView.findViewById(R.id.appname_TextView);
        }
    }

    /**
     * The show-more row holds only a label, which is filled from a string resource when the row is
     * bound.
     */
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView appNameTextView;

        public ShowMoreViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            appNameTextView = itemView.findViewById(R.id.appname_TextView);
        }
    }

    /**
     * The VPA entry row holds the text field and the Proceed text view that acts as its button.
     */
    public class PayerVpaViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private AppCompatEditText payerVpaEditText;
        private TextView proceedTextView;

        public PayerVpaViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            payerVpaEditText = itemView.findViewById(R.id.payervpaEditText);
            proceedTextView = itemView.findViewById(R.id.proceedTextView);

        }
    }
}
