package com.ralrovio.android.prilalio.life.ui.attractions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binder for the order screen; like its siblings it binds against the activity's decor view.
 */
public final class AttractionsOrderActivity_ViewBinder implements ViewBinder<AttractionsOrderActivity> {
  @Override
  public Unbinder bind(Finder finder, AttractionsOrderActivity target, Object source) {
    return new AttractionsOrderActivity_ViewBinding<>(target, target.getWindow().getDecorView());
  }
}
