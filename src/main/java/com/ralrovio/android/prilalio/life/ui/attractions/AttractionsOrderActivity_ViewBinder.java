package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binder for the order screen; unlike its siblings it also hands over resources.
 */
public final class AttractionsOrderActivity_ViewBinder implements ViewBinder<AttractionsOrderActivity> {
  @Override
  public Unbinder bind(Finder finder, AttractionsOrderActivity target, Object source) {
    // Resources come from the source's context so the binding can read resource values while
    // binding.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    return new AttractionsOrderActivity_ViewBinding<>(target, finder, source, res);
  }
}
