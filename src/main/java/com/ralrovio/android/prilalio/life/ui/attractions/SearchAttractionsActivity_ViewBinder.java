/*
 * Creates the binding for a SearchAttractionsActivity. The finder and source are ignored, and the
 * window's decor view is used as the root for lookups.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchAttractionsActivity_ViewBinder implements ViewBinder<SearchAttractionsActivity> {
  @Override
  public Unbinder bind(Finder finder, SearchAttractionsActivity target, Object source) {
    return new SearchAttractionsActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
