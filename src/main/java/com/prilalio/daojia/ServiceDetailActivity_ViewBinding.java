/*
 * Binds the toolbar and buy button into a ServiceDetailActivity and wires the buy and help views
 * to buyNow and callHelp. unbind clears all of it again.
 */
package com.prilalio.daojia;

import android.support.v7.widget.AppCompatButton;
import android.view.View;

import prilalio.common.widget.AlphaToolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ServiceDetailActivity_ViewBinding implements Unbinder {
  private ServiceDetailActivity target;

  private View buyButtonView;

  private View helpView;

  public ServiceDetailActivity_ViewBinding(final ServiceDetailActivity target, View view) {
    this.target = target;

    View view1;

    target.mAlphaToolbar = Utils.findRequiredViewAsType(view, R.id.mAlphaToolbar, "field 'mAlphaToolbar'", AlphaToolbar.class);
    // findRequiredView throws if the layout lacks the id. The debouncing listener drops clicks
    // that come too close together, on top of buyNow's own double-click check.
    view1 = Utils.findRequiredView(view, R.id.btn_buy, "field 'btnBuy' and method 'buyNow'");
    target.btnBuy = Utils.castView(view1, R.id.btn_buy, "field 'btnBuy'", AppCompatButton.class);
    buyButtonView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyNow();
      }
    });
    view1 = Utils.findRequiredView(view, R.id.tv_daojia_kefu, "method 'callHelp'");
    helpView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callHelp();
      }
    });
  }

  @Override
  public void unbind() {
    ServiceDetailActivity target = this.target;
    // A second unbind throws, because target is cleared first. Listeners are removed so the views
    // stop referencing the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlphaToolbar = null;
    target.btnBuy = null;

    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
