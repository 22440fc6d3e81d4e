/*
 * Attaches HotelOrderActivity's total text and confirm button to its fields, and sends clicks on
 * the confirm button and the price-detail text to confirmOrder and priceDetail. The price-detail
 * view is looked up only for its listener and is not stored on the activity. unbind can run once;
 * it clears both fields and both listeners.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class HotelOrderActivity_ViewBinding<T extends HotelOrderActivity> implements Unbinder {
    protected T target;
    private View confirmOrderClickTarget;
    private View priceDetailClickTarget;

    @UiThread
    public HotelOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
        // The description names both the field and the method, so an error for a missing id says
        // what depended on it.
        View view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'confirmOrder'");
        target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
        confirmOrderClickTarget = view;
        // The debouncing listener drops a click that comes too soon after another, on top of the
        // isFastDoubleClick check in the activity's handlers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmOrder();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_price_detail, "method 'priceDetail'");
        priceDetailClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.priceDetail();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws. The listeners are removed as well, because they hold the
        // activity through the final target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvNeedPay = null;
        target.btnPlaceOrder = null;

        confirmOrderClickTarget.setOnClickListener(null);
        confirmOrderClickTarget = null;
        priceDetailClickTarget.setOnClickListener(null);
        priceDetailClickTarget = null;
        this.target = null;
    }
}
