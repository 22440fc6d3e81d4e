/*
 * Binds the views of a FlightScheduleActivity layout into the target's fields by id, and reads one
 * dimension from the source view's resources into target.dimen_50. Three date views also get
 * debounced click listeners that forward to target.onClickListener. The constructor must run on
 * the UI thread. unbind reverses the work in order: it nulls every bound field, detaches the three
 * listeners, then clears the target so that a later call throws.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class FlightScheduleActivity_ViewBinding<T extends FlightScheduleActivity> implements Unbinder {
    /**
     * Held until unbind so it can clear the same target's fields; unbind sets it to null, which is
     * how a repeated unbind is detected.
     */
    protected T target;

    /**
     * The three stored views are the date views that received click listeners; unbind needs them
     * to detach those listeners after the target's fields are nulled.
     */
    private View view2131755423;

    private View view2131755424;

    private View view2131755425;

    @UiThread
    public FlightScheduleActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws with the quoted field description if the id is absent from
        // the layout or the view has another type, so a layout without any of these ids cannot be
        // bound.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        // The date views are looked up untyped first so the same view can be cast into the field
        // and also kept for unbind. All three send clicks to one handler on the target, which must
        // tell them apart by the view it receives.
        view = Utils.findRequiredView(source, R.id.tv_before_day, "field 'tvBeforeDay' and method 'onClickListener'");
        target.tvBeforeDay = Utils.castView(view, R.id.tv_before_day, "field 'tvBeforeDay'", TextView.class);
        view2131755423 = view;
        // The debouncing listener ignores a click that comes while an earlier one is still being
        // handled, so fast repeated taps do not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_current_date, "field 'tvCurrentDate' and method 'onClickListener'");
        target.tvCurrentDate = Utils.castView(view, R.id.tv_current_date, "field 'tvCurrentDate'", TextView.class);
        view2131755424 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_next_day, "field 'tvNextDay' and method 'onClickListener'");
        target.tvNextDay = Utils.castView(view, R.id.tv_next_day, "field 'tvNextDay'", TextView.class);
        view2131755425 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.layout_choice = Utils.findRequiredView(source, R.id.layout_choice, "field 'layout_choice'");
        target.tv_choice_conditions = Utils.findRequiredViewAsType(source, R.id.tv_choice_conditions, "field 'tv_choice_conditions'", TextView.class);
        target.tv_filter_one = Utils.findRequiredViewAsType(source, R.id.tv_filter_one, "field 'tv_filter_one'", AppCompatTextView.class);
        target.tv_filter_two = Utils.findRequiredViewAsType(source, R.id.tv_filter_two, "field 'tv_filter_two'", AppCompatTextView.class);
        target.tv_filter_three = Utils.findRequiredViewAsType(source, R.id.tv_filter_three, "field 'tv_filter_three'", AppCompatTextView.class);
        target.tv_filter_four = Utils.findRequiredViewAsType(source, R.id.tv_filter_four, "field 'tv_filter_four'", AppCompatTextView.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_time_schedule, "field 'mSuperRecyclerView'", SuperRecyclerView.class);

        // The pixel size comes from the source view's resources, so it already follows that view's
        // display density.
        Resources res = source.getResources();
        target.dimen_50 = res.getDimensionPixelSize(R.dimen.preference_height);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is copied into a local before the null check, so a second unbind throws
        // instead of writing into a target that is gone.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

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
        target.tv_filter_four = null;
        target.mSuperRecyclerView = null;

        // Listeners are removed through the stored views because the target's matching fields were
        // already set to null above.
        view2131755423.setOnClickListener(null);
        view2131755423 = null;
        view2131755424.setOnClickListener(null);
        view2131755424 = null;
        view2131755425.setOnClickListener(null);
        view2131755425 = null;

        this.target = null;
    }
}
