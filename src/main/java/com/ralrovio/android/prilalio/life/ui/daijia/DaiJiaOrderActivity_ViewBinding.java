/*
 * Extends the base map binding for DaiJiaOrderActivity. After the base class binds its own views,
 * the constructor fills the toolbar, header, status dot, status and tips fields. It routes taps on
 * the cancel button to cancelDriver and taps on the call icon to callDirver. unbind clears these
 * fields and detaches both listeners.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.base.BaseMapActivity_ViewBinding;

public class DaiJiaOrderActivity_ViewBinding<T extends DaiJiaOrderActivity> extends BaseMapActivity_ViewBinding<T> {
  private View btnCancelView;
  private View callDriverView;

  @UiThread
  public DaiJiaOrderActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.headerView = Utils.findRequiredView(source, R.id.layout_daijia_order_header, "field 'headerView'");
    target.viewStatus = Utils.findRequiredView(source, R.id.view_status, "field 'viewStatus'");
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_daijia_status, "field 'tvStatus'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_wait_daijia_tips, "field 'tvTips'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_cancel_daijia, "field 'btnCancel' and method 'cancelDriver'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel_daijia, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDriver();
      }
    });
    // The call icon is bound only for its click and has no field, so only its view reference is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_btn_call_driver, "method 'callDirver'");
    callDriverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callDirver();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind runs, so the subclass fields can still be nulled through this local
    // copy after the base class releases its own bindings.
    T target = this.target;

    super.unbind();

    target.toolbar = null;
    target.headerView = null;
    target.viewStatus = null;
    target.tvStatus = null;
    target.tvTips = null;
    target.btnCancel = null;

    // Listeners are detached through the kept views because the target's fields were nulled just
    // above.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    callDriverView.setOnClickListener(null);
    callDriverView = null;
  }
}
