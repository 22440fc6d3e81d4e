/*
 * Binds SetPayPwdActivity's title, label, ViewFlipper and both password grids to views found by id
 * in the given layout. It also routes clicks on the close button to closeDialog through a
 * debounced listener. unbind nulls those fields and removes the listener, and a second call throws
 * IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.gridpasswordview.GridPasswordView;

public class SetPayPwdActivity_ViewBinding<T extends SetPayPwdActivity> implements Unbinder {
    protected T target;
    private View btnCloseDialogView;

    @UiThread
    public SetPayPwdActivity_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if a view is absent or has another type, so the layout
        // must contain each id with the expected class.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'tvTitle'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_pay_pwd_label, "field 'tvLabel'", TextView.class);
        target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.mViewFlipper, "field 'mViewFlipper'", ViewFlipper.class);
        target.mGridPasswordView_4 = Utils.findRequiredViewAsType(source, R.id.mGridPasswordView_4, "field 'mGridPasswordView_4'", GridPasswordView.class);
        target.mGridPasswordView_6 = Utils.findRequiredViewAsType(source, R.id.mGridPasswordView_6, "field 'mGridPasswordView_6'", GridPasswordView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog'");
        // Kept so unbind can detach the listener, since the activity has no field for this button.
        btnCloseDialogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.tvLabel = null;
        target.mViewFlipper = null;
        // The activity's shake callbacks check these grid fields for null because they may run
        // after this point.
        target.mGridPasswordView_4 = null;
        target.mGridPasswordView_6 = null;

        btnCloseDialogView.setOnClickListener(null);
        btnCloseDialogView = null;

        this.target = null;
    }
}
