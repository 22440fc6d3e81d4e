/*
 * Creates the binding for a FlightScheduleActivity, resolving its views from the activity window's
 * decor view instead of from the finder and source it receives.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FlightScheduleActivity_ViewBinder implements ViewBinder<FlightScheduleActivity> {
    
    @Override
    public Unbinder bind(Finder finder, FlightScheduleActivity target, Object source) {
        return new FlightScheduleActivity_ViewBinding<>(target, target.getWindow().getDecorView());
    }
}
