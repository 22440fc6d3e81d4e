/*
 * Binds the FreshActivity's views and click handlers from a given source view hierarchy, and
 * undoes that binding on request. The constructor looks up each required view by id, assigns it
 * (cast to its expected widget type where needed) into the activity's fields, and attaches
 * debounced listeners that forward clicks to onClickListener, onShowShopCar or placeOrder. Every
 * view that gets a listener is also kept in a field here so that unbind can detach it later. The
 * binding is single-use: unbind clears everything, and a second call throws.
 */
package com.prilalio.fresh;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.BadgeView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FreshActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value is how a repeated unbind is
     * detected.
     */
    private FreshActivity target;
    /**
     * These view fields exist only so unbind can remove the listeners; back, search and arrow-down
     * are held nowhere else because the activity has no field for them.
     */
    private View titleView;
    private View noticeMsgView;
    private View shopCarContainerView;
    private View settlementButton;
    private View backButton;
    private View searchButton;
    private View arrowDownButton;

    /**
     * Each lookup throws if the id is missing from source, so the layout must contain every view
     * listed here; the description string only feeds that error message.
     */
    public FreshActivity_ViewBinding(final FreshActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClickListener'");
        this.target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        titleView = view;
        // The debouncing listener drops taps that arrive in quick succession, so a double tap
        // reaches the activity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_notice_msg, "field 'tvNoticeMsg' and method 'onClickListener'");
        this.target.tvNoticeMsg = Utils.castView(view, R.id.tv_notice_msg, "field 'tvNoticeMsg'", TextView.class);
        noticeMsgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        this.target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        this.target.mSubLayout = Utils.findRequiredViewAsType(source, R.id.sub_tabs, "field 'mSubLayout'", TabLayout.class);
        this.target.viewLine = Utils.findRequiredView(source, R.id.view_divider_line, "field 'viewLine'");
        this.target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        // The container is bound as a plain View, so any view type works for it; its click opens
        // the shop car rather than going to the shared handler.
        view = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'onShowShopCar'");
        this.target.mShopCarContainer = view;
        shopCarContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowShopCar();
            }
        });
        this.target.mShopCarBtn = Utils.findRequiredViewAsType(source, R.id.mShopCar, "field 'mShopCarBtn'", ImageButton.class);
        this.target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        // The settlement button goes straight to placeOrder, not to onClickListener.
        view = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btnSettlement' and method 'placeOrder'");
        this.target.btnSettlement = Utils.castView(view, R.id.btn_settlement, "field 'btnSettlement'", Button.class);
        settlementButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.placeOrder();
            }
        });
        this.target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
        this.target.tvShopCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvShopCarTips'", TextView.class);
        this.target.viewAddCart = Utils.findRequiredView(source, R.id.view_add_cart, "field 'viewAddCart'");
        // Back, search and arrow-down have no target field, only a click binding, so all three
        // share onClickListener and must be told apart by the view passed in.
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_btn_search, "method 'onClickListener'");
        searchButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_arrow_down, "method 'onClickListener'");
        arrowDownButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before any cleanup, so a call
        // that fails partway still counts as cleared.
        FreshActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's fields stops it from using views after unbinding.
        target.tvTitle = null;
        target.tvNoticeMsg = null;
        target.mTabLayout = null;
        target.mSubLayout = null;
        target.viewLine = null;
        target.mSuperRecyclerView = null;
        target.mShopCarContainer = null;
        target.mShopCarBtn = null;
        target.mBadgeView = null;
        target.btnSettlement = null;
        target.tvGoodsPrice = null;
        target.tvShopCarTips = null;
        target.viewAddCart = null;

        // Each listener is removed because the anonymous listeners capture the activity, and a
        // view holding one would keep the activity reachable.
        titleView.setOnClickListener(null);
        titleView = null;
        noticeMsgView.setOnClickListener(null);
        noticeMsgView = null;
        shopCarContainerView.setOnClickListener(null);
        shopCarContainerView = null;
        settlementButton.setOnClickListener(null);
        settlementButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
        searchButton.setOnClickListener(null);
        searchButton = null;
        arrowDownButton.setOnClickListener(null);
        arrowDownButton = null;
    }
}
