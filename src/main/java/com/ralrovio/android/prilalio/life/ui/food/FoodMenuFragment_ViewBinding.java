/*
 * Binds FoodMenuFragment's view fields to views looked up by id in a source view, and wires two
 * debounced click handlers to the fragment's shopCarClick and placeOrder. The constructor must run
 * once the layout exists. unbind then nulls every bound field, detaches both listeners and drops
 * the target, and a second unbind throws.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

import org.calbenor.widget.MultiSwipeRefreshLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FoodMenuFragment_ViewBinding<T extends FoodMenuFragment> implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * The two clickable views are kept here as well, so unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View viewShopCarContainer;

  private View viewConfirmOrder;

  @UiThread
  public FoodMenuFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails, naming the quoted field, if the id is missing or the view has
    // another type.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.menuList = Utils.findRequiredViewAsType(source, R.id.lv_food_menu, "field 'menuList'", ListView.class);
    target.mStickylist = Utils.findRequiredViewAsType(source, R.id.mStickylist, "field 'mStickylist'", StickyListHeadersListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'shopCarClick'");
    target.mShopCarContainer = view;
    viewShopCarContainer = view;
    // The debouncing listener drops further taps that arrive before the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shopCarClick();
      }
    });
    target.ivShopCar = Utils.findRequiredViewAsType(source, R.id.iv_shop_cart, "field 'ivShopCar'", ImageView.class);
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
    target.tvAllPrice = Utils.findRequiredViewAsType(source, R.id.tv_selected_food_price, "field 'tvAllPrice'", TextView.class);
    target.tvCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvCarTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnConfirmOrder' and method 'placeOrder'");
    // The field gets the view cast to Button, while the uncast view keeps the listener and is
    // stored for unbinding.
    target.btnConfirmOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnConfirmOrder'", Button.class);
    viewConfirmOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
    target.viewCartAdd = Utils.findRequiredView(source, R.id.view_cart_add, "field 'viewCartAdd'");
    target.view_divider_line = Utils.findRequiredView(source, R.id.view_divider_line, "field 'view_divider_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefresh = null;
    target.menuList = null;
    target.mStickylist = null;
    target.mShopCarContainer = null;
    target.ivShopCar = null;
    target.mBadgeView = null;
    target.tvAllPrice = null;
    target.tvCarTips = null;
    target.btnConfirmOrder = null;
    target.viewCartAdd = null;
    target.view_divider_line = null;

    // Removing the listeners stops the views from calling back into a fragment whose bindings are
    // gone.
    viewShopCarContainer.setOnClickListener(null);
    viewShopCarContainer = null;
    viewConfirmOrder.setOnClickListener(null);
    viewConfirmOrder = null;

    this.target = null;
  }
}
