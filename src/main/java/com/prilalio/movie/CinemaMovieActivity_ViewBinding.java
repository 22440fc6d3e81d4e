/*
 * Binds CinemaMovieActivity's annotated view fields and two click handlers to views found under
 * the given root, and undoes it in unbind. The constructor fills every field, wires
 * layout_cinema_address to cinemaMap and layout_movie_info to movieDetail, and keeps those two
 * views so unbind can detach their listeners. Because unbind sets the fields back to null,
 * activity code that runs after it, such as the delayed tab scroll in showDates, has to check for
 * null.
 */
package com.prilalio.movie;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.NoScrollListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CinemaMovieActivity_ViewBinding implements Unbinder {

    /**
     * Held until unbind; null here marks the bindings as already cleared.
     */
    private CinemaMovieActivity target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View cinemaAddressView;
    private View movieInfoView;

    public CinemaMovieActivity_ViewBinding(CinemaMovieActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted description names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh_cinema_movie, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
        target.ivBlur = Utils.findRequiredViewAsType(source, R.id.iv_cover_flow_blur, "field 'ivBlur'", ImageView.class);
        target.coverFlow = Utils.findRequiredViewAsType(source, R.id.cover_flow, "field 'coverFlow'", Gallery.class);
        target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tv_movie_name, "field 'tvMovieName'", TextView.class);
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar_movie, "field 'mRatingBar'", RatingBar.class);
        target.tvMovieScore = Utils.findRequiredViewAsType(source, R.id.tv_movie_score, "field 'tvMovieScore'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.mTabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mNoScrollListView = Utils.findRequiredViewAsType(source, R.id.mNoScrollListView, "field 'mNoScrollListView'", NoScrollListView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.layout_cinema_address, "method 'cinemaMap'");
        cinemaAddressView = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous one
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cinemaMap();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_movie_info, "method 'movieDetail'");
        movieInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.movieDetail();
            }
        });
    }

    @Override
    public void unbind() {
        CinemaMovieActivity target = this.target;
        // A second unbind fails here instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mSwipeRefresh = null;
        target.ivBlur = null;
        target.coverFlow = null;
        target.tvMovieName = null;
        target.mRatingBar = null;
        target.tvMovieScore = null;
        target.mTabLayout = null;
        target.mNoScrollListView = null;

        // Removing the listeners drops their references to the old target activity.
        cinemaAddressView.setOnClickListener(null);
        cinemaAddressView = null;
        movieInfoView.setOnClickListener(null);
        movieInfoView = null;
    }
}
