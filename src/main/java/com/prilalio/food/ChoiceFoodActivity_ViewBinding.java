/*
 * Binds ChoiceFoodActivity's views by id and wires two of them, the shop-car container and the
 * settlement button, to the activity's shopCarClick and placeOrder through debouncing click
 * listeners. The constructor keeps its own references to those two views, so unbind can detach
 * their listeners after the activity's fields are nulled. Each binding can be undone only once.
 */
package com.prilalio.food;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.widget.view.BadgeView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChoiceFoodActivity_ViewBinding implements Unbinder {
  private ChoiceFoodActivity target;

  /**
   * Kept apart from the target's field so the listener can still be removed in unbind after
   * mShopCarContainer is cleared.
   */
  private View shopCarView;
  private View settlementView;

  public ChoiceFoodActivity_ViewBinding(final ChoiceFoodActivity target, View source) {
    this.target = target;

    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout_food, "field 'mAppBarLayout'", AppBarLayout.class);
    // view_bg, layout_food_shop_car and viewAddCart are bound as plain View, with no type cast.
    target.view_bg = Utils.findRequiredView(source, R.id.view_bg, "field 'view_bg'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    target.tvCollapsingTitle = Utils.findRequiredViewAsType(source, R.id.tv_collapsing_toolbar_title_food, "field 'tvCollapsingTitle'", TextView.class);
    target.layout_food_shop_car = Utils.findRequiredView(source, R.id.layout_food_shop_car, "field 'layout_food_shop_car'");
    // Looked up once and used for both the field and the click handler; the description string
    // names both, for the error raised if the id is missing.
    View shopCarContainer = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'shopCarClick'");
    target.mShopCarContainer = shopCarContainer;
    shopCarView = shopCarContainer;
    // The debouncing listener filters closely repeated taps before calling shopCarClick.
    shopCarContainer.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.shopCarClick();
      }
    });
    target.mShopCar = Utils.findRequiredViewAsType(source, R.id.mShopCar, "field 'mShopCar'", ImageButton.class);
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
    target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
    target.tvCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvCarTips'", TextView.class);
    View btnSettlementView = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btnSettlement' and method 'placeOrder'");
    // The view is found untyped first for the listener, then cast to Button for the field; both
    // references point at the same view.
    target.btnSettlement = Utils.castView(btnSettlementView, R.id.btn_settlement, "field 'btnSettlement'", Button.class);
    this.settlementView = btnSettlementView;
    btnSettlementView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.placeOrder();
      }
    });
    target.viewAddCart = Utils.findRequiredView(source, R.id.view_add_cart, "field 'viewAddCart'");
    target.tvFoodTips = Utils.findRequiredViewAsType(source, R.id.tv_food_tips, "field 'tvFoodTips'", TextView.class);
  }

  @Override
  public void unbind() {
    ChoiceFoodActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppBarLayout = null;
    target.view_bg = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.mViewPager = null;
    target.tvCollapsingTitle = null;
    target.layout_food_shop_car = null;
    target.mShopCarContainer = null;
    target.mShopCar = null;
    target.mBadgeView = null;
    target.tvGoodsPrice = null;
    target.tvCarTips = null;
    target.btnSettlement = null;
    target.viewAddCart = null;
    target.tvFoodTips = null;

    // Listeners are detached after the fields are nulled, using the binder's own references, so
    // the views no longer call into the activity.
    shopCarView.setOnClickListener(null);
    shopCarView = null;
    settlementView.setOnClickListener(null);
    settlementView = null;
  }
}
