/*
 * Binds CarSeriesActivity's sticky brand list and series RecyclerView to their views by id, and
 * clears both on unbind; the toolbar is found separately by the activity.
 */
package com.prilalio.daojia.car;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.daojia.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CarSeriesActivity_ViewBinding implements Unbinder {
    private CarSeriesActivity activity;

    public CarSeriesActivity_ViewBinding(CarSeriesActivity activity, View source) {
        this.activity = activity;
        // ButterKnife's findRequiredViewAsType fails with an error naming the field when the view
        // is missing or of another type.
        activity.mStickylist = Utils.findRequiredViewAsType(source, R.id.mStickylist, "field 'mStickylist'", StickyListHeadersListView.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CarSeriesActivity activity = this.activity;
        if (activity == null) {
            // This is reached when unbind is called twice, since the first call nulled the
            // reference.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.mStickylist = null;
        activity.mRecyclerView = null;
    }
}
