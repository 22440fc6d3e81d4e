/*
 * Binds the views of an AircraftOrderActivity layout to that activity's fields, routes clicks on
 * five views to its onClickListener, and later undoes both. The constructor looks each view up in
 * source by id and assigns it to the target, casting where the field is narrower than View. The
 * five clickable views are also kept in this object's own fields so that unbind can detach their
 * listeners. unbind is meant to run once after construction: it nulls the target's view fields,
 * removes the listeners and clears target, so a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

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
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.calbenor.widget.NoScrollListView;

/**
 * Holds bindings for one target instance; the type parameter lets the constructor and unbind reach
 * the target's fields without casts.
 */
public class AircraftOrderActivity_ViewBinding<T extends AircraftOrderActivity> implements Unbinder {
    /**
     * Set by the constructor and nulled at the end of unbind; a null value is how unbind detects
     * that bindings were already cleared.
     */
    protected T target;

    /**
     * Coupon row, also exposed as target.layoutCoupon; kept here only so unbind can remove its
     * click listener.
     */
    private View view2131755938;

    /**
     * Price-detail view, kept so unbind can remove its listener even though target.tvPriceDetail
     * is nulled first.
     */
    private View view2131755673;

    /**
     * Confirm-order button, kept for listener removal in unbind.
     */
    private View view2131755337;

    /**
     * Aircraft-info view, which has no field on the target, so this is the only reference to it.
     */
    private View view2131755142;

    /**
     * Add-passenger view, which has no field on the target, so unbind reaches it only through this
     * field.
     */
    private View view2131755144;

    @UiThread
    public AircraftOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a listener, since the raw View is
        // required for setOnClickListener.
        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.etContactName = Utils.findRequiredViewAsType(source, R.id.et_aircraft_contact_name, "field 'etContactName'", MaterialEditText.class);
        target.lvPassenger = Utils.findRequiredViewAsType(source, R.id.lv_passenger, "field 'lvPassenger'", NoScrollListView.class);
        // Bound as a plain View with no cast, so any view type with this id is accepted.
        target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
        target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
        target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
        target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        // The description names both the field and the method, so a lookup failure reports both
        // uses of this id.
        view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'onClickListener'");
        target.layoutCoupon = view;
        view2131755938 = view;
        // Each click is forwarded with the clicked view, so the single target.onClickListener must
        // tell the five sources apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.tvTicketCount = Utils.findRequiredViewAsType(source, R.id.tv_aircraft_ticket_count, "field 'tvTicketCount'", TextView.class);
        target.tvTicketPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_order_price, "field 'tvTicketPrice'", TextView.class);
        target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
        target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
        view = Utils.findRequiredView(source, R.id.tv_price_detail, "field 'tvPriceDetail' and method 'onClickListener'");
        // The lookup and the type check are separate steps because the uncast view is still needed
        // for the listener field and setOnClickListener.
        target.tvPriceDetail = Utils.castView(view, R.id.tv_price_detail, "field 'tvPriceDetail'", TextView.class);
        view2131755673 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'onClickListener'");
        target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
        view2131755337 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.layout_insurance = Utils.findRequiredViewAsType(source, R.id.layout_insurance, "field 'layout_insurance'", LinearLayout.class);
        // Only a listener is attached here; no target field receives this view.
        view = Utils.findRequiredView(source, R.id.tv_aircraft_info, "method 'onClickListener'");
        view2131755142 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_add_passenger, "method 'onClickListener'");
        view2131755144 = view;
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
        // Copied into a local so the null check and the field clearing read one consistent
        // reference.
        T target = this.target;
        // A second unbind, or one after this object was already cleared, fails loudly instead of
        // touching null view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.mMobileLayout = null;
        target.etContactName = null;
        target.lvPassenger = null;
        target.layout_promotions = null;
        target.tv_promotions_title = null;
        target.tv_promotions_tips = null;
        target.radioCheckState = null;
        target.tvPromotionReduce = null;
        target.layoutCoupon = null;
        target.tvTicketCount = null;
        target.tvTicketPrice = null;
        target.tvNeedPay = null;
        target.tvCoupon = null;
        target.tvCouponReduce = null;
        target.mContentLoadingProgressBar = null;
        target.tvPriceDetail = null;
        target.btnPlaceOrder = null;
        target.layout_insurance = null;

        // Removing each listener drops the anonymous classes' captured reference to target, so the
        // views no longer reach the activity.
        view2131755938.setOnClickListener(null);
        view2131755938 = null;
        view2131755673.setOnClickListener(null);
        view2131755673 = null;
        view2131755337.setOnClickListener(null);
        view2131755337 = null;
        view2131755142.setOnClickListener(null);
        view2131755142 = null;
        view2131755144.setOnClickListener(null);
        view2131755144 = null;

        // Cleared last, after all field and listener cleanup, so the null check above only trips
        // once that cleanup has finished.
        this.target = null;
    }
}
