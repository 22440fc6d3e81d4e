/*
 * Wires FreshShopCarActivity's recycler, price label and order button from the root view and sends
 * button clicks to placeOrder. unbind clears these fields and the listener, and it may run only
 * once.
 */
package com.prilalio.fresh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FreshShopCarActivity_ViewBinding implements Unbinder {

    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private FreshShopCarActivity target;

    public FreshShopCarActivity_ViewBinding(final FreshShopCarActivity target, View source) {
        this.target = target;
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView_fresh, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
        View view;
        // Throws if the view is missing; the text names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'placeOrder'");
        target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
        // Kept so unbind can detach the click listener.
        clickListenerView = view;
        // The debouncing listener ignores further clicks until the current one has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        FreshShopCarActivity target = this.target;
        // A second unbind call fails here rather than clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mSuperRecyclerView = null;
        target.tvOrderPrice = null;
        target.btnPlaceOrder = null;
        clickListenerView.setOnClickListener(null);
        clickListenerView = null;
    }

    private View clickListenerView;

}
