/*
 * Wires LifePayOrderActivity's view fields and its place-order click. The constructor resolves six
 * required views into target fields and attaches a Butterknife debouncing listener to
 * btn_place_order that calls placeOrder. unbind nulls those fields, detaches the listener, and
 * throws if the bindings were already cleared.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LifePayOrderActivity_ViewBinding implements Unbinder {
    private LifePayOrderActivity target;

    /**
     * Kept only so that unbind can remove the click listener it set.
     */
    private View placeOrderButton;

    /**
     * target is final so that the anonymous click listener below can capture it.
     */
    public LifePayOrderActivity_ViewBinding(final LifePayOrderActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.mPlaceOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'mPlaceOrderLayout'", PlaceOrderLayout.class);
        target.tvShowFft = Utils.findRequiredViewAsType(source, R.id.tv_show_fft, "field 'tvShowFft'", TextView.class);
        View view;
        // The method description passed here is the text Butterknife reports if btn_place_order is
        // missing from the layout.
        view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
        placeOrderButton = view;
        // The debouncing listener filters rapid repeat taps before calling placeOrder.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        LifePayOrderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.mPlaceOrderLayout = null;
        target.tvShowFft = null;

        // Detaching the listener stops the button from keeping a reference to the activity after
        // unbind.
        placeOrderButton.setOnClickListener(null);
        placeOrderButton = null;
    }
}
