/*
 * Binds FreshCategoryActivity's annotated fields and click methods with Butter Knife. The
 * constructor looks up each required view in source and assigns it to the activity. It wires
 * title, back, search and cart clicks to choseCategory, backToWorld, searchCommodity and goShopCar
 * through debounced listeners. unbind reverses this by nulling the fields and detaching those
 * listeners, and a second call throws.
 */
package com.prilalio.fresh;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.BadgeView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FreshCategoryActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private FreshCategoryActivity target;

    /**
     * Kept only so that unbind can detach their click listeners.
     */
    private View titleView;
    private View backButton;
    private View searchButton;
    private View shopCarLayout;

    public FreshCategoryActivity_ViewBinding(final FreshCategoryActivity target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from source, with this description in the
        // message.
        target.toolbar = Utils.findRequiredView(source, R.id.center_toolbar, "field 'toolbar'");
        View view;
        // The title is both a bound field and a click target, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'choseCategory'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        titleView = view;
        // The debouncing listener ignores a click that arrives before it has re-enabled itself
        // after the previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseCategory();
            }
        });
        target.tvCategoryName = Utils.findRequiredViewAsType(source, R.id.tv_fresh_category_name, "field 'tvCategoryName'", TextView.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.menuListView = Utils.findRequiredViewAsType(source, R.id.lv_fresh_menu, "field 'menuListView'", ListView.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        target.viewCartAdd = Utils.findRequiredView(source, R.id.view_cart_add, "field 'viewCartAdd'");
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'backToWorld'");
        backButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backToWorld();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_btn_search, "method 'searchCommodity'");
        searchButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchCommodity();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_shop_car, "method 'goShopCar'");
        shopCarLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goShopCar();
            }
        });
    }

    @Override
    public void unbind() {
        FreshCategoryActivity target = this.target;
        // A second call finds the target already null and fails instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            // Nulling the fields lets the views be collected. The activity's receiver checks
            // mBadgeView for null because of this.
            target.toolbar = null;
            target.tvTitle = null;
            target.tvCategoryName = null;
            target.mSwipeRefresh = null;
            target.menuListView = null;
            target.mSuperRecyclerView = null;
            target.mBadgeView = null;
            target.viewCartAdd = null;

            titleView.setOnClickListener(null);
            titleView = null;
            backButton.setOnClickListener(null);
            backButton = null;
            searchButton.setOnClickListener(null);
            searchButton = null;
            shopCarLayout.setOnClickListener(null);
            shopCarLayout = null;
        }
    }
}
