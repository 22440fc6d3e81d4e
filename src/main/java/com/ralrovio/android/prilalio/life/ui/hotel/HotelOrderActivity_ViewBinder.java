package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotelOrderActivity_ViewBinder implements ViewBinder<HotelOrderActivity> {
  /**
   * Resources come from the finder's context so the binding can resolve resource values as well as
   * views.
   */
  @Override public Unbinder bind(final Finder finder, final HotelOrderActivity target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // This binder passes Resources through to the binding constructor, unlike the view-only
    // binders.
    return new HotelOrderActivity_ViewBinding<>(target, finder, source, res);
  }
}
