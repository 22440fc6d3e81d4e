/*
 * ButterKnife-style binding. The constructor looks up eight required views in source by id,
 * assigns them to the activity's fields, and wires a debounced click on the follow-location button
 * to target.followLocation(). unbind() reverses this once, nulling the fields and removing the
 * listener; a second call throws.
 */
package com.ralrovio.android.prilalio.life.location;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import butterknife.Unbinder;

/**
 * Binds ChoseLocationActivity's views and click handler; the base activity finds its map view itself.
 */
public class ChoseLocationActivity_ViewBinding<T extends ChoseLocationActivity> implements Unbinder {
  /**
   * Non-null until unbind; the null value marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept so unbind can detach the click listener it installed.
   */
  private View ivBtnFollowLocation;

  @UiThread
  public ChoseLocationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field from
    // the description string.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.mViewSwitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.recycler_location = Utils.findRequiredViewAsType(source, R.id.recycler_location, "field 'recycler_location'", RecyclerView.class);
    target.recycler_result = Utils.findRequiredViewAsType(source, R.id.recycler_result, "field 'recycler_result'", RecyclerView.class);
    target.tvEmptyTips = Utils.findRequiredViewAsType(source, R.id.tv_empty_tips, "field 'tvEmptyTips'", TextView.class);
    target.tvSearchAddressTips = Utils.findRequiredViewAsType(source, R.id.tv_search_address_tips, "field 'tvSearchAddressTips'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_btn_follow_location, "method 'followLocation'");
    ivBtnFollowLocation = view;
    // Debounced, so a rapid double tap calls followLocation once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followLocation();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the fields would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, through the local copy, so any later unbind fails
    // fast.
    this.target = null;

    target.toolbar = null;
    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.mSwipeRefresh = null;
    target.recycler_location = null;
    target.recycler_result = null;
    target.tvEmptyTips = null;
    target.tvSearchAddressTips = null;

    ivBtnFollowLocation.setOnClickListener(null);
    ivBtnFollowLocation = null;
  }
}
