/*
 * Connects SpecialCarActivity's view fields to the views with matching ids inside a source view,
 * and routes clicks on six of them to the activity's methods. The constructor looks up each id,
 * casts it where the field has a narrower type and stores it on the target. For each clickable
 * view it also keeps its own reference, so that unbind can later detach the listener. unbind can
 * succeed only once: it clears the target's fields and all six listeners, and a second call
 * throws.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import prilalio.common.widget.ContentLoadingProgressBar;

public class SpecialCarActivity_ViewBinding<T extends SpecialCarActivity> implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    protected T target;
    /**
     * Each of these six fields holds a view that received a click listener, kept only so that
     * unbind can remove that listener.
     */
    private View followLocationView;
    private View fromView;
    private View toView;
    private View leaveTimeView;
    private View priceInfoView;
    private View callCarView;

    @UiThread
    public SpecialCarActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The required lookups throw an IllegalStateException that names the field when the id is
        // missing from source or has the wrong type, so the layout and the activity's fields must
        // stay in step.
        target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
        target.layoutNearlyCars = Utils.findRequiredView(source, R.id.layout_nearly_cars, "field 'layoutNearlyCars'");
        target.tvCars = Utils.findRequiredViewAsType(source, R.id.tv_location_tips, "field 'tvCars'", TextView.class);
        target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
        // Reused for each clickable view: it is found once, cast to the field's type with castView
        // where needed, and kept for unbind.
        View view;
        view = Utils.findRequiredView(source, R.id.iv_btn_follow_location, "field 'btnFollowLocation' and method 'followLocation'");
        target.btnFollowLocation = view;
        followLocationView = view;
        // DebouncingOnClickListener drops a repeat click that arrives before the first one has
        // been handled, so a double tap does not call followLocation twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.followLocation();
            }
        });
        target.main_content = Utils.findRequiredView(source, R.id.main_content, "field 'main_content'");
        // The description names both the field and the method, so a missing-id error shows which
        // binding failed.
        view = Utils.findRequiredView(source, R.id.tv_special_car_from, "field 'tvFrom' and method 'choseFrom'");
        target.tvFrom = Utils.castView(view, R.id.tv_special_car_from, "field 'tvFrom'", TextView.class);
        fromView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseFrom();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_special_car_to, "field 'tvTo' and method 'choseTo'");
        target.tvTo = Utils.castView(view, R.id.tv_special_car_to, "field 'tvTo'", TextView.class);
        toView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseTo();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_special_car_leave_time, "field 'tvLeaveTime' and method 'choiceLeaveTime'");
        target.tvLeaveTime = Utils.castView(view, R.id.tv_special_car_leave_time, "field 'tvLeaveTime'", TextView.class);
        leaveTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choiceLeaveTime();
            }
        });
        target.carTypeHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.carTypeHorizontalLayout, "field 'carTypeHorizontalLayout'", HorizontalLayout.class);
        view = Utils.findRequiredView(source, R.id.layout_price_info, "field 'viewPriceInfo' and method 'lookPriceDetail'");
        target.viewPriceInfo = view;
        priceInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.lookPriceDetail();
            }
        });
        target.tvCostPrice = Utils.findRequiredViewAsType(source, R.id.tv_cost_price, "field 'tvCostPrice'", TextView.class);
        target.tvCouponTips = Utils.findRequiredViewAsType(source, R.id.tv_coupon_tips, "field 'tvCouponTips'", TextView.class);
        target.tvReducePrice = Utils.findRequiredViewAsType(source, R.id.tv_reduce_price, "field 'tvReducePrice'", TextView.class);
        // The call-car button calls the activity's own placeOrder(), not a presenter method.
        view = Utils.findRequiredView(source, R.id.btn_call_zhuanche, "field 'btnCallCar' and method 'placeOrder'");
        target.btnCallCar = Utils.castView(view, R.id.btn_call_zhuanche, "field 'btnCallCar'", AppCompatButton.class);
        callCarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        // Kept in a local because this.target is cleared first; clearing it first makes a repeat
        // call reach the throw.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from holding these views after unbinding.
        target.suppliersHorizontalLayout = null;
        target.layoutNearlyCars = null;
        target.tvCars = null;
        target.mContentLoadingProgressBar = null;
        target.btnFollowLocation = null;
        target.main_content = null;
        target.tvFrom = null;
        target.tvTo = null;
        target.tvLeaveTime = null;
        target.carTypeHorizontalLayout = null;
        target.viewPriceInfo = null;
        target.tvCostPrice = null;
        target.tvCouponTips = null;
        target.tvReducePrice = null;
        target.btnCallCar = null;

        // The listeners capture target, so they are detached as well; otherwise a view that still
        // holds them would keep the activity reachable.
        followLocationView.setOnClickListener(null);
        followLocationView = null;
        fromView.setOnClickListener(null);
        fromView = null;
        toView.setOnClickListener(null);
        toView = null;
        leaveTimeView.setOnClickListener(null);
        leaveTimeView = null;
        priceInfoView.setOnClickListener(null);
        priceInfoView = null;
        callCarView.setOnClickListener(null);
        callCarView = null;
    }
}
