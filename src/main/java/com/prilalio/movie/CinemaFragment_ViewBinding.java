/*
 * Binds CinemaFragment's view fields to the views found under a source view, and routes clicks on
 * the refresh icon and the clear-area text to its onRefreshLocation method. The constructor does
 * all the lookups and wiring. unbind must be called once afterwards: it nulls the same fields and
 * removes both click listeners.
 */
package com.prilalio.movie;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CinemaFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment only until unbind; a null value marks the bindings as cleared.
     */
    private CinemaFragment target;

    /**
     * These two views are kept only so unbind can remove their click listeners.
     */
    private View refreshLocationView;
    private View clearSelectedAreaView;

    public CinemaFragment_ViewBinding(final CinemaFragment target, View source) {
        this.target = target;

        View view;
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.layout_cinema_area_selected = Utils.findRequiredView(source, R.id.layout_cinema_area_selected, "field 'layout_cinema_area_selected'");
        target.tv_selected_area = Utils.findRequiredViewAsType(source, R.id.tv_selected_area, "field 'tv_selected_area'", TextView.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location_cinema, "field 'tvLocation'", TextView.class);
        // The refresh icon is looked up once and used both as the ivRefreshLocation field and as a
        // click source.
        view = Utils.findRequiredView(source, R.id.iv_refresh_location, "field 'ivRefreshLocation' and method 'onRefreshLocation'");
        target.ivRefreshLocation = Utils.castView(view, R.id.iv_refresh_location, "field 'ivRefreshLocation'", ImageView.class);
        refreshLocationView = view;
        // Both listeners extend DebouncingOnClickListener and hand the tapped view to
        // onRefreshLocation, which tells the two apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefreshLocation(v);
            }
        });
        target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", ViewStub.class);
        // tv_clear_selected_area has no field in the fragment; it is looked up only to attach the
        // click handler.
        view = Utils.findRequiredView(source, R.id.tv_clear_selected_area, "method 'onRefreshLocation'");
        clearSelectedAreaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRefreshLocation(v);
            }
        });
    }

    @Override
    public void unbind() {
        CinemaFragment target = this.target;
        // A second unbind call fails here, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefresh = null;
        target.layout_cinema_area_selected = null;
        target.tv_selected_area = null;
        target.mSuperRecyclerView = null;
        target.tvLocation = null;
        target.ivRefreshLocation = null;
        target.mViewStub = null;

        refreshLocationView.setOnClickListener(null);
        refreshLocationView = null;
        clearSelectedAreaView.setOnClickListener(null);
        clearSelectedAreaView = null;
    }
}
