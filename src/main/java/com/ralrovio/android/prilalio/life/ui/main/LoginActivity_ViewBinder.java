/*
 * Lets Butter Knife bind a LoginActivity by building its binding from the activity window's decor
 * view; the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginActivity_ViewBinder implements ViewBinder<LoginActivity> {
  @Override public Unbinder bind(Finder finder, LoginActivity target, Object source) {
    return new LoginActivity_ViewBinding(target, target.getWindow().getDecorView());
  }
}
