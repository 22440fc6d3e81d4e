/*
 * Implements ButterKnife's ViewBinder for ChoiceCalendarActivity: bind builds a
 * ChoiceCalendarActivity_ViewBinding and passes it the target, finder and source as given.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChoiceCalendarActivity_ViewBinder implements ViewBinder<ChoiceCalendarActivity> {
  @Override public Unbinder bind(Finder finder, ChoiceCalendarActivity target, Object source) {
    return new ChoiceCalendarActivity_ViewBinding<>(target, finder, source);
  }
}
