/*
 * Binds a PayDialogActivity by building its ViewBinding on the activity window's decor view. The
 * finder and source arguments are ignored.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PayDialogActivity_ViewBinder implements ViewBinder<PayDialogActivity> {
  @Override public Unbinder bind(Finder finder, PayDialogActivity target, Object source) {
    return new PayDialogActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
