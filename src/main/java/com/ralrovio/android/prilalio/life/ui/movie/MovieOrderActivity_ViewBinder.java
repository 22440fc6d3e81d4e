/*
 * Creates the Butter Knife binding for a MovieOrderActivity. It first gets a Context from the
 * finder and source, then takes that context's Resources and passes them to
 * MovieOrderActivity_ViewBinding, so resource values can be bound along with the views.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MovieOrderActivity_ViewBinder implements ViewBinder<MovieOrderActivity> {
  @Override
  public Unbinder bind(Finder finder, MovieOrderActivity target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    return new MovieOrderActivity_ViewBinding<>(target, finder, source, res);
  }
}
