/*
 * Binds the order activity's views and click handlers to a layout view, and later undoes that
 * binding. The constructor looks up each view by id in source and stores it in the matching field
 * of target. For six of those views it also sets a debouncing click listener that calls a method
 * of target. unbind is meant to run once after the constructor: it nulls the target fields,
 * removes the six listeners and drops target, so a second call throws IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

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

import com.appyvet.rangebar.RangeBar;
import com.ralrovio.android.prilalio.life.R;

import org.calbenor.widget.ContentLoadingProgressBar;

public class StarbucksOrderActivity_ViewBinding<T extends StarbucksOrderActivity> implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Each click-bound view is also kept in a field of this class, not only on target, so unbind can
   * remove its listener.
   */
  private View layoutDeliveryDateView;

  private View layoutCouponView;

  private View btnConfirmOrderView;

  /**
   * The remark, help and receive address views have no field on target, so these binder fields are
   * the only references used to detach them.
   */
  private View layoutRemarkView;

  private View viewSuiyigouHelpView;

  private View layoutReceiveAddressView;

  /**
   * Runs on the UI thread. The findRequired lookups throw if an id is missing from source, and the
   * AsType variants also throw when the view is not of the given class. A layout change therefore
   * fails here instead of leaving a null field for later.
   */
  @UiThread
  public StarbucksOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One reusable local holds each click-bound view while it is stored and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.layout_delivery_date, "field 'layout_delivery_date' and method 'selectDeliverTime'");
    target.layout_delivery_date = view;
    layoutDeliveryDateView = view;
    // Repeat clicks that arrive before the listener re-enables itself on the main thread are
    // ignored, so a quick double tap calls selectDeliverTime once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDeliverTime();
      }
    });
    target.tvDeliverDate = Utils.findRequiredViewAsType(source, R.id.tv_deliver_date, "field 'tvDeliverDate'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
    // Bound as a plain View, so no class check is made.
    target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
    target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
    target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
    target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'choseCoupon'");
    target.layoutCoupon = view;
    layoutCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseCoupon();
      }
    });
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvReceiverInfo = Utils.findRequiredViewAsType(source, R.id.tv_receiver_info, "field 'tvReceiverInfo'", TextView.class);
    target.tvAddressTag = Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
    target.tvReceiverAddress = Utils.findRequiredViewAsType(source, R.id.tv_receiver_address_info, "field 'tvReceiverAddress'", TextView.class);
    target.tvShopName = Utils.findRequiredViewAsType(source, R.id.tv_shop_name, "field 'tvShopName'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvDeliverFee = Utils.findRequiredViewAsType(source, R.id.tv_deliver_fee, "field 'tvDeliverFee'", TextView.class);
    target.tvDeliverDistance = Utils.findRequiredViewAsType(source, R.id.tv_deliver_distance, "field 'tvDeliverDistance'", TextView.class);
    target.mRangeBar = Utils.findRequiredViewAsType(source, R.id.mRangeBar, "field 'mRangeBar'", RangeBar.class);
    target.tvTipsFee = Utils.findRequiredViewAsType(source, R.id.tv_tips_fee, "field 'tvTipsFee'", TextView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnConfirmOrder' and method 'placeOrder'");
    // castView checks that the looked-up view is a Button before storing it, while the uncast view
    // is kept for removing its listener.
    target.btnConfirmOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnConfirmOrder'", Button.class);
    btnConfirmOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
    // Bound only for its click method; target has no field for this view.
    view = Utils.findRequiredView(source, R.id.layout_remark, "method 'addRemark'");
    layoutRemarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addRemark();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_suiyigou_help, "method 'showTipsHelp'");
    viewSuiyigouHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTipsHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_receive_address, "method 'addReceiveAddress'");
    layoutReceiveAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addReceiveAddress();
      }
    });
  }

  /**
   * Subclasses that override this must call super, because this method clears all the bindings.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first so the null check and all the field writes use one value.
    T target = this.target;
    // Fails on any call made after the last line below has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields drops the activity's references to the layout's views.
    target.toolbar = null;
    target.layout_delivery_date = null;
    target.tvDeliverDate = null;
    target.tvRemark = null;
    target.layout_promotions = null;
    target.tv_promotions_title = null;
    target.tv_promotions_tips = null;
    target.radioCheckState = null;
    target.tvPromotionReduce = null;
    target.layoutCoupon = null;
    target.mContentLoadingProgressBar = null;
    target.tvCoupon = null;
    target.tvCouponReduce = null;
    target.tvReceiverInfo = null;
    target.tvAddressTag = null;
    target.tvReceiverAddress = null;
    target.tvShopName = null;
    target.tvTotalPrice = null;
    target.tvDeliverFee = null;
    target.tvDeliverDistance = null;
    target.mRangeBar = null;
    target.tvTipsFee = null;
    target.tvNeedPay = null;
    target.btnConfirmOrder = null;

    // The anonymous listeners capture target, so each one is removed before its view reference is
    // dropped.
    layoutDeliveryDateView.setOnClickListener(null);
    layoutDeliveryDateView = null;
    layoutCouponView.setOnClickListener(null);
    layoutCouponView = null;
    btnConfirmOrderView.setOnClickListener(null);
    btnConfirmOrderView = null;
    layoutRemarkView.setOnClickListener(null);
    layoutRemarkView = null;
    viewSuiyigouHelpView.setOnClickListener(null);
    viewSuiyigouHelpView = null;
    layoutReceiveAddressView.setOnClickListener(null);
    layoutReceiveAddressView = null;

    // Cleared last, because this null is the marker the check at the top relies on.
    this.target = null;
  }
}
