/*
 * Connects the close and confirm buttons of BookingNoticeActivity to closeDialog and
 * setBtnConfirmOrder through debouncing click listeners. Both views are kept in fields so unbind
 * can detach the listeners later.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class BookingNoticeActivity_ViewBinding<T extends BookingNoticeActivity> implements Unbinder {
  protected T target;

  private View view2131755253;

  private View view2131755337;

  @UiThread
  public BookingNoticeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the method in its
    // message.
    view = Utils.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog'");
    view2131755253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "method 'setBtnConfirmOrder'");
    view2131755337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnConfirmOrder();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131755253.setOnClickListener(null);
    view2131755253 = null;
    view2131755337.setOnClickListener(null);
    view2131755337 = null;

    this.target = null;
  }
}
