/*
 * Binds six of LaundryActivity's views to its fields: the title, supplier row, refresh layout,
 * tabs, pager and pre-laundry layout. It also wires three debounced click targets: the back view
 * to back(), the city picker to selectCity(), and the pre-laundry button to preLaundry(). The
 * three clickable views are kept in the binding's own fields so unbind() can clear their
 * listeners. unbind() then nulls the six activity fields and finally its reference to the
 * activity, and it throws if that reference is already cleared.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import prilalio.common.widget.MultiSwipeRefreshLayout;

public class LaundryActivity_ViewBinding<T extends LaundryActivity> implements Unbinder {
  protected T target;

  private View viewBack;

  private View viewSelectCity;

  private View viewPreLaundry;

  @UiThread
  public LaundryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each clickable view. Its value is copied into the matching field
    // before the next lookup overwrites it.
    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.layout_pre_laundry = Utils.findRequiredView(source, R.id.layout_pre_laundry, "field 'layout_pre_laundry'");
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'back'");
    viewBack = view;
    // Each handler reaches the activity through target, which is why unbind() clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_city, "method 'selectCity'");
    viewSelectCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pre_laundry, "method 'preLaundry'");
    viewPreLaundry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.preLaundry();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.suppliersHorizontalLayout = null;
    target.mSwipeRefresh = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.layout_pre_laundry = null;

    // Listeners are removed before the references are dropped, since these fields are the only way
    // back to the views.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSelectCity.setOnClickListener(null);
    viewSelectCity = null;
    viewPreLaundry.setOnClickListener(null);
    viewPreLaundry = null;

    this.target = null;
  }
}
