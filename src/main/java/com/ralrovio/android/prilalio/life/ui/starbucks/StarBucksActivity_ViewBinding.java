/*
 * Fills seven view fields of `StarBucksActivity` from the layout by id, failing if a view is
 * missing or has the wrong type. It attaches debouncing click listeners to the title, the back
 * button and the shop-car layout. All three listeners call the same `onClickListener` with the
 * tapped view, so the activity must tell them apart by view. `unbind` nulls the fields, detaches
 * the listeners and clears `target`, and it may run only once.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

import org.calbenor.widget.MultiSwipeRefreshLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StarBucksActivity_ViewBinding<T extends StarBucksActivity> implements Unbinder {
  protected T target;

  private View viewTitle;

  private View viewBack;

  private View viewShopCar;

  @UiThread
  public StarBucksActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The title is both a stored field and a click target, so one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClickListener'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    viewTitle = view;
    // The tapped view is passed through so the shared handler can branch on which view was
    // clicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.menuList = Utils.findRequiredViewAsType(source, R.id.lv_starbucks_menu, "field 'menuList'", ListView.class);
    target.mStickylist = Utils.findRequiredViewAsType(source, R.id.mStickylist, "field 'mStickylist'", StickyListHeadersListView.class);
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
    target.viewCartAdd = Utils.findRequiredView(source, R.id.view_cart_add, "field 'viewCartAdd'");
    target.view_divider_line = Utils.findRequiredView(source, R.id.view_divider_line, "field 'view_divider_line'");
    // The back button and the shop-car layout are not activity fields; they are kept only here so
    // `unbind` can remove their listeners.
    view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_shop_car, "method 'onClickListener'");
    viewShopCar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds `target` null and throws rather than clearing bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.mSwipeRefresh = null;
    target.menuList = null;
    target.mStickylist = null;
    target.mBadgeView = null;
    target.viewCartAdd = null;
    target.view_divider_line = null;

    // Each kept view loses its listener before being dropped, so no view keeps a reference to the
    // activity.
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShopCar.setOnClickListener(null);
    viewShopCar = null;

    this.target = null;
  }
}
