/*
 * Connects DaiJiaOrderActivity to its layout. The constructor looks up each required view by id,
 * fills the activity's fields and attaches debounced click listeners for cancelling and calling
 * the driver. unbind reverses all of it, and the two clickable views are kept so their listeners
 * can be detached later.
 */
package com.prilalio.daijia;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DaiJiaOrderActivity_ViewBinding implements Unbinder {
  private DaiJiaOrderActivity target;

  private View viewCancelDriver;

  private View viewCallDriver;

  public DaiJiaOrderActivity_ViewBinding(final DaiJiaOrderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when an id is missing from source, so any layout used with this
    // activity must contain all these ids.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.headerView = Utils.findRequiredView(source, R.id.layout_daijia_order_header, "field 'headerView'");
    target.viewStatus = Utils.findRequiredView(source, R.id.view_status, "field 'viewStatus'");
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_daijia_status, "field 'tvStatus'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_wait_daijia_tips, "field 'tvTips'", TextView.class);
    // The cancel button is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_cancel_daijia, "field 'btnCancel' and method 'cancelDriver'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel_daijia, "field 'btnCancel'", Button.class);
    viewCancelDriver = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDriver();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_call_driver, "method 'callDirver'");
    viewCallDriver = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callDirver();
      }
    });
  }

  @Override
  public void unbind() {
    DaiJiaOrderActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.headerView = null;
    target.viewStatus = null;
    target.tvStatus = null;
    target.tvTips = null;
    target.btnCancel = null;

    // Listeners are removed so the views no longer reference the activity after unbinding.
    viewCancelDriver.setOnClickListener(null);
    viewCancelDriver = null;
    viewCallDriver.setOnClickListener(null);
    viewCallDriver = null;
  }
}
