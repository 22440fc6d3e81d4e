/*
 * Connects PayDialogActivity's password grid and its price and balance text views to its fields.
 * It also wires the close button to closeDialog and the forgot-password text to
 * forgetAndResetPassword. Both clickable views are kept privately so unbind can remove their
 * listeners. unbind then clears the target, and a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.gridpasswordview.GridPasswordView;

/**
 * The type parameter lets a subclass of PayDialogActivity be bound as its own type.
 */
public class PayDialogActivity_ViewBinding<T extends PayDialogActivity> implements Unbinder {
    protected T target;
    private View btnCloseDialogView;
    private View tvForgetPasswordView;

    @UiThread
    public PayDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has another type; the string names
        // the field in that error.
        target.mGridPasswordView = Utils.findRequiredViewAsType(source, R.id.mGridPasswordView, "field 'mGridPasswordView'", GridPasswordView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'tvPrice'", TextView.class);
        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog'");
        btnCloseDialogView = view;
        // Each clickable view gets its own debouncing listener that calls a single target method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeDialog();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'forgetAndResetPassword'");
        tvForgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forgetAndResetPassword();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mGridPasswordView = null;
        target.tvPrice = null;
        target.tvBalance = null;

        // Removing the listeners drops the views' references to the listeners that captured
        // target.
        btnCloseDialogView.setOnClickListener(null);
        btnCloseDialogView = null;
        tvForgetPasswordView.setOnClickListener(null);
        tvForgetPasswordView = null;

        // Cleared last. @CallSuper requires an overriding subclass to call this method so these
        // references are released.
        this.target = null;
    }
}
