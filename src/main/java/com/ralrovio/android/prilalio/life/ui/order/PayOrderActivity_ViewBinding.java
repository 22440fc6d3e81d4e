/*
 * Binds the pay-order screen's views to fields of a PayOrderActivity and wires its pay button,
 * using ButterKnife's lookup helpers on a given root view. The constructor fills every field from
 * the source view and attaches a debounced click listener. unbind reverses this by nulling the
 * same fields, detaching the listener and dropping the target, so it may be called only once per
 * binding.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.widget.MultiSwipeRefreshLayout;

public class PayOrderActivity_ViewBinding<T extends PayOrderActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * Kept apart from target.btnPay so unbind can still detach the click listener after the activity
   * field has been cleared.
   */
  private View btnPayView;

  @UiThread
  public PayOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field in its message, if the id is absent
    // from source or, for typed lookups, the view is of another class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.tvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_order_name, "field 'tvOrderName'", TextView.class);
    target.tvPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvPay'", TextView.class);
    target.tvPayTime = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tvPayTime'", TextView.class);
    // Untyped lookup: the balance row is stored as a plain View, so no class check is made.
    target.layoutBalance = Utils.findRequiredView(source, R.id.layout_balance, "field 'layoutBalance'");
    target.cbBalance = Utils.findRequiredViewAsType(source, R.id.cb_balance_checked, "field 'cbBalance'", AppCompatCheckBox.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.radio_btn_alipay = Utils.findRequiredViewAsType(source, R.id.radio_btn_alipay, "field 'radio_btn_alipay'", AppCompatRadioButton.class);
    target.tvAlipayPrice = Utils.findRequiredViewAsType(source, R.id.tv_alipay_price, "field 'tvAlipayPrice'", TextView.class);
    target.radio_btn_wechat = Utils.findRequiredViewAsType(source, R.id.radio_btn_wechat, "field 'radio_btn_wechat'", AppCompatRadioButton.class);
    target.tvWechatPrice = Utils.findRequiredViewAsType(source, R.id.tv_wechat_price, "field 'tvWechatPrice'", TextView.class);
    target.radio_btn_ccb = Utils.findRequiredViewAsType(source, R.id.radio_btn_ccb, "field 'radio_btn_ccb'", AppCompatRadioButton.class);
    target.tvCcbPrice = Utils.findRequiredViewAsType(source, R.id.tv_ccb_price, "field 'tvCcbPrice'", TextView.class);
    // The button is found once and then cast, so the same instance is both stored in btnPay and
    // given the listener; the description mentions both uses for error messages.
    View view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onPayClick'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", AppCompatButton.class);
    btnPayView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not call
    // onPayClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding, since the target is cleared at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mSwipeRefresh = null;
    target.tvOrderName = null;
    target.tvPay = null;
    target.tvPayTime = null;
    target.layoutBalance = null;
    target.cbBalance = null;
    target.tvBalance = null;
    target.radio_btn_alipay = null;
    target.tvAlipayPrice = null;
    target.radio_btn_wechat = null;
    target.tvWechatPrice = null;
    target.radio_btn_ccb = null;
    target.tvCcbPrice = null;
    target.btnPay = null;

    // Removing the listener drops the anonymous listener that refers to the target, so the button
    // no longer reaches the activity through it.
    btnPayView.setOnClickListener(null);
    btnPayView = null;

    this.target = null;
  }
}
