/*
 * Wires the ticket-booking activity's fields to views under a given root and attaches click
 * handlers, then undoes all of it in unbind(). The constructor looks up each view by id and fails
 * at once if one is missing or of the wrong type. The place-order view calls buyTicket, and the
 * three count views share choseTicketCount, which receives the clicked view so it can tell them
 * apart. The clickable views are kept in fields only so that unbind can remove their listeners.
 */
package com.prilalio.piaowu;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.PlaceOrderLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.piaowu.view.TicketCountView;

public class PiaowuTicketBookActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses that as the sign that bindings were already cleared.
     */
    private PiaowuTicketBookActivity target;

    private View viewPlaceOrder;

    private View viewLeft;

    private View viewCenter;

    private View viewRight;

    public PiaowuTicketBookActivity_ViewBinding(final PiaowuTicketBookActivity target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a click listener.
        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.mGridView, "field 'mGridView'", GridView.class);
        // The description names both the field and the method, so an error for a missing view
        // points at both.
        view = Utils.findRequiredView(source, R.id.layout_place_order, "field 'mPlaceOrderLayout' and method 'buyTicket'");
        target.mPlaceOrderLayout = Utils.castView(view, R.id.layout_place_order, "field 'mPlaceOrderLayout'", PlaceOrderLayout.class);
        viewPlaceOrder = view;
        // The debouncing listener keeps a quick double tap from calling buyTicket twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buyTicket();
            }
        });
        // Bound as a plain View, so no type check is made.
        target.layout_chose_ticket_count = Utils.findRequiredView(source, R.id.layout_chose_ticket_count, "field 'layout_chose_ticket_count'");
        view = Utils.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'choseTicketCount'");
        target.tvLeft = Utils.castView(view, R.id.tv_left, "field 'tvLeft'", TicketCountView.class);
        viewLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseTicketCount(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_center, "field 'tvCenter' and method 'choseTicketCount'");
        target.tvCenter = Utils.castView(view, R.id.tv_center, "field 'tvCenter'", TicketCountView.class);
        viewCenter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseTicketCount(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'choseTicketCount'");
        target.tvRight = Utils.castView(view, R.id.tv_right, "field 'tvRight'", TicketCountView.class);
        viewRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseTicketCount(p0);
            }
        });
        // The count stepper gets a field but no click listener.
        target.mIncAndDecButton = Utils.findRequiredViewAsType(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
    }

    @Override
    public void unbind() {
        PiaowuTicketBookActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to its views.
        target.toolbar = null;
        target.mTabLayout = null;
        target.mGridView = null;
        target.mPlaceOrderLayout = null;
        target.layout_chose_ticket_count = null;
        target.tvLeft = null;
        target.tvCenter = null;
        target.tvRight = null;
        target.mIncAndDecButton = null;

        // Listeners are removed because each one holds the activity, captured from the
        // constructor's target parameter.
        viewPlaceOrder.setOnClickListener(null);
        viewPlaceOrder = null;
        viewLeft.setOnClickListener(null);
        viewLeft = null;
        viewCenter.setOnClickListener(null);
        viewCenter = null;
        viewRight.setOnClickListener(null);
        viewRight = null;
    }
}
