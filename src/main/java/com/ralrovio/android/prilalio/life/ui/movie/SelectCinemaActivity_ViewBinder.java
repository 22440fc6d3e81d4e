/*
 * Creates the Butter Knife binding for a SelectCinemaActivity, using the activity window's decor
 * view as the root, so the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectCinemaActivity_ViewBinder implements ViewBinder<SelectCinemaActivity> {
  @Override
  public Unbinder bind(Finder finder, SelectCinemaActivity target, Object source) {
    return new SelectCinemaActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
