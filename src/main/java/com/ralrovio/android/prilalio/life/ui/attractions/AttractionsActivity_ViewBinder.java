/*
 * Creates the binding for an AttractionsActivity. It ignores the finder and source it is given and
 * binds against the decor view of the activity's window.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AttractionsActivity_ViewBinder implements ViewBinder<AttractionsActivity> {
  @Override
  public Unbinder bind(Finder finder, AttractionsActivity target, Object source) {
    return new AttractionsActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
