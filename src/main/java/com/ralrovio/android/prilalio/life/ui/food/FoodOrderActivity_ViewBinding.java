/*
 * Wires the views of a food order screen into a FoodOrderActivity and sends clicks on five of them
 * to the activity's single onClickListener(View) method. The constructor looks up each view by id
 * in the given root, stores it in the activity's fields, and attaches a debouncing click listener
 * where one is needed. unbind reverses this by nulling those fields and detaching the listeners.
 * The two calls are paired: construct the binding once with the inflated layout, then call unbind
 * once when the screen is torn down.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.widget.ContentLoadingProgressBar;

/**
 * Generic over T, so the target can be FoodOrderActivity or any subclass of it while the field
 * assignments below stay the same.
 */
public class FoodOrderActivity_ViewBinding<T extends FoodOrderActivity> implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener. The coupon row is also stored in
   * target.layoutCoupon.
   */
  private View layoutCouponView;

  private View btnPlaceOrderView;

  /**
   * The receive-address, send-time and remark rows have listeners but no activity field, so these
   * references are the only handle unbind has on them.
   */
  private View layoutReceiveAddressView;

  private View layoutFoodSendTimeView;

  private View layoutFoodRemarkView;

  /**
   * Must run on the main thread once source contains every id below. Each findRequired call throws
   * IllegalStateException, naming the quoted field or method, if its id is absent. The AsType
   * variants also throw if the view has a different class.
   */
  @UiThread
  public FoodOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvReceiverInfo = Utils.findRequiredViewAsType(source, R.id.tv_receiver_info, "field 'tvReceiverInfo'", TextView.class);
    target.tvAddressTag = Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
    target.tvReceiverAddress = Utils.findRequiredViewAsType(source, R.id.tv_receiver_address_info, "field 'tvReceiverAddress'", TextView.class);
    target.tvSendTime = Utils.findRequiredViewAsType(source, R.id.tv_food_send_time, "field 'tvSendTime'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_food_remark, "field 'tvRemark'", TextView.class);
    target.tvInvoice = Utils.findRequiredViewAsType(source, R.id.tv_food_invoice, "field 'tvInvoice'", TextView.class);
    // One lookup serves both the layoutCoupon field and the click listener, which is why the
    // description string names both uses.
    View view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'onClickListener'");
    target.layoutCoupon = view;
    layoutCouponView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap reaches onClickListener
    // only once. This anonymous class captures target, which is why unbind has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
    target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
    target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
    target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    target.tvRestaurant = Utils.findRequiredViewAsType(source, R.id.tv_food_restaurant, "field 'tvRestaurant'", TextView.class);
    target.foodMenu = Utils.findRequiredViewAsType(source, R.id.layout_food_menu, "field 'foodMenu'", LinearLayout.class);
    target.layoutExtra = Utils.findRequiredViewAsType(source, R.id.layout_extra_list, "field 'layoutExtra'", LinearLayout.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'onClickListener'");
    // Lookup and cast are split so the untyped view can take the listener while the field receives
    // a Button. castView throws if the view is not a Button.
    target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    btnPlaceOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    // Only a listener is bound here. onClickListener receives this row as its View argument, the
    // same handler used by the other four clickable views.
    view = Utils.findRequiredView(source, R.id.layout_receive_address, "method 'onClickListener'");
    layoutReceiveAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_food_send_time, "method 'onClickListener'");
    layoutFoodSendTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_food_remark, "method 'onClickListener'");
    layoutFoodRemarkView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields drops the activity's references to the views. Any later access to them
    // inside the activity will then hit null.
    target.toolbar = null;
    target.tvReceiverInfo = null;
    target.tvAddressTag = null;
    target.tvReceiverAddress = null;
    target.tvSendTime = null;
    target.tvRemark = null;
    target.tvInvoice = null;
    target.layoutCoupon = null;
    target.layout_promotions = null;
    target.tv_promotions_title = null;
    target.tv_promotions_tips = null;
    target.radioCheckState = null;
    target.tvPromotionReduce = null;
    target.tvRestaurant = null;
    target.foodMenu = null;
    target.layoutExtra = null;
    target.tvCouponReduce = null;
    target.tvCoupon = null;
    target.mContentLoadingProgressBar = null;
    target.tvNeedPay = null;
    target.btnPlaceOrder = null;

    // Listeners are detached before the references are dropped. The anonymous listeners capture
    // target, so leaving them set would keep the activity reachable from the views.
    layoutCouponView.setOnClickListener(null);
    layoutCouponView = null;
    btnPlaceOrderView.setOnClickListener(null);
    btnPlaceOrderView = null;
    layoutReceiveAddressView.setOnClickListener(null);
    layoutReceiveAddressView = null;
    layoutFoodSendTimeView.setOnClickListener(null);
    layoutFoodSendTimeView = null;
    layoutFoodRemarkView.setOnClickListener(null);
    layoutFoodRemarkView = null;

    // Cleared last. This marks the binding as spent for the null check at the top of unbind.
    this.target = null;
  }
}
