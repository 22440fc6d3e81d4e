package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the target against its window's decor view, from which views and resource-backed fields
 * are resolved at bind time.
 */
public final class AircraftOrderActivity_ViewBinder implements ViewBinder<AircraftOrderActivity> {

    @Override
    public Unbinder bind(Finder finder, AircraftOrderActivity target, Object source) {
        Resources res = finder.getContext(source).getResources();
        return new AircraftOrderActivity_ViewBinding<>(target, target.getWindow().getDecorView());
    }
}
