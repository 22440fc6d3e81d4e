/*
 * Connects BaseFlightActivity's toolbar, refresh layout, date switchers, filter views and flight
 * list to a root view. It also wires the three date views to the activity's single onClickListener
 * and reads one dimension resource. The three clickable views are kept in fields so unbind can
 * detach their listeners. unbind then nulls every view field and clears the target, so a second
 * call throws.
 */
package com.prilalio.ticket.aircraft;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.TicketResources;

public class BaseFlightActivity_ViewBinding implements Unbinder {
    private BaseFlightActivity target;
    private View tvBeforeDayView;
    private View tvCurrentDateView;
    private View tvNextDayView;

    public BaseFlightActivity_ViewBinding(final BaseFlightActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, TicketResources.Id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, TicketResources.Id.mSwipeRefresh_flight, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        // One lookup serves both the field cast and the click wiring. The message names the field
        // and the method so a missing view is reported clearly.
        View view = Utils.findRequiredView(source, TicketResources.Id.tv_before_day, "field 'tvBeforeDay' and method 'onClickListener'");
        target.tvBeforeDay = Utils.castView(view, TicketResources.Id.tv_before_day, "field 'tvBeforeDay'", TextView.class);
        tvBeforeDayView = view;
        // DebouncingOnClickListener ignores a click that comes before the previous one's handling
        // has been released on the main thread, so a fast double tap does not run onClickListener
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The previous-day, current-date and next-day views all call the same method,
                // which has to tell them apart by the view passed in.
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, TicketResources.Id.tv_current_date, "field 'tvCurrentDate' and method 'onClickListener'");
        target.tvCurrentDate = Utils.castView(view, TicketResources.Id.tv_current_date, "field 'tvCurrentDate'", TextView.class);
        tvCurrentDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, TicketResources.Id.tv_next_day, "field 'tvNextDay' and method 'onClickListener'");
        target.tvNextDay = Utils.castView(view, TicketResources.Id.tv_next_day, "field 'tvNextDay'", TextView.class);
        tvNextDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.layout_choice = Utils.findRequiredView(source, TicketResources.Id.layout_choice, "field 'layout_choice'");
        target.tv_choice_conditions = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_choice_conditions, "field 'tv_choice_conditions'", TextView.class);
        target.tv_filter_one = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_filter_one, "field 'tv_filter_one'", AppCompatTextView.class);
        target.tv_filter_two = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_filter_two, "field 'tv_filter_two'", AppCompatTextView.class);
        target.tv_filter_three = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_filter_three, "field 'tv_filter_three'", AppCompatTextView.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, TicketResources.Id.rv_flight_schedule, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        // dimen_50 comes from the preference_height resource, not from a view, so unbind leaves it
        // as it is.
        target.dimen_50 = source.getContext().getResources().getDimensionPixelSize(TicketResources.Dimen.preference_height);
    }

    @Override
    public void unbind() {
        BaseFlightActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mSwipeRefresh = null;
        target.tvBeforeDay = null;
        target.tvCurrentDate = null;
        target.tvNextDay = null;
        target.layout_choice = null;
        target.tv_choice_conditions = null;
        target.tv_filter_one = null;
        target.tv_filter_two = null;
        target.tv_filter_three = null;
        target.mSuperRecyclerView = null;

        // Detaching the listeners drops their references to the activity, so the views no longer
        // keep the target reachable.
        this.tvBeforeDayView.setOnClickListener(null);
        this.tvBeforeDayView = null;
        this.tvCurrentDateView.setOnClickListener(null);
        this.tvCurrentDateView = null;
        this.tvNextDayView.setOnClickListener(null);
        this.tvNextDayView = null;
    }
}
