// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belretec.intent.common.data.models.AppLocalData;

import java.lang.reflect.Field;
import java.util.Locale;

import butterknife.BindView;

/**
 * Base of the SDK's screens. setContentView binds the views as Butter Knife does: through the class's generated
 * _ViewBinding when there is one, else its @BindView fields. It also reads the caller's extras into AppLocalData
 * and ends a screen with or without a result.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View source = getWindow().getDecorView();
        try {
            Class.forName(getClass().getName() + "_ViewBinding").getConstructor(getClass(), View.class).newInstance(this, source);
        } catch (ClassNotFoundException e) {
            try {
                for (Field f : getClass().getDeclaredFields()) {
                    BindView bind = f.getAnnotation(BindView.class);
                    if (bind != null) {
                        f.setAccessible(true);
                        f.set(this, f.getType().cast(source.findViewById(bind.value())));
                    }
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to bind views for " + getClass().getName(), e);
        }
    }

    protected AppLocalData extractAppLocalData(Bundle extras) {
        AppLocalData data = new AppLocalData();
        try {
            for (Field f : AppLocalData.class.getFields()) {
                if (f.getType() == String.class && extras != null) {
                    f.set(data, extras.getString(f.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    protected double parseAmount(String amount) {
        try {
            return Double.parseDouble(amount.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    protected String formatAmount(double amount) {
        return String.format(Locale.US, "\u20B9 %.2f", amount);
    }

    public void returnResult(Bundle extras) {
        setResult(RESULT_OK, new Intent().putExtras(extras));
        finish();
    }

    /** Back to the caller with the result shown. */
    public void navigateBack(AppLocalData appLocalData) {
        returnResult(getIntent().getExtras());
    }

    /** Back to the payment screen, to try again. */
    public void navigateBackToRequest(AppLocalData appLocalData) {
        finish();
    }
}
