/*
 * Implements ButterKnife's ViewBinder for BalanceActivity: bind builds a
 * BalanceActivity_ViewBinding and passes it the target, finder and source as given.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BalanceActivity_ViewBinder implements ViewBinder<BalanceActivity> {
  @Override public Unbinder bind(Finder finder, BalanceActivity target, Object source) {
    return new BalanceActivity_ViewBinding<>(target, finder, source);
  }
}
