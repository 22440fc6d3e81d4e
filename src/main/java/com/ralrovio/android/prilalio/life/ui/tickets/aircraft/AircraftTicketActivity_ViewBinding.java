/*
 * Connects AircraftTicketActivity's annotated fields and its click handler to views found under a
 * given root view. The constructor looks up each required view, stores the bound ones in the
 * target, and sends clicks from five views to onClickListener through debouncing listeners. unbind
 * reverses this: it nulls the target's fields, detaches the listeners and finally clears target,
 * so a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

public class AircraftTicketActivity_ViewBinding<T extends AircraftTicketActivity> implements Unbinder {
  protected T target;

  /**
   * References to the clickable views are kept so unbind can detach their listeners; of these,
   * only the swap icon is also stored on the target.
   */
  private View view2131755160;

  private View view2131755161;

  private View view2131755164;

  private View view2131755167;

  private View view2131755170;

  /**
   * Must run on the UI thread. Each required lookup fails with a message naming the field or
   * method when the view is missing or has the wrong type.
   */
  @UiThread
  public AircraftTicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.tvLeaveDate = Utils.findRequiredViewAsType(source, R.id.tv_leave_date, "field 'tvLeaveDate'", TextView.class);
    target.tvFrom = Utils.findRequiredViewAsType(source, R.id.tv_from, "field 'tvFrom'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tv_to, "field 'tvTo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_change_airport, "field 'changeAirport' and method 'onClickListener'");
    target.changeAirport = view;
    view2131755160 = view;
    // The debouncing listener suppresses a click that follows another one too closely; the
    // activity adds its own fast-click check on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.layoutRecentQuery = Utils.findRequiredView(source, R.id.layout_recent_query, "field 'layoutRecentQuery'");
    // Views bound only for clicks are not assigned to any field on the target.
    view = Utils.findRequiredView(source, R.id.layout_from, "method 'onClickListener'");
    view2131755161 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_to, "method 'onClickListener'");
    view2131755164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_action_leave_date, "method 'onClickListener'");
    view2131755167 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_query_ticket, "method 'onClickListener'");
    view2131755170 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once, because target is nulled at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.suppliersHorizontalLayout = null;
    target.tvLeaveDate = null;
    target.tvFrom = null;
    target.tvTo = null;
    target.changeAirport = null;
    target.layoutRecentQuery = null;

    // Removing the listeners stops the views from keeping the activity reachable through their
    // click callbacks.
    view2131755160.setOnClickListener(null);
    view2131755160 = null;
    view2131755161.setOnClickListener(null);
    view2131755161 = null;
    view2131755164.setOnClickListener(null);
    view2131755164 = null;
    view2131755167.setOnClickListener(null);
    view2131755167 = null;
    view2131755170.setOnClickListener(null);
    view2131755170 = null;

    this.target = null;
  }
}
