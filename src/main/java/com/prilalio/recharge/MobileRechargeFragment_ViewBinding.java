/*
 * Connects MobileRechargeFragment to its layout: each annotated view field is looked up in the
 * source view, the order button's clicks go to placeOrder, and string arrays, colors and strings
 * are read from resources. unbind clears the view fields and the click listener so the fragment
 * stops holding views. findRequiredView lookups throw when a view is missing or has the wrong
 * type.
 */
package com.prilalio.recharge;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.ContentLoadingProgressBar;
import prilalio.common.widget.GridViewWithHeaderAndFooter;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.mobile.MobileLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MobileRechargeFragment_ViewBinding implements Unbinder {
    private MobileRechargeFragment target;

    /**
     * Kept so that unbind can detach the click listener it set.
     */
    private View viewPlaceOrder;

    public MobileRechargeFragment_ViewBinding(final MobileRechargeFragment target, View source) {
        this.target = target;

        View view;
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.main_tabs, "field 'mTabLayout'", TabLayout.class);
        target.mMobileLayout = Utils.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
        target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvTips'", TextView.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_recharge, "field 'mGridView'", GridViewWithHeaderAndFooter.class);
        target.placeOrderLayout = Utils.findRequiredViewAsType(source, R.id.layout_place_order, "field 'placeOrderLayout'", PlaceOrderLayout.class);
        // The button is wired here, since the fragment's annotation names no id.
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled.
        view = Utils.findRequiredView(source, R.id.btn_place_order, "method 'placeOrder'");
        viewPlaceOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.placeOrder();
            }
        });

        // Resources are read once, at bind time; unbind leaves these values in place.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.rechargeCallsValues = res.getStringArray(R.array.recharge_calls_values);
        target.rechargeFlowValues = res.getStringArray(R.array.recharge_flow_values);
        target.gray = ContextCompat.getColor(context, R.color.a1_gray);
        target.red = ContextCompat.getColor(context, R.color.a1_red);
        target.bingMobileTips = res.getString(R.string.bind_mobile_tips);
        target.strangeNum = res.getString(R.string.strange_number);
    }

    @Override
    public void unbind() {
        MobileRechargeFragment target = this.target;
        // A second unbind call throws, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mMobileLayout = null;
        target.mContentLoadingProgressBar = null;
        target.tvTips = null;
        target.mGridView = null;
        target.placeOrderLayout = null;

        viewPlaceOrder.setOnClickListener(null);
        viewPlaceOrder = null;
    }
}
