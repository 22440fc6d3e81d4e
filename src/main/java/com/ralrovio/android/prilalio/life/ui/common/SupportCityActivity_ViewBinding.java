/*
 * Finds six required views in the inflated source view by id and stores each in the matching field
 * of the activity, then clears them all in unbind(). The constructor must run after the layout is
 * inflated, because each lookup is required and a missing view fails at once. unbind() may run
 * once per binding.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.widget.MultiSwipeRefreshLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Binds the city list, the search results and the search view of SupportCityActivity, and
 * releases them again in unbind().
 */
public class SupportCityActivity_ViewBinding<T extends SupportCityActivity> implements Unbinder {
    /**
     * The bound activity. It becomes null once unbind() has run, which is how a second call is
     * detected.
     */
    protected T target;

    @UiThread
    public SupportCityActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup also casts to the given class. The quoted text names the field in the error
        // raised when the id is absent from the layout or the view has another type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
        target.mStickyList = Utils.findRequiredViewAsType(source, R.id.mStickyList, "field 'mStickyList'", StickyListHeadersListView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.mViewFlipper, "field 'mViewFlipper'", ViewFlipper.class);
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.mSearchView, "field 'mSearchView'", SearchView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind() fails here instead of nulling fields of a binding that was already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.mSwipeRefresh = null;
        target.mStickyList = null;
        target.mRecyclerView = null;
        target.mViewFlipper = null;
        target.mSearchView = null;

        // Dropped last, after the activity's fields are nulled through the local copy.
        this.target = null;
    }
}
