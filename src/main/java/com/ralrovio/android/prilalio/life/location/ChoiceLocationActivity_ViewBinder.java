/*
 * Butter Knife binder for ChoiceLocationActivity: bind passes the target, finder and source to a
 * new ChoiceLocationActivity_ViewBinding and returns it as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.location;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChoiceLocationActivity_ViewBinder implements ViewBinder<ChoiceLocationActivity> {
  @Override
  public Unbinder bind(Finder finder, ChoiceLocationActivity target, Object source) {
    return new ChoiceLocationActivity_ViewBinding<>(target, finder, source);
  }
}
