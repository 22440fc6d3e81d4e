/*
 * Creates the CityAttractionsActivity binding and, unlike the decor-view binders, passes the given
 * finder and source through.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CityAttractionsActivity_ViewBinder implements ViewBinder<CityAttractionsActivity> {
  @Override
  public Unbinder bind(Finder finder, CityAttractionsActivity target, Object source) {
    return new CityAttractionsActivity_ViewBinding<>(target, finder, source);
  }
}
