/*
 * Binds FoodMenuFragment's category ListView and sticky food list to views found under a source
 * view, failing at once if either is missing. unbind sets both fields back to null and throws if
 * called a second time.
 */
package com.prilalio.food;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FoodMenuFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value means the bindings have already been released.
   */
  private FoodMenuFragment fragment;

  public FoodMenuFragment_ViewBinding(FoodMenuFragment target, View source) {
    this.fragment = target;

    target.menuList = Utils.findRequiredViewAsType(source, R.id.lv_food_menu, "field 'menuList'", ListView.class);
    target.mStickylist = Utils.findRequiredViewAsType(source, R.id.mStickylist_food_menu, "field 'mStickylist'", StickyListHeadersListView.class);
  }

  @Override
  public void unbind() {
    FoodMenuFragment target = this.fragment;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    target.menuList = null;
    target.mStickylist = null;
  }
}
