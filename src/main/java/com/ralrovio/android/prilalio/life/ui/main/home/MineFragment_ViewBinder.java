/*
 * Lets Butter Knife bind a MineFragment by passing target, finder and source straight to
 * MineFragment_ViewBinding, which performs the lookups.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MineFragment_ViewBinder implements ViewBinder<MineFragment> {
  @Override public Unbinder bind(Finder finder, MineFragment target, Object source) {
    return new MineFragment_ViewBinding<>(target, finder, source);
  }
}
