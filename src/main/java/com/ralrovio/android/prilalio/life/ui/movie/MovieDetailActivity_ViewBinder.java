/*
 * Creates the Butter Knife binding for a MovieDetailActivity, using the activity window's decor
 * view as the root, so the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MovieDetailActivity_ViewBinder implements ViewBinder<MovieDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, MovieDetailActivity target, Object source) {
    return new MovieDetailActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
