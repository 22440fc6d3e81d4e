/*
 * Binds a RemarkActivity's views from its window's decor view, ignoring the Finder and source
 * arguments, and returns the new RemarkActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class RemarkActivity_ViewBinder implements ViewBinder<RemarkActivity> {
  @Override public Unbinder bind(Finder finder, RemarkActivity target, Object source) {
    return new RemarkActivity_ViewBinding(target, target.getWindow().getDecorView());
  }
}
