/*
 * Binds the drop-off fragment's views. It fills nine fields and routes clicks on seven views to
 * the fragment's single onClickListener, which must tell the views apart by id. Clicks go through
 * DebouncingOnClickListener, which drops a repeat click that comes in before the first is handled.
 * Each clickable view is also kept in a private field so unbind can remove its listener. unbind
 * may be called only once. After it runs, the fragment's view fields are null.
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

public class SongJiFragment_ViewBinding implements Unbinder {
    private SongJiFragment target;

    /**
     * These private references exist only so that unbind can remove the click listeners. Four of
     * these views have no field in the fragment.
     */
    private View viewLayoutProgress;
    private View viewBtnCallCar;
    private View viewLayoutPassenger;
    private View viewLayoutFromTime;
    private View viewLayoutFromPlace;
    private View viewLayoutToPlace;
    private View viewLayoutValuationPrice;

    public SongJiFragment_ViewBinding(final SongJiFragment target, View source) {
        this.target = target;

        View view;
        target.tvPassenger = Utils.findRequiredViewAsType(source, R.id.tv_passenger, "field 'tvPassenger'", TextView.class);
        target.tvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_time, "field 'tvLeaveTime'", TextView.class);
        target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from_place, "field 'tvFrom'", TextView.class);
        target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to_place, "field 'tvTo'", TextView.class);
        target.carTypeLayout = Utils.findRequiredViewAsType(source, R.id.mHorizontalLayout_car_type, "field 'carTypeLayout'", HorizontalLayout.class);
        // layoutProgress is both a fragment field and a click source, so it is stored twice: once
        // on the target and once here.
        view = Utils.findRequiredView(source, R.id.layout_progress, "field 'layoutProgress' and method 'onClickListener'");
        target.layoutProgress = view;
        viewLayoutProgress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.tvCountCarPrice = Utils.findRequiredViewAsType(source, R.id.tv_count_car_price, "field 'tvCountCarPrice'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_car_price, "field 'tvPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_call_car, "field 'btnCallCar' and method 'onClickListener'");
        // The required view is looked up first, then cast to AppCompatButton. The uncast View is
        // still what gets the listener and is kept for unbind.
        target.btnCallCar = Utils.castView(view, R.id.btn_call_car, "field 'btnCallCar'", AppCompatButton.class);
        viewBtnCallCar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        // From here on the layouts are click targets only. The fragment gets no field for them,
        // and each click calls the same handler as the others.
        view = Utils.findRequiredView(source, R.id.layout_passenger, "method 'onClickListener'");
        viewLayoutPassenger = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_from_time, "method 'onClickListener'");
        viewLayoutFromTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_from_place, "method 'onClickListener'");
        viewLayoutFromPlace = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_to_place, "method 'onClickListener'");
        viewLayoutToPlace = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_valuation_price, "method 'onClickListener'");
        viewLayoutValuationPrice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is taken and set to null before any cleanup, so a second call fails at once
        // with IllegalStateException instead of clearing twice.
        SongJiFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPassenger = null;
        target.tvLeaveTime = null;
        target.tvFrom = null;
        target.tvTo = null;
        target.carTypeLayout = null;
        target.layoutProgress = null;
        target.tvCountCarPrice = null;
        target.tvPrice = null;
        target.btnCallCar = null;

        // Removing each listener breaks the link from the views back to the fragment through the
        // anonymous listeners that hold target.
        viewLayoutProgress.setOnClickListener(null);
        viewLayoutProgress = null;
        viewBtnCallCar.setOnClickListener(null);
        viewBtnCallCar = null;
        viewLayoutPassenger.setOnClickListener(null);
        viewLayoutPassenger = null;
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
