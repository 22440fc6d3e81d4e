/*
 * Fills seven fields of a TrainTicketActivity from views found under a root view. It gives five
 * views a DebouncingOnClickListener. Each listener passes the clicked view to the same
 * onClickListener, so the activity must tell the sources apart by that view. Each lookup goes
 * through findRequiredView or findRequiredViewAsType with a description of the field or method it
 * serves, and that description is the text for a failed lookup.
 */
package com.prilalio.ticket.train;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.TicketResources.Id;

/**
 * Binds the views of a TrainTicketActivity and routes their clicks to it. unbind undoes the binding
 * and may run only once per instance.
 */
public class TrainTicketActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and nulled by unbind. A null value here is how unbind detects a
     * repeat call.
     */
    private TrainTicketActivity target;

    /**
     * The five click sources, kept so unbind can remove their listeners.
     */
    private View changeStationView;
    private View fromStationView;
    private View toFromStationView;
    private View leaveDateView;
    private View queryTicketView;

    public TrainTicketActivity_ViewBinding(final TrainTicketActivity target, View view) {
        this.target = target;
        // Supplier
        target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(view,        Id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
        // From Station
        target.tvFrom = Utils.findRequiredViewAsType(view, Id.tv_from_station, "field 'tvFrom'", TextView.class);
        // To Station
        target.tvTo = Utils.findRequiredViewAsType(view, Id.tv_to_station, "field 'tvTo'", TextView.class);
        // Change Station
        changeStationView = Utils.findRequiredView(view, Id.iv_change_station, "field 'changeStation' and method 'onClickListener'");
        // The swap icon is both an activity field and a click source. The other four click sources
        // are held only here, so unbind can detach them.
        target.changeStation = changeStationView;
        changeStationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        // Leave Date
        target.tvLeaveDate = Utils.findRequiredViewAsType(view, Id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);

        // The switch and the recent-query layout are only stored, with no listener attached here.
        target.mSwitchTrain = Utils.findRequiredViewAsType(view, Id.switch_train_best, "field 'mSwitchTrain'", SwitchCompat.class);
        target.layoutRecentQuery = Utils.findRequiredView(view, Id.layout_recent_query, "field 'layoutRecentQuery'");
        // Click from station
        fromStationView = Utils.findRequiredView(view, Id.layout_from_station, "method 'onClickListener'");
        fromStationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        // Click to station
        toFromStationView = Utils.findRequiredView(view, Id.layout_to_from_station, "method 'onClickListener'");
        toFromStationView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // Click leave date
        leaveDateView = Utils.findRequiredView(view, Id.layout_action_leave_date, "method 'onClickListener'");
        leaveDateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // Click query ticket
        queryTicketView = Utils.findRequiredView(view, Id.btn_query_ticket, "method 'onClickListener'");
        queryTicketView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TrainTicketActivity target = this.target;
        // A second call fails here, before anything is changed, because the first call nulled
        // target on the next line.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Drops the activity's references to its seven bound views.
        target.suppliersHorizontalLayout = null;
        target.tvFrom = null;
        target.tvTo = null;
        target.changeStation = null;
        target.tvLeaveDate = null;
        target.mSwitchTrain = null;
        target.layoutRecentQuery = null;
        // Each listener is removed before its reference is dropped, so after unbind these views no
        // longer call into the activity.
        changeStationView.setOnClickListener(null);
        changeStationView = null;
        fromStationView.setOnClickListener(null);
        fromStationView = null;
        toFromStationView.setOnClickListener(null);
        toFromStationView = null;
        leaveDateView.setOnClickListener(null);
        leaveDateView = null;
        queryTicketView.setOnClickListener(null);
        queryTicketView = null;
    }
}
