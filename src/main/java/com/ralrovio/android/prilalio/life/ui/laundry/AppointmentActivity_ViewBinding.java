/*
 * Wires an AppointmentActivity to its layout. The constructor looks up each required view under
 * source and stores six of them as typed fields on the target. It attaches debounced click
 * listeners that call the target's placeOrder, addReceiveAddress, selectDate and addRemark. The
 * four clicked views are also kept in this object's own fields, so unbind can detach their
 * listeners, null every target field and then drop the target. unbind may run only once after
 * construction.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class AppointmentActivity_ViewBinding<T extends AppointmentActivity> implements Unbinder {
    /**
     * Set in the constructor and cleared at the end of unbind; a null value is what marks the
     * bindings as already cleared.
     */
    protected T target;

    private View btnPreLaundryView;
    private View layoutReceiveAddressView;
    private View layoutSelectDateView;
    private View layoutLaundryRemarkView;

    @UiThread
    public AppointmentActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvReceiverAddress = Utils.findRequiredViewAsType(source, R.id.tv_receiver_address_info, "field 'tvReceiverAddress'", TextView.class);
        target.tvReceiverInfo = Utils.findRequiredViewAsType(source, R.id.tv_receiver_info, "field 'tvReceiverInfo'", TextView.class);
        target.tvAddressTag = Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_get_date, "field 'tvDate'", TextView.class);
        target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_laundry_remark, "field 'tvRemark'", TextView.class);

        View view;
        // The description names both the field and the click method, so a missing btn_pre_laundry
        // view is reported with both in the lookup failure; this single view is both stored on the
        // target and made clickable.
        view = Utils.findRequiredView(source, R.id.btn_pre_laundry, "field 'btnPreLaundry' and method 'placeOrder'");
        target.btnPreLaundry = Utils.castView(view, R.id.btn_pre_laundry, "field 'btnPreLaundry'", AppCompatButton.class);
        btnPreLaundryView = view;
        // Clicks reach doClick through ButterKnife's debouncing listener, which ignores a further
        // click that arrives before the previous one's reset has been posted back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.placeOrder();
            }
        });

        // The three layout rows are bound for clicks only, so no target field is set for them; the
        // local field exists just so unbind can reach the view.
        view = Utils.findRequiredView(source, R.id.layout_receive_address, "method 'addReceiveAddress'");
        layoutReceiveAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addReceiveAddress();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_select_date, "method 'selectDate'");
        layoutSelectDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectDate();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_laundry_remark, "method 'addRemark'");
        layoutLaundryRemarkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addRemark();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here, because the last step below sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.tvReceiverAddress = null;
        target.tvReceiverInfo = null;
        target.tvAddressTag = null;
        target.tvDate = null;
        target.tvRemark = null;
        target.btnPreLaundry = null;

        // Listeners are removed before the view references are dropped, because the anonymous
        // listeners capture target; left attached, they would keep the activity reachable from its
        // views.
        btnPreLaundryView.setOnClickListener(null);
        btnPreLaundryView = null;

        layoutReceiveAddressView.setOnClickListener(null);
        layoutReceiveAddressView = null;

        layoutSelectDateView.setOnClickListener(null);
        layoutSelectDateView = null;

        layoutLaundryRemarkView.setOnClickListener(null);
        layoutLaundryRemarkView = null;

        this.target = null;
    }
}
