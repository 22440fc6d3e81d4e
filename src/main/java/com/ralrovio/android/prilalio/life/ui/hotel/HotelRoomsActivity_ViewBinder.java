/*
 * Binds a HotelRoomsActivity's views by passing the target, the Finder and the source object to a
 * new HotelRoomsActivity_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelRoomsActivity_ViewBinder implements ViewBinder<HotelRoomsActivity> {
  @Override public Unbinder bind(Finder finder, HotelRoomsActivity target, Object source) {
    return new HotelRoomsActivity_ViewBinding<>(target, finder, source);
  }
}
