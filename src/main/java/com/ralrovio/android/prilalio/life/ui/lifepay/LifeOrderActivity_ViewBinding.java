/*
 * Puts the order screen's views into the LifeOrderActivity fields and sends taps on the
 * place-order button to the activity's placeOrder method. The constructor looks up every view
 * under the given source view by its resource id. A view that is missing or has the wrong type
 * fails right away, and the message names it with the quoted description. unbind undoes all of
 * this once: it nulls the target, clears each field and removes the button's listener, and a
 * second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class LifeOrderActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind sets it back to null, so null means the bindings have
   * already been cleared.
   */
  private LifeOrderActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the place-order button, which has
   * no field of its own.
   */
  private View viewPlaceOrder;

  public LifeOrderActivity_ViewBinding(final LifeOrderActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvNumberLabel = Utils.findRequiredViewAsType(source, R.id.tv_number_label, "field 'tvNumberLabel'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvAgency = Utils.findRequiredViewAsType(source, R.id.tv_agency, "field 'tvAgency'", TextView.class);
    target.tvSupplier = Utils.findRequiredViewAsType(source, R.id.tv_supplier, "field 'tvSupplier'", TextView.class);
    target.ivSupplier = Utils.findRequiredViewAsType(source, R.id.iv_supplier, "field 'ivSupplier'", ImageView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
    // The button is found as a plain View because only its click is bound here, not a field.
    view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
    viewPlaceOrder = view;
    // Butter Knife's debouncing listener ignores further clicks until the main thread has handled
    // the current one, so a double tap calls placeOrder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
  }

  @Override
  public void unbind() {
    LifeOrderActivity target = this.target;
    // The target is read into a local before the check, so any call after the first fails here
    // instead of clearing fields on an activity that is already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvType = null;
    target.tvDate = null;
    target.tvPrice = null;
    target.tvNumberLabel = null;
    target.tvNumber = null;
    target.tvCode = null;
    target.tvAgency = null;
    target.tvSupplier = null;
    target.ivSupplier = null;
    target.tvTotalPrice = null;
    target.mPromotionLayout = null;
    target.tvCouponReduce = null;
    target.tvPromotionReduce = null;
    target.placeOrderLayout = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the button
    // no longer holds on to it.
    viewPlaceOrder.setOnClickListener(null);
    viewPlaceOrder = null;
  }
}
