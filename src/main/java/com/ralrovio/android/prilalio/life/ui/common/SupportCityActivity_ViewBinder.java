/*
 * Binds a SupportCityActivity by building its ViewBinding on the activity window's decor view. The
 * finder and source arguments are ignored.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SupportCityActivity_ViewBinder implements ViewBinder<SupportCityActivity> {
  @Override public Unbinder bind(Finder finder, SupportCityActivity target, Object source) {
    return new SupportCityActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
