/*
 * Lets Butter Knife bind a PersonalCenterActivity by building its binding from the activity
 * window's decor view; the finder and source arguments go unused.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCenterActivity_ViewBinder implements ViewBinder<PersonalCenterActivity> {
  @Override public Unbinder bind(Finder finder, PersonalCenterActivity target, Object source) {
    return new PersonalCenterActivity_ViewBinding(target, target.getWindow().getDecorView());
  }
}
