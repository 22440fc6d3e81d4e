/*
 * Binds a MixChoiceActivity's views by passing the target, the Finder and the source object to a
 * new MixChoiceActivity_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class MixChoiceActivity_ViewBinder implements ViewBinder<MixChoiceActivity> {
  @Override public Unbinder bind(Finder finder, MixChoiceActivity target, Object source) {
    return new MixChoiceActivity_ViewBinding<>(target, finder, source);
  }
}
