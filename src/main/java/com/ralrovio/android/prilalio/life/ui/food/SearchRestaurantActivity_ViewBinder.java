/*
 * Binds a SearchRestaurantActivity's views from its window's decor view, ignoring the Finder and
 * source arguments, and returns the new SearchRestaurantActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class SearchRestaurantActivity_ViewBinder implements ViewBinder<SearchRestaurantActivity> {
  @Override public Unbinder bind(Finder finder, SearchRestaurantActivity target, Object source) {
    return new SearchRestaurantActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
