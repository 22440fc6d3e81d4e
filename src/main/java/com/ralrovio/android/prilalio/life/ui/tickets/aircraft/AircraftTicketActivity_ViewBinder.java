/*
 * Creates the binding for an AircraftTicketActivity, resolving its views from the activity
 * window's decor view rather than from the finder and source it receives.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AircraftTicketActivity_ViewBinder implements ViewBinder<AircraftTicketActivity> {

    @Override
    public Unbinder bind(Finder finder, AircraftTicketActivity target, Object source) {
        return new AircraftTicketActivity_ViewBinding<>(target, target.getWindow().getDecorView());
    }
}
