/*
 * Lets Butter Knife bind a SettingActivity by building its binding from the activity window's
 * decor view; the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SettingActivity_ViewBinder implements ViewBinder<SettingActivity> {
  @Override public Unbinder bind(Finder finder, SettingActivity target, Object source) {
    return new SettingActivity_ViewBinding(target, target.getWindow().getDecorView());
  }
}
