/*
 * Binds DoctorDetailActivity's annotated view fields to views found in a source view. Clicks on
 * the previous-week and next-week labels are routed to onWeekClick. The constructor performs all
 * lookups and fails if a required view is missing or has the wrong type. unbind reverses each
 * assignment, and a second unbind call throws.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class DoctorDetailActivity_ViewBinding<T extends DoctorDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the previous-week view.
   */
  private View view2131755391;

  /**
   * Kept so unbind can detach the click listener from the next-week view.
   */
  private View view2131755393;

  @UiThread
  public DoctorDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.pre_week, "field 'preWeek' and method 'onWeekClick'");
    target.preWeek = Utils.castView(view, R.id.pre_week, "field 'preWeek'", TextView.class);
    view2131755391 = view;
    // DebouncingOnClickListener forwards the click to onWeekClick, which applies its own
    // fast-double-click filter as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_week, "field 'nextWeek' and method 'onWeekClick'");
    target.nextWeek = Utils.castView(view, R.id.next_week, "field 'nextWeek'", TextView.class);
    view2131755393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekClick(p0);
      }
    });
    target.dateArea = Utils.findRequiredViewAsType(source, R.id.date_area, "field 'dateArea'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.mPageIndicator, "field 'indicator'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.preWeek = null;
    target.nextWeek = null;
    target.dateArea = null;
    target.indicator = null;
    target.viewpager = null;

    // Removing the listeners drops their references to the activity through target.
    view2131755391.setOnClickListener(null);
    view2131755391 = null;
    view2131755393.setOnClickListener(null);
    view2131755393 = null;

    this.target = null;
  }
}
