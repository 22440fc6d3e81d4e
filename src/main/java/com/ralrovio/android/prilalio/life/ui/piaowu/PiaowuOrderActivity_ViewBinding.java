/*
 * Binds the ticket order screen's views into fields of the target activity, and wires three
 * clickable views to its choseCoupon, placeOrder and addReceiveAddress methods. The constructor
 * looks up each id under the source view and stores a typed reference on the target. It keeps the
 * three clickable views in private fields so that unbind can detach their listeners. unbind
 * reverses the work and clears the target, so a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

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

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;

public class PiaowuOrderActivity_ViewBinding<T extends PiaowuOrderActivity> implements Unbinder {
    /**
     * Set in the constructor and held until unbind; a null value means the bindings have already
     * been cleared.
     */
    protected T target;
    /**
     * The three views that received click listeners, kept only so unbind can remove those
     * listeners; layout_receive_address has no target field, so this class holds its only
     * reference.
     */
    private View view2131755938;
    private View view2131755337;
    private View view2131755754;

    /**
     * Each lookup uses Butterknife's required variants, so a layout missing any of these ids fails
     * here; the quoted description names the field or method in that failure's message.
     */
    @UiThread
    public PiaowuOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source,
          R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvReceiverInfo = Utils.findRequiredViewAsType(source,
          R.id.tv_receiver_info, "field 'tvReceiverInfo'", TextView.class);
        target.tvAddressTag = Utils.findRequiredViewAsType(source,
          R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
        target.tvReceiverAddress = Utils.findRequiredViewAsType(source,
          R.id.tv_receiver_address_info, "field 'tvReceiverAddress'", TextView.class);
        target.etReceiverName = Utils.findRequiredViewAsType(source,
          R.id.et_receiver_name, "field 'etReceiverName'", MaterialEditText.class);
        target.etReceiverPhone = Utils.findRequiredViewAsType(source,
          R.id.et_receiver_phone, "field 'etReceiverPhone'", MaterialEditText.class);
        // The coupon layout is stored as a plain View, so no cast is needed; the same view is kept
        // in view2131755938 for unbind.
        View view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'choseCoupon'");
        target.layoutCoupon = view;
        view2131755938 = view;
        // Butterknife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap does
        // not call choseCoupon twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.choseCoupon();
            }
        });
        target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
        target.tv_promotions_title = Utils.findRequiredViewAsType(source,
          R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
        target.tv_promotions_tips = Utils.findRequiredViewAsType(source,
          R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
        target.radioCheckState = Utils.findRequiredViewAsType(source,
          R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source,
          R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        target.tvCoupon = Utils.findRequiredViewAsType(source,
          R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
        target.tvFreight = Utils.findRequiredViewAsType(source,
          R.id.tv_freight, "field 'tvFreight'", TextView.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source,
          R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source,
          R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.tvNeedPay = Utils.findRequiredViewAsType(source,
          R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnConfirmOrder' and method 'placeOrder'");
        // The confirm button is found once as a plain View and then cast to Button for the typed
        // field, while the listener is attached to the uncast view.
        target.btnConfirmOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnConfirmOrder'", Button.class);
        view2131755337 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.placeOrder();
            }
        });
        // The address layout is bound only for its click, with no field on the target.
        view = Utils.findRequiredView(source, R.id.layout_receive_address, "method 'addReceiveAddress'");
        view2131755754 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.addReceiveAddress();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.toolbar = null;
        target.tvReceiverInfo = null;
        target.tvAddressTag = null;
        target.tvReceiverAddress = null;
        target.etReceiverName = null;
        target.etReceiverPhone = null;
        target.layoutCoupon = null;
        target.layout_promotions = null;
        target.tv_promotions_title = null;
        target.tv_promotions_tips = null;
        target.radioCheckState = null;
        target.tvPromotionReduce = null;
        target.tvCoupon = null;
        target.tvFreight = null;
        target.tvCouponReduce = null;
        target.mContentLoadingProgressBar = null;
        target.tvNeedPay = null;
        target.btnConfirmOrder = null;

        view2131755938.setOnClickListener(null);
        view2131755938 = null;
        view2131755337.setOnClickListener(null);
        view2131755337 = null;
        view2131755754.setOnClickListener(null);
        view2131755754 = null;

        // Cleared last, so any later unbind call hits the guard above and throws.
        this.target = null;
    }
}
