package com.prilalio.ticket.train;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.prilalio.ticket.TicketResources.Id;

/**
 * Binds the views of a TrainTicketActivity and routes their clicks to it. np undoes the binding
 * and may run only once per instance.
 */
public class TrainTicketActivity_ViewBinding implements Unbinder {

    private TrainTicketActivity target;

    private View changeStationView;
    private View fromStationView;
    private View toFromStationView;
    private View leaveDateView;
    private View queryTicketView;

    /**
     * Every click registered below goes to the single target.onClickListener, so the activity must
     * tell the sources apart by the clicked view.
     */
    public TrainTicketActivity_ViewBinding(final TrainTicketActivity target, View view) {
        this.target = target;
        // Supplier
        target.suppliersHorizontalLayout = b_2.a(view,        Id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
        // From Station
        target.tvFrom = b_2.a(view, Id.tv_from_station, "field 'tvFrom'", TextView.class);
        // To Station
        target.tvTo = b_2.a(view, Id.tv_to_station, "field 'tvTo'", TextView.class);
        // Change Station
        changeStationView = b_2.b(view, Id.iv_change_station, "field 'changeStation' and method 'onClickListener'");
        // The swap icon is both an activity field and a click source. The other four click sources
        // are held only here, so np can detach them.
        target.changeStation = changeStationView;
        changeStationView.setOnClickListener(new a_2() {
            @Override
            public void cm(View v) {
                target.onClickListener(v);
            }
        });
        // Leave Date
        target.tvLeaveDate = b_2.a(view, Id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);

        target.mSwitchTrain = b_2.a(view, Id.switch_train_best, "field 'mSwitchTrain'", SwitchCompat.class);
        // The recent-query layout is bound as a field only and gets no listener here.
        target.layoutRecentQuery = b_2.b(view, Id.layout_recent_query, "field 'layoutRecentQuery'");
        // Click from station
        fromStationView = b_2.b(view, Id.layout_from_station, "method 'onClickListener'");
        fromStationView.setOnClickListener(new a_2() {
            @Override
            public void cm(View v) {
                target.onClickListener(v);
            }
        });
        // Click to station
        toFromStationView = b_2.b(view, Id.layout_to_from_station, "method 'onClickListener'");
        toFromStationView.setOnClickListener(new a_2() {
            @Override
            public void cm(View p0) {
                target.onClickListener(p0);
            }
        });
        // Click leave date
        leaveDateView = b_2.b(view, Id.layout_action_leave_date, "method 'onClickListener'");
        leaveDateView.setOnClickListener(new a_2() {
            @Override
            public void cm(View p0) {
                target.onClickListener(p0);
            }
        });
        // Click query ticket
        queryTicketView = b_2.b(view, Id.btn_query_ticket, "method 'onClickListener'");
        queryTicketView.setOnClickListener(new a_2() {
            @Override
            public void cm(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    public void np() {
        TrainTicketActivity target = this.target;
        // A second call fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.suppliersHorizontalLayout = null;
        target.tvFrom = null;
        target.tvTo = null;
        target.changeStation = null;
        target.tvLeaveDate = null;
        target.mSwitchTrain = null;
        target.layoutRecentQuery = null;
        // Listeners are removed before the references are dropped, so the views no longer hold
        // callbacks into the activity.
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
