/*
 * Finds the fragment's swipe-refresh layout and sticky-header grid in the given root view and
 * assigns them to its fields; unbind clears both. A missing id or a view of another type makes the
 * lookup throw an error that names the field.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import prilalio.common.widget.stickygridheaders.StickyGridHeadersGridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class AllFragment_ViewBinding implements Unbinder {
  private AllFragment target;

  public AllFragment_ViewBinding(AllFragment target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh_layout, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.stickyGridView = Utils.findRequiredViewAsType(source, R.id.stickgridview, "field 'stickyGridView'", StickyGridHeadersGridView.class);
  }

  @Override
  public void unbind() {
    AllFragment target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.stickyGridView = null;
  }
}
