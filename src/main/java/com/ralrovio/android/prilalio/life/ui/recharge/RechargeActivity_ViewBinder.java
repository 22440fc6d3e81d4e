/*
 * Supplies RechargeActivity's binder: each bind call creates a RechargeActivity_ViewBinding for
 * the given target and source and returns it as its Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RechargeActivity_ViewBinder implements ViewBinder<RechargeActivity> {
  @Override public Unbinder bind(Finder finder, RechargeActivity target, Object source) {
    return new RechargeActivity_ViewBinding<>(target, finder, source);
  }
}
