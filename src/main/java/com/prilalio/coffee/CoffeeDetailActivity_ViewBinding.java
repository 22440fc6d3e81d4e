/*
 * Binds CoffeeDetailActivity's views from a root view into the activity's fields. It also sends
 * clicks on the back button, the cart container and the settlement button to goBack,
 * onClickShopCar and placeOrder. The constructor does every lookup and wires every listener at
 * once. unbind undoes this: it nulls the activity's view fields and detaches the three listeners
 * through the views kept in this object's own fields. After one unbind, target is null.
 */
package com.prilalio.coffee;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.MyViewPager;
import prilalio.common.widget.view.BadgeView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CoffeeDetailActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses the null value to detect a second call.
     */
    private CoffeeDetailActivity target;

    /**
     * Kept only so unbind can remove the back button's click listener; the same view object is
     * also assigned to target.btnBack.
     */
    private View backButtonView;

    private View shopCarContainerView;

    private View settlementButtonView;

    /**
     * Each required lookup throws if source has no view with that id or the view has the wrong
     * type, and the quoted text names the field or method in the message, so a layout lacking any
     * of these ids fails here at bind time.
     */
    public CoffeeDetailActivity_ViewBinding(final CoffeeDetailActivity target, View source) {
        this.target = target;

        View view;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", MyViewPager.class);
        target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.mScrollView, "field 'mNestedScrollView'", NestedScrollView.class);
        target.tvCoffeeDescription = Utils.findRequiredViewAsType(source, R.id.tv_coffee_description, "field 'tvCoffeeDescription'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "field 'btnBack' and method 'goBack'");
        target.btnBack = Utils.castView(view, R.id.iv_btn_back, "field 'btnBack'", AppCompatImageButton.class);
        backButtonView = view;
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a quick double tap does not call goBack twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'onClickShopCar'");
        target.mShopCarContainer = view;
        shopCarContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShopCar();
            }
        });
        target.mShopCar = Utils.findRequiredViewAsType(source, R.id.mShopCar, "field 'mShopCar'", ImageButton.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
        target.tvCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvCarTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btnSettlement' and method 'placeOrder'");
        target.btnSettlement = Utils.castView(view, R.id.btn_settlement, "field 'btnSettlement'", Button.class);
        settlementButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.placeOrder();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local before the field is cleared, so a second call sees null
        // and throws instead of clearing everything again.
        CoffeeDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mViewPager = null;
        target.mNestedScrollView = null;
        target.tvCoffeeDescription = null;
        target.btnBack = null;
        target.mShopCarContainer = null;
        target.mShopCar = null;
        target.mBadgeView = null;
        target.tvGoodsPrice = null;
        target.tvCarTips = null;
        target.btnSettlement = null;

        // Listeners are detached through the saved views, because the activity fields pointing at
        // the same views were just set to null.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        shopCarContainerView.setOnClickListener(null);
        shopCarContainerView = null;
        settlementButtonView.setOnClickListener(null);
        settlementButtonView = null;
    }
}
