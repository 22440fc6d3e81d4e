/*
 * Looks up each view of FlightPriceActivity by id through the Finder and stores it in the
 * activity's fields. The two buttons are wired to confirmOrder and closeDialog. unbind undoes
 * this: it nulls the fields, detaches both listeners and clears the target, so a second unbind
 * throws.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralrovio.android.prilalio.life.R;

public class FlightPriceActivity_ViewBinding<T extends FlightPriceActivity> implements Unbinder {
    protected T target;
    /**
     * The clicked views are kept so unbind can remove their listeners.
     */
    private View confirmOrderView;
    private View closeDialogView;

    public FlightPriceActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        // The description string names the field in the error raised when the view is missing or
        // has the wrong type.
        target.tvChangeRemark = finder.findRequiredViewAsType(source, R.id.tv_changeremark, "field 'tvChangeRemark'", TextView.class);
        target.tvBounceRemark = finder.findRequiredViewAsType(source, R.id.tv_bounceremark, "field 'tvBounceRemark'", TextView.class);
        target.tvSignChangeRemark = finder.findRequiredViewAsType(source, R.id.tv_signchangeremark, "field 'tvSignChangeRemark'", TextView.class);
        target.tvOutRemark = finder.findRequiredViewAsType(source, R.id.tv_outremark, "field 'tvOutRemark'", TextView.class);
        target.tvFuelTax = finder.findRequiredViewAsType(source, R.id.tv_fueltax, "field 'tvFuelTax'", TextView.class);
        target.tvDepartureTax = finder.findRequiredViewAsType(source, R.id.tv_departuretax, "field 'tvDepartureTax'", TextView.class);
        target.tvCabinName = finder.findRequiredViewAsType(source, R.id.tv_cabin_name, "field 'tvCabinName'", TextView.class);
        target.tvTotalPrice = finder.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvTotalPrice'", TextView.class);
        target.tvCabinPrice = finder.findRequiredViewAsType(source, R.id.tv_aircraft_price, "field 'tvCabinPrice'", TextView.class);
        // A single lookup serves both the field and the click method, and castView then checks
        // that the view is a Button.
        View view = finder.findRequiredView(source, R.id.btn_confirm_order, "field 'btnConfirmOrder' and method 'confirmOrder'");
        target.btnConfirmOrder = finder.castView(view, R.id.btn_confirm_order, "field 'btnConfirmOrder'", Button.class);
        confirmOrderView = view;
        // The debouncing listener drops further clicks until it re-enables on the main thread, so
        // a quick double tap calls confirmOrder only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirmOrder();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog'");
        closeDialogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeDialog();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvChangeRemark = null;
        target.tvBounceRemark = null;
        target.tvSignChangeRemark = null;
        target.tvOutRemark = null;
        target.tvFuelTax = null;
        target.tvDepartureTax = null;
        target.tvCabinName = null;
        target.tvTotalPrice = null;
        target.tvCabinPrice = null;
        target.btnConfirmOrder = null;

        // Detaching the listeners drops the views' references to the anonymous listeners, which
        // capture the target.
        confirmOrderView.setOnClickListener(null);
        confirmOrderView = null;
        closeDialogView.setOnClickListener(null);
        closeDialogView = null;

        this.target = null;
    }
}
