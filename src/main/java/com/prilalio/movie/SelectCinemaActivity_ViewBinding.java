/*
 * Binds the seat-selection activity's views for its cinema list screen and removes those bindings
 * again. The constructor looks up each required view in source, stores it in the matching activity
 * field, and attaches debouncing click handlers to four views. All four handlers call the
 * activity's onClickListener. The binding keeps its own references to the clickable views so
 * unbind can detach their handlers. unbind may run only once, because it clears target first.
 */
package com.prilalio.movie;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectCinemaActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; unbind sets it to null, and that is how a second unbind is detected.
   */
  private SelectCinemaActivity target;

  /**
   * The clickable-view fields exist so unbind can detach listeners; the back and clear-area views
   * are stored nowhere else.
   */
  private View viewSearch;

  private View viewCondition;

  private View viewBack;

  public SelectCinemaActivity_ViewBinding(final SelectCinemaActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description when the id is absent from source, so
    // every id here must exist in the inflated layout.
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_btn_search, "field 'iv_btn_search' and method 'onClickListener'");
    target.iv_btn_search = view;
    viewSearch = view;
    // Every handler forwards to the same onClickListener, which has to tell the views apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_condition, "field 'iv_btn_condition' and method 'onClickListener'");
    target.iv_btn_condition = view;
    viewCondition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.layout_cinema_area_selected = Utils.findRequiredView(source, R.id.layout_cinema_area_selected, "field 'layout_cinema_area_selected'");
    target.tv_selected_area = Utils.findRequiredViewAsType(source, R.id.tv_selected_area, "field 'tv_selected_area'", TextView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh_cinema, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.mainTabs_cinema, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager_cinema, "field 'mViewPager'", ViewPager.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", ViewStub.class);
    target.mViewStub_cinema = Utils.findRequiredViewAsType(source, R.id.mViewStub_cinema, "field 'mViewStub_cinema'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear_selected_area, "method 'onClickListener'");
    viewClearSelectedArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  private View viewClearSelectedArea;

  @Override
  public void unbind() {
    SelectCinemaActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCity = null;
    target.iv_btn_search = null;
    target.iv_btn_condition = null;
    target.layout_cinema_area_selected = null;
    target.tv_selected_area = null;
    target.mSwipeRefresh = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mViewStub = null;
    target.mViewStub_cinema = null;

    // Clearing the listeners stops the views from holding the anonymous handlers, each of which
    // references the activity.
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewCondition.setOnClickListener(null);
    viewCondition = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewClearSelectedArea.setOnClickListener(null);
    viewClearSelectedArea = null;
  }
}
