/*
 * Binds a ChoiceGeoActivity's views by passing the target, the Finder and the source object to a
 * new ChoiceGeoActivity_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class ChoiceGeoActivity_ViewBinder implements ViewBinder<ChoiceGeoActivity> {
  @Override public Unbinder bind(Finder finder, ChoiceGeoActivity target, Object source) {
    return new ChoiceGeoActivity_ViewBinding<>(target, finder, source);
  }
}
