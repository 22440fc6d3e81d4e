package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Passes the source's resources into the binding, so resource-backed fields can be resolved at
 * bind time as well as views.
 */
public final class AircraftOrderActivity_ViewBinder implements ViewBinder<AircraftOrderActivity> {

    @Override
    public Unbinder bind(Finder finder, AircraftOrderActivity target, Object source) {
        Resources res = finder.getContext(source).getResources();
        return new AircraftOrderActivity_ViewBinding<>(target, finder, source, res);
    }
}
