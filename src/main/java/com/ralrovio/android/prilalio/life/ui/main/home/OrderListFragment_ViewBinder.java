/*
 * Lets Butter Knife bind an OrderListFragment by casting the source object to a View and building
 * the binding from it; the finder goes unused.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OrderListFragment_ViewBinder implements ViewBinder<OrderListFragment> {
  @Override public Unbinder bind(Finder finder, OrderListFragment target, Object source) {
    return new OrderListFragment_ViewBinding(target, (View) source);
  }
}
