/*
 * Wires `CoffeeOrderActivity`'s annotated fields and click handlers to the views in `source`. Each
 * view is looked up by id as required, and the description string names the field or method in the
 * error raised when a view is missing. The remark, help and delivery date views forward debounced
 * clicks to the single `onClickListener`, and the place-order button goes to `placeOrder`.
 * `unbind` undoes all of this once.
 */
package com.prilalio.coffee;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.rangebar.RangeBar;

public class CoffeeOrderActivity_ViewBinding implements Unbinder {
    /**
     * Also works as a guard: null means the bindings have already been released.
     */
    private CoffeeOrderActivity target;

    /**
     * Views with listeners are kept so `unbind` can detach their listeners later.
     */
    private View remarkView;
    private View helpView;
    private View deliverDateView;
    private View placeOrderView;

    public CoffeeOrderActivity_ViewBinding(final CoffeeOrderActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mReceiveAddressLayout = Utils.findRequiredViewAsType(source, R.id.mReceiveAddressLayout,
                "field 'mReceiveAddressLayout'", ReceiveAddressLayout.class);
        target.tvDeliverDate = Utils.findRequiredViewAsType(source, R.id.tv_deliver_date, "field 'tvDeliverDate'", TextView.class);
        target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
        target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
        target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
        target.tvDeliverFee = Utils.findRequiredViewAsType(source, R.id.tv_deliver_fee_coffee, "field 'tvDeliverFee'", TextView.class);
        target.tvDeliverDistance = Utils.findRequiredViewAsType(source, R.id.tv_deliver_distance_coffee, "field 'tvDeliverDistance'",
                TextView.class);
        target.mRangeBar = Utils.findRequiredViewAsType(source, R.id.mRangeBar_coffee, "field 'mRangeBar'", RangeBar.class);
        target.tvTipsFee = Utils.findRequiredViewAsType(source, R.id.tv_tips_fee_coffee, "field 'tvTipsFee'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'",
                TextView.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);

        // These three views share one handler, which tells them apart by their ids.
        remarkView = Utils.findRequiredView(source, R.id.layout_remark, "method 'onClickListener'");
        remarkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });

        helpView = Utils.findRequiredView(source, R.id.view_coffee_help, "method 'onClickListener'");
        helpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });

        deliverDateView = Utils.findRequiredView(source, R.id.layout_delivery_date, "method 'onClickListener'");
        deliverDateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });

        // The button calls `placeOrder` directly, so it gets the same delivery-time check as the
        // retry in `showOrderError`.
        placeOrderView = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
        placeOrderView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the target and clears the field before the clean-up, so a second `unbind` fails
        // fast with `IllegalStateException`.
        CoffeeOrderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the activity no longer holds the views.
        target.toolbar = null;
        target.mReceiveAddressLayout = null;
        target.tvDeliverDate = null;
        target.tvRemark = null;
        target.tvShopName = null;
        target.tvTotalPrice = null;
        target.tvDeliverFee = null;
        target.tvDeliverDistance = null;
        target.mRangeBar = null;
        target.tvTipsFee = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.placeOrderLayout = null;

        // Detaching the listeners drops the views' references to the anonymous handlers, which
        // hold the activity.
        remarkView.setOnClickListener(null);
        remarkView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        deliverDateView.setOnClickListener(null);
        deliverDateView = null;
        placeOrderView.setOnClickListener(null);
        placeOrderView = null;
    }
}
