/*
 * Binds the views of ChoseOrgActivity's layout into its fields and clears them again: the
 * constructor fills the toolbar, city label, search view and recycler view from the given root
 * view, and unbind nulls those same four fields.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChoseOrgActivity_ViewBinding implements Unbinder {
    private ChoseOrgActivity target;

    /**
     * Each lookup throws an exception naming the field if the id is missing from the layout or
     * holds a view of another type.
     */
    public ChoseOrgActivity_ViewBinding(ChoseOrgActivity target, View view) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvCity = Utils.findRequiredViewAsType(view, R.id.tv_select_something, "field 'tvCity'", TextView.class);
        target.mSearchView = Utils.findRequiredViewAsType(view, R.id.mSearchView, "field 'mSearchView'", SearchView.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(view, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        ChoseOrgActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.tvCity = null;
        target.mSearchView = null;
        target.mSuperRecyclerView = null;
    }
}
