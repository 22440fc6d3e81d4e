/*
 * Wires PiaowuOrderActivity to its layout: the constructor looks up each required view in source
 * by id, stores it in the activity's fields, and attaches click listeners that call the activity's
 * clickShowPlaceMap and placeOrder. unbind reverses this, nulling the activity's view fields and
 * detaching both listeners, and may be called only once per binding.
 */
package com.prilalio.piaowu;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.PlaceOrderLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PiaowuOrderActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can reach the activity; it is set to null there, which is how a second unbind
     * call is detected.
     */
    private PiaowuOrderActivity activity;
    /**
     * The two clickable views are kept in fields so unbind can remove their listeners.
     */
    private View placeMapView;
    private View placeOrderButton;

    public PiaowuOrderActivity_ViewBinding(final PiaowuOrderActivity target, View source) {
        this.activity = target;
        // Each findRequiredView lookup throws if the id is absent from source, quoting the given
        // description in the message, so a layout missing any of these views fails at bind time
        // rather than later.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.layout_receiver_name = Utils.findRequiredView(source, R.id.layout_receiver_name, "field 'layout_receiver_name'");
        target.etReceiverName = Utils.findRequiredViewAsType(source, R.id.et_receiver_name, "field 'etReceiverName'", MaterialEditText.class);
        target.layout_receiver_phone = Utils.findRequiredView(source, R.id.layout_receiver_phone, "field 'layout_receiver_phone'");
        target.etReceiverPhone = Utils.findRequiredViewAsType(source, R.id.et_receiver_phone, "field 'etReceiverPhone'", MaterialEditText.class);
        target.tvFreight = Utils.findRequiredViewAsType(source, R.id.tv_freight, "field 'tvFreight'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
        target.tvReceiveInfoTip = Utils.findRequiredViewAsType(source, R.id.tv_receive_info_tips, "field 'tvReceiveInfoTip'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.layout_show_place_map, "method 'clickShowPlaceMap'");
        placeMapView = view;
        // DebouncingOnClickListener drops repeat clicks delivered in quick succession, so a double
        // tap does not run clickShowPlaceMap twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShowPlaceMap();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
        this.placeOrderButton = view2;
        // The same debouncing keeps placeOrder from being run twice by a double tap.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        PiaowuOrderActivity target = this.activity;
        if (target == null) {
            // A second unbind on the same binding fails here, because the first call already
            // nulled activity.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            target.toolbar = null;
            target.layout_receiver_name = null;
            target.etReceiverName = null;
            target.layout_receiver_phone = null;
            target.etReceiverPhone = null;
            target.tvFreight = null;
            target.mPromotionLayout = null;
            target.tvCouponReduce = null;
            target.tvPromotionReduce = null;
            target.placeOrderLayout = null;
            target.tvReceiveInfoTip = null;
            // Listeners are cleared before the view references are dropped so the views no longer
            // hold anonymous listeners that capture the activity.
            this.placeMapView.setOnClickListener(null);
            this.placeMapView = null;
            this.placeOrderButton.setOnClickListener(null);
            this.placeOrderButton = null;
        }
    }
}
