/*
 * Creates the Butter Knife binding for a CinemaMovieActivity, using the activity window's decor
 * view as the root, so the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CinemaMovieActivity_ViewBinder implements ViewBinder<CinemaMovieActivity> {
  @Override
  public Unbinder bind(Finder finder, CinemaMovieActivity target, Object source) {
    return new CinemaMovieActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
