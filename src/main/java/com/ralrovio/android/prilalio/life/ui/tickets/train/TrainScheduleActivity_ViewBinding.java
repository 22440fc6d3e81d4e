/*
 * Attaches the train schedule screen's views to the target activity: the refresh layout, day
 * navigation, schedule list, filter panel and four filter labels. The three date controls forward
 * clicks to the target's onClickListener. The constructor also reads one dimension from resources
 * into an int field. unbind nulls the view fields and removes the three listeners, and it throws
 * if called a second time.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.widget.MultiSwipeRefreshLayout;

public class TrainScheduleActivity_ViewBinding<T extends TrainScheduleActivity> implements Unbinder {
    /**
     * Kept so unbind can clear the target. Its null value marks that bindings were already
     * cleared.
     */
    protected T target;

    /**
     * The three date controls are also kept here, because unbind needs them to remove their
     * listeners after the target fields are nulled.
     */
    private View beforeDayView;

    private View currentDateView;

    private View nextDayView;

    @UiThread
    public TrainScheduleActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, if the id is absent or the view is not
        // the requested class. Lookups run in order, so a failure leaves the earlier fields set.
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);

        View view;
        // One lookup serves both the field and the listener, so tvBeforeDay and beforeDayView are
        // the same instance.
        view = Utils.findRequiredView(source, R.id.tv_before_day, "field 'tvBeforeDay' and method 'onClickListener'");
        target.tvBeforeDay = Utils.castView(view, R.id.tv_before_day, "field 'tvBeforeDay'", TextView.class);
        beforeDayView = view;
        // The debouncing listener ignores clicks that arrive before the previous one is released
        // on the main thread. The clicked view is the only value passed to onClickListener.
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

        // The list field is filled from the rv_time_schedule id, not an id matching its field
        // name. A layout change must keep that id.
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_time_schedule, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        // layout_choice is stored as a plain View, so any view type at that id is accepted.
        target.layout_choice = Utils.findRequiredView(source, R.id.layout_choice, "field 'layout_choice'");
        target.tv_choice_conditions = Utils.findRequiredViewAsType(source, R.id.tv_choice_conditions, "field 'tv_choice_conditions'", TextView.class);
        target.tv_filter_one = Utils.findRequiredViewAsType(source, R.id.tv_filter_one, "field 'tv_filter_one'", AppCompatTextView.class);
        target.tv_filter_two = Utils.findRequiredViewAsType(source, R.id.tv_filter_two, "field 'tv_filter_two'", AppCompatTextView.class);
        target.tv_filter_three = Utils.findRequiredViewAsType(source, R.id.tv_filter_three, "field 'tv_filter_three'", AppCompatTextView.class);
        target.tv_filter_four = Utils.findRequiredViewAsType(source, R.id.tv_filter_four, "field 'tv_filter_four'", AppCompatTextView.class);

        Resources res = source.getResources();
        // getDimensionPixelSize converts the dimension to whole pixels for the current display
        // density. Because dimen_50 is a plain int, unbind leaves it untouched.
        target.dimen_50 = res.getDimensionPixelSize(R.dimen.preference_height);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A repeated call fails here, before the listener removal below can run on views that are
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

        // Each listener captures target, so removing them stops these views from holding the
        // activity after unbind.
        beforeDayView.setOnClickListener(null);
        beforeDayView = null;
        currentDateView.setOnClickListener(null);
        currentDateView = null;
        nextDayView.setOnClickListener(null);
        nextDayView = null;

        this.target = null;
    }
}
