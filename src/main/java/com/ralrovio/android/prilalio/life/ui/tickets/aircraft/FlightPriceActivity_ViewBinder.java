/*
 * Creates the binding for a FlightPriceActivity, passing the target, finder and source to
 * FlightPriceActivity_ViewBinding, which resolves views from that source.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FlightPriceActivity_ViewBinder implements ViewBinder<FlightPriceActivity> {
    @Override
    public Unbinder bind(Finder finder, FlightPriceActivity target, Object source) {
        return new FlightPriceActivity_ViewBinding<>(target, finder, source);
    }
}
