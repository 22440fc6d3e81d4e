/*
 * Connects a HotKeywordsActivity's search view, view switcher, grid and result-list fields to
 * views found under a layout root. Item clicks on the result list go to the activity's
 * onSearchResultItemClick with the clicked position. The result-list view is also kept privately
 * so unbind can remove its listener after clearing the target's fields. unbind then nulls the
 * target, so a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.stickygridheaders.StickyGridHeadersGridView;

public class HotKeywordsActivity_ViewBinding<T extends HotKeywordsActivity> implements Unbinder {
  protected T target;

  private View lvSearchResultView;

  @UiThread
  public HotKeywordsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.mSearchView, "field 'mSearchView'", SearchView.class);
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.mViewSwitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.stickyGridView = Utils.findRequiredViewAsType(source, R.id.sticky_grid_view, "field 'stickyGridView'", StickyGridHeadersGridView.class);
    // The list view is found once and cast separately, because the same view serves both the field
    // and the click binding.
    view = Utils.findRequiredView(source, R.id.lv_search_result, "field 'lvSearchResult' and method 'onSearchResultItemClick'");
    target.lvSearchResult = Utils.castView(view, R.id.lv_search_result, "field 'lvSearchResult'", ListView.class);
    lvSearchResultView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on; the parent, view and id arguments are dropped.
        target.onSearchResultItemClick(p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchView = null;
    target.mViewSwitcher = null;
    target.stickyGridView = null;
    target.lvSearchResult = null;

    ((AdapterView<?>) lvSearchResultView).setOnItemClickListener(null);
    lvSearchResultView = null;

    this.target = null;
  }
}
