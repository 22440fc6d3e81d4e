/*
 * Binds RechargeBalanceActivity's annotated view fields and click methods to its layout, in the
 * pattern ButterKnife generates. The constructor looks up each view by id, assigns it to the
 * target and keeps the clickable ones so that unbind can remove their listeners. unbind clears all
 * of these and throws if it is called twice.
 */
package com.ralrovio.android.prilalio.life.ui.main.balance;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class RechargeBalanceActivity_ViewBinding implements Unbinder {
  private RechargeBalanceActivity target;

  /**
   * Views that were given click listeners, kept only so unbind can detach them.
   */
  private View btnRechargeView;
  private View btnCloseDialogView;
  private View layoutAlipayView;
  private View layoutWechatView;
  private View layoutCcbView;
  private View layoutIcbcView;

  public RechargeBalanceActivity_ViewBinding(RechargeBalanceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception that names the field when the id is missing or
    // has the wrong type, so a mismatched layout fails at bind time.
    target.tvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_order_name, "field 'tvOrderName'", TextView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    target.tvBalanceTips = Utils.findRequiredViewAsType(source, R.id.tv_balance_tips, "field 'tvBalanceTips'", TextView.class);
    target.radio_btn_alipay = Utils.findRequiredViewAsType(source, R.id.radio_btn_alipay, "field 'radio_btn_alipay'", AppCompatRadioButton.class);
    target.tvAlipayPrice = Utils.findRequiredViewAsType(source, R.id.tv_alipay_price, "field 'tvAlipayPrice'", TextView.class);
    target.radio_btn_wechat = Utils.findRequiredViewAsType(source, R.id.radio_btn_wechat, "field 'radio_btn_wechat'", AppCompatRadioButton.class);
    target.tvWechatPrice = Utils.findRequiredViewAsType(source, R.id.tv_wechat_price, "field 'tvWechatPrice'", TextView.class);
    target.radio_btn_ccb = Utils.findRequiredViewAsType(source, R.id.radio_btn_ccb, "field 'radio_btn_ccb'", AppCompatRadioButton.class);
    target.tvCcbPrice = Utils.findRequiredViewAsType(source, R.id.tv_ccb_price, "field 'tvCcbPrice'", TextView.class);
    target.radio_btn_icbc = Utils.findRequiredViewAsType(source, R.id.radio_btn_icbc, "field 'radio_btn_icbc'", AppCompatRadioButton.class);
    target.tvICBCPrice = Utils.findRequiredViewAsType(source, R.id.tv_icbc_price, "field 'tvICBCPrice'", TextView.class);
    // The recharge button is both a bound field and a click source, so it is found once, cast for
    // the field and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_recharge, "field 'btnRecharge' and method 'onClickListener'");
    target.btnRecharge = Utils.castView(view, R.id.btn_recharge, "field 'btnRecharge'", AppCompatButton.class);
    btnRechargeView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, on
    // top of the activity's own isFastDoubleClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_dialog, "method 'closeDialog' and method 'onClickListener'");
    btnCloseDialogView = view;
    // closeDialog runs first and onClickListener second for the same tap, and each of them calls
    // finish().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
        target.onClickListener(p0);
      }
    });
    // The four layout rows only forward to onClickListener, which checks the matching radio
    // button.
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
    view = Utils.findRequiredView(source, R.id.layout_icbc, "method 'onClickListener'");
    layoutIcbcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RechargeBalanceActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOrderName = null;
    target.tvNeedPay = null;
    target.tvBalanceTips = null;
    target.radio_btn_alipay = null;
    target.tvAlipayPrice = null;
    target.radio_btn_wechat = null;
    target.tvWechatPrice = null;
    target.radio_btn_ccb = null;
    target.tvCcbPrice = null;
    target.radio_btn_icbc = null;
    target.tvICBCPrice = null;
    target.btnRecharge = null;

    // The listeners capture target, so detaching them drops the views' references back to the
    // activity.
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
    layoutIcbcView.setOnClickListener(null);
    layoutIcbcView = null;
  }
}
