/*
 * Looks up the seat-choice screen's views and stores them in fields of the target activity. The
 * clicks from the previous-day, current-date, next-day and train-schedule views all go to the
 * target's single onClickListener method. The constructor does the lookups and attaches the
 * listeners, and unbind undoes both by nulling the fields and removing the listeners. Call unbind
 * once, and only after the constructor has run: a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class ChoiceTrainSeatActivity_ViewBinding<T extends ChoiceTrainSeatActivity> implements Unbinder {
    /**
     * Kept so that unbind can reach the activity's fields. unbind sets it to null as its last
     * step, and that null is how a repeated unbind call is detected.
     */
    protected T target;

    /**
     * The clickable views are also kept here because unbind must remove their listeners. The
     * schedule layout is stored only here and has no field on the target.
     */
    private View beforeDayView;

    private View currentDateView;

    private View nextDayView;

    private View trainTimeScheduleView;

    @UiThread
    public ChoiceTrainSeatActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws an exception naming the field if the id is absent from
        // source or the view has the wrong type. Binding stops at the first failure, and fields
        // assigned before it stay set.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvFromStationName = Utils.findRequiredViewAsType(source, R.id.tv_from_station_name, "field 'tvFromStationName'", TextView.class);
        target.tvLeaveTime = Utils.findRequiredViewAsType(source, R.id.tv_leave_time, "field 'tvLeaveTime'", TextView.class);
        target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
        target.tvUseTime = Utils.findRequiredViewAsType(source, R.id.tv_use_time, "field 'tvUseTime'", TextView.class);
        target.tvToStationName = Utils.findRequiredViewAsType(source, R.id.tv_to_station_name, "field 'tvToStationName'", TextView.class);
        target.tvToTime = Utils.findRequiredViewAsType(source, R.id.tv_to_time, "field 'tvToTime'", TextView.class);
        target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);

        View view;
        // The view is looked up once as a plain View and then cast for the field, so the same
        // instance fills tvBeforeDay and receives the click listener.
        view = Utils.findRequiredView(source, R.id.tv_before_day, "field 'tvBeforeDay' and method 'onClickListener'");
        target.tvBeforeDay = Utils.castView(view, R.id.tv_before_day, "field 'tvBeforeDay'", TextView.class);
        beforeDayView = view;
        // The debouncing listener drops clicks that arrive before the previous click has been
        // released on the main thread, so a quick double tap reaches onClickListener only once.
        // The tapped view is the only argument passed on, so it alone identifies which control was
        // used.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_current_date, "field 'tvCurrentDate' and method 'onClickListener'");
        target.tvCurrentDate = Utils.castView(view, R.id.tv_current_date, "field 'tvCurrentDate'", TextView.class);
        currentDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next_day, "field 'tvNextDay' and method 'onClickListener'");
        target.tvNextDay = Utils.castView(view, R.id.tv_next_day, "field 'tvNextDay'", TextView.class);
        nextDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });

        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);

        // This layout only needs a click handler, so it is neither cast nor assigned to the
        // target.
        view = Utils.findRequiredView(source, R.id.layout_train_time_schedule, "method 'onClickListener'");
        trainTimeScheduleView = view;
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
        // This check must come first. Without it, a repeated call would reach the listener removal
        // below, where the stored views are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

        // Each anonymous listener captures target, so removing the listeners stops these views
        // from keeping the activity reachable after it is gone.
        beforeDayView.setOnClickListener(null);
        beforeDayView = null;
        currentDateView.setOnClickListener(null);
        currentDateView = null;
        nextDayView.setOnClickListener(null);
        nextDayView = null;
        trainTimeScheduleView.setOnClickListener(null);
        trainTimeScheduleView = null;

        this.target = null;
    }
}
