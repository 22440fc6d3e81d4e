/*
 * Connects the three rows of CommonUseActivity's layout to clickCommonUse through debouncing click
 * listeners, and keeps each row so unbind can detach it. Every row lookup is required, so a layout
 * missing one of the ids fails while binding. unbind clears the target first, so a second call
 * throws IllegalStateException; it then removes each click listener and drops the row reference.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class CommonUseActivity_ViewBinding implements Unbinder {
    private CommonUseActivity target;

    private View viewPassenger;
    private View viewAddress;
    private View viewCarAddress;

    public CommonUseActivity_ViewBinding(final CommonUseActivity target, View view) {
        this.target = target;

        // One local variable is reused for all three lookups; each row is stored in its own field
        // before the variable is reassigned.
        View view_ = Utils.findRequiredView(view, R.id.layout_common_use_passenger, "method 'clickCommonUse'");
        viewPassenger = view_;
        view_.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCommonUse(p0);
            }
        });
        view_ = Utils.findRequiredView(view, R.id.layout_common_use_address, "method 'clickCommonUse'");
        viewAddress = view_;
        view_.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCommonUse(p0);
            }
        });
        view_ = Utils.findRequiredView(view, R.id.layout_common_use_car_address, "method 'clickCommonUse'");
        viewCarAddress = view_;
        view_.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCommonUse(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CommonUseActivity target = this.target;
        // The null check is what makes unbind fail on a repeat call instead of touching rows it
        // has already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        viewPassenger.setOnClickListener(null);
        viewPassenger = null;
        viewAddress.setOnClickListener(null);
        viewAddress = null;
        viewCarAddress.setOnClickListener(null);
        viewCarAddress = null;
    }
}
