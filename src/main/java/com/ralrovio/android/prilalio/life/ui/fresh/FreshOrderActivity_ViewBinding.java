/*
 * Binds the views of a FreshOrderActivity's layout to its fields and connects four clickable views
 * to its handler methods. The constructor looks each view up by resource id inside the source
 * view, stores it in the matching target field, and attaches debouncing click listeners that call
 * choseCoupon, placeOrder, addReceiveAddress or addInvoice on the target. The four private View
 * fields keep the clickable views so that unbind can detach their listeners later. unbind nulls
 * every bound field on the target, removes the listeners and drops the target, so it can run only
 * once.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.widget.ContentLoadingProgressBar;
import org.calbenor.widget.NoScrollListView;

/**
 * T lets any FreshOrderActivity subtype be bound; target is non-null from construction until
 * unbind, and a null target is what marks the binding as already cleared.
 */
public class FreshOrderActivity_ViewBinding<T extends FreshOrderActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields hold the views that carry click listeners. For the receive-address and
   * invoice layouts they are the only references kept, because no target field is bound to those
   * views.
   */
  private View couponView;
  private View placeOrderView;
  private View receiveAddressView;
  private View invoiceView;

  /**
   * The Utils lookups throw if a required id is absent from source or the view has the wrong type.
   * A failure stops construction partway, leaving the earlier target fields already assigned.
   */
  @UiThread
  public FreshOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvReceiverInfo = Utils.findRequiredViewAsType(source, R.id.tv_receiver_info, "field 'tvReceiverInfo'", TextView.class);
    target.tvAddressTag = Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
    target.tvReceiverAddress = Utils.findRequiredViewAsType(source, R.id.tv_receiver_address_info, "field 'tvReceiverAddress'", TextView.class);
    target.layout_delivery_date = Utils.findRequiredView(source, R.id.layout_delivery_date, "field 'layout_delivery_date'");
    target.tvDeliverDate = Utils.findRequiredViewAsType(source, R.id.tv_deliver_date, "field 'tvDeliverDate'", TextView.class);
    target.tvInvoice = Utils.findRequiredViewAsType(source, R.id.tv_shengxian_invoice, "field 'tvInvoice'", TextView.class);
    // The description string names both the field and the handler method, so a lookup error
    // identifies either use. The same view goes into the target field, into couponView for
    // unbinding, and gets the listener.
    View view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'choseCoupon'");
    target.layoutCoupon = view;
    couponView = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap does
    // not call choseCoupon twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseCoupon();
      }
    });
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
    target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
    target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
    target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", NoScrollListView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_shengxian_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvDeliverFee = Utils.findRequiredViewAsType(source, R.id.tv_shengxian_deliver_fee, "field 'tvDeliverFee'", TextView.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    // The raw view is kept for the listener, while castView checks that it is a Button before
    // storing it in btnPlaceOrder, and throws if it is not.
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'placeOrder'");
    target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    placeOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
    // This view binds only a method and no field, so receiveAddressView is the one place it is
    // remembered for unbind.
    view = Utils.findRequiredView(source, R.id.layout_receive_address, "method 'addReceiveAddress'");
    receiveAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addReceiveAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_shengxian_invoice, "method 'addInvoice'");
    invoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addInvoice();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The null check makes a second unbind fail with a clear IllegalStateException instead of a
    // NullPointerException on couponView further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvReceiverInfo = null;
    target.tvAddressTag = null;
    target.tvReceiverAddress = null;
    target.layout_delivery_date = null;
    target.tvDeliverDate = null;
    target.tvInvoice = null;
    target.layoutCoupon = null;
    target.tvCoupon = null;
    target.mContentLoadingProgressBar = null;
    target.layout_promotions = null;
    target.tv_promotions_title = null;
    target.tv_promotions_tips = null;
    target.radioCheckState = null;
    target.mListView = null;
    target.tvTotalPrice = null;
    target.tvDeliverFee = null;
    target.tvCouponReduce = null;
    target.tvPromotionReduce = null;
    target.tvNeedPay = null;
    target.btnPlaceOrder = null;

    // The anonymous listeners capture target. Removing them from the views stops the view
    // hierarchy from keeping calls to the activity's handlers alive after unbind.
    couponView.setOnClickListener(null);
    couponView = null;
    placeOrderView.setOnClickListener(null);
    placeOrderView = null;
    receiveAddressView.setOnClickListener(null);
    receiveAddressView = null;
    invoiceView.setOnClickListener(null);
    invoiceView = null;

    // Clearing target last is what makes any later unbind call hit the check above.
    this.target = null;
  }
}
