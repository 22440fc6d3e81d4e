/*
 * Binds the three views of HotelCityFragment from a given root view and clears them again. The
 * constructor looks each view up by id and type and fails at once if one is missing. unbind nulls
 * the fields and the held fragment, so a second call throws instead of running twice.
 */
package com.prilalio.hotel;

import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.view.SideBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotelCityActivity$HotelCityFragment_ViewBinding implements Unbinder {

    /**
     * Held only until unbind; null afterwards is how a repeated unbind is detected.
     */
    private HotelCityActivity.HotelCityFragment target;

    public HotelCityActivity$HotelCityFragment_ViewBinding(
            final HotelCityActivity.HotelCityFragment target, final View source) {
        this.target = target;

        target.mStickyList = Utils.findRequiredViewAsType(source, R.id.mStickyList, "field 'mStickyList'",
                StickyListHeadersListView.class);
        target.tvDialog = Utils.findRequiredViewAsType(source, R.id.tv_sidebar_dialog, "field 'tvDialog'", TextView.class);
        target.mSideBar = Utils.findRequiredViewAsType(source, R.id.mSideBar, "field 'mSideBar'", SideBar.class);
    }

    @Override public void unbind() {
        final HotelCityActivity.HotelCityFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStickyList = null;
        target.tvDialog = null;
        target.mSideBar = null;
    }
}
