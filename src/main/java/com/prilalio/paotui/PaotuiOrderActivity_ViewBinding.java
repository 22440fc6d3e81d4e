/*
 * Binds the errand order screen's views to fields of PaotuiOrderActivity and wires their click
 * handlers, then undoes both in unbind. The constructor looks up each view by id in the source
 * view and assigns it to the activity's matching field. For each clickable view it keeps a private
 * reference so that unbind can detach the listener later. Clicks go through
 * DebouncingOnClickListener to the activity's onClickListener, addReceiveAddress or placeOrder.
 * The superclass binding is built first in the constructor and torn down last in unbind, so base
 * fields exist for as long as these do.
 */
package com.prilalio.paotui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.widget.PlaceOrderLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.appyvet.rangebar.RangeBar;

public class PaotuiOrderActivity_ViewBinding extends BasePaotuiActivity_ViewBinding {
  /**
   * Kept so unbind can null the activity's fields; it is set to null there, which marks the
   * binding as cleared.
   */
  private PaotuiOrderActivity target;

  /**
   * This and the following View fields are kept only so unbind can remove their click listeners.
   * The receive-address, remark, deliver-time, help and place-order views have no activity field,
   * so they are reachable only through these references.
   */
  private View deleteBuyAddressView;

  private View buyAddressView;

  private View receiveAddressView;

  private View remarkView;

  private View deliverTimeView;

  private View helpView;

  private View placeOrderView;

  public PaotuiOrderActivity_ViewBinding(final PaotuiOrderActivity target, View source) {
    // The base class binds its own views before this class adds its own.
    super(target, source);

    this.target = target;

    View view;
    // Butter Knife's findRequiredViewAsType fails if the id is absent or the view has another
    // type. The quoted string is only the description used in that failure message.
    target.tvDeliverTime = Utils.findRequiredViewAsType(source, R.id.tv_paotui_deliver_time, "field 'tvDeliverTime'", TextView.class);
    target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark_paotui, "field 'tvRemark'", TextView.class);
    target.layout_hot_goods = Utils.findRequiredViewAsType(source, R.id.layout_hot_goods, "field 'layout_hot_goods'", LinearLayout.class);
    // This view is both an activity field and a click source, so one lookup feeds the field, the
    // private reference and the listener.
    view = Utils.findRequiredView(source, R.id.view_delete_buyAddress, "field 'viewDeleteBuyAddress' and method 'onClickListener'");
    target.viewDeleteBuyAddress = view;
    deleteBuyAddressView = view;
    // Each listener forwards the clicked view to the activity, which can tell the sources apart by
    // v. The debouncing base drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_paotui_buy_address, "field 'tvBuyAddress' and method 'onClickListener'");
    // Cast separately from the lookup so the same untyped view can also receive the listener
    // below.
    target.tvBuyAddress = Utils.castView(view, R.id.tv_paotui_buy_address, "field 'tvBuyAddress'", TextView.class);
    buyAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    target.etBuyAddress = Utils.findRequiredViewAsType(source, R.id.et_paotui_buy_address, "field 'etBuyAddress'", EditText.class);
    target.tvReceiverAddress = Utils.findRequiredViewAsType(source, R.id.tv_receive_address_paotui, "field 'tvReceiverAddress'", TextView.class);
    target.etReceiver = Utils.findRequiredViewAsType(source, R.id.et_receiver_paotui, "field 'etReceiver'", MaterialEditText.class);
    target.etReceiverMobile = Utils.findRequiredViewAsType(source, R.id.et_receiver_mobile_paotui, "field 'etReceiverMobile'", MaterialEditText.class);
    // Bound as a plain View with no cast, so any layout type is accepted for this id.
    target.layoutReceiverAndMobile = Utils.findRequiredView(source, R.id.layout_receiver_receiverMobile, "field 'layoutReceiverAndMobile'");
    target.tvDeliverFee = Utils.findRequiredViewAsType(source, R.id.tv_deliver_fee_paotui, "field 'tvDeliverFee'", TextView.class);
    target.tvDeliverDistance = Utils.findRequiredViewAsType(source, R.id.tv_deliver_distance_paotui, "field 'tvDeliverDistance'", TextView.class);
    target.mRangeBar = Utils.findRequiredViewAsType(source, R.id.mRangeBar_paotui, "field 'mRangeBar'", RangeBar.class);
    target.tvTipsFee = Utils.findRequiredViewAsType(source, R.id.tv_tips_fee_paotui, "field 'tvTipsFee'", TextView.class);
    target.mPromotionLayout = Utils.findRequiredViewAsType(source, R.id.mPromotionLayout, "field 'mPromotionLayout'", PromotionLayout.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
    target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_receive_address_paotui, "method 'addReceiveAddress'");
    receiveAddressView = view;
    // addReceiveAddress takes no argument, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addReceiveAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_remark_paotui, "method 'onClickListener'");
    remarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_paotui_deliver_time, "method 'onClickListener'");
    deliverTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_help_paotui, "method 'onClickListener'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
    placeOrderView = view;
    // The order button calls placeOrder directly rather than the shared onClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.placeOrder();
      }
    });
  }

  @Override
  public void unbind() {
    PaotuiOrderActivity target = this.target;
    // A second unbind call throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeliverTime = null;
    target.tvRemark = null;
    target.layout_hot_goods = null;
    target.viewDeleteBuyAddress = null;
    target.tvBuyAddress = null;
    target.etBuyAddress = null;
    target.tvReceiverAddress = null;
    target.etReceiver = null;
    target.etReceiverMobile = null;
    target.layoutReceiverAndMobile = null;
    target.tvDeliverFee = null;
    target.tvDeliverDistance = null;
    target.mRangeBar = null;
    target.tvTipsFee = null;
    target.mPromotionLayout = null;
    target.tvCouponReduce = null;
    target.tvPromotionReduce = null;
    target.placeOrderLayout = null;

    // Removing the listeners drops the anonymous classes' references to the activity from views
    // that may outlive it.
    deleteBuyAddressView.setOnClickListener(null);
    deleteBuyAddressView = null;
    buyAddressView.setOnClickListener(null);
    buyAddressView = null;
    receiveAddressView.setOnClickListener(null);
    receiveAddressView = null;
    remarkView.setOnClickListener(null);
    remarkView = null;
    deliverTimeView.setOnClickListener(null);
    deliverTimeView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    placeOrderView.setOnClickListener(null);
    placeOrderView = null;

    // Base bindings are cleared last, mirroring the constructor's order.
    super.unbind();
  }
}
