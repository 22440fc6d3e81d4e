/*
 * Binds a GuaranteeActivity's views from its window's decor view, ignoring the Finder and source
 * arguments, and returns the new GuaranteeActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class GuaranteeActivity_ViewBinder implements ViewBinder<GuaranteeActivity> {
  @Override public Unbinder bind(Finder finder, GuaranteeActivity target, Object source) {
    return new GuaranteeActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
