/*
 * Connects a RechargeBalanceActivity to its inflated layout. The constructor looks up each
 * required view by id and stores the text views, image views and recharge button on the target. It
 * also attaches debounced click listeners to the recharge button, the close button and three
 * payment option layouts. The private view fields keep each clicked view so unbind can detach its
 * listener later. Construction comes first; unbind then clears everything once, and a second call
 * throws.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

/**
 * Generic over T so that subclasses of the activity can be bound by the same code; target stays
 * protected for a subclassing binding.
 */
public class RechargeBalanceActivity_ViewBinding<T extends RechargeBalanceActivity> implements Unbinder {
    protected T target;
    private View btnRechargeView;
    private View btnCloseDialogView;
    private View layoutAlipayView;
    private View layoutWechatView;
    private View layoutCcbView;

    @UiThread
    public RechargeBalanceActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.tvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_order_name, "field 'tvOrderName'", TextView.class);
        target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
        target.tvBalanceTips = Utils.findRequiredViewAsType(source, R.id.tv_balance_tips, "field 'tvBalanceTips'", TextView.class);
        target.ivAlipay = Utils.findRequiredViewAsType(source, R.id.iv_alipay_checked, "field 'ivAlipay'", ImageView.class);
        target.ivWechat = Utils.findRequiredViewAsType(source, R.id.iv_wechat_checked, "field 'ivWechat'", ImageView.class);
        target.ivCcb = Utils.findRequiredViewAsType(source, R.id.iv_ccb_checked, "field 'ivCcb'", ImageView.class);
        View view;
        // This id is needed both as a field and as a click source, so the view is found once, cast
        // for the field, and reused for the listener.
        view = Utils.findRequiredView(source, R.id.btn_recharge, "field 'btnRecharge' and method 'onClickListener'");
        target.btnRecharge = Utils.castView(view, R.id.btn_recharge, "field 'btnRecharge'", AppCompatButton.class);
        btnRechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog' and method 'onClickListener'");
        btnCloseDialogView = view;
        // The close button calls two target methods in order: closeDialog first, then
        // onClickListener with the same view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeDialog();
                target.onClickListener(p0);
            }
        });
        // Each of the three payment layouts passes its clicked view to the shared onClickListener,
        // so that method has to tell the options apart by the view it receives.
        view = Utils.findRequiredView(source, R.id.layout_alipay, "method 'onClickListener'");
        layoutAlipayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_wechat, "method 'onClickListener'");
        layoutWechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_ccb, "method 'onClickListener'");
        layoutCcbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Copying the field to a local and checking it makes a second unbind fail fast with
        // IllegalStateException instead of touching views already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvOrderName = null;
        target.tvNeedPay = null;
        target.tvBalanceTips = null;
        target.ivAlipay = null;
        target.ivWechat = null;
        target.ivCcb = null;
        target.btnRecharge = null;

        // Listeners are removed before the view references are dropped, so no click can reach the
        // target after unbind.
        btnRechargeView.setOnClickListener(null);
        btnRechargeView = null;
        btnCloseDialogView.setOnClickListener(null);
        btnCloseDialogView = null;
        layoutAlipayView.setOnClickListener(null);
        layoutAlipayView = null;
        layoutWechatView.setOnClickListener(null);
        layoutWechatView = null;
        layoutCcbView.setOnClickListener(null);
        layoutCcbView = null;

        this.target = null;
    }
}
