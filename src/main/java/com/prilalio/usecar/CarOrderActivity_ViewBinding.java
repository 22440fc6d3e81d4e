/*
 * Assigns three CarOrderActivity view fields from a source view when constructed, and unbind sets
 * them back to null. The binding holds its target only until the first unbind.
 */
package com.prilalio.usecar;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CarOrderActivity_ViewBinding implements Unbinder {
  private CarOrderActivity target;

  public CarOrderActivity_ViewBinding(CarOrderActivity target, View source) {
    this.target = target;

    // Each lookup fails, naming the field, if the view is missing or has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.main_content = Utils.findRequiredViewAsType(source, R.id.main_content_car_order, "field 'main_content'", LinearLayout.class);
    target.tvOrderState = Utils.findRequiredViewAsType(source, R.id.tv_car_order_state, "field 'tvOrderState'", TextView.class);
  }

  @Override
  public void unbind() {
    CarOrderActivity target = this.target;
    // A second unbind throws, because the target reference was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.main_content = null;
    target.tvOrderState = null;
  }
}
