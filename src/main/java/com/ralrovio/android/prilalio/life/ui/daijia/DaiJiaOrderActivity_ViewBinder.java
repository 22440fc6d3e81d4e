/*
 * Binds a DaiJiaOrderActivity by building its ViewBinding on the activity window's decor view. The
 * finder and source arguments are ignored.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DaiJiaOrderActivity_ViewBinder implements ViewBinder<DaiJiaOrderActivity> {
  @Override public Unbinder bind(Finder finder, DaiJiaOrderActivity target, Object source) {
    return new DaiJiaOrderActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
