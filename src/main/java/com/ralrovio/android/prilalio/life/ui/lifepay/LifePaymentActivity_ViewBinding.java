/*
 * Links LifePaymentActivity's six view fields to the views in its layout and sends clicks on the
 * close-reminder icon to setCloseReminder. The constructor finds each id under source and fails at
 * once if a view is missing or has the wrong type. unbind can run only once: it nulls the fields
 * and removes the icon's listener, and a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.MultiSwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class LifePaymentActivity_ViewBinding implements Unbinder {
  private LifePaymentActivity target;

  /**
   * The close icon has no field, but its listener has to be removed in unbind, so its view is kept
   * here.
   */
  private View viewCloseReminder;

  public LifePaymentActivity_ViewBinding(final LifePaymentActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.rlReminder = Utils.findRequiredViewAsType(source, R.id.rl_reminder, "field 'rlReminder'", RelativeLayout.class);
    // The quoted description goes into the error message if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.iv_close_reminder, "method 'setCloseReminder'");
    viewCloseReminder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCloseReminder();
      }
    });
  }

  @Override
  public void unbind() {
    LifePaymentActivity target = this.target;
    // Nulling the target right after this check makes a second unbind fail here instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.suppliersHorizontalLayout = null;
    target.mSwipeRefresh = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.rlReminder = null;

    // Removing the listener drops its captured reference to the activity.
    viewCloseReminder.setOnClickListener(null);
    viewCloseReminder = null;
  }
}
