/*
 * Binds FoodBusinessFragment's annotated fields to views found under a root view and wires the
 * business-quality tap to clickBusinessQuality; unbind clears those fields again. Each lookup is
 * required, so a missing id fails at bind time with the field or method name in the message.
 * unbind may run only once per binding.
 */
package com.prilalio.food;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

public class FoodBusinessFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null marks the binding as cleared.
     */
    private FoodBusinessFragment fragment;
    /**
     * Kept only so unbind can detach its click listener.
     */
    private View businessQualityView;

    /**
     * The layout must already be inflated under source, because every field is assigned from it
     * here.
     */
    public FoodBusinessFragment_ViewBinding(final FoodBusinessFragment target, View source) {
        this.fragment = target;

        target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.iv_restaurant, "field 'roundedImageView'", SelectableRoundedImageView.class);
        target.ivBrand = Utils.findRequiredViewAsType(source, R.id.iv_brand, "field 'ivBrand'", ImageView.class);
        target.tvBrandName = Utils.findRequiredViewAsType(source, R.id.tv_brand_name, "field 'tvBrandName'", TextView.class);
        target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mRatingBar'", RatingBar.class);
        target.tvMonthSales = Utils.findRequiredViewAsType(source, R.id.tv_month_sales, "field 'tvMonthSales'", TextView.class);
        target.tvDeliverInfo = Utils.findRequiredViewAsType(source, R.id.tv_deliver_info, "field 'tvDeliverInfo'", TextView.class);
        target.tvDeliverFengNiao = Utils.findRequiredViewAsType(source, R.id.tv_deliver_fengniao, "field 'tvDeliverFengNiao'", TextView.class);
        target.rlBusinessNotice = Utils.findRequiredViewAsType(source, R.id.rl_business_notice, "field 'rlBusinessNotice'", RelativeLayout.class);
        target.tvNoticeDetail = Utils.findRequiredViewAsType(source, R.id.tv_notice_detail, "field 'tvNoticeDetail'", TextView.class);
        target.llActivitiesContent = Utils.findRequiredViewAsType(source, R.id.ll_activities_content, "field 'llActivitiesContent'", LinearLayout.class);
        target.llActivitiesAndService = Utils.findRequiredViewAsType(source, R.id.ll_activities_and_service, "field 'llActivitiesAndService'", LinearLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.llShowBusinessPic = Utils.findRequiredViewAsType(source, R.id.ll_show_business_pic, "field 'llShowBusinessPic'", LinearLayout.class);
        target.llBrandInfo = Utils.findRequiredViewAsType(source, R.id.ll_brand_info, "field 'llBrandInfo'", LinearLayout.class);
        View qualityView = Utils.findRequiredView(source, R.id.tv_business_quality, "method 'clickBusinessQuality'");
        businessQualityView = qualityView;
        // ButterKnife's debouncing listener drops a repeat click posted in the same frame, so a
        // double tap opens the quality screen once.
        qualityView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBusinessQuality();
            }
        });
    }

    @Override
    public void unbind() {
        FoodBusinessFragment target = fragment;
        // A second call to unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            fragment = null;

            // Nulling the fields stops the fragment from holding views after they are torn down.
            target.roundedImageView = null;
            target.ivBrand = null;
            target.tvBrandName = null;
            target.mRatingBar = null;
            target.tvMonthSales = null;
            target.tvDeliverInfo = null;
            target.tvDeliverFengNiao = null;
            target.rlBusinessNotice = null;
            target.tvNoticeDetail = null;
            target.llActivitiesContent = null;
            target.llActivitiesAndService = null;
            target.mRecyclerView = null;
            target.llShowBusinessPic = null;
            target.llBrandInfo = null;

            // Removing the listener drops the anonymous class's reference to target.
            businessQualityView.setOnClickListener(null);
            businessQualityView = null;
        }
    }
}
