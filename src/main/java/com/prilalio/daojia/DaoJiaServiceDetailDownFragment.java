/*
 * Renders the lower half of the service detail from the JSON string the activity puts in the
 * fragment's arguments. It shows whether the user's address is served, a link to the service
 * areas, the service duration, and titled detail sections appended as views to llAddContentView.
 * Text becomes TextViews and image URLs become ImageViews loaded through ImageLoader. Each image
 * shown is also recorded in imageDecs in display order, and tapping an image opens the gallery at
 * its index in that list. The last section is always rendered as a booking notice filled from
 * top-level JSON fields rather than from its own content.
 */
package com.prilalio.daojia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.fragment.BaseFragment;
import prilalio.common.gallery.ImageGalleryActivity;
import prilalio.common.helper.ImageLoader;
import prilalio.common.model.ImageDec;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.daojia.model.ServiceArea;
import com.prilalio.daojia.model.ServiceDetail;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DaoJiaServiceDetailDownFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.tv_support_address)
    TextView tvSupportAddress;
    @BindView(R.id.tv_look_area)
    TextView tvLookArea;
    @BindView(R.id.ll_add_content_view)
    LinearLayout llAddContentView;
    @BindView(R.id.tv_service_time)
    TextView tvServiceTime;
    @BindView(R.id.tv_service_time_label)
    TextView tvServiceTimeLabel;

    /**
     * Parsed from serviceAreaVOs and null when that key is absent; it is handed to the area dialog
     * when the dialog is first created.
     */
    private List<ServiceArea> serviceAreas;
    private ServiceAreaDialog serviceAreaDialog;
    /**
     * Filled in the order images are added, so index i is the gallery position of the i-th image
     * on screen; null when no detail list was bound.
     */
    private ArrayList<ImageDec> imageDecs;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_service_detail_down;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // Keys match those the activity puts in the Bundle; getBoolean yields false when
        // "isCanService" is missing.
        String json = bundle.getString("JsonData");
        boolean isCanService = bundle.getBoolean("isCanService");

        if (isCanService) {
            // Reads the static DaojiaActivity.currentAddress, which must be non-null whenever
            // isCanService is true.
            tvSupportAddress.setText(String.format("您的地址(%1$s)支持该服务", DaojiaActivity.currentAddress.name));
        } else {
            // The fallback fills the same sentence pattern with "暂不" instead of an address name.
            tvSupportAddress.setText(String.format("您的地址%1$s支持该服务", "暂不"));
        }

        JsonObject jsonData = null;
        // Parse and binding exceptions are caught and printed, so a malformed payload leaves the
        // views partly bound without crashing the screen.
        try {
            if (!TextUtils.isEmpty(json))
                jsonData = GsonUtils.fromJson(json, JsonObject.class);

            bindServiceDetail(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tv_look_area)
    void ClickLookArea() {
        // Built once with the serviceAreas list as it is at the first tap, which may be null.
        if (serviceAreaDialog == null)
            serviceAreaDialog = new ServiceAreaDialog(getContext(), serviceAreas);
        serviceAreaDialog.show();
    }

    private void bindServiceDetail(JsonObject jsonData) {
        if (jsonData == null || jsonData.isJsonNull()) return;

        //服务区域
        if (jsonData.has("serviceAreaVOs")) {
            JsonArray serviceAreaJsons = jsonData.get("serviceAreaVOs").getAsJsonArray();
            // The look-area link is hidden only when serviceAreaVOs is absent or a JSON null;
            // otherwise its visibility stays as the layout set it.
            if (serviceAreaJsons.isJsonNull()) {
                tvLookArea.setVisibility(View.GONE);
            } else {
                serviceAreas = GsonUtils.fromJsonArray(serviceAreaJsons, new TypeToken<List<ServiceArea>>() {
                }.getType());
            }
        } else {
            tvLookArea.setVisibility(View.GONE);
        }

        //服务时长
        if (jsonData.has("duration")) {
            // The number and unit are joined with no space, so 90 and "min" give "90min"; a
            // missing timeUnitName prints "null" after the number.
            int duration = jsonData.get("duration").getAsInt();
            String timeName = null;
            if (jsonData.has("timeUnitName")) {
                timeName = jsonData.get("timeUnitName").getAsString();
            }
            tvServiceTime.setText(String.format("%1$s%2$s", duration, timeName));
        } else {
            // Without a duration, both the label and the value are hidden.
            tvServiceTimeLabel.setVisibility(View.GONE);
            tvServiceTime.setVisibility(View.GONE);
        }

        //服务详情
        if (jsonData.has("serviceDetailsData")) {
            JsonArray serviceDetailsDatas = jsonData.get("serviceDetailsData").getAsJsonArray();
            if (serviceDetailsDatas == null || serviceDetailsDatas.isJsonNull()) {
                return;
            }
            List<ServiceDetail> serviceDetails = GsonUtils.fromJsonArray(serviceDetailsDatas, new TypeToken<List<ServiceDetail>>() {
            }.getType());

            // An empty list leaves imageDecs null, which indexOfImage treats as having no images.
            if (ListUtils.isEmpty(serviceDetails)) {
                return;
            }

            imageDecs = new ArrayList<>();
            for (int i = 0; i < serviceDetails.size(); i++) {

                ServiceDetail serviceDetail = serviceDetails.get(i);

                // A title row is added only for items that have a title plus either text or
                // images, so empty sections get no heading.
                if (!TextUtils.isEmpty(serviceDetail.title) && (!TextUtils.isEmpty(serviceDetail.content) || !ListUtils.isEmpty(serviceDetail.imgList))) {
                    View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_detail_title, null);
                    TextView serviceDetailTitle = (TextView) inflateView.findViewById(R.id.tv_service_detail_title);
                    serviceDetailTitle.setText(serviceDetail.title);
                    llAddContentView.addView(inflateView);
                }

                // The last item always gets a title row here, and its own content and images are
                // not rendered; the text below comes from top-level JSON fields instead.
                if (i == serviceDetails.size() - 1) {//最后一项附加须知说明

                    View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.layout_service_detail_title, null);
                    TextView serviceDetailTitle = (TextView) inflateView.findViewById(R.id.tv_service_detail_title);
                    serviceDetailTitle.setText(serviceDetail.title);
                    llAddContentView.addView(inflateView);

                    TextView tvUpdateContent = new TextView(getContext());
                    LinearLayout.LayoutParams restrictionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 16dp margins on the sides and 4dp on top, converted to pixels by dp2px.
                    restrictionsParams.setMargins(DisplayUtils.dp2px(16), DisplayUtils.dp2px(4), DisplayUtils.dp2px(16), 0);
                    restrictionsParams.gravity = Gravity.CENTER_HORIZONTAL;
                    tvUpdateContent.setLayoutParams(restrictionsParams);
                    tvUpdateContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    // Extra line spacing is the dimen_2dp resource in pixels; the multiplier of 1
                    // keeps the normal line height.
                    tvUpdateContent.setLineSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_2dp), 1f);
                    tvUpdateContent.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));

                    // Each value defaults to an empty string, so a missing key leaves a blank in
                    // the notice rather than "null".
                    String updateBefore = "";
                    String wait = "";
                    String deductAfter = "";
                    String deductPercentage = "";
                    String undeductBefore = "";

                    if (jsonData.has("updateBefore"))
                        updateBefore = jsonData.get("updateBefore").getAsString();

                    if (jsonData.has("wait")) {
                        wait = jsonData.get("wait").getAsString();
                    }

                    if (jsonData.has("deductAfter"))
                        deductAfter = jsonData.get("deductAfter").getAsString();

                    if (jsonData.has("deductPercentage"))
                        deductPercentage = jsonData.get("deductPercentage").getAsString();

                    if (jsonData.has("undeductBefore"))
                        undeductBefore = jsonData.get("undeductBefore").getAsString();

                    // service_detail_notice gets five arguments in this order; deductPercentage
                    // gets a "%" suffix only when non-empty, so "20" becomes "20%".
                    tvUpdateContent.setText(String.format(getString(R.string.service_detail_notice), updateBefore, wait, deductAfter,
                            TextUtils.isEmpty(deductPercentage) ? "" : deductPercentage + "%", undeductBefore));
                    llAddContentView.addView(tvUpdateContent);

                } else {//服务详情

                    // For items other than the last, the text comes first and then the images,
                    // each appended in list order.
                    if (!TextUtils.isEmpty(serviceDetail.content)) {
                        TextView tvUpdateContent = new TextView(getContext());
                        LinearLayout.LayoutParams restrictionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        restrictionsParams.setMargins(DisplayUtils.dp2px(16), DisplayUtils.dp2px(4), DisplayUtils.dp2px(16), 0);
                        restrictionsParams.gravity = Gravity.CENTER_HORIZONTAL;
                        tvUpdateContent.setLayoutParams(restrictionsParams);
                        tvUpdateContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tvUpdateContent.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                        tvUpdateContent.setText(serviceDetail.content);
                        llAddContentView.addView(tvUpdateContent);
                    }

                    List<ServiceDetail.Images> imgList = serviceDetail.imgList;
                    if (!ListUtils.isEmpty(imgList)) {
                        // j counts only images actually added, so skipped entries with empty URLs
                        // do not change which image counts as the first.
                        int j = 0;
                        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        for (ServiceDetail.Images images : imgList) {
                            if (!TextUtils.isEmpty(images.imgUrl)) {
                                ImageView imageView = new ImageView(getContext());

                                if (j == 0) {
                                    imgLayoutParams.setMargins(0, DisplayUtils.dp2px(6), 0, 0);
                                } else {
                                    imgLayoutParams.setMargins(0, 0, 0, 0);
                                }

                                imageView.setAdjustViewBounds(true);
                                llAddContentView.addView(imageView, imgLayoutParams);
                                ImageLoader.load(getContext(), images.imgUrl, imageView);

                                ImageDec imageDec = new ImageDec();
                                imageDec.imageUrl = images.imgUrl;
                                imageDec.imageDec = images.imgDesc;
                                imageDecs.add(imageDec);

                                // The URL is stored as the view's tag so onClick can find the
                                // image's position in imageDecs.
                                imageView.setTag(images.imgUrl);
                                imageView.setOnClickListener(this);
                                j++;
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as too quick are dropped before any lookup.
        if (DisplayUtils.isFastClick()) return;
        String imgUrl = (String) v.getTag();
        // Finds the first imageDecs entry with the same URL, so a URL that appears twice opens at
        // its first occurrence.
        int position = indexOfImage(imgUrl);

        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        intent.putExtra("_position", position);
        // The whole list is passed together with the start index, so the gallery can page through
        // all detail images.
        intent.putParcelableArrayListExtra("_images_dec", imageDecs);
        startActivity(intent);
    }

    /**
     * Linear search by URL. Returns 0 when the list is null or empty or no URL matches, so the
     * gallery then opens at the first image.
     */
    private int indexOfImage(String imgUrl) {
        int pos = 0;
        if (ListUtils.isEmpty(imageDecs)) {
            return pos;
        }

        for (int i = 0; i < imageDecs.size(); i++) {
            ImageDec img = imageDecs.get(i);
            if (TextUtils.equals(imgUrl, img.imageUrl)) {
                return i;
            }
        }
        return pos;
    }


}
