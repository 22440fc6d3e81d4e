/*
 * Binds CarBrandsActivity's toolbar and sticky list to their views by id, and clears both fields
 * when unbinding.
 */
package com.prilalio.daojia.car;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.daojia.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CarBrandsActivity_ViewBinding implements Unbinder {
    private CarBrandsActivity activity;

    public CarBrandsActivity_ViewBinding(CarBrandsActivity activity, View source) {
        this.activity = activity;
        // ButterKnife's findRequiredViewAsType fails with an error naming the field if the id is
        // absent or the view has another type.
        activity.toolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolBar'", Toolbar.class);
        activity.mStickylist = Utils.findRequiredViewAsType(source, R.id.mStickylist, "field 'mStickylist'", StickyListHeadersListView.class);
    }

    @Override
    public void unbind() {
        CarBrandsActivity activity = this.activity;
        if (activity == null) {
            // A second unbind call lands here, because the first one nulled the activity
            // reference.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.toolBar = null;
        activity.mStickylist = null;
    }
}
