/*
 * Binds a SetSuccessActivity by building its ViewBinding on the activity window's decor view. The
 * finder and source arguments are ignored.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetSuccessActivity_ViewBinder implements ViewBinder<SetSuccessActivity> {
  @Override public Unbinder bind(Finder finder, SetSuccessActivity target, Object source) {
    return new SetSuccessActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
