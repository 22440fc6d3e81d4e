/*
 * Binds a ChangeAircraftActivity's view fields and click handlers from an inflated layout, and
 * undoes that binding on unbind. The constructor looks up each required view by resource id and
 * stores it in the activity's fields. It also sends clicks on the submit button and the
 * aircraft-info view to the activity's onClickListener through debouncing listeners. Both
 * clickable views are kept in fields so that unbind can detach their listeners later; unbind works
 * only once per binding.
 */
package com.prilalio.ticket.aircraft.change;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.TicketResources;

public class ChangeAircraftActivity_ViewBinding implements Unbinder {
    private ChangeAircraftActivity target;
    /**
     * Held only so unbind can remove the listener that captures the activity.
     */
    private View viewSubmitChangeFlight;
    private View viewAircraftInfo;

    /**
     * Each findRequired call throws if its id is missing from source or has the wrong type, so the
     * layout must contain all six ids.
     */
    public ChangeAircraftActivity_ViewBinding(final ChangeAircraftActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, TicketResources.Id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvReason = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_refund_reason, "field 'tvReason'", TextView.class);
        target.viewImage = Utils.findRequiredView(source, TicketResources.Id.layout_select_image, "field 'viewImage'");
        target.ivSelectedImage = Utils.findRequiredViewAsType(source, TicketResources.Id.iv_selected_image, "field 'ivSelectedImage'", ImageView.class);
        // Looked up once as a plain View, so the same instance serves both as the btnChange field
        // and as the click source.
        view = Utils.findRequiredView(source, TicketResources.Id.btn_submit_change_flight, "field 'btnChange' and method 'onClickListener'");
        target.btnChange = Utils.castView(view, TicketResources.Id.btn_submit_change_flight, "field 'btnChange'", Button.class);
        viewSubmitChangeFlight = view;
        // The debouncing listener ignores a repeated click that arrives before it re-enables
        // itself, so a quick double tap reaches onClickListener once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, TicketResources.Id.tv_aircraft_info, "method 'onClickListener'");
        viewAircraftInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChangeAircraftActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvReason = null;
        target.viewImage = null;
        target.ivSelectedImage = null;
        target.btnChange = null;

        // Detaching the listeners drops their captured reference to the activity along with the
        // stored views.
        viewSubmitChangeFlight.setOnClickListener(null);
        viewSubmitChangeFlight = null;
        viewAircraftInfo.setOnClickListener(null);
        viewAircraftInfo = null;
    }
}
