/*
 * Binds FoodBusinessQualityActivity's toolbar, two license ImageViews and two FrameLayouts to
 * views found under a source view, and sends clicks on either image to the same
 * onClickLicenseImage handler. The constructor does every lookup, and unbind later reverses it.
 * The two clicked views are also kept here so unbind can remove their listeners. Call unbind once
 * only: a second call throws.
 */
package com.prilalio.food;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FoodBusinessQualityActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind. A null value means the bindings have already been released.
     */
    private FoodBusinessQualityActivity activity;
    /**
     * Kept only so unbind can remove the click listener it set on this view.
     */
    private View businessLicenseImageView;
    private View licenseImageView;

    public FoodBusinessQualityActivity_ViewBinding(FoodBusinessQualityActivity target, View source) {
        this.activity = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The description string names both the field and the method, so a lookup failure says
        // which binding needed the view.
        View view = Utils.findRequiredView(source, R.id.iv_business_license_image, "field 'ivBusinessLicenseImage' and method 'onClickLicenseImage'");
        target.ivBusinessLicenseImage = Utils.castView(view, R.id.iv_business_license_image, "field 'ivBusinessLicenseImage'", ImageView.class);
        this.businessLicenseImageView = view;
        // Butter Knife's debouncing listener ignores a second click that arrives before the first
        // has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickLicenseImage(clickedView);
            }
        });
        // Both images call the same handler, so onClickLicenseImage must use the view it is passed
        // to tell which image was tapped.
        View view2 = Utils.findRequiredView(source, R.id.iv_license_image, "field 'ivLicenseImage' and method 'onClickLicenseImage'");
        target.ivLicenseImage = Utils.castView(view2, R.id.iv_license_image, "field 'ivLicenseImage'", ImageView.class);
        this.licenseImageView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onClickLicenseImage(clickedView);
            }
        });
        target.flBusinessLicense = Utils.findRequiredViewAsType(source, R.id.fl_business_license_layout, "field 'flBusinessLicense'", FrameLayout.class);
        target.flLicenseLayout = Utils.findRequiredViewAsType(source, R.id.fl_license_layout, "field 'flLicenseLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        FoodBusinessQualityActivity target = this.activity;
        // Guards against a second unbind, which would otherwise fail later on the already nulled
        // click views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        target.toolbar = null;
        target.ivBusinessLicenseImage = null;
        target.ivLicenseImage = null;
        target.flBusinessLicense = null;
        target.flLicenseLayout = null;

        // Removing the listeners drops the anonymous classes that still hold a reference to the
        // target activity.
        this.businessLicenseImageView.setOnClickListener(null);
        this.businessLicenseImageView = null;
        this.licenseImageView.setOnClickListener(null);
        this.licenseImageView = null;
    }
}
