/*
 * Binds the schedule screen's views to a TrainScheduleActivity, wires the previous-day,
 * current-date and next-day views to its onClickListener, and reads one dimension from resources
 * into the activity. Lookups throw when a view is missing, and unbind clears the fields and
 * listeners once, throwing if called again.
 */
package com.prilalio.ticket.train;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.R;

public class TrainScheduleActivity_ViewBinding implements Unbinder {
    private TrainScheduleActivity target;

    /**
     * Kept only so unbind can detach the click listeners; the activity also gets its own typed
     * field for each of these views.
     */
    private View viewNextDay;
    private View viewCurrentDate;
    private View viewBeforeDay;

    public TrainScheduleActivity_ViewBinding(final TrainScheduleActivity target, View source) {
        this.target = target;

        View view;
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh_train, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
        // These three views are both fields and click targets, so each is found once untyped and
        // then cast to TextView for the field; the cast throws if the layout uses a different
        // class.
        view = Utils.findRequiredView(source, R.id.tv_before_day, "field 'tvBeforeDay' and method 'onClickListener'");
        target.tvBeforeDay = Utils.castView(view, R.id.tv_before_day, "field 'tvBeforeDay'", TextView.class);
        viewBeforeDay = view;
        // Debounced so a rapid second tap is dropped before reaching the activity; the shared
        // handler tells the three day views apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_current_date, "field 'tvCurrentDate' and method 'onClickListener'");
        target.tvCurrentDate = Utils.castView(view, R.id.tv_current_date, "field 'tvCurrentDate'", TextView.class);
        viewCurrentDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next_day, "field 'tvNextDay' and method 'onClickListener'");
        target.tvNextDay = Utils.castView(view, R.id.tv_next_day, "field 'tvNextDay'", TextView.class);
        viewNextDay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_time_schedule, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        // Bound as a plain View, so any view type carrying this id is accepted.
        target.layout_choice = Utils.findRequiredView(source, R.id.layout_choice, "field 'layout_choice'");
        target.tv_choice_conditions = Utils.findRequiredViewAsType(source, R.id.tv_choice_conditions, "field 'tv_choice_conditions'", TextView.class);
        target.tv_filter_one = Utils.findRequiredViewAsType(source, R.id.tv_filter_one, "field 'tv_filter_one'", AppCompatTextView.class);
        target.tv_filter_two = Utils.findRequiredViewAsType(source, R.id.tv_filter_two, "field 'tv_filter_two'", AppCompatTextView.class);
        target.tv_filter_three = Utils.findRequiredViewAsType(source, R.id.tv_filter_three, "field 'tv_filter_three'", AppCompatTextView.class);
        target.tv_filter_four = Utils.findRequiredViewAsType(source, R.id.tv_filter_four, "field 'tv_filter_four'", AppCompatTextView.class);
        // Read once at bind time as a whole-pixel size from the source view's resources; being an
        // int, it holds no view reference, which is why unbind leaves it alone.
        target.dimen_50 = source.getContext().getResources().getDimensionPixelSize(R.dimen.preference_height);
    }

    @Override
    public void unbind() {
        TrainScheduleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind hit the exception above.
        this.target = null;

        target.mSwipeRefresh = null;
        target.tvBeforeDay = null;
        target.tvCurrentDate = null;
        target.tvNextDay = null;
        target.mSuperRecyclerView = null;
        target.layout_choice = null;
        target.tv_choice_conditions = null;
        target.tv_filter_one = null;
        target.tv_filter_two = null;
        target.tv_filter_three = null;
        target.tv_filter_four = null;

        // The anonymous listeners capture the activity, so they are removed to stop the views from
        // keeping it reachable after unbind.
        viewBeforeDay.setOnClickListener(null);
        viewBeforeDay = null;
        viewCurrentDate.setOnClickListener(null);
        viewCurrentDate = null;
        viewNextDay.setOnClickListener(null);
        viewNextDay = null;
    }
}
