/*
 * Connects BaseCabinActivity's toolbar and cabin RecyclerView fields to the views of a root view.
 * It throws when either id is missing or has the wrong type. unbind nulls both fields and clears
 * the target, so a second unbind throws.
 */
package com.prilalio.ticket.aircraft;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.ticket.TicketResources;

public class BaseCabinActivity_ViewBinding implements Unbinder {
    private BaseCabinActivity target;

    public BaseCabinActivity_ViewBinding(BaseCabinActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, TicketResources.Id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, TicketResources.Id.mRecyclerView_cabin,
                "field 'mRecyclerView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
        BaseCabinActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mRecyclerView = null;
    }
}
