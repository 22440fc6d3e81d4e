/*
 * Fills the lower half of the service detail screen from the host activity's serviceData: the
 * address-support text, a service-area link, the duration, a run of titled text or image sections,
 * and a refund notice. Binding runs once, half a second after the view is created, and builds the
 * section views in code inside one LinearLayout. Clicking the area link opens an area dialog built
 * once and reused. Clicking an image opens the gallery at that image's position in the collected
 * list.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.os.Bundle;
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
import prilalio.common.model.ImageDec;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;

import butterknife.BindView;

import com.squareup.picasso.MemoryPolicy;
import com.prilalio.daojia.model.ServiceArea;
import com.prilalio.daojia.model.ServiceDetail;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务明细下面部分
 */
public class ServiceDetailDownFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.tv_btn_look_area) TextView tvLookArea;
    @BindView(R.id.tv_service_time_label) TextView tvServiceTimeLabel;
    @BindView(R.id.tv_service_time) TextView tvServiceTime;
    @BindView(R.id.tv_support_address) TextView tvSupportAddress;
    @BindView(R.id.ll_add_contentView) LinearLayout llAddContentView;

    /**
     * Holds the network images in display order. Each image view's tag is its index here, and the
     * gallery uses it as the start position.
     */
    private ArrayList<ImageDec> imageList;
    private ServiceAreaDialog areaDialog;
    private ServiceDetailActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ServiceDetailActivity or this cast throws. serviceData and
        // isCanService are read through it.
        activity = (ServiceDetailActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_service_detail_down;
    }

    @Override
    protected void initView() {
        // Binding is delayed 500 ms. The null check in bindDetails covers views that were unbound
        // before it runs.
        tvLookArea.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindDetails();
            }
        }, 500);
    }

    private void bindDetails() {
        JsonObject data = activity.serviceData;
        // Returns when no detail is loaded or the views were already cleared.
        if (data == null || tvLookArea == null) return;
        // 绑定服务区域
        if (activity.isCanService) {
            // Shows the currentPoi name when one is set; otherwise the brackets are left empty.
            tvSupportAddress.setText(String.format("您的地址(%1$s)支持该服务", (DaojiaActivity.currentPoi == null) ? "" : DaojiaActivity.currentPoi.name));
        } else {
            tvSupportAddress.setText("您的地址暂不支持该服务");
        }
        // 有服务范围就加点击事件
        if (data.has("serviceAreaVOs") && data.get("serviceAreaVOs").isJsonArray() && data.get("serviceAreaVOs").getAsJsonArray().size() > 0) {
            // Shown and made clickable only for a non-empty area array. Otherwise its visibility
            // and clicks stay as the layout sets them.
            tvLookArea.setVisibility(View.VISIBLE);
            tvLookArea.setOnClickListener(this);
        }
        // 绑定服务时长
        if (data.has("duration")) {
            final int duration = data.get("duration").getAsInt();
            String unit = data.has("timeUnitName") ? data.get("timeUnitName").getAsString() : null;
            tvServiceTime.setText(String.format("%1$s%2$s", duration, unit));
        } else {
            // Without a duration, both the label and the value are hidden.
            tvServiceTimeLabel.setVisibility(View.GONE);
            tvServiceTime.setVisibility(View.GONE);
        }
        // 绑定服务明细
        LayoutInflater mInflater = LayoutInflater.from(activity);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin is three quarters of the spacing, using integer math. For example, a
        // spacing of 48 px gives 48 / 4 * 3 = 36 px.
        titleParams.setMargins(spacing, 0, spacing, spacing / 4 * 3);
        int gray = android.support.v4.content.ContextCompat.getColor(activity, R.color.a1_gray);
        if (data.has("serviceDetailsData") && data.get("serviceDetailsData").isJsonArray()) {
            List<ServiceDetail> listData = (List<ServiceDetail>) GsonUtils.fromJson(data.get("serviceDetailsData"), new TypeToken<ArrayList<ServiceDetail>>() {
            }.getType());
            int size = ListUtils.size(listData);
            if (size > 0) {
                imageList = new ArrayList<>();
                // count numbers only the images actually added, so each tag matches a position in
                // imageList.
                int count = 0;
                for (int i = 0; i < size; i++) {
                    ServiceDetail detail = listData.get(i);
                    // A title is added only when its section also has content or images.
                    if (!TextUtils.isEmpty(detail.title) && (!TextUtils.isEmpty(detail.content) || !ListUtils.isEmpty(detail.imgList))) {
                        View titleView = mInflater.inflate(R.layout.layout_service_detail_title, llAddContentView, false);
                        ((TextView) titleView.findViewById(R.id.tv_service_detail_title)).setText(detail.title);
                        llAddContentView.addView(titleView);
                    }
                    // Images take priority over text: a section with images shows no content text.
                    // Images without a network URL are skipped. For example, images a (network), b
                    // (not) and c (network) give a the tag 0, c the tag 1, and imageList [a, c].
                    if (!ListUtils.isEmpty(detail.imgList)) {
                        for (ImageDec dec : detail.imgList) {
                            if (ImageLoaderUtils.isNetworkUrl(dec.imgUrl)) {
                                ImageView imageView = new ImageView(activity);
                                imageView.setAdjustViewBounds(true);
                                // NO_CACHE skips the memory cache. The activity tag lets the
                                // activity cancel these loads in onDestroy.
                                Picasso.with(activity).load(dec.imgUrl).memoryPolicy(MemoryPolicy.NO_CACHE).tag(activity).into(imageView);
                                llAddContentView.addView(imageView);
                                imageList.add(dec);
                                imageView.setTag(count++);
                                imageView.setOnClickListener(this);
                            }
                        }
                    } else if (!TextUtils.isEmpty(detail.content)) {
                        TextView contentView = new TextView(activity);
                        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        contentView.setTextColor(gray);
                        contentView.setLineSpacing(0, 1.3f);
                        contentView.setGravity(Gravity.START);
                        contentView.setText(detail.content);
                        llAddContentView.addView(contentView, titleParams);
                    }
                }
            }
        }
        // 是否显示退款须知
        if (data.has("updateBefore") && !data.get("updateBefore").isJsonNull()) {
            String updateBefore = data.has("updateBefore") ? data.get("updateBefore").getAsString() : "";
            // The second placeholder is filled from the wait field.
            String _default = data.has("wait") ? data.get("wait").getAsString() : "";
            String deductAfter = data.has("deductAfter") ? data.get("deductAfter").getAsString() : "";
            String deductPercentage = data.has("deductPercentage") ? data.get("deductPercentage").getAsString() : "";
            String undeductBefore = data.has("undeductBefore") ? data.get("undeductBefore").getAsString() : "";
            View titleView = mInflater.inflate(R.layout.layout_service_detail_title, llAddContentView, false);
            ((TextView) titleView.findViewById(R.id.tv_service_detail_title)).setText("退款、修改订单注意事项");
            llAddContentView.addView(titleView);

            final TextView notice = new TextView(activity);
            notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            notice.setTextColor(gray);
            notice.setLineSpacing(0, 1.3f);
            notice.setGravity(Gravity.START);
            notice.setText(String.format(getString(R.string.service_detail_notice),
                    updateBefore, _default, deductAfter, TextUtils.isEmpty(deductPercentage) ? "" : deductPercentage + "%", undeductBefore));
            llAddContentView.addView(notice, titleParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored. The area list is parsed and its dialog built on the
        // first click, then reused.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (v.getId() == R.id.tv_btn_look_area) {
                if (areaDialog == null) {
                    List<ServiceArea> listData = (List<ServiceArea>) GsonUtils.fromJson(activity.serviceData.get("serviceAreaVOs"), new TypeToken<ArrayList<ServiceArea>>() {
                    }.getType());
                    areaDialog = new ServiceAreaDialog(getContext(), listData);
                }
                areaDialog.show();
            } else if (!ListUtils.isEmpty(imageList)) {
                Bundle bundle = new Bundle(2);
                bundle.putInt("_position", StringUtils.toInt(v.getTag()));
                bundle.putParcelableArrayList("_images_dec", imageList);
                openActivity(ImageGalleryActivity.class, bundle);
            }
        }
    }

}
