/*
 * Attaches debounced click listeners for SetSuccessActivity: the close button calls closeDialog
 * and the done text calls doContinue. No fields are written on the activity, so unbind only
 * detaches the two listeners and clears the target.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class SetSuccessActivity_ViewBinding<T extends SetSuccessActivity> implements Unbinder {
    protected T target;
    private View btnCloseDialogView;
    /**
     * Both click views are held here because unbind needs them to remove their listeners.
     */
    private View tvDoneView;

    @UiThread
    public SetSuccessActivity_ViewBinding(T target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog'");
        btnCloseDialogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeDialog();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_done, "method 'doContinue'");
        tvDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doContinue();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The check reads the field directly; a second call still throws IllegalStateException
        // because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        btnCloseDialogView.setOnClickListener(null);
        btnCloseDialogView = null;
        tvDoneView.setOnClickListener(null);
        tvDoneView = null;

        target = null;
    }
}
