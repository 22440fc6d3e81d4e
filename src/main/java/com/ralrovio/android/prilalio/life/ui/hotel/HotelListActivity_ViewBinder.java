/*
 * Binds a HotelListActivity's views from its window's decor view, ignoring the Finder and source
 * arguments, and returns the new HotelListActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelListActivity_ViewBinder implements ViewBinder<HotelListActivity> {
  @Override public Unbinder bind(Finder finder, HotelListActivity target, Object source) {
    return new HotelListActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
