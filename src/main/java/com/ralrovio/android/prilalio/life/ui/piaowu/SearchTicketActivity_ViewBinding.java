/*
 * Binds the search screen's five views by ID onto its fields, and nulls those fields again on
 * unbind. Each lookup fails with an error naming the field if the view is missing or has the wrong
 * type.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class SearchTicketActivity_ViewBinding<T extends SearchTicketActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchTicketActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.mViewSwitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'historyList'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first unbind nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;
    target.historyList = null;

    // Dropping the reference releases the activity and marks this binding as cleared.
    this.target = null;
  }
}
