/*
 * View binding for the evaluation list screen: the constructor looks up the toolbar, filter grid
 * and recycler in the given source view and assigns them to the activity's fields. unbind clears
 * those fields and can run only once.
 */
package com.prilalio.daojia;

import android.support.v7.widget.Toolbar;
import android.view.View;

import prilalio.common.widget.NoScrollGridView;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DaoJiaEvaluationListActivity_ViewBinding implements Unbinder {
  private DaoJiaEvaluationListActivity target;

  public DaoJiaEvaluationListActivity_ViewBinding(DaoJiaEvaluationListActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type. The quoted field name labels the
    // failure for a missing view.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.mGridView, "field 'mGridView'", NoScrollGridView.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    DaoJiaEvaluationListActivity target = this.target;
    // A second unbind fails, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mGridView = null;
    target.mSuperRecyclerView = null;
  }
}
