/*
 * Binds a HotelDetailActivity's views from its window's decor view, ignoring the Finder and source
 * arguments, and returns the new HotelDetailActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelDetailActivity_ViewBinder implements ViewBinder<HotelDetailActivity> {
  @Override public Unbinder bind(Finder finder, HotelDetailActivity target, Object source) {
    return new HotelDetailActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
