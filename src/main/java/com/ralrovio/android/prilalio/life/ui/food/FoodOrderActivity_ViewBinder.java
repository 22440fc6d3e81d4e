package com.ralrovio.android.prilalio.life.ui.food;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class FoodOrderActivity_ViewBinder implements ViewBinder<FoodOrderActivity> {
  /**
   * Resources are read from the finder's context so the binding can also resolve resource values,
   * not just views.
   */
  @Override public Unbinder bind(final Finder finder, final FoodOrderActivity target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Unlike most binders here, this one passes Resources through to the binding constructor.
    return new FoodOrderActivity_ViewBinding<>(target, finder, source, res);
  }
}
