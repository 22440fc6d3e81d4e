/*
 * Fills the five view fields of SearchAttractionsActivity from the view tree by id and clears them
 * again on unbind. findRequiredViewAsType throws when a view is missing or has the wrong type, so
 * a layout change fails at bind time instead of leaving a null field. The fields must stay
 * non-private, because this class writes them directly.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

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

public class SearchAttractionsActivity_ViewBinding<T extends SearchAttractionsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchAttractionsActivity_ViewBinding(T target, View source) {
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
    // A second call finds target already null and throws; the first call nulls all five fields so
    // the activity holds no views afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;
    target.historyList = null;

    this.target = null;
  }
}
