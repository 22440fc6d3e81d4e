/*
 * Wires the close and done buttons of SettingTTSActivity to its onClickListener through debouncing
 * listeners, and undoes that wiring in unbind. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.prilalio.coffee;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingTTSActivity_ViewBinding implements Unbinder {
  private SettingTTSActivity target;

  private View closeView;

  private View checkDoneView;

  public SettingTTSActivity_ViewBinding(final SettingTTSActivity target, View view) {
    this.target = target;

    View bound;
    // findRequiredView fails when the view is absent, and the string names the bound method in
    // that failure message.
    bound = Utils.findRequiredView(view, R.id.iv_btn_close, "method 'onClickListener'");
    closeView = bound;
    bound.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    bound = Utils.findRequiredView(view, R.id.iv_btn_check_done, "method 'onClickListener'");
    checkDoneView = bound;
    bound.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The cleared target marks a finished unbind, so a repeat call is caught here before the views
    // are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    checkDoneView.setOnClickListener(null);
    checkDoneView = null;
  }
}
