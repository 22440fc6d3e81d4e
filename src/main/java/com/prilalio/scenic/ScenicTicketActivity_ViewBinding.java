/*
 * Wires the views of a ScenicTicketActivity. The constructor looks up each required view in the
 * source view and stores it in the activity's fields. It gives the toolbar, backdrop frame,
 * address and open-time views click listeners that all forward to the activity's onClickListener.
 * unbind reverses this once, clearing the fields and detaching the listeners.
 */
package com.prilalio.scenic;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.widget.MultiSwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ScenicTicketActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. It becomes null after unbind, which is how a second unbind is
     * detected.
     */
    private ScenicTicketActivity target;
    /**
     * Views with listeners are kept here so unbind can detach them. The backdrop, address and
     * open-time views have no field on the activity.
     */
    private View viewBackdropFrame;
    private View viewToolbar;
    private View viewAddress;
    private View viewOpenTime;

    public ScenicTicketActivity_ViewBinding(final ScenicTicketActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is of another type, using the quoted
        // text to name the field or method in the message.
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
        target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
        // The toolbar is both a field and a click target, so it is found as a plain View for the
        // listener and then cast for the field.
        viewToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'onClickListener'");
        target.toolbar = Utils.castView(viewToolbar, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls onClickListener once. The handler tells the views apart by the View it receives.
        viewToolbar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        target.tvCollapsingTitle = Utils.findRequiredViewAsType(source, R.id.tv_collapsing_toolbar_title, "field 'tvCollapsingTitle'", TextView.class);
        target.tvLeave = Utils.findRequiredViewAsType(source, R.id.tv_attractions_level, "field 'tvLeave'", TextView.class);
        target.layoutServiceGuarantee = Utils.findRequiredViewAsType(source, R.id.layout_service_guarantee, "field 'layoutServiceGuarantee'", LinearLayout.class);
        target.tvPhotos = Utils.findRequiredViewAsType(source, R.id.tv_attractions_photo_count, "field 'tvPhotos'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_attractions_address, "field 'tvAddress'", TextView.class);
        target.tvOpenTime = Utils.findRequiredViewAsType(source, R.id.tv_attractions_open_time, "field 'tvOpenTime'", TextView.class);
        viewBackdropFrame = Utils.findRequiredView(source, R.id.layout_backdrop_frame, "method 'onClickListener'");
        viewBackdropFrame.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        viewAddress = Utils.findRequiredView(source, R.id.layout_address, "method 'onClickListener'");
        viewAddress.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
        viewOpenTime = Utils.findRequiredView(source, R.id.layout_open_time, "method 'onClickListener'");
        viewOpenTime.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickListener(view);
            }
        });
    }

    @Override
    public void unbind() {
        ScenicTicketActivity target = this.target;
        // Unbinding twice is an error, because the first call sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mSwipeRefresh = null;
        target.mAppBarLayout = null;
        target.toolbar = null;
        target.tvCollapsingTitle = null;
        target.tvLeave = null;
        target.layoutServiceGuarantee = null;
        target.tvPhotos = null;
        target.tvAddress = null;
        target.tvOpenTime = null;

        // Listeners are detached so the views no longer hold references back to the activity.
        viewToolbar.setOnClickListener(null);
        viewToolbar = null;
        viewBackdropFrame.setOnClickListener(null);
        viewBackdropFrame = null;
        viewAddress.setOnClickListener(null);
        viewAddress = null;
        viewOpenTime.setOnClickListener(null);
        viewOpenTime = null;
    }
}
