/*
 * Lets Butter Knife bind a SecondWebActivity by handing the target, finder and source unchanged to
 * the generic binding class's constructor.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SecondWebActivity_ViewBinder implements ViewBinder<SecondWebActivity> {
  @Override public Unbinder bind(Finder finder, SecondWebActivity target, Object source) {
    return new SecondWebActivity_ViewBinding<>(target, finder, source);
  }
}
