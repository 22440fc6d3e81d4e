/*
 * Finds the activity's toolbar, tab layout and view pager by id in the given source view and
 * assigns them to the activity's fields. unbind clears those fields again.
 */
package com.prilalio.daojia;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DaoJiaChoiceServiceTimeActivity_ViewBinding implements Unbinder {
  private DaoJiaChoiceServiceTimeActivity target;

  public DaoJiaChoiceServiceTimeActivity_ViewBinding(DaoJiaChoiceServiceTimeActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.mTabLayout, "field 'tabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DaoJiaChoiceServiceTimeActivity target = this.target;
    // Bindings can be cleared only once: the first unbind nulls target, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabLayout = null;
    target.mViewPager = null;
  }
}
