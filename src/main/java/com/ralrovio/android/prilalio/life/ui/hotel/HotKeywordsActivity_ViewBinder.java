/*
 * Binds a HotKeywordsActivity's views from its window's decor view, ignoring the Finder and source
 * arguments, and returns the new HotKeywordsActivity_ViewBinding as the Unbinder.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class HotKeywordsActivity_ViewBinder implements ViewBinder<HotKeywordsActivity> {
  @Override public Unbinder bind(Finder finder, HotKeywordsActivity target, Object source) {
    return new HotKeywordsActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
