/*
 * Binds CinemaMovieActivity's view fields to views in its layout and routes two clicks to its
 * methods. The constructor looks up each required view by id, assigns it to the target and
 * attaches debounced click listeners to the address view and the cinema-name row. unbind reverses
 * this: it nulls the target's view fields, detaches both listeners and drops the target, so a
 * second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.NoscrollExpandableListView;

import org.calbenor.widget.MultiSwipeRefreshLayout;

public class CinemaMovieActivity_ViewBinding<T extends CinemaMovieActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners it set.
   */
  private View viewCinemaAddress;
  private View viewMovieDetail;

  @UiThread
  public CinemaMovieActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    // One lookup serves both as the tvAddress field and as the click source for cinemaMap.
    view = Utils.findRequiredView(source, R.id.tv_cinema_address, "field 'tvAddress' and method 'cinemaMap'");
    target.tvAddress = Utils.castView(view, R.id.tv_cinema_address, "field 'tvAddress'", TextView.class);
    viewCinemaAddress = view;
    // The debouncing listener keeps a rapid second tap from calling cinemaMap twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cinemaMap();
      }
    });
    target.ivBlur = Utils.findRequiredViewAsType(source, R.id.iv_cover_flow_blur, "field 'ivBlur'", ImageView.class);
    target.coverFlow = Utils.findRequiredViewAsType(source, R.id.cover_flow, "field 'coverFlow'", Gallery.class);
    target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tv_movie_name, "field 'tvMovieName'", TextView.class);
    target.tvMovieInfo = Utils.findRequiredViewAsType(source, R.id.tv_movie_info, "field 'tvMovieInfo'", TextView.class);
    target.mHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.mHorizontalLayout, "field 'mHorizontalLayout'", HorizontalLayout.class);
    target.mExpandableListView = Utils.findRequiredViewAsType(source, R.id.expand_list_movie_plan, "field 'mExpandableListView'", NoscrollExpandableListView.class);
    // The cinema-name row has no field; the view is looked up only to call movieDetail.
    view = Utils.findRequiredView(source, R.id.rl_cinema_name, "method 'movieDetail'");
    viewMovieDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.movieDetail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mSwipeRefresh = null;
    target.tvAddress = null;
    target.ivBlur = null;
    target.coverFlow = null;
    target.tvMovieName = null;
    target.tvMovieInfo = null;
    target.mHorizontalLayout = null;
    target.mExpandableListView = null;

    // Clearing the listeners means the views no longer refer back to the activity.
    viewCinemaAddress.setOnClickListener(null);
    viewCinemaAddress = null;
    viewMovieDetail.setOnClickListener(null);
    viewMovieDetail = null;

    this.target = null;
  }
}
