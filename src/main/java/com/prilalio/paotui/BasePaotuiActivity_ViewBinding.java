/*
 * Binds the errand screen base's toolbar and product-name field from a root view and clears both
 * on unbind. findRequiredViewAsType fails at once if either view is missing or has the wrong type.
 */
package com.prilalio.paotui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Butter Knife binding of the errand screen's base: the toolbar and the product name field.
 */
public class BasePaotuiActivity_ViewBinding implements Unbinder {
  private BasePaotuiActivity target;

  public BasePaotuiActivity_ViewBinding(BasePaotuiActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etProductName = Utils.findRequiredViewAsType(source, R.id.et_paotui_product_name, "field 'etProductName'", EditText.class);
  }

  @Override
  public void unbind() {
    BasePaotuiActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etProductName = null;
  }
}
