/*
 * Implements ButterKnife's ViewBinder for ChoiceDateActivity: bind builds a
 * ChoiceDateActivity_ViewBinding and passes it the target, finder and source unchanged.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChoiceDateActivity_ViewBinder implements ViewBinder<ChoiceDateActivity> {
  @Override public Unbinder bind(Finder finder, ChoiceDateActivity target, Object source) {
    return new ChoiceDateActivity_ViewBinding<>(target, finder, source);
  }
}
