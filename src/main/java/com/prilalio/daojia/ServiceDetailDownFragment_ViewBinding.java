/*
 * Looks up the five views the down fragment uses by id and stores them in its fields. unbind sets
 * them back to null, which bindDetails detects through tvLookArea.
 */
package com.prilalio.daojia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServiceDetailDownFragment_ViewBinding implements Unbinder {
  private ServiceDetailDownFragment target;

  public ServiceDetailDownFragment_ViewBinding(ServiceDetailDownFragment target, View view) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not the requested TextView or
    // LinearLayout type.
    target.tvLookArea = Utils.findRequiredViewAsType(view, R.id.tv_btn_look_area, "field 'tvLookArea'", TextView.class);
    target.tvServiceTimeLabel = Utils.findRequiredViewAsType(view, R.id.tv_service_time_label, "field 'tvServiceTimeLabel'", TextView.class);
    target.tvServiceTime = Utils.findRequiredViewAsType(view, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
    target.tvSupportAddress = Utils.findRequiredViewAsType(view, R.id.tv_support_address, "field 'tvSupportAddress'", TextView.class);
    target.llAddContentView = Utils.findRequiredViewAsType(view, R.id.ll_add_contentView, "field 'llAddContentView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ServiceDetailDownFragment target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLookArea = null;
    target.tvServiceTimeLabel = null;
    target.tvServiceTime = null;
    target.tvSupportAddress = null;
    target.llAddContentView = null;
  }
}
