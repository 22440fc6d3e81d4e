/*
 * Creates the Butter Knife binding for a SearchCinemaActivity, using the activity window's decor
 * view as the root, so the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchCinemaActivity_ViewBinder implements ViewBinder<SearchCinemaActivity> {
  @Override
  public Unbinder bind(Finder finder, SearchCinemaActivity target, Object source) {
    return new SearchCinemaActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
