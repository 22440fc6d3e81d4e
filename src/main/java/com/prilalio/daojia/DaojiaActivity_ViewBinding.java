/*
 * Connects the activity's view fields to the inflated layout. The constructor finds each view in
 * source by id and assigns it to the matching field on target, and the Utils lookups fail if a
 * required view is missing or has another type. unbind clears those fields and drops the target
 * reference.
 */
package com.prilalio.daojia;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DaojiaActivity_ViewBinding implements Unbinder {

    private DaojiaActivity target;

    public DaojiaActivity_ViewBinding(DaojiaActivity target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.headerView = Utils.findRequiredView(source, R.id.common_layout_selector, "field 'headerView'");
        target.tvBusiness = Utils.findRequiredViewAsType(source, R.id.tv_selector_one, "field 'tvBusiness'", AppCompatTextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_selector_two, "field 'tvTime'", AppCompatTextView.class);
        target.tvSequence = Utils.findRequiredViewAsType(source, R.id.tv_selector_three, "field 'tvSequence'", AppCompatTextView.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        DaojiaActivity target = this.target;
        // A second unbind call finds target already null and throws, so each binding can be
        // cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.headerView = null;
        target.tvBusiness = null;
        target.tvTime = null;
        target.tvSequence = null;
        target.mSuperRecyclerView = null;
    }
}
