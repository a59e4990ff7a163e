// Stand-in for part of the Yes Bank UPI intent SDK (com.belretec.intent), which no registry serves.
package com.belretec.intent.common;

import android.view.View;

import butterknife.Unbinder;

/** Butter Knife binding of {@link BaseActivity}, which has no views of its own; subclasses' bindings extend it. */
public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
    protected T target;

    public BaseActivity_ViewBinding(T target, View source) {
        this.target = target;
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
    }
}
