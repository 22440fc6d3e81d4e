/*
 * Looks up the seat screen's header, date-bar, refresh and list views under a source view and
 * stores them in ChoiceTrainSeatActivity's fields. It also sends clicks on the previous-day, date,
 * next-day and schedule views to the activity's single onClickListener, which tells them apart by
 * view id. The clickable views are kept in this object so unbind can detach their listeners after
 * nulling the fields. The constructor runs once, and unbind may run at most once after it.
 */
package com.prilalio.ticket.train;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.R;

public class ChoiceTrainSeatActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; null after unbind, which makes a second unbind throw.
     */
    private ChoiceTrainSeatActivity target;

    /**
     * Views that received click listeners, kept only so unbind can remove those listeners.
     */
    private View tvBeforeDayView;
    private View tvCurrentDateView;
    private View tvNextDayView;
    private View layoutScheduleView;

    /**
     * Every lookup fails with an exception naming the field or method if the id is missing or the
     * view has the wrong type.
     */
    public ChoiceTrainSeatActivity_ViewBinding(final ChoiceTrainSeatActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvFromStationName = Utils.findRequiredViewAsType(source, R.id.tv_from_station_name, "field 'tvFromStationName'", TextView.class);
        target.tvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_time, "field 'tvLeaveTime'", TextView.class);
        target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
        target.tvUseTime = Utils.findRequiredViewAsType(source, R.id.tv_use_time, "field 'tvUseTime'", TextView.class);
        target.tvToStationName = Utils.findRequiredViewAsType(source, R.id.tv_to_station_name, "field 'tvToStationName'", TextView.class);
        target.tvToTime = Utils.findRequiredViewAsType(source, R.id.tv_to_time, "field 'tvToTime'", TextView.class);
        target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
        // findRequiredView followed by castView lets the same view be stored in the field and
        // given the click listener, and the description names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.tv_before_day, "field 'tvBeforeDay' and method 'onClickListener'");
        target.tvBeforeDay = Utils.castView(view, R.id.tv_before_day, "field 'tvBeforeDay'", TextView.class);
        tvBeforeDayView = view;
        // The debouncing listener filters rapid repeat clicks before forwarding to the activity,
        // which also applies its own fast double-click check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_current_date, "field 'tvCurrentDate' and method 'onClickListener'");
        target.tvCurrentDate = Utils.castView(view, R.id.tv_current_date, "field 'tvCurrentDate'", TextView.class);
        tvCurrentDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next_day, "field 'tvNextDay' and method 'onClickListener'");
        target.tvNextDay = Utils.castView(view, R.id.tv_next_day, "field 'tvNextDay'", TextView.class);
        tvNextDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        // The schedule layout has no field in the activity; it is looked up only to attach the
        // click handler, and its id is the first case that onClickListener checks.
        view = Utils.findRequiredView(source, R.id.layout_train_time_schedule, "method 'onClickListener'");
        layoutScheduleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChoiceTrainSeatActivity target = this.target;
        // The target is copied and then nulled, so the fields below are cleared through the local
        // copy and a repeated call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvFromStationName = null;
        target.tvLeaveTime = null;
        target.tvLeaveDate = null;
        target.tvUseTime = null;
        target.tvToStationName = null;
        target.tvToTime = null;
        target.tvToDate = null;
        target.tvBeforeDay = null;
        target.tvCurrentDate = null;
        target.tvNextDay = null;
        target.mSwipeRefresh = null;
        target.mSuperRecyclerView = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // capture the activity, after unbinding.
        tvBeforeDayView.setOnClickListener(null);
        tvBeforeDayView = null;
        tvCurrentDateView.setOnClickListener(null);
        tvCurrentDateView = null;
        tvNextDayView.setOnClickListener(null);
        tvNextDayView = null;
        layoutScheduleView.setOnClickListener(null);
        layoutScheduleView = null;
    }
}
