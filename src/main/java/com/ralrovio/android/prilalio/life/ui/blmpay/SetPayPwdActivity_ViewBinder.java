/*
 * Binds a SetPayPwdActivity by building its ViewBinding on the activity window's decor view. The
 * finder and source arguments are ignored.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetPayPwdActivity_ViewBinder implements ViewBinder<SetPayPwdActivity> {
  @Override public Unbinder bind(Finder finder, SetPayPwdActivity target, Object source) {
    return new SetPayPwdActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
