/*
 * Binds the fresh search screen's views into FreshSearchActivity fields and wires the cart
 * container and settlement button to onShowShopCar and placeOrder, using Butter Knife. Those two
 * views are stored on the activity and also kept here so unbind can remove their listeners. unbind
 * clears every field and throws if run twice.
 */
package com.prilalio.fresh;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.BadgeView;
import prilalio.common.widget.view.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FreshSearchActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here means the bindings are already released.
     */
    private FreshSearchActivity target;

    private View viewShopCar;
    private View viewSettlement;

    public FreshSearchActivity_ViewBinding(final FreshSearchActivity target, View source) {
        this.target = target;

        View view;
        // Every lookup is required; a missing id throws, naming the quoted field, rather than
        // leaving the field null.
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.mSearchView, "field 'mSearchView'", SearchView.class);
        target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.mViewSwitcher, "field 'mViewSwitcher'", ViewSwitcher.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.historyList = Utils.findRequiredViewAsType(source, R.id.lv_search_history, "field 'historyList'", ListView.class);
        // One lookup feeds both the mShopCarContainer field and the click target.
        view = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'onShowShopCar'");
        target.mShopCarContainer = view;
        viewShopCar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShowShopCar();
            }
        });
        target.mShopCarBtn = Utils.findRequiredViewAsType(source, R.id.mShopCar, "field 'mShopCarBtn'", ImageButton.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        view = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btnSettlement' and method 'placeOrder'");
        // castView checks that the found view is a Button before assigning it, while the listener
        // is attached through the plain View reference.
        target.btnSettlement = Utils.castView(view, R.id.btn_settlement, "field 'btnSettlement'", Button.class);
        viewSettlement = view;
        // A debouncing listener ignores a rapid repeated tap, so one double tap does not call
        // placeOrder twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.placeOrder();
            }
        });
        target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
        target.tvShopCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvShopCarTips'", TextView.class);
        // viewAddCart is bound as a plain View with no type check.
        target.viewAddCart = Utils.findRequiredView(source, R.id.view_add_cart, "field 'viewAddCart'");
    }

    @Override
    public void unbind() {
        FreshSearchActivity target = this.target;
        // A second unbind throws instead of clearing fields on an activity already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchView = null;
        target.mViewSwitcher = null;
        target.mSwipeRefresh = null;
        target.mSuperRecyclerView = null;
        target.historyList = null;
        target.mShopCarContainer = null;
        target.mShopCarBtn = null;
        target.mBadgeView = null;
        target.btnSettlement = null;
        target.tvGoodsPrice = null;
        target.tvShopCarTips = null;
        target.viewAddCart = null;

        // Removing the listeners drops the views' references to the activity.
        viewShopCar.setOnClickListener(null);
        viewShopCar = null;
        viewSettlement.setOnClickListener(null);
        viewSettlement = null;
    }
}
