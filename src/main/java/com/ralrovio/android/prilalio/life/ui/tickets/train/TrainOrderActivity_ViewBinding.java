/*
 * Binds the train order form to fields of the target activity: route and time labels, passenger
 * list, insurance and contact inputs, price lines, the promotion and coupon rows, and the confirm
 * button. Five views receive clicks: the coupon row, the confirm button, the schedule layout, the
 * ticket-info label and the add-passenger label. Each forwards the clicked view to the target's
 * onClickListener. The constructor must run before unbind, and unbind clears every field and
 * listener it set. A second unbind call throws instead of running twice.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.calbenor.widget.NoScrollListView;

public class TrainOrderActivity_ViewBinding<T extends TrainOrderActivity> implements Unbinder {
    /**
     * Set in the constructor and cleared at the end of unbind. That null is what the guard at the
     * start of unbind tests for.
     */
    protected T target;

    /**
     * These five fields hold every view that received a listener, so unbind can remove the
     * listeners. Three of them are never stored on the target at all.
     */
    private View couponLayoutView;

    private View placeOrderView;

    private View trainTimeScheduleView;

    private View ticketInfoView;

    private View addPassengerView;

    @UiThread
    public TrainOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws with the quoted field name if the id is missing from source or the
        // view cannot be cast to the given class. Binding therefore halts at the first bad view,
        // and the fields assigned before it stay set.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvFromStationName = Utils.findRequiredViewAsType(source, R.id.tv_from_station_name, "field 'tvFromStationName'", TextView.class);
        target.tvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_time, "field 'tvLeaveTime'", TextView.class);
        target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
        target.tvUseTime = Utils.findRequiredViewAsType(source, R.id.tv_use_time, "field 'tvUseTime'", TextView.class);
        target.tvToStationName = Utils.findRequiredViewAsType(source, R.id.tv_to_station_name, "field 'tvToStationName'", TextView.class);
        target.tvToTime = Utils.findRequiredViewAsType(source, R.id.tv_to_time, "field 'tvToTime'", TextView.class);
        target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
        // The passenger list, insurance container and mobile input use project and library widget
        // types. The layout must declare exactly these classes at these ids for the casts to
        // succeed.
        target.lvPassenger = Utils.findRequiredViewAsType(source, R.id.lv_passenger, "field 'lvPassenger'", NoScrollListView.class);
        target.layout_insurance = Utils.findRequiredViewAsType(source, R.id.layout_insurance, "field 'layout_insurance'", LinearLayout.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.etContactName = Utils.findRequiredViewAsType(source, R.id.et_train_contact_name, "field 'etContactName'", MaterialEditText.class);
        target.tvTicketFrom = Utils.findRequiredViewAsType(source, R.id.tv_train_ticket_from, "field 'tvTicketFrom'", TextView.class);
        target.tvSeatName = Utils.findRequiredViewAsType(source, R.id.tv_train_seat_label, "field 'tvSeatName'", TextView.class);
        target.tvTicketCount = Utils.findRequiredViewAsType(source, R.id.tv_train_tickets_count, "field 'tvTicketCount'", TextView.class);
        target.tvTicketPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_order_price, "field 'tvTicketPrice'", TextView.class);
        // layout_promotions is stored as a plain View without a type check, so any view at that id
        // is accepted.
        target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
        target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
        target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
        target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);

        View view;
        // The coupon row is stored both on the target as layoutCoupon and locally. The local copy
        // lets unbind remove its listener after the target field has been nulled.
        view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'onClickListener'");
        target.layoutCoupon = view;
        couponLayoutView = view;
        // All listeners here share one target method and pass only the clicked view. The
        // debouncing base class drops repeat clicks that arrive before the previous one has been
        // released, which keeps a fast double tap from reaching the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });

        // These fields sit between the click bindings only because lookups run in this order. A
        // failure here leaves the coupon row already bound with its listener attached.
        target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
        target.tvTicketFee = Utils.findRequiredViewAsType(source, R.id.tv_ticket_fee, "field 'tvTicketFee'", TextView.class);

        // The confirm button is looked up once, cast to Button for the field, and kept as a plain
        // View for unbind. Both references point to the same instance.
        view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'onClickListener'");
        target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
        placeOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });

        // The schedule layout, ticket-info label and add-passenger label only carry click
        // handlers. They exist solely in the private fields, and unbind needs those fields to
        // detach the listeners.
        view = Utils.findRequiredView(source, R.id.layout_train_time_schedule, "method 'onClickListener'");
        trainTimeScheduleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ticket_info, "method 'onClickListener'");
        ticketInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_add_passenger, "method 'onClickListener'");
        addPassengerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A repeated call throws here, before any view is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target's fields are nulled so that it holds no reference to the views after
        // unbinding.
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
        target.layout_promotions = null;
        target.tv_promotions_title = null;
        target.tv_promotions_tips = null;
        target.radioCheckState = null;
        target.tvPromotionReduce = null;
        target.layoutCoupon = null;
        target.mContentLoadingProgressBar = null;
        target.tvCoupon = null;
        target.tvCouponReduce = null;
        target.tvNeedPay = null;
        target.tvTicketFee = null;
        target.btnPlaceOrder = null;

        // Every anonymous listener captures target, so removing them breaks the link from the
        // views back to the activity. The order of these removals does not matter, but all five
        // must run.
        couponLayoutView.setOnClickListener(null);
        couponLayoutView = null;
        placeOrderView.setOnClickListener(null);
        placeOrderView = null;
        trainTimeScheduleView.setOnClickListener(null);
        trainTimeScheduleView = null;
        ticketInfoView.setOnClickListener(null);
        ticketInfoView = null;
        addPassengerView.setOnClickListener(null);
        addPassengerView = null;

        // Clearing target last makes any later unbind call fail the guard above.
        this.target = null;
    }
}
