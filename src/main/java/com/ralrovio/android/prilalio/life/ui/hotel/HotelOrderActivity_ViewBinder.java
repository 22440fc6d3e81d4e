package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelOrderActivity_ViewBinder implements ViewBinder<HotelOrderActivity> {
  /**
   * Butter Knife calls this for each HotelOrderActivity; the views are bound from its window's
   * decor view.
   */
  @Override public Unbinder bind(final Finder finder, final HotelOrderActivity target, Object source) {
    return new HotelOrderActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
