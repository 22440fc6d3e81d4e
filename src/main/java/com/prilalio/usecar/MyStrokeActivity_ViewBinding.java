/*
 * Copies MyStrokeActivity's seven bound view fields out of a source view when constructed, and
 * unbind sets them back to null; unbind may run only once.
 */
package com.prilalio.usecar;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyStrokeActivity_ViewBinding implements Unbinder {
  private MyStrokeActivity target;

  public MyStrokeActivity_ViewBinding(MyStrokeActivity target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing or the view has the wrong type, and the
    // quoted field name appears in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.headerView = Utils.findRequiredView(source, R.id.layout_my_stroke_header, "field 'headerView'");
    target.viewStatus = Utils.findRequiredView(source, R.id.view_order_status, "field 'viewStatus'");
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tvStatus'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_car_order_tips, "field 'tvTips'", TextView.class);
    target.btnDo = Utils.findRequiredViewAsType(source, R.id.btn_do_order, "field 'btnDo'", Button.class);
    target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_car_order_intro, "field 'tvIntro'", TextView.class);
  }

  @Override
  public void unbind() {
    MyStrokeActivity target = this.target;
    // The target is cleared before the fields, so a second unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.headerView = null;
    target.viewStatus = null;
    target.tvStatus = null;
    target.tvTips = null;
    target.btnDo = null;
    target.tvIntro = null;
  }
}
