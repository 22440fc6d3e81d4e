/*
 * Connects the aircraft order screen's views to fields of an AircraftOrderActivity and routes
 * their events to its handlers. The constructor finds each view by id under the given root and
 * assigns it to the activity. It then attaches listeners: the switch sends its checked state to
 * onBaoxiaoListener, and four views send clicks to the single onClickListener. Views that carry
 * listeners are also kept in this object so unbind can detach them later. Call unbind at most once
 * after construction; it clears the activity's fields and every listener set here.
 */
package com.prilalio.ticket.aircraft;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.mobile.MobileLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.TicketResources.Id;

public class AircraftOrderActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. It becomes null after unbind, which is how a second unbind is
     * detected.
     */
    private AircraftOrderActivity target;

    /**
     * These views got listeners and are kept only so unbind can remove them. The other bound views
     * need no such cleanup.
     */
    private View baoxiaoSwitch;
    private View receiveAddressView;
    private View aircraftInfoView;
    private View addPassengerView;
    private View placeOrderView;

    public AircraftOrderActivity_ViewBinding(final AircraftOrderActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field if the id is absent from source
        // or the view has the wrong type. Binding stops at the first missing view, and fields
        // assigned before it stay set.
        target.toolbar = Utils.findRequiredViewAsType(source, Id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, Id.mMobileLayout_aircraft, "field 'mMobileLayout'", MobileLayout.class);
        target.etContactName = Utils.findRequiredViewAsType(source, Id.et_aircraft_contact_name, "field 'etContactName'", MaterialEditText.class);
        target.lvPassenger = Utils.findRequiredViewAsType(source, Id.lv_passenger, "field 'lvPassenger'", NoScrollListView.class);
        target.tvTicketCount = Utils.findRequiredViewAsType(source, Id.tv_aircraft_ticket_count, "field 'tvTicketCount'", TextView.class);
        target.tvTicketPrice = Utils.findRequiredViewAsType(source, Id.tv_ticket_order_price, "field 'tvTicketPrice'", TextView.class);
        target.tvFlightFee = Utils.findRequiredViewAsType(source, Id.tv_flight_fee, "field 'tvFlightFee'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, Id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, Id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, Id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.layout_insurance = Utils.findRequiredViewAsType(source, Id.layout_insurance, "field 'layout_insurance'", LinearLayout.class);
        // This lookup checks only that the view exists. Nothing is cast, so a view of any type
        // with this id is accepted.
        target.layout_baoxiao = Utils.findRequiredView(source, Id.layout_baoxiao, "field 'layout_baoxiao'");

        // The view is found once and used for both the field and the listener. The description
        // names both, so a missing view's error says which binding needed it.
        View baoxiaoInsurance = Utils.findRequiredView(source, Id.mSwitchCompat_baoxiao, "field 'mSwitchCompat' and method 'onBaoxiaoListener'");
        target.mSwitchCompat = Utils.castView(baoxiaoInsurance, Id.mSwitchCompat_baoxiao, "field 'mSwitchCompat'", SwitchCompat.class);
        this.baoxiaoSwitch = baoxiaoInsurance;
        ((CompoundButton) baoxiaoInsurance).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onBaoxiaoListener(isChecked);
            }
        });

        View receiveAddress = Utils.findRequiredView(source, Id.tv_receive_address, "field 'tvReceiveAddress' and method 'onClickListener'");
        target.tvReceiveAddress = Utils.castView(receiveAddress, Id.tv_receive_address, "field 'tvReceiveAddress'", TextView.class);
        this.receiveAddressView = receiveAddress;
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables, so a fast
        // double tap reaches the handler only once.
        receiveAddress.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                // All four clickable views call this same handler. It must tell them apart by the
                // view passed in, for example by its id.
                target.onClickListener(clickView);
            }
        });

        target.placeOrderLayout = Utils.findRequiredViewAsType(source, Id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);

        // No activity field is bound for this view. It is kept here only so its listener can be
        // removed.
        View aircraftView = Utils.findRequiredView(source, Id.tv_aircraft_info, "method 'onClickListener'");
        this.aircraftInfoView = aircraftView;
        aircraftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClickListener(clickView);
            }
        });

        View addPassenger = Utils.findRequiredView(source, Id.tv_add_passenger, "method 'onClickListener'");
        this.addPassengerView = addPassenger;
        addPassenger.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClickListener(clickView);
            }
        });

        View placeOrder = Utils.findRequiredView(source, Id.btn_place_order, "method 'onClickListener'");
        this.placeOrderView = placeOrder;
        placeOrder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClickListener(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        // Target is read and set to null before anything is cleared. A second call then hits the
        // guard and throws instead of clearing again.
        AircraftOrderActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mMobileLayout = null;
        target.etContactName = null;
        target.lvPassenger = null;
        target.tvTicketCount = null;
        target.tvTicketPrice = null;
        target.tvFlightFee = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.layout_insurance = null;
        target.layout_baoxiao = null;
        target.mSwitchCompat = null;
        target.tvReceiveAddress = null;
        target.placeOrderLayout = null;

        ((CompoundButton) this.baoxiaoSwitch).setOnCheckedChangeListener(null);
        this.baoxiaoSwitch = null;

        this.receiveAddressView.setOnClickListener(null);
        this.receiveAddressView = null;
        this.aircraftInfoView.setOnClickListener(null);
        this.aircraftInfoView = null;
        this.addPassengerView.setOnClickListener(null);
        this.addPassengerView = null;
        this.placeOrderView.setOnClickListener(null);
        this.placeOrderView = null;
    }
}
