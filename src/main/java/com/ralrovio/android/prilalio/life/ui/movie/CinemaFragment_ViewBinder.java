/*
 * Creates the Butter Knife binding for a CinemaFragment by passing the target, finder and source
 * straight to CinemaFragment_ViewBinding, which then does the view lookups.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CinemaFragment_ViewBinder implements ViewBinder<CinemaFragment> {
  @Override
  public Unbinder bind(Finder finder, CinemaFragment target, Object source) {
    return new CinemaFragment_ViewBinding<>(target, finder, source);
  }
}
