/*
 * Binds the six views of ChoiceFromToActivity from a root view and clears them again. The
 * constructor looks up each id in source, checks the view's type and assigns the matching activity
 * field. If a view is missing or has another type, it fails with the field name in the message.
 * unbind sets every field and the stored target to null.
 */
package com.prilalio.ticket;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ViewFlipper;

import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ChoiceFromToActivity_ViewBinding implements Unbinder {
  private ChoiceFromToActivity target;

  public ChoiceFromToActivity_ViewBinding(ChoiceFromToActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.mSearchView, "field 'mSearchView'", SearchView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh_city, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.mViewFlipper_city, "field 'mViewFlipper'", ViewFlipper.class);
    target.mStickyList = Utils.findRequiredViewAsType(source, R.id.mStickyList_city, "field 'mStickyList'", StickyListHeadersListView.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    ChoiceFromToActivity target = this.target;
    // The stored target doubles as the bound flag, so a second call to unbind throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mSearchView = null;
    target.mSwipeRefresh = null;
    target.mViewFlipper = null;
    target.mStickyList = null;
    target.mSuperRecyclerView = null;
  }
}
