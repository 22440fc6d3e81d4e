/*
 * Binds SearchFreshActivity's view fields from a root view and sends clicks on the cart layout to
 * goShopCar. unbind nulls those fields and detaches the click listener.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

import org.calbenor.recycler.SuperRecyclerView;

public class SearchFreshActivity_ViewBinding<T extends SearchFreshActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View view2131755315;

  @UiThread
  public SearchFreshActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout that lacks one of these ids fails here with the quoted
    // field name in the message.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.mViewSwitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'historyList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.layout_shop_car, "field 'layout_shop_car' and method 'goShopCar'");
    target.layout_shop_car = view;
    view2131755315 = view;
    // DebouncingOnClickListener ignores clicks that come too close together, so rapid taps open
    // the cart screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goShopCar();
      }
    });
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
    target.viewCartAdd = Utils.findRequiredView(source, R.id.view_cart_add, "field 'viewCartAdd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;
    target.historyList = null;
    target.layout_shop_car = null;
    target.mBadgeView = null;
    target.viewCartAdd = null;

    // The listener is cleared so that the view no longer holds a reference to the activity.
    view2131755315.setOnClickListener(null);
    view2131755315 = null;

    this.target = null;
  }
}
