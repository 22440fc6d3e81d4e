/*
 * Binds the sticky city list, the sidebar letter popup and the sidebar of a HotelCityFragment to
 * its fields, and clears them again in unbind. No click listeners are attached, so unbind only
 * nulls those three fields and target.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.SideBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotelCityActivity$HotelCityFragment_ViewBinding<T extends HotelCityActivity.HotelCityFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HotelCityActivity$HotelCityFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A lookup fails with an exception if the id is missing from source or the view is of another
    // type.
    target.mStickyList = Utils.findRequiredViewAsType(source, R.id.mStickyList, "field 'mStickyList'", StickyListHeadersListView.class);
    target.tvDialog = Utils.findRequiredViewAsType(source, R.id.tv_sidebar_dialog, "field 'tvDialog'", TextView.class);
    target.mSideBar = Utils.findRequiredViewAsType(source, R.id.mSideBar, "field 'mSideBar'", SideBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mStickyList = null;
    target.tvDialog = null;
    target.mSideBar = null;

    this.target = null;
  }
}
