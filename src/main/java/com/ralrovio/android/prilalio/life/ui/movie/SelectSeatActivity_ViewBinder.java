/*
 * Creates the Butter Knife binding for a SelectSeatActivity, using the activity window's decor
 * view as the root, so the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectSeatActivity_ViewBinder implements ViewBinder<SelectSeatActivity> {
  @Override
  public Unbinder bind(Finder finder, SelectSeatActivity target, Object source) {
    return new SelectSeatActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
