/*
 * Looks up each view that PaySpecialCarActivity binds, assigns it to the activity's fields, wires
 * click listeners to its handlers and resolves its coupon string; unbind reverses this. A missing
 * id or a wrong view type makes the finder calls throw during construction, so the layout must
 * contain every id used here.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralrovio.android.prilalio.life.R;

public class PaySpecialCarActivity_ViewBinding<T extends PaySpecialCarActivity> implements Unbinder {
  protected T target;

  /**
   * Click views are kept so unbind can remove their listeners. The close button has no field on
   * the activity, so closeDialogClickView is the only reference to it.
   */
  private View layoutPayTipsClickView;

  private View btnConfirmOrderClickView;

  private View closeDialogClickView;

  public PaySpecialCarActivity_ViewBinding(final T target, Finder finder, Object source,
      Resources res) {
    this.target = target;

    View view;
    target.tvDetail = finder.findRequiredViewAsType(source, R.id.tv_order_detail, "field 'tvDetail'", TextView.class);
    target.tvOrderPrice = finder.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
    target.tvCouponReduce = finder.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvNeedPay = finder.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    // The pay-tips layout is both a field and the coupon picker's click target, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.layout_pay_tips, "field 'viewPayTips' and method 'onChoiceCoupon'");
    target.viewPayTips = view;
    layoutPayTipsClickView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly on the bound views, so a
    // burst of taps reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChoiceCoupon();
      }
    });
    target.tvPayTips = finder.findRequiredViewAsType(source, R.id.tv_pay_tips, "field 'tvPayTips'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'goToPay'");
    // castView checks that the found view is a Button before it is assigned.
    target.btnPlaceOrder = finder.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    btnConfirmOrderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToPay();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_btn_close_dialog, "method 'close'");
    closeDialogClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });

    // Resolved once at bind time from the resources passed in.
    target.couponReduceStr = res.getString(R.string.coupon_reduce);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDetail = null;
    target.tvOrderPrice = null;
    target.tvCouponReduce = null;
    target.tvNeedPay = null;
    target.viewPayTips = null;
    target.tvPayTips = null;
    target.btnPlaceOrder = null;

    // Listeners are removed so the views stop calling into the activity after unbinding.
    layoutPayTipsClickView.setOnClickListener(null);
    layoutPayTipsClickView = null;

    btnConfirmOrderClickView.setOnClickListener(null);
    btnConfirmOrderClickView = null;

    closeDialogClickView.setOnClickListener(null);
    closeDialogClickView = null;


    this.target = null;
  }
}
