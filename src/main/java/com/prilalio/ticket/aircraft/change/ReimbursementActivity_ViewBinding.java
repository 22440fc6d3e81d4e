/*
 * Binds a ReimbursementActivity's toolbar, text views and submit button from an inflated layout,
 * and undoes that binding on unbind. The constructor finds each required view by id and assigns it
 * to the activity's fields. It also sends clicks on the receive-address text to
 * choseReceiveAddress, and clicks on the submit button to onSubmit, through debouncing listeners.
 * Both clickable views are kept in fields so that unbind can detach their listeners; unbind works
 * once per binding.
 */
package com.prilalio.ticket.aircraft.change;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.ticket.TicketResources;

public class ReimbursementActivity_ViewBinding implements Unbinder {
    private ReimbursementActivity target;
    /**
     * Kept so unbind can clear the listeners, which capture the activity.
     */
    private View viewReceiveAddress;
    private View viewSubmitBaoxiao;

    /**
     * Every lookup throws if its id is absent from source or has the wrong type, so the layout
     * must provide all five ids.
     */
    public ReimbursementActivity_ViewBinding(final ReimbursementActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, TicketResources.Id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvBaoxiaoStatus = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_baoxiao_status, "field 'tvBaoxiaoStatus'", TextView.class);
        target.tvDeliverInfo = Utils.findRequiredViewAsType(source, TicketResources.Id.tv_deliver_info, "field 'tvDeliverInfo'", TextView.class);
        // One lookup supplies both the tvReceiveAddress field and the click source for
        // choseReceiveAddress.
        view = Utils.findRequiredView(source, TicketResources.Id.tv_receive_address, "field 'tvReceiveAddress' and method 'choseReceiveAddress'");
        target.tvReceiveAddress = Utils.castView(view, TicketResources.Id.tv_receive_address, "field 'tvReceiveAddress'", TextView.class);
        viewReceiveAddress = view;
        // The debouncing listener drops a repeated click that arrives before it re-enables itself;
        // onSubmit adds its own fast double-click check on top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.choseReceiveAddress();
            }
        });
        view = Utils.findRequiredView(source, TicketResources.Id.btn_submit_baoxiao, "field 'btnSubmit' and method 'onSubmit'");
        target.btnSubmit = Utils.castView(view, TicketResources.Id.btn_submit_baoxiao, "field 'btnSubmit'", AppCompatButton.class);
        viewSubmitBaoxiao = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmit();
            }
        });
    }

    @Override
    public void unbind() {
        ReimbursementActivity target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvBaoxiaoStatus = null;
        target.tvDeliverInfo = null;
        target.tvReceiveAddress = null;
        target.btnSubmit = null;

        // Removing the listeners releases their captured reference to the activity.
        viewReceiveAddress.setOnClickListener(null);
        viewReceiveAddress = null;
        viewSubmitBaoxiao.setOnClickListener(null);
        viewSubmitBaoxiao = null;
    }
}
