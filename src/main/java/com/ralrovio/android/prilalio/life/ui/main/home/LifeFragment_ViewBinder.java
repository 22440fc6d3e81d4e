/*
 * Lets Butter Knife bind a LifeFragment by passing target, finder and source straight to
 * LifeFragment_ViewBinding, which performs the lookups.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LifeFragment_ViewBinder implements ViewBinder<LifeFragment> {
  @Override public Unbinder bind(Finder finder, LifeFragment target, Object source) {
    return new LifeFragment_ViewBinding<>(target, finder, source);
  }
}
