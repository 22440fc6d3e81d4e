/*
 * Shows a restaurant's business details. initView reads the restaurant id and builds
 * FoodBusinessPresenter, which passes itself back through bindPresenter so that the presenter
 * field is set before loading begins. The presenter then calls back into the view.
 * showBusinessInfo fills the header, the delivery line, the activity and service rows and the
 * brand-info rows from one JSON object, and keeps the license JSON for the quality screen.
 * showBusinessImages builds a horizontal list of image groups, each of which opens the image
 * gallery. showMessages hands the presenter's subscriptions to the base fragment.
 */
package com.prilalio.food;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.gallery.ImageGalleryActivity;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.food.model.BusinessImage;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import rx.Subscription;

/**
 * The view half of FoodBusinessContract; every UI change comes from presenter callbacks into the
 * show* and onError methods.
 */
public class FoodBusinessFragment extends BaseFragment implements FoodBusinessContract.BusinessView {

    @BindView(R.id.iv_restaurant)
    SelectableRoundedImageView roundedImageView;
    @BindView(R.id.iv_brand)
    ImageView ivBrand;
    @BindView(R.id.tv_brand_name)
    TextView tvBrandName;
    @BindView(R.id.ratingBar)
    RatingBar mRatingBar;
    @BindView(R.id.tv_month_sales)
    TextView tvMonthSales;
    @BindView(R.id.tv_deliver_info)
    TextView tvDeliverInfo;
    @BindView(R.id.tv_deliver_fengniao)
    TextView tvDeliverFengNiao;
    @BindView(R.id.rl_business_notice)
    RelativeLayout rlBusinessNotice;
    @BindView(R.id.tv_notice_detail)
    TextView tvNoticeDetail;
    @BindView(R.id.ll_activities_content)
    LinearLayout llActivitiesContent;
    @BindView(R.id.ll_activities_and_service)
    LinearLayout llActivitiesAndService;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_show_business_pic)
    LinearLayout llShowBusinessPic;
    @BindView(R.id.ll_brand_info)
    LinearLayout llBrandInfo;

    /**
     * Read from the "restaurant_id" argument; getInt yields 0 when the key is absent, and 0 means
     * no load is started.
     */
    private int restaurantId;
    private LayoutInflater inflater;
    /**
     * Set only through setPresenter, which rejects null.
     */
    private FoodBusinessContract.Presenter presenter;
    /**
     * JSON text of the license object, captured by showBusinessInfo; it stays null until then, or
     * if the key is absent.
     */
    private String restaurantLicense;

    /**
     * Called from the presenter's constructor; the cast throws ClassCastException if anything
     * other than a FoodBusinessContract.Presenter is passed.
     */
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((FoodBusinessContract.Presenter) presenter);
    }

    @Override

    protected int getLayoutId() {
        return R.layout.fm_food_business_detail;
    }

    @Override

    protected void initView() {
        // Cached here because every activity, service and divider row inflated later uses it, so
        // it must be set before any callback arrives.
        inflater = LayoutInflater.from(getContext());
        restaurantId = getArguments().getInt("restaurant_id");
        // the presenter hands itself back through bindPresenter
        new FoodBusinessPresenter(this);

        // By this point the constructor callback has already set presenter, so these calls run on
        // a non-null presenter; loadBusinessInfo is issued before start.
        if (restaurantId != 0) {
            presenter.loadBusinessInfo("ele", restaurantId);
            presenter.start();
        }
    }


    /**
     * Opens the route that FoodBusinessQualityActivity declares, passing the stored license JSON
     * as "License"; if no license has arrived yet, null is passed and that screen skips all setup.
     */
    @OnClick(R.id.tv_business_quality)
    void clickBusinessQuality() {
        //营业执照
        ARouter.getInstance().build("/waimai/businessquality").withString("License", restaurantLicense).navigation(getActivity());
    }

    /**
     * Every key is checked with has, so a missing key leaves that view as the layout set it. Rows
     * are appended with addView and never cleared, so a second call adds a duplicate set of
     * activity, service and brand rows.
     */
    @Override
    public void showBusinessInfo(JsonObject info) {
        if (!info.isJsonNull()) {
            if (info.has("pic")) {
                String image = info.get("pic").getAsString();
                ImageLoaderUtils.loadImage(getContext(), image, roundedImageView);
            }

            // Only the value 1 shows the brand badge; any other integer hides it.
            if (info.has("isPremium")) {
                int premium = info.get("isPremium").getAsInt();
                if (premium == 1) {
                    ivBrand.setVisibility(View.VISIBLE);
                } else {
                    ivBrand.setVisibility(View.GONE);
                }
            }

            if (info.has("restaurantName")) {
                String name = info.get("restaurantName").getAsString();
                tvBrandName.setText(name);
            }

            if (info.has("rating")) {
                float rating = info.get("rating").getAsFloat();
                mRatingBar.setRating(rating);
            }

            if (info.has("sales")) {
                int sales = info.get("sales").getAsInt();
                // For example, sales 120 gives "月售120单".
                tvMonthSales.setText(String.format("月售%1$s单", sales));
            }

            // Both prices default to 0 when their keys are missing, so the delivery line is always
            // written; deliveryAmount 20 with agentFee 5 gives "￥20元起送 | 配送费￥5".
            int startPrice = 0;
            if (info.has("deliveryAmount")) {
                startPrice = info.get("deliveryAmount").getAsInt();
            }

            int deliverPrice = 0;
            if (info.has("agentFee")) {
                deliverPrice = info.get("agentFee").getAsInt();
            }

            tvDeliverInfo.setText(String.format("￥%1$s元起送 | 配送费￥%2$s", startPrice, deliverPrice));

            if (info.has("isVipDelivery")) {
                int v = info.get("isVipDelivery").getAsInt();
                // Both 0 and 1 show the delivery tag; any other integer makes it INVISIBLE, which
                // keeps its space in the layout.
                if (v == 1 || v == 0) {
                    tvDeliverFengNiao.setVisibility(View.VISIBLE);
                } else {
                    tvDeliverFengNiao.setVisibility(View.INVISIBLE);
                }
            }

            // Without promotionInfo, the whole notice block is removed with GONE.
            if (info.has("promotionInfo")) {
                String notice = info.get("promotionInfo").getAsString();
                tvNoticeDetail.setText(notice);
            } else {
                rlBusinessNotice.setVisibility(View.GONE);
            }

            // The activities-and-services section is hidden when the array is missing or empty;
            // the invoice or time-ensure rows below can make it visible again.
            if (info.has("activities")) {
                JsonArray activitiesArr = info.get("activities").getAsJsonArray();
                if (!activitiesArr.isJsonNull() && activitiesArr.size() > 0) {
                    Type activityType = new TypeToken<List<Restaurant.Activity>>() {
                    }.getType();
                    // One row is added per activity, in array order.
                    List<Restaurant.Activity> activities = GsonUtils.fromJsonArray(activitiesArr, activityType);
                    for (Restaurant.Activity activity : activities) {
                        llActivitiesContent.addView(createActivityItemView(activity));
                    }
                } else {
                    llActivitiesAndService.setVisibility(View.GONE);
                }
            } else {
                llActivitiesAndService.setVisibility(View.GONE);
            }

            // An invoice value of 1 appends a gray-edged "票" service row after the activity rows,
            // first re-showing the section if it was hidden for lack of activities.
            if (info.has("invoice")) {
                int invoice = info.get("invoice").getAsInt();
                if (invoice == 1) {
                    if (llActivitiesAndService.getVisibility() == View.GONE) {
                        llActivitiesAndService.setVisibility(View.VISIBLE);
                    }

                    View view = inflater.inflate(R.layout.view_food_activities_item, null);
                    TextView labelTv = (TextView) view.findViewById(R.id.tv_shape_label);
                    labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    labelTv.setText("票");
                    labelTv.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                    labelTv.setBackgroundResource(R.drawable.edge_gray);

                    TextView detailsTv = (TextView) view.findViewById(R.id.tv_activities_details);
                    detailsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    detailsTv.setText("该商家支持开发票，请在下单时填写发票抬头");

                    llActivitiesContent.addView(view);
                }
            }

            // Same pattern as the invoice row, appended after it, so the order is activities, then
            // invoice, then time-ensure.
            if (info.has("isTimeEnsure")) {
                int timeEnsure = info.get("isTimeEnsure").getAsInt();
                if (timeEnsure == 1) {
                    if (llActivitiesAndService.getVisibility() == View.GONE) {
                        llActivitiesAndService.setVisibility(View.VISIBLE);
                    }

                    View view = inflater.inflate(R.layout.view_food_activities_item, null);
                    TextView labelTv = (TextView) view.findViewById(R.id.tv_shape_label);
                    labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    labelTv.setText("保");
                    labelTv.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                    labelTv.setBackgroundResource(R.drawable.edge_gray);

                    TextView detailsTv = (TextView) view.findViewById(R.id.tv_activities_details);
                    detailsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    detailsTv.setText("已加入“外卖保”计划，食品安全有保障");

                    llActivitiesContent.addView(view);
                }
            }

            //商家信息
            TextView title = new TextView(getContext());
            // The title is added unconditionally, so the brand block always has its heading even
            // when no rows follow.
            title.setText("商家信息");
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_black));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(0, DisplayUtils.dpToPx(16), 0, DisplayUtils.dpToPx(16));
            llBrandInfo.addView(title);

            //address
            if (info.has("address")) {
                String address = info.get("address").getAsString();

                // An empty address adds neither a divider nor a row. Each brand row is preceded by
                // its own divider, giving the order title, address, serving time, phones.
                if (!TextUtils.isEmpty(address)) {

                    View divide = createDividerView();
                    llBrandInfo.addView(divide);

                    final TextView addressTv = new TextView(getContext());
                    addressTv.setText(String.format("地址：%1$s", address));
                    addressTv.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                    addressTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    addressTv.setPadding(0, DisplayUtils.dpToPx(12), 0, DisplayUtils.dpToPx(12));
                    llBrandInfo.addView(addressTv);
                }
            }
            //serving time
            if (info.has("servingTime")) {
                JsonArray timeArr = info.get("servingTime").getAsJsonArray();
                if (!timeArr.isJsonNull() && timeArr.size() > 0) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> times = GsonUtils.fromJsonArray(timeArr, type);

                    View divide = createDividerView();
                    llBrandInfo.addView(divide);

                    final TextView servingTimeTv = new TextView(getContext());
                    servingTimeTv.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                    servingTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    servingTimeTv.setMaxLines(1);
                    servingTimeTv.setPadding(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(12));

                    // Joins with an ASCII comma and no trailing separator:
                    // ["10:00-14:00","17:00-21:00"] becomes "10:00-14:00,17:00-21:00", shown on a
                    // single line.
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < times.size(); i++) {
                        String str = times.get(i);
                        if (i == times.size() - 1) {
                            buffer.append(str);
                        } else {
                            buffer.append(str + ",");
                        }
                    }
                    servingTimeTv.setText(String.format("服务时间：%1$s", buffer.toString()));
                    llBrandInfo.addView(servingTimeTv);

                }

            }
            //phone list
            if (info.has("phoneList")) {
                JsonArray phoneArr = info.get("phoneList").getAsJsonArray();
                if (!phoneArr.isJsonNull() && phoneArr.size() > 0) {
                    Type type = new TypeToken<String[]>() {
                    }.getType();
                    // An array is used so the same values serve as the dialog items and as the
                    // lookup for the chosen index.
                    final String[] phones = GsonUtils.fromJsonArray(phoneArr, type);

                    View divide = createDividerView();
                    llBrandInfo.addView(divide);

                    final TextView phoneTv = new TextView(getContext());
                    phoneTv.setTextColor(ContextCompat.getColor(getContext(), R.color.a1_gray));
                    phoneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    phoneTv.setMaxLines(1);
                    phoneTv.setPadding(0, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(12));
                    phoneTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_right, 0);

                    // Joined with the full-width comma "，", unlike the serving-time list.
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < phones.length; i++) {
                        if (i == phones.length - 1) {
                            buffer.append(phones[i]);
                        } else {
                            buffer.append(phones[i] + "，");
                        }
                    }
                    phoneTv.setText(String.format("商家电话：%1$s", buffer.toString()));
                    phoneTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog lists every number; the tapped index "which" maps
                            // directly into phones for dialing, and cancel only closes the dialog.
                            new AlertDialog.Builder(getContext())
                                    .setItems(phones, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BrowserLauncher.dial(getContext(), phones[which]);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();

                        }
                    });
                    llBrandInfo.addView(phoneTv);
                }
            }

            if (info.has("restaurantLicense")) {
                // The whole license object is kept as JSON text so it can travel as a string
                // extra; FoodBusinessQualityActivity parses it again.
                restaurantLicense = info.get("restaurantLicense").getAsJsonObject().toString();
            }
        }
    }

    /**
     * Type 1 gets a red "减" label and type 2 an orange "特" label; any other type keeps the label
     * as the layout defines it. The details text is 13sp, against 14sp for the service rows.
     */
    private View createActivityItemView(Restaurant.Activity activity) {
        View view = inflater.inflate(R.layout.view_food_activities_item, null);
        TextView labelTv = (TextView) view.findViewById(R.id.tv_shape_label);
        if (activity.type == 1) {
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            labelTv.setText("减");
            labelTv.setBackgroundResource(R.drawable.rectangle_red);
        } else if (activity.type == 2) {
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            labelTv.setText("特");
            labelTv.setBackgroundResource(R.drawable.rectangle_orange);
        }

        TextView detailsTv = (TextView) view.findViewById(R.id.tv_activities_details);
        detailsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        detailsTv.setText(activity.description);
        return view;
    }

    private View createDividerView() {
        // Inflated without a parent, so the caller decides where the divider is added.
        return  inflater.inflate(R.layout.view_divider_line, null);
    }

    /**
     * Each top-level value that is a JSON object becomes a BusinessImage, and the entry keys are
     * ignored. Non-object values and groups with an empty url list are dropped. If nothing
     * survives, the section keeps its layout visibility and no adapter is set.
     */
    @Override
    public void showBusinessImages(JsonObject image) {
        if (!image.isJsonNull()) {
            Set<Entry<String, JsonElement>> entries = image.entrySet();
            final List<BusinessImage> businessImages = new ArrayList<>();

            for (Entry<String, JsonElement> entry : entries) {
                JsonElement value = entry.getValue();
                if (value.isJsonObject()) {
                    BusinessImage decImage = GsonUtils.fromJson(value.getAsJsonObject(), BusinessImage.class);
                    if (!ListUtils.isEmpty(decImage.url)) {
                        businessImages.add(decImage);
                    }
                }
            }

            if (!ListUtils.isEmpty(businessImages)) {
                llShowBusinessPic.setVisibility(View.VISIBLE);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(manager);

                RecyclerAdapterBase<BusinessImage> mAdapter = new RecyclerAdapterBase<BusinessImage>(getActivity(), R.layout.fm_food_business_image, businessImages) {
                    @Override
                    protected void bindItem(ItemHolder holder, BusinessImage item, int position) {
                        // The thumbnail is the first url and the caption shows typeName plus the
                        // url count; a group with three urls reads "typeName(3张)". The empty-url
                        // branch loads null with a count of 0.
                        ImageView decIv = holder.getImageView(R.id.iv_dec_image);
                        int num = 0;
                        if (ListUtils.isEmpty(item.url)) {
                            ImageLoaderUtils.loadImage(FoodBusinessFragment.this.getContext(), null, decIv);
                        } else {
                            num = item.url.size();
                            ImageLoaderUtils.loadImage(FoodBusinessFragment.this.getContext(), item.url.get(0), decIv);
                        }

                        TextView detailsTv = holder.getTextView(R.id.tv_dec_info);
                        detailsTv.setText(String.format("%1$s(%2$s张)", item.typeName, num));
                    }
                };
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes businessImages, the same list handed to the adapter, so
                        // the two stay aligned; the filter above ensures url is non-empty here.
                        // The gallery always opens at that group's first image.
                        BusinessImage image = businessImages.get(position);

                        Bundle bundle = new Bundle(2);
                        bundle.putStringArray("_images", image.url.toArray(new String[image.url.size()]));
                        bundle.putInt("_position", 0);

                        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
            }
        }
    }

    public void setPresenter(FoodBusinessContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Presenter can not be Null ～");
    }

    @Override
    public void showMessages(Subscription... messages) {
        // Subscriptions are registered with the base fragment via addSubscriptions rather than
        // held here.
        addSubscriptions(messages);
    }

    /**
     * Load start and finish do nothing, so this fragment shows no progress indicator.
     */
    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onError(String error) {
        // Errors reach the user only as a toast; the layout is left as it was.
        UiHelper.showToast(error);
    }

}
