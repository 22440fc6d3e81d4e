/*
 * Connects DaojiaOrderActivity's annotated fields and click handlers to the views in its layout,
 * and later undoes that connection. The constructor looks up each required view by id in source,
 * casts it into the matching activity field, and attaches repeat-filtering click listeners that
 * forward to onClickListener or placeOrder. unbind sets every bound field and listener back to
 * null and may run only once.
 */
package com.prilalio.daojia;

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

public class DaojiaOrderActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how a second unbind is detected.
     */
    private DaojiaOrderActivity target;
    /**
     * The views that get listeners are kept so unbind can detach those listeners.
     */
    private View rlChoiceTimeView;//服务时间
    private View rlRemarksView;//备注
    private View placeOrderView;//下单 按钮

    public DaojiaOrderActivity_ViewBinding(DaojiaOrderActivity target, View source) {
        this.target = target;
        // The quoted field name is used in the error raised when the view can't be found or has
        // the wrong type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mReceiveAddressLayout = Utils.findRequiredViewAsType(source, R.id.mReceiveAddressLayout, "field 'mReceiveAddressLayout'", ReceiveAddressLayout.class);
        target.mOrderListView = Utils.findRequiredViewAsType(source, R.id.lv_order_size, "field 'mOrderListView'", NoScrollListView.class);
        target.lvExtra = Utils.findRequiredViewAsType(source, R.id.lv_order_extra, "field 'lvExtra'", NoScrollListView.class);
        target.tvServiceTime = Utils.findRequiredViewAsType(source, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
        target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
        target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remarks, "field 'tvRemark'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.rl_choice_time, "method 'onClickListener'");
        rlChoiceTimeView = view;
        // DebouncingOnClickListener filters out repeated taps before it calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_remarks_layout, "method 'onClickListener'");
        rlRemarksView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        // Place-order taps call placeOrder directly, and placeOrder does its own validation.
        view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
        placeOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        DaojiaOrderActivity target = this.target;
        // Throws on a second call because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mReceiveAddressLayout = null;
        target.mOrderListView = null;
        target.lvExtra = null;
        target.tvServiceTime = null;
        target.tvOrderPrice = null;
        target.tvRemark = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.placeOrderLayout = null;

        // Removing the listeners lets the views drop the listeners that point back at the
        // activity.
        rlChoiceTimeView.setOnClickListener(null);
        rlChoiceTimeView = null;
        rlRemarksView.setOnClickListener(null);
        rlRemarksView = null;

        placeOrderView.setOnClickListener(null);
        placeOrderView = null;

    }
}
