/*
 * Binds MyFuelCardActivity's views in ButterKnife's Unbinder style. The constructor looks up the
 * refresh layout and recycler view by id and stores them on the activity. It also wires the
 * add-card view to call addNewCard(). unbind() reverses all of this exactly once.
 */
package com.prilalio.recharge;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyFuelCardActivity_ViewBinding implements Unbinder {

    private MyFuelCardActivity target;
    private View addNewCardView;

    public MyFuelCardActivity_ViewBinding(final MyFuelCardActivity target, View source) {
        this.target = target;

        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        // findRequiredView throws if the id is missing from source. The view is kept in a field so
        // unbind can remove its listener.
        addNewCardView = Utils.findRequiredView(source, R.id.tv_add_something, "method 'addNewCard'");
        // ButterKnife's debouncing listener drops rapid repeat clicks, so addNewCard is not fired
        // twice by a double tap.
        addNewCardView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addNewCard();
            }
        });
    }

    @Override
    public void unbind() {
        final MyFuelCardActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefresh = null;
        target.mSuperRecyclerView = null;

        // Clearing the listener drops the click handler's reference to the activity.
        addNewCardView.setOnClickListener(null);
        addNewCardView = null;
    }
}
