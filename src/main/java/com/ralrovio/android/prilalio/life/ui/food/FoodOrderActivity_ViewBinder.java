package com.ralrovio.android.prilalio.life.ui.food;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class FoodOrderActivity_ViewBinder implements ViewBinder<FoodOrderActivity> {
  /**
   * Butter Knife calls this for each FoodOrderActivity; the views are bound from its window's decor
   * view.
   */
  @Override public Unbinder bind(final Finder finder, final FoodOrderActivity target, Object source) {
    return new FoodOrderActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
