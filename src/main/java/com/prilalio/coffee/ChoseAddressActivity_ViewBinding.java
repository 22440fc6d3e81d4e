/*
 * Binds ChoseAddressActivity's recycler view and add-address text view from the inflated layout,
 * and sends clicks on the text view to addAddressClick through a debouncing listener. unbind nulls
 * those fields and detaches the listener; calling it a second time throws IllegalStateException.
 */
package com.prilalio.coffee;

import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChoseAddressActivity_ViewBinding implements Unbinder {
    private ChoseAddressActivity target;
    /**
     * Kept separately from target.tvAddAddress so that unbind can still remove the click listener
     * after it has nulled the activity's field.
     */
    private View addAddressView;

    public ChoseAddressActivity_ViewBinding(final ChoseAddressActivity target, View source) {
        this.target = target;
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        final View view;
        view = Utils.findRequiredView(source, R.id.tv_add_address, "field 'tvAddAddress' and method 'addAddressClick'");
        target.tvAddAddress = Utils.castView(view, R.id.tv_add_address, "field 'tvAddAddress'", TextView.class);
        addAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addAddressClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChoseAddressActivity target = this.target;
        // target is set to null on the first unbind, which makes a repeated unbind detectable
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mSuperRecyclerView = null;
        target.tvAddAddress = null;

        addAddressView.setOnClickListener(null);
        addAddressView = null;
    }
}
