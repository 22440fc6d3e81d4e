/*
 * Binds the bill screen's annotated view fields to the views of an inflated layout, and later
 * unbinds them. The constructor looks up each id in source, checks its type and assigns it to the
 * target. unbind drops the target reference first and then nulls every field, so the activity no
 * longer holds those views.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class LifeBillActivity_ViewBinding implements Unbinder {
  private LifeBillActivity target;

  public LifeBillActivity_ViewBinding(LifeBillActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type, so a mismatched layout fails at bind time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    target.rlInfo = Utils.findRequiredViewAsType(source, R.id.rl_info, "field 'rlInfo'", RelativeLayout.class);
    target.tvNumberLabel = Utils.findRequiredViewAsType(source, R.id.tv_number_label, "field 'tvNumberLabel'", TextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", TextView.class);
    target.tvAgency = Utils.findRequiredViewAsType(source, R.id.tv_agency, "field 'tvAgency'", TextView.class);
  }

  @Override
  public void unbind() {
    LifeBillActivity target = this.target;
    // A second unbind lands here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.suppliersHorizontalLayout = null;
    target.mSuperRecyclerView = null;
    target.rlInfo = null;
    target.tvNumberLabel = null;
    target.tvNumber = null;
    target.tvAgency = null;
  }
}
