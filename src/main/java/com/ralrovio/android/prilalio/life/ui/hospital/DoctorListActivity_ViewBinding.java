/*
 * Binds the swipe-refresh layout and SuperRecyclerView of DoctorListActivity to its fields, and
 * nulls them in unbind(), which throws if called a second time. Subclasses that override unbind()
 * must call it, as @CallSuper marks.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.widget.recycler.SuperRecyclerView;

public class DoctorListActivity_ViewBinding<T extends DoctorListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DoctorListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    // A required lookup: a layout without this id, or with another view type under it, fails in
    // the constructor.
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;

    this.target = null;
  }
}
