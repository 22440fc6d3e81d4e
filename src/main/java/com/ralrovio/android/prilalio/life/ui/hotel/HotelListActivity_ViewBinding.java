/*
 * Attaches a HotelListActivity's views to its fields and click handlers, then detaches them. The
 * constructor looks up each required view in the source hierarchy and casts it to the field's
 * type. For the search text and the four filter texts it also installs a listener that forwards
 * the clicked view to target.onClickListener, so that one method must tell the five views apart.
 * Those five views are kept in private fields so unbind can remove their listeners and drop every
 * reference to the activity and its views.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class HotelListActivity_ViewBinding<T extends HotelListActivity> implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, and that is how a second unbind call is
     * detected.
     */
    protected T target;
    /**
     * Kept only so unbind can detach this view's listener; each of the four filter fields below
     * has the same role.
     */
    private View searchViewClickTarget;
    private View filterOneClickTarget;
    private View filterTwoClickTarget;
    private View filterThreeClickTarget;
    private View filterFourClickTarget;

    @UiThread
    public HotelListActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws an exception that includes this description string when the id
        // is absent, so a layout lacking a bound id fails at bind time rather than on first use.
        view = Utils.findRequiredView(source, R.id.tv_search_view, "field 'tvSearchView' and method 'onClickListener'");
        target.tvSearchView = Utils.castView(view, R.id.tv_search_view, "field 'tvSearchView'", TextView.class);
        searchViewClickTarget = view;
        // The debouncing listener ignores a click that follows another too quickly. It passes the
        // view on so the shared handler can act on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.layoutFilter = Utils.findRequiredView(source, R.id.layout_filter, "field 'layoutFilter'");
        view = Utils.findRequiredView(source, R.id.tv_filter_one, "field 'tv_filter_one' and method 'onClickListener'");
        target.tv_filter_one = Utils.castView(view, R.id.tv_filter_one, "field 'tv_filter_one'", AppCompatTextView.class);
        filterOneClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_filter_two, "field 'tv_filter_two' and method 'onClickListener'");
        target.tv_filter_two = Utils.castView(view, R.id.tv_filter_two, "field 'tv_filter_two'", AppCompatTextView.class);
        filterTwoClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_filter_three, "field 'tv_filter_three' and method 'onClickListener'");
        target.tv_filter_three = Utils.castView(view, R.id.tv_filter_three, "field 'tv_filter_three'", AppCompatTextView.class);
        filterThreeClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_filter_four, "field 'tv_filter_four' and method 'onClickListener'");
        target.tv_filter_four = Utils.castView(view, R.id.tv_filter_four, "field 'tv_filter_four'", AppCompatTextView.class);
        filterFourClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // Not a view: the preference_height dimension is read once as whole pixels and stored on
        // the activity.
        target.dimen_50 = source.getResources().getDimensionPixelSize(R.dimen.preference_height);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind may run only once per binding; a second call throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvSearchView = null;
        target.mSwipeRefresh = null;
        target.mSuperRecyclerView = null;
        target.layoutFilter = null;
        target.tv_filter_one = null;
        target.tv_filter_two = null;
        target.tv_filter_three = null;
        target.tv_filter_four = null;

        // The listeners are removed as well as the fields nulled, because each anonymous listener
        // holds the final target and would otherwise keep the activity reachable from its views.
        searchViewClickTarget.setOnClickListener(null);
        searchViewClickTarget = null;
        filterOneClickTarget.setOnClickListener(null);
        filterOneClickTarget = null;
        filterTwoClickTarget.setOnClickListener(null);
        filterTwoClickTarget = null;
        filterThreeClickTarget.setOnClickListener(null);
        filterThreeClickTarget = null;
        filterFourClickTarget.setOnClickListener(null);
        filterFourClickTarget = null;
        this.target = null;
    }
}
