/*
 * Connects the notice screen's close and confirm buttons to closeDialog and setBtnConfirmOrder
 * through debouncing click listeners, so rapid repeat taps are dropped; unbind releases both.
 */
package com.prilalio.scenic;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BookingNoticeActivity_ViewBinding implements Unbinder {
  private BookingNoticeActivity target;

  private View closeDialogView;
  private View confirmOrderView;

  public BookingNoticeActivity_ViewBinding(BookingNoticeActivity target, View view) {
    this.target = target;

    // Looks the button up inside the given view; the string names the bound method.
    closeDialogView = Utils.findRequiredView(view, R.id.btn_close_dialog, "method 'closeDialog'");
    closeDialogView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
    confirmOrderView = Utils.findRequiredView(view, R.id.btn_confirm_order, "method 'setBtnConfirmOrder'");
    confirmOrderView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnConfirmOrder();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once: a second call throws. Clearing the listeners and references keeps
    // the views from holding the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeDialogView.setOnClickListener(null);
    closeDialogView = null;
    confirmOrderView.setOnClickListener(null);
    confirmOrderView = null;
  }
}
