/*
 * Binds HotelDetailActivity's views and sends clicks on six of them to the activity's single
 * onClickListener method. The constructor looks up plain fields by id. For each clickable view it
 * looks the view up once, casts it into an activity field where one exists (toolbar and address),
 * and keeps it in a private clickView field. Every listener is a DebouncingOnClickListener that
 * forwards the clicked View, so the handler can tell sources apart only by that View. unbind nulls
 * the twelve activity fields, removes all six listeners, then releases target.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class HotelDetailActivity_ViewBinding<T extends HotelDetailActivity> implements Unbinder {
  protected T target;

  /**
   * These keep the clicked views so unbind can detach their listeners, including the four views
   * the activity has no field for.
   */
  private View clickViewToolbar;
  private View clickViewHotelAddress;
  private View clickViewBackdropFrame;
  private View clickViewHotelDetail;
  private View clickViewInHotel;
  private View clickViewOutHotel;

  @UiThread
  public HotelDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    // The description names both the field and the method, so a missing toolbar is reported
    // against both uses.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'onClickListener'");
    // The view found above is type-checked into the field instead of being looked up again by id.
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    clickViewToolbar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.tvCollapsingTitle = Utils.findRequiredViewAsType(source, R.id.tv_collapsing_toolbar_title, "field 'tvCollapsingTitle'", TextView.class);
    target.ivBackdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'ivBackdrop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_hotel_address, "field 'tvAddress' and method 'onClickListener'");
    target.tvAddress = Utils.castView(view, R.id.tv_hotel_address, "field 'tvAddress'", TextView.class);
    clickViewHotelAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.tvInHotelDate = Utils.findRequiredViewAsType(source, R.id.tv_in_hotel_date, "field 'tvInHotelDate'", TextView.class);
    target.tvOutHotelDate = Utils.findRequiredViewAsType(source, R.id.tv_out_hotel_date, "field 'tvOutHotelDate'", TextView.class);
    target.tvTotalDays = Utils.findRequiredViewAsType(source, R.id.tv_total_days, "field 'tvTotalDays'", TextView.class);
    target.tvHotelTips = Utils.findRequiredViewAsType(source, R.id.tv_hotel_tips, "field 'tvHotelTips'", TextView.class);
    target.tvImageCount = Utils.findRequiredViewAsType(source, R.id.tv_hotel_photo_count, "field 'tvImageCount'", TextView.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    // Bound only for clicks: no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.layout_backdrop_frame, "method 'onClickListener'");
    clickViewBackdropFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hotel_detail, "method 'onClickListener'");
    clickViewHotelDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_in_hotel, "method 'onClickListener'");
    clickViewInHotel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_out_hotel, "method 'onClickListener'");
    clickViewOutHotel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here before touching the
    // clickView fields, which would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefresh = null;
    target.mAppBarLayout = null;
    target.toolbar = null;
    target.tvCollapsingTitle = null;
    target.ivBackdrop = null;
    target.tvAddress = null;
    target.tvInHotelDate = null;
    target.tvOutHotelDate = null;
    target.tvTotalDays = null;
    target.tvHotelTips = null;
    target.tvImageCount = null;
    target.mSuperRecyclerView = null;

    // Each removed listener captured target; clearing them stops the views from keeping the
    // activity reachable.
    clickViewToolbar.setOnClickListener(null);
    clickViewToolbar = null;
    clickViewHotelAddress.setOnClickListener(null);
    clickViewHotelAddress = null;
    clickViewBackdropFrame.setOnClickListener(null);
    clickViewBackdropFrame = null;
    clickViewHotelDetail.setOnClickListener(null);
    clickViewHotelDetail = null;
    clickViewInHotel.setOnClickListener(null);
    clickViewInHotel = null;
    clickViewOutHotel.setOnClickListener(null);
    clickViewOutHotel = null;

    this.target = null;
  }
}
