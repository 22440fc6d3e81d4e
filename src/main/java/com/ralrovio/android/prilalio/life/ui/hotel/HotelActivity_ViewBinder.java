/*
 * Binds a HotelActivity's views from its window's decor view, ignoring the Finder and source
 * arguments, and returns the new HotelActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelActivity_ViewBinder implements ViewBinder<HotelActivity> {
  @Override public Unbinder bind(Finder finder, HotelActivity target, Object source) {
    return new HotelActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
