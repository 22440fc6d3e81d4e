/*
 * Binds a HotelCreditFragment's views by casting the source object to a View and handing it to a
 * new HotelCreditFragment_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelCreditFragment_ViewBinder implements ViewBinder<HotelCreditFragment> {
  @Override public Unbinder bind(Finder finder, HotelCreditFragment target, Object source) {
    return new HotelCreditFragment_ViewBinding<>(target, (View) source);
  }
}
