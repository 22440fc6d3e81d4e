/*
 * Connects the search screen's five view fields to views found by id under a source view, and
 * disconnects them again in unbind.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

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

public class SearchCinemaActivity_ViewBinding<T extends SearchCinemaActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchCinemaActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with the field's name if the id is missing or the view has another type,
    // so a layout mismatch shows up as soon as binding runs.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.mViewSwitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'historyList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so bindings can be cleared only once; the
    // fields are nulled so the activity no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;
    target.historyList = null;

    this.target = null;
  }
}
