/*
 * Returns the binding for an AttractionsTicketActivity. The passed finder and source are never
 * used; lookups run on the decor view of the target's window.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AttractionsTicketActivity_ViewBinder implements ViewBinder<AttractionsTicketActivity> {
  @Override
  public Unbinder bind(Finder finder, AttractionsTicketActivity target, Object source) {
    return new AttractionsTicketActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
