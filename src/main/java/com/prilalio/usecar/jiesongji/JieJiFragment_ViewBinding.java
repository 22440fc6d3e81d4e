/*
 * Connects the pickup fragment to its layout. The constructor looks up each required view by id
 * and stores most of them in the fragment's fields. It keeps every clickable view in a private
 * field so unbind can detach the listener later. unbind clears the fragment's fields and all
 * listeners and may run only once.
 */
package com.prilalio.usecar.jiesongji;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.usecar.R;

/**
 * Binds the pickup fragment's views; every clickable view routes to the single
 * target.onClickListener, which tells the views apart by id.
 */
public class JieJiFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind has run, which also marks the bindings as cleared.
     */
    private JieJiFragment target;

    /**
     * These handles exist only so unbind can remove the click listener. Several of them, such as
     * the passenger row, have no matching fragment field.
     */
    private View viewLayoutFlightNo;
    private View viewLayoutProgress;
    private View viewBtnCallCar;
    private View viewLayoutPassenger;
    private View viewIvBtnClear;
    private View viewLayoutFromTime;
    private View viewLayoutFromPlace;
    private View viewLayoutToPlace;
    private View viewLayoutValuationPrice;

    public JieJiFragment_ViewBinding(final JieJiFragment target, View source) {
        this.target = target;

        View view;
        // One debouncing listener instance is shared by all nine clickable views.
        DebouncingOnClickListener listener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        };
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // string names the field in that error.
        target.tvFlightNo = Utils.findRequiredViewAsType(source, R.id.tv_flight_no, "field 'tvFlightNo'", TextView.class);
        target.tvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_from_time, "field 'tvLeaveTime'", TextView.class);
        target.tvPassenger = Utils.findRequiredViewAsType(source, R.id.tv_passenger, "field 'tvPassenger'", TextView.class);
        target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from_place, "field 'tvFrom'", TextView.class);
        target.tvFlightArriveTime = Utils.findRequiredViewAsType(source, R.id.tv_flight_arrive_time, "field 'tvFlightArriveTime'", TextView.class);
        target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to_place, "field 'tvTo'", TextView.class);
        target.carTypeLayout = Utils.findRequiredViewAsType(source, R.id.car_type_layout, "field 'carTypeLayout'", HorizontalLayout.class);
        // view is reused: one lookup feeds the fragment field, the private handle and the
        // listener.
        view = Utils.findRequiredView(source, R.id.layout_flight_no, "field 'viewFlightNo' and method 'onClickListener'");
        target.viewFlightNo = view;
        viewLayoutFlightNo = view;
        view.setOnClickListener(listener);
        target.viewFreeWait = Utils.findRequiredView(source, R.id.layout_free_wait, "field 'viewFreeWait'");
        target.viewFlightNoHint = Utils.findRequiredView(source, R.id.tv_flight_no_hint, "field 'viewFlightNoHint'");
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_progress, "field 'layoutProgress' and method 'onClickListener'");
        target.layoutProgress = view;
        viewLayoutProgress = view;
        view.setOnClickListener(listener);
        target.tvCountCarPrice = Utils.findRequiredViewAsType(source, R.id.tv_count_price, "field 'tvCountCarPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_call_car, "field 'btnCallCar' and method 'onClickListener'");
        // The button is looked up once as a plain View for the listener and cast separately for
        // the typed field.
        target.btnCallCar = Utils.castView(view, R.id.btn_call_car, "field 'btnCallCar'", AppCompatButton.class);
        viewBtnCallCar = view;
        view.setOnClickListener(listener);
        // These views get a listener but no fragment field, so the fragment can tell them apart
        // only by id inside onClickListener.
        view = Utils.findRequiredView(source, R.id.layout_passenger, "method 'onClickListener'");
        viewLayoutPassenger = view;
        view.setOnClickListener(listener);
        view = Utils.findRequiredView(source, R.id.iv_btn_clear, "method 'onClickListener'");
        viewIvBtnClear = view;
        view.setOnClickListener(listener);
        view = Utils.findRequiredView(source, R.id.layout_from_time, "method 'onClickListener'");
        viewLayoutFromTime = view;
        view.setOnClickListener(listener);
        view = Utils.findRequiredView(source, R.id.layout_from_place, "method 'onClickListener'");
        viewLayoutFromPlace = view;
        view.setOnClickListener(listener);
        view = Utils.findRequiredView(source, R.id.layout_to_place, "method 'onClickListener'");
        viewLayoutToPlace = view;
        view.setOnClickListener(listener);
        view = Utils.findRequiredView(source, R.id.layout_valuation_price, "method 'onClickListener'");
        viewLayoutValuationPrice = view;
        view.setOnClickListener(listener);
    }

    @Override
    public void unbind() {
        JieJiFragment target = this.target;
        // A second call fails at once instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the check above catches any later call.
        this.target = null;

        target.tvFlightNo = null;
        target.tvLeaveTime = null;
        target.tvPassenger = null;
        target.tvFrom = null;
        target.tvFlightArriveTime = null;
        target.tvTo = null;
        target.carTypeLayout = null;
        target.viewFlightNo = null;
        target.viewFreeWait = null;
        target.viewFlightNoHint = null;
        target.tvPrice = null;
        target.layoutProgress = null;
        target.tvCountCarPrice = null;
        target.btnCallCar = null;

        // Removing the listeners drops the views' references to the listener that captured target.
        viewLayoutFlightNo.setOnClickListener(null);
        viewLayoutFlightNo = null;
        viewLayoutProgress.setOnClickListener(null);
        viewLayoutProgress = null;
        viewBtnCallCar.setOnClickListener(null);
        viewBtnCallCar = null;
        viewLayoutPassenger.setOnClickListener(null);
        viewLayoutPassenger = null;
        viewIvBtnClear.setOnClickListener(null);
        viewIvBtnClear = null;
        viewLayoutFromTime.setOnClickListener(null);
        viewLayoutFromTime = null;
        viewLayoutFromPlace.setOnClickListener(null);
        viewLayoutFromPlace = null;
        viewLayoutToPlace.setOnClickListener(null);
        viewLayoutToPlace = null;
        viewLayoutValuationPrice.setOnClickListener(null);
        viewLayoutValuationPrice = null;
    }
}
