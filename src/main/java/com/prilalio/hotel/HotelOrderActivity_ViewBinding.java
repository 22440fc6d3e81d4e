/*
 * Routes clicks on the place-order button to HotelOrderActivity.confirmOrder; it binds no fields,
 * and unbind detaches the listener once.
 */
package com.prilalio.hotel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HotelOrderActivity_ViewBinding implements Unbinder {

    private HotelOrderActivity target;
    private View clickListenerView;

    public HotelOrderActivity_ViewBinding(final HotelOrderActivity target, View source) {
        this.target = target;
        View view;
        // The button id comes from com.prilalio.base's R.
        view = Utils.findRequiredView(source, com.prilalio.base.R.id.btn_place_order, "method 'confirmOrder'");
        // Kept so unbind can remove the listener.
        this.clickListenerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmOrder();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is cleared on the first call, so any second call throws.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        this.clickListenerView.setOnClickListener(null);
        this.clickListenerView = null;
    }

}
