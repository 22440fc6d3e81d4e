/*
 * Binds the order screen's views to fields of a TrainOrderActivity, routes four clickable views to
 * its onClickListener, and undoes both in unbind. The constructor looks up every view in the given
 * source hierarchy and fails if one is missing. The four click targets are also kept in private
 * fields so unbind can detach their listeners. unbind must follow the constructor exactly once: it
 * clears the target reference and throws on a second call.
 */
package com.prilalio.ticket.train;

import android.support.v7.widget.Toolbar;
import android.view.View;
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

import com.prilalio.ticket.R;

public class TrainOrderActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the binding as cleared, which is how a
     * repeated unbind is detected.
     */
    private TrainOrderActivity target;

    /**
     * Click-target views are kept here only so unbind can remove their listeners; the activity
     * holds no field for them.
     */
    private View viewPlaceOrder;
    private View viewTimeSchedule;
    private View viewTicketInfo;
    private View viewAddPassenger;

    public TrainOrderActivity_ViewBinding(final TrainOrderActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws instead of returning null when the id is absent from source, and the
        // string names the field in that error. The typed variant also fails if the view is not of
        // the given class, so a layout mismatch surfaces at bind time rather than as a later
        // NullPointerException.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvFromStationName = Utils.findRequiredViewAsType(source, R.id.tv_from_station_name, "field 'tvFromStationName'", TextView.class);
        target.tvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_time, "field 'tvLeaveTime'", TextView.class);
        target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
        target.tvUseTime = Utils.findRequiredViewAsType(source, R.id.tv_use_time, "field 'tvUseTime'", TextView.class);
        target.tvToStationName = Utils.findRequiredViewAsType(source, R.id.tv_to_station_name, "field 'tvToStationName'", TextView.class);
        target.tvToTime = Utils.findRequiredViewAsType(source, R.id.tv_to_time, "field 'tvToTime'", TextView.class);
        target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
        target.lvPassenger = Utils.findRequiredViewAsType(source, R.id.lv_passenger, "field 'lvPassenger'", NoScrollListView.class);
        target.layout_insurance = Utils.findRequiredViewAsType(source, R.id.layout_insurance, "field 'layout_insurance'", LinearLayout.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout_train, "field 'mMobileLayout'", MobileLayout.class);
        target.etContactName = Utils.findRequiredViewAsType(source, R.id.et_train_contact_name, "field 'etContactName'", MaterialEditText.class);
        target.tvTicketFrom = Utils.findRequiredViewAsType(source, R.id.tv_train_ticket_from, "field 'tvTicketFrom'", TextView.class);
        target.tvSeatName = Utils.findRequiredViewAsType(source, R.id.tv_train_seat_label, "field 'tvSeatName'", TextView.class);
        target.tvTicketCount = Utils.findRequiredViewAsType(source, R.id.tv_train_tickets_count, "field 'tvTicketCount'", TextView.class);
        target.tvTicketPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_order_price, "field 'tvTicketPrice'", TextView.class);
        target.tvTicketFee = Utils.findRequiredViewAsType(source, R.id.tv_ticket_fee, "field 'tvTicketFee'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
        // The reused local view carries each click target in turn; storing it in its own field
        // before moving on is what lets unbind reach it later.
        view = Utils.findRequiredView(source, R.id.layout_train_time_schedule, "method 'onClickListener'");
        viewTimeSchedule = view;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier one is
        // still being dispatched, then forwards to the activity's single handler, which tells the
        // four sources apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ticket_info, "method 'onClickListener'");
        viewTicketInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_add_passenger, "method 'onClickListener'");
        viewAddPassenger = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'onClickListener'");
        viewPlaceOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying to a local before clearing the field lets the rest of the method keep using the
        // activity while this.target already reads null.
        TrainOrderActivity target = this.target;
        // A second call lands here because the first call nulled the field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the activity's references to the layout's views, so they
        // are not touched after the screen is torn down.
        target.toolbar = null;
        target.tvFromStationName = null;
        target.tvLeaveTime = null;
        target.tvLeaveDate = null;
        target.tvUseTime = null;
        target.tvToStationName = null;
        target.tvToTime = null;
        target.tvToDate = null;
        target.lvPassenger = null;
        target.layout_insurance = null;
        target.mMobileLayout = null;
        target.etContactName = null;
        target.tvTicketFrom = null;
        target.tvSeatName = null;
        target.tvTicketCount = null;
        target.tvTicketPrice = null;
        target.tvTicketFee = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.placeOrderLayout = null;

        // Removing listeners matters because each anonymous listener captures the activity;
        // leaving them set would keep it reachable from the views.
        viewTimeSchedule.setOnClickListener(null);
        viewTimeSchedule = null;
        viewTicketInfo.setOnClickListener(null);
        viewTicketInfo = null;
        viewAddPassenger.setOnClickListener(null);
        viewAddPassenger = null;
        viewPlaceOrder.setOnClickListener(null);
        viewPlaceOrder = null;
    }
}
