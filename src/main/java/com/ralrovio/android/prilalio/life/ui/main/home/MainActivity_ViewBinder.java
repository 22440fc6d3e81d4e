/*
 * Lets Butter Knife bind a MainActivity by building its binding from the activity window's decor
 * view; the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override public Unbinder bind(Finder finder, MainActivity target, Object source) {
    return new MainActivity_ViewBinding(target, target.getWindow().getDecorView());
  }
}
