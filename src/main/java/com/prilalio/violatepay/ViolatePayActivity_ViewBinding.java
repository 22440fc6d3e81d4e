/*
 * Binds ViolatePayActivity's annotated fields and click handlers in the ButterKnife style. The
 * constructor finds each required view in source, stores four of them in the activity's fields,
 * and routes the VIN and engine help buttons to onClickBtn and the submit button to onSubmitClick.
 * unbind undoes this once, nulling the fields and removing the listeners.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.violatepay.widget.ViolateEditTextLayout;

public class ViolatePayActivity_ViewBinding implements Unbinder {
    private ViolatePayActivity target;

    private View btnVinHint;
    private View btnEngineHint;
    private View btnSubmit;

    public ViolatePayActivity_ViewBinding(final ViolatePayActivity target, View source) {
        this.target = target;

        // Required lookups throw if the id is missing or has the wrong type, and the message names
        // the field or method being bound.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", ViewStub.class);
        target.layoutInput = Utils.findRequiredView(source, R.id.layout_input_licence, "field 'layoutInput'");
        target.editLayout = Utils.findRequiredViewAsType(source, R.id.myEdit_layout, "field 'editLayout'", ViolateEditTextLayout.class);
        btnVinHint = Utils.findRequiredView(source, R.id.iv_btn_vin, "method 'onClickBtn'");
        // The debouncing listener drops a click that follows an already-handled click too closely,
        // so repeated taps do not open several dialogs.
        btnVinHint.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBtn(clickedView);
            }
        });
        btnEngineHint = Utils.findRequiredView(source, R.id.iv_btn_engine, "method 'onClickBtn'");
        btnEngineHint.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBtn(clickedView);
            }
        });
        btnSubmit = Utils.findRequiredView(source, R.id.btn_search_submit, "method 'onSubmitClick'");
        btnSubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSubmitClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ViolatePayActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mViewStub = null;
        target.layoutInput = null;
        target.editLayout = null;

        // Removing the listeners stops the views from keeping the binder and activity reachable
        // after unbinding.
        btnVinHint.setOnClickListener(null);
        btnVinHint = null;
        btnEngineHint.setOnClickListener(null);
        btnEngineHint = null;
        btnSubmit.setOnClickListener(null);
        btnSubmit = null;
    }
}
