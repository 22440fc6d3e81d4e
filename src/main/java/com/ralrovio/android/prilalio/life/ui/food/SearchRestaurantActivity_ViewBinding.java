/*
 * Binds the activity's five view fields from the inflated layout in its constructor, and sets them
 * back to null in unbind.
 */
package com.ralrovio.android.prilalio.life.ui.food;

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

public class SearchRestaurantActivity_ViewBinding<T extends SearchRestaurantActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchRestaurantActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails here, with the
    // field's name in the message.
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
    // unbind may run only once; a second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;
    target.historyList = null;

    // Dropping the target marks these bindings as cleared.
    this.target = null;
  }
}
