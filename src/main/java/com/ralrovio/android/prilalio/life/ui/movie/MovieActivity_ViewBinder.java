/*
 * Creates the Butter Knife binding for a MovieActivity by passing the target, finder and source
 * straight to MovieActivity_ViewBinding, which then does the view lookups.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MovieActivity_ViewBinder implements ViewBinder<MovieActivity> {
  @Override
  public Unbinder bind(Finder finder, MovieActivity target, Object source) {
    return new MovieActivity_ViewBinding<>(target, finder, source);
  }
}
