/*
 * Gives ButterKnife the binder for ReceiveAddressActivity: bind wraps target, finder and source in
 * a ReceiveAddressActivity_ViewBinding and returns it as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.address;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReceiveAddressActivity_ViewBinder implements ViewBinder<ReceiveAddressActivity> {
  @Override
  public Unbinder bind(Finder finder, ReceiveAddressActivity target, Object source) {
    return new ReceiveAddressActivity_ViewBinding<>(target, finder, source);
  }
}
