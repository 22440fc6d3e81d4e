/*
 * Wires ReceiveAddressActivity to its layout: the two list views go into the activity's fields,
 * and the add view gets a debounced click listener that calls addNewAddress(). The binding keeps
 * the add view itself so unbind() can detach that listener before it drops its reference to the
 * activity.
 */
package com.ralrovio.android.prilalio.life.ui.common.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

/**
 * Binds the list views of ReceiveAddressActivity and its "add" button, and releases them again in
 * unbind().
 */
public class ReceiveAddressActivity_ViewBinding<T extends ReceiveAddressActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind() can remove the click listener; the activity has no field for this
     * view.
     */
    private View addSomethingView;

    @UiThread
    public ReceiveAddressActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.tv_add_something, "method 'addNewAddress'");
        addSomethingView = view;
        // The debouncing listener ignores further taps until it re-enables itself, so a quick
        // double tap does not call addNewAddress() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addNewAddress();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mSwipeRefresh = null;
        target.mRecyclerView = null;

        // Detaching the listener means the view no longer reaches the activity through the
        // anonymous class.
        addSomethingView.setOnClickListener(null);
        addSomethingView = null;

        this.target = null;
    }
}
