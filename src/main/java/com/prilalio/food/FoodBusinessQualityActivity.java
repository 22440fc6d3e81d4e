/*
 * Shows a restaurant's license images from the JSON string in the "License" extra. setupViews
 * parses it, puts the business license (or, failing that, the catering-service license) in the
 * main frame, and adds the catering-service frame only when both exist. When the JSON carries
 * neither, it shows a dialog that leaves the screen. Taps on either image open the single-picture
 * route with that image's URL.
 */
package com.prilalio.food;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.GsonUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;

/**
 * This path matches the one FoodBusinessFragment builds for its quality tap.
 */
@Route(path = "/waimai/businessquality")
public class FoodBusinessQualityActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_business_license_image)
    ImageView ivBusinessLicenseImage;
    @BindView(R.id.fl_business_license)
    FrameLayout flBusinessLicense;
    @BindView(R.id.iv_license_image)
    ImageView ivLicenseImage;
    @BindView(R.id.fl_license_layout)
    FrameLayout flLicenseLayout;

    /**
     * Set only when the matching key is present; the tap handler checks it for emptiness before
     * navigating.
     */
    private String businessLicenseImageUrl;
    private String cateringServiceLicenseImageUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.act_food_business_quality;
    }


    @Override
    protected void setupViews() {
        setupToolbar(toolbar);

        final Intent intent = getIntent();
        final String licenseJson = intent.getStringExtra("License");
        // A missing or empty extra skips all setup, leaving the screen as laid out and showing no
        // dialog.
        if (!TextUtils.isEmpty(licenseJson)) {
            JsonObject jsonObject = GsonUtils.fromJson(licenseJson, JsonObject.class);
            if (!jsonObject.isJsonNull()) {

                if (jsonObject.has("businessLicenseImage")) {
                    businessLicenseImageUrl = jsonObject.get("businessLicenseImage").getAsString();
                    ImageLoaderUtils.displayImage(this, businessLicenseImageUrl, ivBusinessLicenseImage);

                    // The second frame is made visible only when both license images are present.
                    if (jsonObject.has("cateringServiceLicenseImage")) {
                        flLicenseLayout.setVisibility(View.VISIBLE);
                        cateringServiceLicenseImageUrl = jsonObject.get("cateringServiceLicenseImage").getAsString();
                        ImageLoaderUtils.displayImage(this, cateringServiceLicenseImageUrl, ivLicenseImage);
                    }

                } else if (jsonObject.has("cateringServiceLicenseImage")) {

                    // With only the catering-service image, it is shown in the main image view and
                    // the second frame keeps its layout visibility.
                    cateringServiceLicenseImageUrl = jsonObject.get("cateringServiceLicenseImage").getAsString();
                    ImageLoaderUtils.displayImage(this, cateringServiceLicenseImageUrl, ivBusinessLicenseImage);
                } else {

                    // INVISIBLE hides the main frame but keeps its space while the dialog is
                    // shown.
                    flBusinessLicense.setVisibility(View.INVISIBLE);
                    showNoLicenseDialog();
                }
            } else {
                flBusinessLicense.setVisibility(View.INVISIBLE);
                showNoLicenseDialog();
            }
        }
    }

    private void showNoLicenseDialog() {

        // The single button leaves via onBackPressed, so the user cannot stay on an empty license
        // screen.
        new AlertDialog.Builder(FoodBusinessQualityActivity.this).setMessage("商家尚未上传营业证件～")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FoodBusinessQualityActivity.this.onBackPressed();
                    }
                }).show();
    }

    @OnClick({R.id.iv_business_license_image, R.id.iv_license_image})
    void onClickLicenseImage(View v) {
        // One handler serves both images; a tap does nothing when that image's URL is empty, and
        // an empty description is always passed along.
        int id = v.getId();
        if (id == R.id.iv_business_license_image) {
            if (!TextUtils.isEmpty(businessLicenseImageUrl)) {
                ARouter.getInstance().build("/single/picture").withString("ImageUrl", businessLicenseImageUrl)
                        .withString("ImageDec", "").navigation();
            }
        } else if (id == R.id.iv_license_image) {
            if (!TextUtils.isEmpty(cateringServiceLicenseImageUrl)) {
                ARouter.getInstance().build("/single/picture").withString("ImageUrl", cateringServiceLicenseImageUrl)
                        .withString("ImageDec", "").navigation();
            }
        }
    }
}
