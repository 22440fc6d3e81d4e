/*
 * Finds CoffeeActivity's views in the inflated layout and assigns them to its fields; lookups are
 * required, so a missing id fails at bind time. Five views (title, voice assistant, cart
 * container, settlement button, back button) get debouncing click listeners that all call the same
 * target.onClickListener(v), so that method must tell the clicks apart by the view. Each clickable
 * view is also kept in its own field here, so unbind can null the activity's fields and still
 * detach every listener.
 */
package com.prilalio.coffee;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.view.BadgeView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CoffeeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind uses it as the already-cleared
     * flag.
     */
    private CoffeeActivity target;
    /**
     * These five fields mirror the clickable views. backView has no matching activity field, so
     * this field is its only reference for unbinding.
     */
    private View tvTitleView;
    private View backView;
    private View btn_voice_assistantView;
    private View mShopCarContainerView;
    private View btnSettlementView;

    public CoffeeActivity_ViewBinding(final CoffeeActivity target, View source) {
        this.target = target;
        final View view;
        // The description string names both the field and the method, and is used in the error
        // raised when the view is missing.
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClickListener'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        tvTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
        target.menuList = Utils.findRequiredViewAsType(source, R.id.lv_starbucks_menu, "field 'menuList'", ListView.class);
        target.mStickylist = Utils.findRequiredViewAsType(source, R.id.mStickylist, "field 'mStickylist'", StickyListHeadersListView.class);
        target.view_divider_line = Utils.findRequiredView(source, R.id.view_divider_line, "field 'view_divider_line'");
        final View view1;
        view1 = Utils.findRequiredView(source, R.id.iv_btn_voice_assistant, "field 'btn_voice_assistant' and method 'onClickListener'");
        // Assigned without a cast, so the activity field can be any View type.
        target.btn_voice_assistant = view1;
        btn_voice_assistantView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        final View view2;
        view2 = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'onClickListener'");
        // The cart container is stored as a plain View; only its clicks are routed, and its
        // children are bound separately below.
        target.mShopCarContainer = view2;
        mShopCarContainerView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        target.mShopCar = Utils.findRequiredViewAsType(source, R.id.mShopCar, "field 'mShopCar'", ImageButton.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
        target.tvCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvCarTips'", TextView.class);
        final View view3;
        view3 = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btnSettlement' and method 'onClickListener'");
        target.btnSettlement = Utils.castView(view3, R.id.btn_settlement, "field 'btnSettlement'", Button.class);
        btnSettlementView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
        // viewAddCart is bound as a field only and gets no listener.
        target.viewAddCart = Utils.findRequiredView(source, R.id.view_add_cart, "field 'viewAddCart'");
        final View view4;
        // The back button is bound only for its click; no activity field receives it.
        view4 = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
        backView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickListener(v);
            }
        });
    }

    @Override
    public void unbind() {
        CoffeeActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
        target.mSwipeRefresh = null;
        target.menuList = null;
        target.mStickylist = null;
        target.view_divider_line = null;
        target.btn_voice_assistant = null;
        target.mShopCarContainer = null;
        target.mShopCar = null;
        target.mBadgeView = null;
        target.tvGoodsPrice = null;
        target.tvCarTips = null;
        target.btnSettlement = null;
        target.viewAddCart = null;

        // Listeners are removed through the locally kept views, since the activity's fields were
        // already nulled above, and the back button has no field at all.
        tvTitleView.setOnClickListener(null);
        tvTitleView = null;
        btn_voice_assistantView.setOnClickListener(null);
        btn_voice_assistantView = null;
        mShopCarContainerView.setOnClickListener(null);
        mShopCarContainerView = null;
        btnSettlementView.setOnClickListener(null);
        btnSettlementView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
