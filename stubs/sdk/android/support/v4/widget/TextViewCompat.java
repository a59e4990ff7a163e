package android.support.v4.widget;

import android.widget.TextView;

/**
 * Stand-in for the old support library's TextViewCompat (Google's Maven only), the one member the tooltip library
 * (com.github.vihtarb:tooltip) calls; it hands over to AndroidX.
 */
public final class TextViewCompat {
    private TextViewCompat() {
    }

    public static void setTextAppearance(TextView textView, int resId) {
        androidx.core.widget.TextViewCompat.setTextAppearance(textView, resId);
    }
}
