/*
 * Implements ButterKnife's ViewBinder for BaseRecyclerFragment: bind builds a
 * BaseRecyclerFragment_ViewBinding and passes it the target, finder and source as given.
 */
package com.ralrovio.android.prilalio.life.ui.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseRecyclerFragment_ViewBinder implements ViewBinder<BaseRecyclerFragment> {
  @Override public Unbinder bind(Finder finder, BaseRecyclerFragment target, Object source) {
    return new BaseRecyclerFragment_ViewBinding<>(target, finder, source);
  }
}
