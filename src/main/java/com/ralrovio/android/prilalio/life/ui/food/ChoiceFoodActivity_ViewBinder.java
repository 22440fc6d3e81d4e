/*
 * Binds a ChoiceFoodActivity's views by passing the target, the Finder and the source object to a
 * new ChoiceFoodActivity_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ChoiceFoodActivity_ViewBinder implements ViewBinder<ChoiceFoodActivity> {
  @Override public Unbinder bind(Finder finder, ChoiceFoodActivity target, Object source) {
    return new ChoiceFoodActivity_ViewBinding<>(target, finder, source);
  }
}
