/*
 * Connects IntentPayActivity's view fields to its inflated layout. The constructor lets the base
 * binding run first, then finds each required view by id and assigns it to the matching field, and
 * unbind clears the same fields. The field description passed with each lookup is the text
 * ButterKnife puts in its error when a required view is missing or has the wrong type.
 */
package com.belretec.intent.modules.intentpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.belretec.intent.R;
import com.belretec.intent.common.BaseActivity_ViewBinding;

public class IntentPayActivity_ViewBinding<T extends IntentPayActivity> extends BaseActivity_ViewBinding<T> {

    @UiThread
    public IntentPayActivity_ViewBinding(T target, View source) {
        super(target, source);

        // The class given with each lookup must match the view's type in the layout, or the lookup
        // fails instead of returning a wrongly typed view.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.amountTextView = Utils.findRequiredViewAsType(source, R.id.amountTextView, "field 'amountTextView'", TextView.class);
        target.payeeNameTextView = Utils.findRequiredViewAsType(source, R.id.payeeNameTextView, "field 'payeeNameTextView'", TextView.class);
        target.merchantTxnIdTextView = Utils.findRequiredViewAsType(source, R.id.merchantTxnIdTextView, "field 'merchantTxnIdTextView'", TextView.class);
        target.payusinglabelTextView = Utils.findRequiredViewAsType(source, R.id.payusinglabelTextView, "field 'payusinglabelTextView'", TextView.class);
        target.merchantImageView = Utils.findRequiredViewAsType(source, R.id.merchantImageView, "field 'merchantImageView'", ImageView.class);
        target.merchantImageLinearLayout = Utils.findRequiredViewAsType(source, R.id.merchantImageLinearLayout, "field 'merchantImageLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local first, so its fields can still be cleared after the base
        // unbind has run.
        T target = this.target;

        super.unbind();

        target.recyclerView = null;
        target.amountTextView = null;
        target.payeeNameTextView = null;
        target.merchantTxnIdTextView = null;
        target.payusinglabelTextView = null;
        target.merchantImageView = null;
        target.merchantImageLinearLayout = null;
    }
}
