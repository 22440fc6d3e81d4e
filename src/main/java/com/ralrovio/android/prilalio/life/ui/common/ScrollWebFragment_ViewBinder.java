/*
 * Implements ButterKnife's ViewBinder for ScrollWebFragment: bind builds a
 * ScrollWebFragment_ViewBinding and passes it the target, finder and source unchanged.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScrollWebFragment_ViewBinder implements ViewBinder<ScrollWebFragment> {
  @Override public Unbinder bind(Finder finder, ScrollWebFragment target, Object source) {
    return new ScrollWebFragment_ViewBinding<>(target, finder, source);
  }
}
