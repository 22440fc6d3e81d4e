/*
 * Binds a RechargeBalanceActivity by building its ViewBinding on the activity window's decor view.
 * The finder and source passed to bind go unused.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RechargeBalanceActivity_ViewBinder implements ViewBinder<RechargeBalanceActivity> {
  @Override public Unbinder bind(Finder finder, RechargeBalanceActivity target, Object source) {
    return new RechargeBalanceActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
