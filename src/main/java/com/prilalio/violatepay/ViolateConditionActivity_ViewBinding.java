/*
 * Connects ViolateConditionActivity's bound views to the inflated layout and routes submit-button
 * clicks to onSubmit through a debouncing listener. The constructor looks up each required view,
 * so a missing or wrongly typed view fails at binding time with a message naming the field. unbind
 * clears those fields and the click listener and works once; a second call throws
 * IllegalStateException.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ViolateConditionActivity_ViewBinding implements Unbinder {
    private ViolateConditionActivity target;
    /**
     * Kept so unbind can remove the submit listener.
     */
    private View submitView;

    public ViolateConditionActivity_ViewBinding(final ViolateConditionActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
        target.tvWarmNotice = Utils.findRequiredViewAsType(source, R.id.tv_warm_notice, "field 'tvWarmNotice'", TextView.class);
        submitView = Utils.findRequiredView(source, R.id.btn_submit, "method 'onSubmit'");
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmit();
            }
        });
    }

    @Override
    public void unbind() {
        ViolateConditionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.llContent = null;
        target.tvWarmNotice = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
