/*
 * Lets Butter Knife bind an AllFragment by casting the source object to a View and building the
 * binding from it; the finder goes unused.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AllFragment_ViewBinder implements ViewBinder<AllFragment> {
  @Override public Unbinder bind(Finder finder, AllFragment target, Object source) {
    return new AllFragment_ViewBinding(target, (View) source);
  }
}
