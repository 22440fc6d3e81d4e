/*
 * Creates the view binding for PaySpecialCarActivity, passing the resources of the source's
 * context so its bound string can be resolved.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PaySpecialCarActivity_ViewBinder implements ViewBinder<PaySpecialCarActivity> {
  @Override public Unbinder bind(Finder finder, PaySpecialCarActivity target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new PaySpecialCarActivity_ViewBinding<>(target, finder, source, res);
  }
}
