/*
 * Wires the order screen's layout into the activity: the constructor looks up each view in the
 * given root, stores it in the matching activity field and attaches debounced click handlers for
 * the coupon row, the confirm button and the address row. It keeps its own references to those
 * three clickable views so that unbind() can detach their listeners after the activity fields have
 * been cleared. Construction and unbind() must each happen once, in that order, because unbind()
 * throws if the target has already been released.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.widget.ContentLoadingProgressBar;

public class HomeServiceOrderActivity_ViewBinding<T extends HomeServiceOrderActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; set to null by unbind(), which is how a second unbind() call
   * is detected.
   */
  protected T target;

  /**
   * The clickable views are held here as well as in the activity so their listeners can still be
   * removed after the activity's fields are nulled.
   */
  private View layoutCouponView;

  private View btnPlaceOrderView;

  private View layoutReceiveAddressView;

  @UiThread
  public HomeServiceOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception that names the field from the description
    // string if the id is absent from the layout or the view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvReceiverInfo = Utils.findRequiredViewAsType(source, R.id.tv_receiver_info, "field 'tvReceiverInfo'", TextView.class);
    target.tvAddressTag = Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
    target.tvReceiverAddress = Utils.findRequiredViewAsType(source, R.id.tv_receiver_address_info, "field 'tvReceiverAddress'", TextView.class);
    target.ivServicePhoto = Utils.findRequiredViewAsType(source, R.id.iv_service_photo, "field 'ivServicePhoto'", ImageView.class);
    target.tvServiceName = Utils.findRequiredViewAsType(source, R.id.tv_service_name, "field 'tvServiceName'", TextView.class);
    target.tvServiceDetail = Utils.findRequiredViewAsType(source, R.id.tv_service_detail, "field 'tvServiceDetail'", TextView.class);
    target.tvServicePrice = Utils.findRequiredViewAsType(source, R.id.tv_service_price, "field 'tvServicePrice'", TextView.class);
    target.tvServiceCount = Utils.findRequiredViewAsType(source, R.id.tv_service_count, "field 'tvServiceCount'", TextView.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    // The coupon row is kept as a plain View, so only its presence is checked; it serves both as a
    // field and as the tap target for choseCoupon().
    view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'choseCoupon'");
    target.layoutCoupon = view;
    layoutCouponView = view;
    // The debouncing listener filters rapid repeated taps, so a double tap on the row opens the
    // coupon chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseCoupon();
      }
    });
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
    target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
    target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
    target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
    target.tvSupplierName = Utils.findRequiredViewAsType(source, R.id.tv_supplier_name, "field 'tvSupplierName'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'placeOrder'");
    // castView checks that the found view really is a Button before it is assigned to the field.
    target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    btnPlaceOrderView = view;
    // Debouncing here keeps a quick double tap on the confirm button from placing two orders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
    // The address row has no field in the activity; only the local reference is kept so its
    // listener can be cleared later.
    view = Utils.findRequiredView(source, R.id.layout_receive_address, "method 'addReceiveAddress'");
    layoutReceiveAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addReceiveAddress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind(), which would otherwise dereference null click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.tvReceiverInfo = null;
    target.tvAddressTag = null;
    target.tvReceiverAddress = null;
    target.ivServicePhoto = null;
    target.tvServiceName = null;
    target.tvServiceDetail = null;
    target.tvServicePrice = null;
    target.tvServiceCount = null;
    target.mContentLoadingProgressBar = null;
    target.layoutCoupon = null;
    target.tvCoupon = null;
    target.tvCouponReduce = null;
    target.tvPromotionReduce = null;
    target.radioCheckState = null;
    target.tv_promotions_tips = null;
    target.layout_promotions = null;
    target.tv_promotions_title = null;
    target.tvSupplierName = null;
    target.tvTotalPrice = null;
    target.tvNeedPay = null;
    target.btnPlaceOrder = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer reach it after unbinding.
    layoutCouponView.setOnClickListener(null);
    layoutCouponView = null;
    btnPlaceOrderView.setOnClickListener(null);
    btnPlaceOrderView = null;
    layoutReceiveAddressView.setOnClickListener(null);
    layoutReceiveAddressView = null;

    // Clearing the target marks the bindings as released; any later unbind() call throws.
    this.target = null;
  }
}
