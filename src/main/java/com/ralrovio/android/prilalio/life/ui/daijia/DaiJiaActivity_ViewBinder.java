/*
 * Implements ButterKnife's ViewBinder for DaiJiaActivity: bind builds a DaiJiaActivity_ViewBinding
 * from the target, finder and source.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DaiJiaActivity_ViewBinder implements ViewBinder<DaiJiaActivity> {
  @Override public Unbinder bind(Finder finder, DaiJiaActivity target, Object source) {
    return new DaiJiaActivity_ViewBinding<>(target, finder, source);
  }
}
