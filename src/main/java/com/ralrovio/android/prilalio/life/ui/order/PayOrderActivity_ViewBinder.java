/*
 * Creates the Butter Knife binding for a PayOrderActivity, using the activity window's decor view
 * as the root, so the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PayOrderActivity_ViewBinder implements ViewBinder<PayOrderActivity> {
  @Override
  public Unbinder bind(Finder finder, PayOrderActivity target, Object source) {
    return new PayOrderActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
