/*
 * Binds a HotelOrderFragment's views by casting the source object to a View and handing it to a
 * new HotelOrderFragment_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelOrderFragment_ViewBinder implements ViewBinder<HotelOrderFragment> {
  @Override public Unbinder bind(Finder finder, HotelOrderFragment target, Object source) {
    return new HotelOrderFragment_ViewBinding<>(target, (View) source);
  }
}
