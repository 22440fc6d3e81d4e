/*
 * Creates the binding for a ChoiceAircraftSeatActivity by handing the target, finder and source
 * straight to its generated binding, which does all view lookups.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChoiceAircraftSeatActivity_ViewBinder implements ViewBinder<ChoiceAircraftSeatActivity> {
    @Override
    public Unbinder bind(Finder finder, ChoiceAircraftSeatActivity target, Object source) {
        return new ChoiceAircraftSeatActivity_ViewBinding<>(target, finder, source);
    }
}
