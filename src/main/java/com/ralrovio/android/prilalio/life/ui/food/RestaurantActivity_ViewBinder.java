/*
 * Binds a RestaurantActivity's views by passing the target, the Finder and the source object to a
 * new RestaurantActivity_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class RestaurantActivity_ViewBinder implements ViewBinder<RestaurantActivity> {
  @Override public Unbinder bind(Finder finder, RestaurantActivity target, Object source) {
    return new RestaurantActivity_ViewBinding<>(target, finder, source);
  }
}
