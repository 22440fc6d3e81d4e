/*
 * Binds the views of ScenicOrderActivity's layout into the activity's fields and routes their
 * clicks to its handler methods, in the Butter Knife binding pattern. The constructor looks up
 * each required view by id in the source view and writes it into the target field. For each
 * clickable view it also installs a DebouncingOnClickListener that calls the matching target
 * method. References to the clickable views are kept here so that unbind can detach their
 * listeners afterwards. unbind undoes both the field assignments and the listeners, and may only
 * be called once per binding.
 */
package com.prilalio.scenic;

import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.mobile.MobileLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ScenicOrderActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks a binding already released,
     * which unbind turns into an IllegalStateException.
     */
    private ScenicOrderActivity target;
    /**
     * Each of these fields holds a view that received a click listener, so that unbind can reset
     * its listener to null; views bound only as fields need no entry here.
     */
    private View placeOrderView;
    private View playerInfoView;
    private View addSomethingView;
    private View todayView;
    private View moreDateView;
    private View tomorrowView;
    private View noticesView;

    /**
     * Every lookup uses the required variants, which throw an exception naming the quoted field or
     * method when the id is absent from source. The layout must therefore contain all of these ids
     * for binding to succeed.
     */
    public ScenicOrderActivity_ViewBinding(final ScenicOrderActivity target, View source) {
        this.target = target;
        target.tvTicketName = Utils.findRequiredViewAsType(source, R.id.tv_ticket_name, "field 'tvTicketName'", TextView.class);
        target.tvTicketPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_price, "field 'tvTicketPrice'", TextView.class);
        // The today layout is both stored on the target and wired to todayPrice; tomorrow and
        // more-date repeat the pattern, each calling its own price method.
        View todayLayout = Utils.findRequiredView(source, R.id.layout_today, "field 'layout_today' and method 'todayPrice'");
        target.layout_today = todayLayout;
        this.todayView = todayLayout;
        // DebouncingOnClickListener suppresses repeat clicks in quick succession, so a double tap
        // reaches todayPrice once.
        todayLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.todayPrice();
            }
        });
        target.tvToadyPrice = Utils.findRequiredViewAsType(source, R.id.tv_today_price, "field 'tvToadyPrice'", TextView.class);
        View tomorrowLayout = Utils.findRequiredView(source, R.id.layout_tomorrow, "field 'layout_tomorrow' and method 'tomorrowPrice'");
        target.layout_tomorrow = tomorrowLayout;
        this.tomorrowView = tomorrowLayout;
        tomorrowLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.tomorrowPrice();
            }
        });
        target.tvTomorrowPrice = Utils.findRequiredViewAsType(source, R.id.tv_tomorrow_price, "field 'tvTomorrowPrice'", TextView.class);
        View moreDateLayout = Utils.findRequiredView(source, R.id.layout_more_date, "field 'layout_more_date' and method 'moreDatePrice'");
        target.layout_more_date = moreDateLayout;
        this.moreDateView = moreDateLayout;
        moreDateLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.moreDatePrice();
            }
        });
        target.tvMoreDate = Utils.findRequiredViewAsType(source, R.id.tv_more_date, "field 'tvMoreDate'", TextView.class);
        target.tvMoreDatePrice = Utils.findRequiredViewAsType(source, R.id.tv_more_date_price, "field 'tvMoreDatePrice'", TextView.class);
        target.tvTicketCount = Utils.findRequiredViewAsType(source, R.id.tv_ticket_count, "field 'tvTicketCount'", TextView.class);
        // findRequiredViewAsType casts the found view to the project's widget class, so a layout
        // element of another type fails here rather than at first use.
        target.mIncAndDecButton = Utils.findRequiredViewAsType(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
        target.tvPlayerName = Utils.findRequiredViewAsType(source, R.id.tv_player_name, "field 'tvPlayerName'", TextView.class);
        target.tvPlayerIdCard = Utils.findRequiredViewAsType(source, R.id.tv_player_id_card, "field 'tvPlayerIdCard'", TextView.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.tvTicketCountPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_count_price, "field 'tvTicketCountPrice'", TextView.class);
        target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
        // The notices text, the add-something view and the player-info layout share one handler,
        // onClickListener(v). It receives the clicked view so it can tell the three apart by id;
        // none of them is stored on the target.
        View notices = Utils.findRequiredView(source, R.id.tv_scenic_notices, "method 'onClickListener'");
        this.noticesView = notices;
        notices.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        View addSomething = Utils.findRequiredView(source, R.id.view_add_something, "method 'onClickListener'");
        this.addSomethingView = addSomething;
        addSomething.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        View playerInfo = Utils.findRequiredView(source, R.id.layout_scenic_player_info, "method 'onClickListener'");
        this.playerInfoView = playerInfo;
        playerInfo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        // The place-order button only gets a listener; the PlaceOrderLayout around it was bound
        // above as a field.
        View placeOrder = Utils.findRequiredView(source, R.id.btn_place_order, "method 'onPlaceOrder'");
        this.placeOrderView = placeOrder;
        placeOrder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlaceOrder();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target to a local and nulling the field first makes a second unbind call fail
        // fast instead of touching the views again.
        ScenicOrderActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Clearing the target's fields drops the activity's references to the views of a layout
        // that is going away.
        target.tvTicketName = null;
        target.tvTicketPrice = null;
        target.layout_today = null;
        target.tvToadyPrice = null;
        target.layout_tomorrow = null;
        target.tvTomorrowPrice = null;
        target.layout_more_date = null;
        target.tvMoreDate = null;
        target.tvMoreDatePrice = null;
        target.tvTicketCount = null;
        target.mIncAndDecButton = null;
        target.tvPlayerName = null;
        target.tvPlayerIdCard = null;
        target.mMobileLayout = null;
        target.tvTicketCountPrice = null;
        target.mPromotionLayout = null;
        target.tvCouponReduce = null;
        target.tvPromotionReduce = null;
        target.placeOrderLayout = null;
        // Each clickable view has its listener removed before its reference is dropped, because
        // the anonymous listeners capture target and would otherwise keep the activity reachable
        // from those views.
        this.todayView.setOnClickListener(null);
        this.todayView = null;
        this.tomorrowView.setOnClickListener(null);
        this.tomorrowView = null;
        this.moreDateView.setOnClickListener(null);
        this.moreDateView = null;
        this.noticesView.setOnClickListener(null);
        this.noticesView = null;
        this.addSomethingView.setOnClickListener(null);
        this.addSomethingView = null;
        this.playerInfoView.setOnClickListener(null);
        this.playerInfoView = null;
        this.placeOrderView.setOnClickListener(null);
        this.placeOrderView = null;
    }
}
