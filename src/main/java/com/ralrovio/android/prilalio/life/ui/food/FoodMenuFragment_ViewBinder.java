/*
 * Binds a FoodMenuFragment's views by casting the source object to a View and handing it to a new
 * FoodMenuFragment_ViewBinding, which is returned as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class FoodMenuFragment_ViewBinder implements ViewBinder<FoodMenuFragment> {
  @Override public Unbinder bind(Finder finder, FoodMenuFragment target, Object source) {
    return new FoodMenuFragment_ViewBinding<>(target, (View) source);
  }
}
