/*
 * Binds PriceDetailActivity against its window's decor view, so every view id is searched in the
 * whole window.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PriceDetailActivity_ViewBinder implements ViewBinder<PriceDetailActivity> {
  @Override public Unbinder bind(Finder finder, PriceDetailActivity target, Object source) {
    return new PriceDetailActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
