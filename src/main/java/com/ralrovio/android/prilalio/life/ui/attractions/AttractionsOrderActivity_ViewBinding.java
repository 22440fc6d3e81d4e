/*
 * Connects the order screen's layout to an AttractionsOrderActivity. The constructor looks up each
 * view by id in the source view, stores it in a matching field on the target, and attaches click
 * listeners that forward to six target methods. unbind reverses that work: it nulls every field it
 * set on the target, detaches each click listener and drops the target. The binding is made once
 * per source view and may be unbound only once, because a second unbind throws.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;

public class AttractionsOrderActivity_ViewBinding<T extends AttractionsOrderActivity> implements Unbinder {
    /**
     * The activity whose fields are filled in. It stays set until unbind clears it, and its null
     * value is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * These keep the six clickable views, including the notices view that has no target field, so
     * unbind can remove their listeners.
     */
    private View viewLayoutToday;
    private View viewLayoutTomorrow;
    private View viewLayoutMoreDay;
    private View viewLayoutCoupon;
    private View viewBtnConfirmOrder;
    private View viewTvAttractionsNotices;

    /**
     * Must run on the UI thread. Every lookup is required, so a missing id in the layout fails
     * here instead of leaving a null field. The quoted text names the field or method and goes
     * into that failure's message.
     */
    @UiThread
    public AttractionsOrderActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a click listener, or only a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.layout_today, "field 'layout_today' and method 'todayPrice'");
        target.layout_today = view;
        viewLayoutToday = view;
        // The debouncing listener drops a click that arrives right after another one. This stops a
        // double tap from calling todayPrice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.todayPrice();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_tomorrow, "field 'layout_tomorrow' and method 'tomorrowPrice'");
        target.layout_tomorrow = view;
        viewLayoutTomorrow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tomorrowPrice();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_more_day, "field 'layout_more_day' and method 'moreDatePrice'");
        target.layout_more_day = view;
        viewLayoutMoreDay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.moreDatePrice();
            }
        });
        // These three views have no listener, so only the target field is set.
        target.view_today_choosed = Utils.findRequiredView(source, R.id.view_today_choosed, "field 'view_today_choosed'");
        target.view_tomorrow_choosed = Utils.findRequiredView(source, R.id.view_tomorrow_choosed, "field 'view_tomorrow_choosed'");
        target.view_more_choosed = Utils.findRequiredView(source, R.id.view_more_choosed, "field 'view_more_choosed'");
        // Typed lookups cast the found view to the field's class, so a layout element of the wrong
        // type fails at bind time.
        target.tvTodayLabel = Utils.findRequiredViewAsType(source, R.id.tv_attractions_price_today_label, "field 'tvTodayLabel'", TextView.class);
        target.tvTommorrowLabel = Utils.findRequiredViewAsType(source, R.id.tv_attractions_price_tomorrow_label, "field 'tvTommorrowLabel'", TextView.class);
        target.tvMoreDate = Utils.findRequiredViewAsType(source, R.id.tv_more_date, "field 'tvMoreDate'", TextView.class);
        target.tv_price_more_date = Utils.findRequiredViewAsType(source, R.id.tv_attractions_price_more_date, "field 'tv_price_more_date'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvPrice'", TextView.class);
        target.mIncAndDecButton = Utils.findRequiredViewAsType(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
        target.layout_name = Utils.findRequiredView(source, R.id.layout_name, "field 'layout_name'");
        target.layout_mobile = Utils.findRequiredView(source, R.id.layout_mobile, "field 'layout_mobile'");
        target.layout_email = Utils.findRequiredView(source, R.id.layout_email, "field 'layout_email'");
        target.layout_id_card = Utils.findRequiredView(source, R.id.layout_id_card, "field 'layout_id_card'");
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.etName = Utils.findRequiredViewAsType(source, R.id.et_contact_name, "field 'etName'", MaterialEditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", MaterialEditText.class);
        target.etIdCard = Utils.findRequiredViewAsType(source, R.id.et_id_card, "field 'etIdCard'", MaterialEditText.class);
        target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
        target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
        target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
        target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
        target.tvTicketCountPrice = Utils.findRequiredViewAsType(source, R.id.tv_ticket_count_price, "field 'tvTicketCountPrice'", TextView.class);
        target.tvPromotionReduce = Utils.findRequiredViewAsType(source, R.id.tv_activity_promotion_reduce, "field 'tvPromotionReduce'", TextView.class);
        // The coupon row is stored on the target and tracked here, and taps on it call
        // choseCoupon.
        view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'choseCoupon'");
        target.layoutCoupon = view;
        viewLayoutCoupon = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseCoupon();
            }
        });
        target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
        target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
        target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
        // The confirm button is looked up once, cast to Button for the field, and the same view
        // gets the listener that calls onPlaceOrder.
        view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'onPlaceOrder'");
        target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
        viewBtnConfirmOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlaceOrder();
            }
        });
        // The notices view only needs a click handler, so no target field is set and only the
        // tracking field keeps it.
        view = Utils.findRequiredView(source, R.id.tv_attractions_notices, "method 'showNotices'");
        viewTvAttractionsNotices = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showNotices();
            }
        });
    }

    /**
     * Subclasses that override this must call super so the fields and listeners here are cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, because the target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulls every field the constructor assigned so the activity stops holding references to
        // the views.
        target.layout_today = null;
        target.layout_tomorrow = null;
        target.layout_more_day = null;
        target.view_today_choosed = null;
        target.view_tomorrow_choosed = null;
        target.view_more_choosed = null;
        target.tvTodayLabel = null;
        target.tvTommorrowLabel = null;
        target.tvMoreDate = null;
        target.tv_price_more_date = null;
        target.tvPrice = null;
        target.mIncAndDecButton = null;
        target.layout_name = null;
        target.layout_mobile = null;
        target.layout_email = null;
        target.layout_id_card = null;
        target.mMobileLayout = null;
        target.etName = null;
        target.etEmail = null;
        target.etIdCard = null;
        target.layout_promotions = null;
        target.tv_promotions_title = null;
        target.tv_promotions_tips = null;
        target.radioCheckState = null;
        target.tvTicketCountPrice = null;
        target.tvPromotionReduce = null;
        target.layoutCoupon = null;
        target.mContentLoadingProgressBar = null;
        target.tvCoupon = null;
        target.tvCouponReduce = null;
        target.tvNeedPay = null;
        target.btnPlaceOrder = null;

        // Detaches each listener before dropping the view, so a later click cannot reach the
        // target through a listener.
        viewLayoutToday.setOnClickListener(null);
        viewLayoutToday = null;
        viewLayoutTomorrow.setOnClickListener(null);
        viewLayoutTomorrow = null;
        viewLayoutMoreDay.setOnClickListener(null);
        viewLayoutMoreDay = null;
        viewLayoutCoupon.setOnClickListener(null);
        viewLayoutCoupon = null;
        viewBtnConfirmOrder.setOnClickListener(null);
        viewBtnConfirmOrder = null;
        viewTvAttractionsNotices.setOnClickListener(null);
        viewTvAttractionsNotices = null;

        // Cleared last, which marks this binding as used up for the check at the top.
        this.target = null;
    }
}
