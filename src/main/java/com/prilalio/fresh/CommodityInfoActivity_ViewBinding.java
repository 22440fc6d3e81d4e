/*
 * Connects the views of a CommodityInfoActivity layout to the activity's fields and click methods,
 * then undoes that on unbind. The constructor looks up each view by id under source and stores it
 * in target. Two views get listeners that call onShowShopCar and placeOrder. The binding keeps the
 * activity and those two views so unbind can clear the fields and detach the listeners; calling
 * unbind a second time throws.
 */
package com.prilalio.fresh;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prilalio.common.widget.AlphaToolbar;
import prilalio.common.widget.IncAndDecButton;
import prilalio.common.widget.convenientbanner.ConvenientBanner;
import prilalio.common.widget.view.BadgeView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CommodityInfoActivity_ViewBinding implements Unbinder {
    /**
     * A null value means the binding has been cleared, which is how unbind rejects a repeat call.
     */
    private CommodityInfoActivity boundActivity;
    /**
     * This field and the next are kept only so unbind can remove their click listeners.
     */
    private View shopCarContainerView;
    private View btnSettlementView;

    public CommodityInfoActivity_ViewBinding(final CommodityInfoActivity target, View source) {
        this.boundActivity = target;
        
        // This throws if the id is not found under source or the view is not of the given class;
        // the quoted text names the binding in that error.
        target.mAlphaToolbar = Utils.findRequiredViewAsType(source, R.id.mAlphaToolbar, "field 'mAlphaToolbar'", AlphaToolbar.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.mScrollView, "field 'mScrollView'", NestedScrollView.class);
        target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.mConvenientBanner, "field 'mConvenientBanner'", ConvenientBanner.class);
        target.mIncAndDecButton = Utils.findRequiredViewAsType(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
        // The field is a plain View, so no cast is needed; the text names both the field and the
        // method that need this view.
        View viewCB = Utils.findRequiredView(source, R.id.shop_car_container, "field 'mShopCarContainer' and method 'onShowShopCar'");
        target.mShopCarContainer = viewCB;
        shopCarContainerView = viewCB;
        // The debouncing listener ignores a click that comes right after one it has just handled,
        // so a fast double tap makes one call.
        viewCB.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onShowShopCar();
            }
        });
        target.mShopCarBtn = Utils.findRequiredViewAsType(source, R.id.mShopCar, "field 'mShopCarBtn'", ImageButton.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        View viewCB2 = Utils.findRequiredView(source, R.id.btn_settlement, "field 'btnSettlement' and method 'placeOrder'");
        // The view found above is cast to Button for the field, while the uncast reference is kept
        // for the listener.
        target.btnSettlement = Utils.castView(viewCB2, R.id.btn_settlement, "field 'btnSettlement'", Button.class);
        btnSettlementView = viewCB2;
        viewCB2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.placeOrder();
            }
        });
        target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
        target.tvShopCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvShopCarTips'", TextView.class);
        target.viewAddCart = Utils.findRequiredView(source, R.id.view_add_cart, "field 'viewAddCart'");
    }

    @Override
    public void unbind() {
        CommodityInfoActivity target = this.boundActivity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
          // This is cleared before the fields, so any later unbind call hits the exception above.
          this.boundActivity = null;
          
          target.mAlphaToolbar = null;
          target.mScrollView = null;
          target.mConvenientBanner = null;
          target.mIncAndDecButton = null;
          target.mShopCarContainer = null;
          target.mShopCarBtn = null;
          target.mBadgeView = null;
          target.btnSettlement = null;
          target.tvGoodsPrice = null;
          target.tvShopCarTips = null;
          target.viewAddCart = null;
          
          // Removing the listeners releases the anonymous classes that hold target, so these views
          // no longer keep the activity reachable.
          shopCarContainerView.setOnClickListener(null);
          shopCarContainerView = null;
          btnSettlementView.setOnClickListener(null);
          btnSettlementView = null;
        }
    }
}
