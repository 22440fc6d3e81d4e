/*
 * Binds FuelRechargeFragment's annotated fields to views in its inflated layout and routes two
 * clicks to its methods. The my-card icon calls myCard and the place-order button calls
 * confirmOrder, each through a debouncing listener. The constructor assigns everything once, and
 * unbind nulls every field, detaches both listeners, and refuses a second call.
 */
package com.prilalio.recharge;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import prilalio.common.widget.GridViewWithHeaderAndFooter;
import prilalio.common.widget.PlaceOrderLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FuelRechargeFragment_ViewBinding implements Unbinder {
  private FuelRechargeFragment target;

  private View myCardView;
  private View placeOrderButton;

  public FuelRechargeFragment_ViewBinding(final FuelRechargeFragment target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.main_tabs, "field 'mTabLayout'", TabLayout.class);
    target.tvCard = Utils.findRequiredViewAsType(source, R.id.tv_card, "field 'tvCard'", TextView.class);
    target.tvCardName = Utils.findRequiredViewAsType(source, R.id.tv_card_name, "field 'tvCardName'", TextView.class);
    // headerView is a plain View, so it uses findRequiredView with no type cast, while the others
    // are looked up and checked against their declared classes.
    target.headerView = Utils.findRequiredView(source, R.id.layout_header, "field 'headerView'");
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_recharge, "field 'mGridView'", GridViewWithHeaderAndFooter.class);
    target.mPlaceOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'mPlaceOrderLayout'", PlaceOrderLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", ViewStub.class);
    // The clickable views are kept in fields so unbind can detach their listeners later. The
    // quoted method name appears in the error if the id is missing.
    myCardView = Utils.findRequiredView(source, R.id.iv_my_flue_card, "method 'myCard'");
    myCardView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myCard();
      }
    });
    placeOrderButton = Utils.findRequiredView(source, R.id.btn_place_order, "method 'confirmOrder'");
    // Debouncing drops taps that arrive too soon after a handled one; confirmOrder also has its
    // own fast-click guard.
    placeOrderButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmOrder();
      }
    });
  }

  @Override public void unbind() {
    FuelRechargeFragment target = this.target;
    // Clearing target first makes any later unbind throw, which blocks a double teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.tvCard = null;
    target.tvCardName = null;
    target.headerView = null;
    target.mGridView = null;
    target.mPlaceOrderLayout = null;
    target.mViewStub = null;

    // Removing both listeners drops the anonymous classes' references to the fragment once its
    // views are released.
    myCardView.setOnClickListener(null);
    myCardView = null;
    placeOrderButton.setOnClickListener(null);
    placeOrderButton = null;
  }
}
