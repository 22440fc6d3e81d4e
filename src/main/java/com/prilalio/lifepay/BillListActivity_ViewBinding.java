/*
 * Assigns BillListActivity's toolbar and recycler view from its layout by id, failing if either is
 * missing, and nulls them again in unbind.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BillListActivity_ViewBinding implements Unbinder {
  private BillListActivity target;

  public BillListActivity_ViewBinding(BillListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    BillListActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mSuperRecyclerView = null;
  }
}
