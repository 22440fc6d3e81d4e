/*
 * Binds WaitFilmFragment's ViewStub, SwipeRefreshLayout and sticky list fields to their layout
 * views through ButterKnife, failing when an id is missing or has the wrong type. unbind nulls
 * these fields and throws if it is called twice.
 */
package com.prilalio.movie;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WaitFilmFragment_ViewBinding implements Unbinder {
  private WaitFilmFragment target;

  public WaitFilmFragment_ViewBinding(WaitFilmFragment target, View source) {
    this.target = target;

    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", ViewStub.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mStickyList = Utils.findRequiredViewAsType(source, R.id.mStickyList, "field 'mStickyList'", StickyListHeadersListView.class);
  }

  @Override
  public void unbind() {
    WaitFilmFragment target = this.target;
    // target is cleared on the first unbind, so any second call fails here.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewStub = null;
    target.mSwipeRefresh = null;
    target.mStickyList = null;
  }
}
