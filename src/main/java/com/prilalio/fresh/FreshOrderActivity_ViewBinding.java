/*
 * Binds the order screen's views into FreshOrderActivity fields and wires the invoice row and the
 * place-order button to the activity's addInvoice and placeOrder handlers, using Butter Knife. The
 * constructor looks every view up in source, and unbind releases each field and listener once; a
 * second unbind throws.
 */
package com.prilalio.fresh;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FreshOrderActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private FreshOrderActivity target;

    /**
     * The clickable views are kept only so unbind can remove their listeners; the activity has no
     * fields for them.
     */
    private View viewInvoice;
    private View viewPlaceOrder;

    public FreshOrderActivity_ViewBinding(final FreshOrderActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: a missing id makes Butter Knife throw, naming the quoted field,
        // rather than leave the field null.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mReceiveAddressLayout = Utils.findRequiredViewAsType(source, R.id.mReceiveAddressLayout, "field 'mReceiveAddressLayout'", ReceiveAddressLayout.class);
        // layout_delivery_date is bound as a plain View, with no type check.
        target.layout_delivery_date = Utils.findRequiredView(source, R.id.layout_delivery_date, "field 'layout_delivery_date'");
        target.tvDeliverDate = Utils.findRequiredViewAsType(source, R.id.tv_deliver_date, "field 'tvDeliverDate'", TextView.class);
        target.tvInvoice = Utils.findRequiredViewAsType(source, R.id.tv_shengxian_invoice, "field 'tvInvoice'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView_fresh, "field 'mListView'", NoScrollListView.class);
        target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_shengxian_total_price, "field 'tvTotalPrice'", TextView.class);
        target.tvDeliverFee = Utils.findRequiredViewAsType(source, R.id.tv_shengxian_deliver_fee, "field 'tvDeliverFee'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
        view = Utils.findRequiredView(source, R.id.layout_shengxian_invoice, "method 'addInvoice'");
        viewInvoice = view;
        // A debouncing listener ignores a rapid repeated tap, so one double tap does not run
        // addInvoice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addInvoice();
            }
        });
        // The place-order button uses the same debouncing listener before calling placeOrder.
        view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
        viewPlaceOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        FreshOrderActivity target = this.target;
        // Throwing here makes a second unbind fail fast instead of touching an activity whose
        // views were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the views, so the binding counts as released even if a
        // later step fails.
        this.target = null;

        target.toolbar = null;
        target.mReceiveAddressLayout = null;
        target.layout_delivery_date = null;
        target.tvDeliverDate = null;
        target.tvInvoice = null;
        target.mListView = null;
        target.tvTotalPrice = null;
        target.tvDeliverFee = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.placeOrderLayout = null;

        // Removing the listeners drops their references to the activity, so the views no longer
        // keep it reachable.
        viewInvoice.setOnClickListener(null);
        viewInvoice = null;
        viewPlaceOrder.setOnClickListener(null);
        viewPlaceOrder = null;
    }
}
