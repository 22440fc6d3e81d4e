/*
 * Fills the view fields of a ViolateOrderActivity from a layout and wires the place-order button
 * to its placeOrder method, then clears both in unbind. A missing or mistyped view makes the
 * constructor throw with a message naming the quoted field or method.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ViolateOrderActivity_ViewBinding implements Unbinder {
  private ViolateOrderActivity target;

  /**
   * Kept only so unbind can remove the click listener, since the button has no field in the
   * activity.
   */
  private View placeOrderButton;

  public ViolateOrderActivity_ViewBinding(ViolateOrderActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", NoScrollListView.class);
    target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    target.mPlaceOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'mPlaceOrderLayout'", PlaceOrderLayout.class);
    target.tvOrderAmount = Utils.findRequiredViewAsType(source, R.id.tv_order_amount, "field 'tvOrderAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
    placeOrderButton = view;
    // The debounced listener calls placeOrder, which takes no view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.placeOrder();
      }
    });
  }

  @Override public void unbind() {
    ViolateOrderActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mListView = null;
    target.mPromotionLayout = null;
    target.tvCouponReduce = null;
    target.tvPromotionReduce = null;
    target.mPlaceOrderLayout = null;
    target.tvOrderAmount = null;

    // The listener is removed before the reference is dropped, so the button stops calling into
    // the cleared activity.
    placeOrderButton.setOnClickListener(null);
    placeOrderButton = null;
  }
}
