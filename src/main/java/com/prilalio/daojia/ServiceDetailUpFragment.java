/*
 * Fills the upper part of a service detail screen from the host ServiceDetailActivity's JSON
 * serviceData and its shared orderModel. onAttach stores the host before initViews runs, and
 * initViews needs it both as the scroll listener and as the data source for fillData. fillData
 * reads each optional JSON key on its own: image, name, price range, original price, unit and
 * brand name, then one evaluation preview and the bookable days. It hides the evaluation or time
 * section when that data is missing or empty. Clicks either call back into the activity or
 * navigate by route path, and onItemData writes a chosen specification back into orderModel.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.listener.OnItemDataListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.gallery.ImageGalleryActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.picasso.Picasso;
import com.prilalio.daojia.model.BookTime;
import com.prilalio.daojia.model.Evaluation;
import com.prilalio.daojia.model.SpecsModel;
import com.prilalio.daojia.widget.BookServiceTimeView;
import com.prilalio.daojia.widget.CustUpScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Holds no data of its own; every value shown is read from the host activity, and selections are
 * written back to activity.orderModel.
 */
public class ServiceDetailUpFragment extends BaseFragment implements OnItemDataListener {

    /**
     * Its scroll changes are reported to the host activity, which is registered in initViews.
     */
    @BindView(R.id.custup_scrollview)
    CustUpScrollView mCustUpView;

    @BindView(R.id.iv_service_detail)
    ImageView ivServiceDetail;

    @BindView(R.id.tv_service_name)
    TextView tvServiceName;
    @BindView(R.id.tv_service_price_range)
    TextView tvServicePrice;
    @BindView(R.id.tv_service_unit)
    TextView tvServiceUnit;
    @BindView(R.id.tv_original_price)
    TextView tvOriginalPrice;

    @BindView(R.id.tv_btn_business)
    TextView tvBusiness;

    @BindView(R.id.tv_btn_spec)
    TextView tvSpec;

    @BindView(R.id.layout_evaluate)
    View layoutEvaluate;

    /**
     * Tapping this row asks the activity to show the time picker; it is hidden when the service
     * has no bookable days.
     */
    @BindView(R.id.ll_daojia_alltime)
    LinearLayout llDaoJiaAllTime;
    /**
     * Receives the parsed days, default time and cut-off value only when fillData finds all of
     * them.
     */
    @BindView(R.id.display_time_view)
    BookServiceTimeView bookTimeView;
    /**
     * Set in onAttach by a cast, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    private ServiceDetailActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before initViews, because both the scroll listener and fillData dereference
        // this field.
        activity = (ServiceDetailActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_service_detail_up;
    }

    @Override
    protected void initViews() {
        // The activity itself is passed as the listener, so it must implement the scroll-change
        // callback type.
        mCustUpView.setOnCustUpScrollChangeListener(activity);
        // Runs once per view setup; every later change comes through onItemData or a new view.
        fillData();
    }

    /**
     * One handler serves all four clickable views and dispatches on the view id.
     */
    @OnClick({R.id.ll_daojia_alltime, R.id.tv_btn_business, R.id.tv_btn_spec, R.id.layout_all_evaluation})
    void onClickListener(View v) {
        int id = v.getId();
        if (id == R.id.ll_daojia_alltime) {
            activity.showServiceTime();
        } else if (id == R.id.tv_btn_business) {
            // Opens the business page by route path, passing the brand id and code already stored
            // in the order model.
            ARouter.getInstance().build("/daojia/business")
                    .withString("brandId", activity.orderModel.brandId)
                    .withString("brandCode", activity.orderModel.brandCode)
                    .navigation();
        } else if (id == R.id.tv_btn_spec) {
            // The spec button opens the activity's buy dialog, whose choice comes back through
            // onItemData.
            activity.showBuyDialog();
        } else if (id == R.id.layout_all_evaluation) {
            // Opens the full evaluation list for this service and industry, both read from the
            // activity.
            ARouter.getInstance().build("/daojia/evaluationlist")
                    .withString("serviceId", activity.serviceId)
                    .withString("industryCode", activity.industryCode)
                    .navigation();
        }
    }

    /**
     * Receives the specification picked elsewhere and copies its id and sell price into the shared
     * order model, so whatever later reads orderModel sees the new choice.
     */
    @Override
    public void onItemData(int index, Object itemData) {
        SpecsModel selectSpec = (SpecsModel) itemData;
        // A null item leaves the order model and the spec label unchanged.
        if (itemData != null) {
            activity.orderModel.specificationsId = selectSpec.specificationsId;
            activity.orderModel.sellPrice = selectSpec.sellPrice;
            tvSpec.setText(String.format("已选%s", selectSpec.commodityName));
        }
    }

    private void fillData() {
        JsonObject detail = activity.serviceData;
        if (detail != null) {
            // The image is loaded only when the value is a network URL; any other value leaves the
            // view as inflated.
            if (detail.has("serviceDetailsImg")) {
                String picUrl = detail.get("serviceDetailsImg").getAsString();
                if (ImageLoaderUtils.isNetworkUrl(picUrl)) {
                    // Scales to the full screen width by 400dp and center-crops; tagging with the
                    // activity groups the request under that tag.
                    Picasso.with(activity)
                            .load(picUrl)
                            .resize(DisplayUtils.getScreenWidth(activity), DisplayUtils.dpToPx(400.0F))
                            .centerCrop()
                            .tag(activity)
                            .into(ivServiceDetail);
                }
            }
            if (detail.has("serviceName")) {
                tvServiceName.setText(detail.get("serviceName").getAsString());
            }

            // Shows a range only when maxSellPrice is positive; e.g. sellPrice 50 and maxSellPrice
            // 80 give the two formatted values joined by " ~ ", while a missing or zero max shows
            // only the formatted 50.
            if (detail.has("sellPrice")) {
                float price = detail.get("sellPrice").getAsFloat();
                // A missing maxSellPrice defaults to 0, which selects the single-price branch.
                float maxSellPrice = detail.has("maxSellPrice") ?
                        detail.get("maxSellPrice").getAsFloat() : 0;

                if (maxSellPrice > 0) {
                    tvServicePrice.setText(String.format("%1$s ~ %2$s", FormatUtils.trimFloatZeros(price),
                            FormatUtils.trimFloatZeros(maxSellPrice)));
                } else {
                    tvServicePrice.setText(FormatUtils.trimFloatZeros(price));
                }
            }

            if (detail.has("originalPrice")) {
                float price = detail.get("originalPrice").getAsFloat();
                // A zero or negative original price leaves the view untouched; a positive one is
                // struck through, and ANTI_ALIAS is set again because setPaintFlags replaces all
                // flags.
                if (price > 0) {
                    tvOriginalPrice.setText(FormatUtils.formatYuan(price));
                    tvOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
            }

            if (detail.has("unitName")) {
                // The unit is shown after a slash, e.g. unitName "hour" becomes "/hour".
                tvServiceUnit.setText(String.format("/%1$s", detail.get("unitName").getAsString()));
            }

            // Requires brand to be a JSON object, so a JSON null or a primitive is skipped instead
            // of making getAsJsonObject throw.
            if (detail.has("brand") && detail.get("brand").isJsonObject()) {
                JsonObject businessBrand = detail.get("brand").getAsJsonObject();
                if (businessBrand != null && !businessBrand.isJsonNull()) {
                    if (businessBrand.has("brandName")) {
                        tvBusiness.setText(businessBrand.get("brandName").getAsString());
                    }
                }
            }

            // The spec button is made visible only while no specification is chosen (id 0);
            // otherwise its layout visibility stays as it is.
            if (activity.orderModel.specificationsId == 0) {
                tvSpec.setVisibility(View.VISIBLE);
            }
            // Only an object-valued orderComment is parsed; anything else hides the whole
            // evaluation section in the else branch below.
            if (detail.has("orderComment") && detail.get("orderComment").isJsonObject()) {
                Evaluation evaluation = GsonUtils.fromJson(detail.get("orderComment"), Evaluation.class);
                // Needs both the parsed evaluation and its comment; without them the section is
                // hidden as well.
                if (evaluation != null && evaluation.comment != null) {
                    // A missing goodCommentCount leaves that text as inflated; the count is placed
                    // inside a fixed label.
                    if (detail.has("goodCommentCount")) {
                        ((TextView) activity.findViewById(R.id.tv_good_evaluate_count))
                                .setText(String.format("好评数：%1$s ", detail.get("goodCommentCount").getAsInt()));
                    }
                    // These evaluation views are found through the host activity's view tree, not
                    // through bound fields of this fragment.
                    RecyclerView evaluateImages = (RecyclerView) activity.findViewById(R.id.rv_evaluate_image);
                    // With no images the grid is hidden and the adapter setup below is skipped.
                    if (ListUtils.isNullOrEmpty(evaluation.comment.imgs)) {
                        evaluateImages.setVisibility(View.GONE);
                    }
                    // The reply block is hidden when replys is null or empty, matching the reply
                    // text built at the end.
                    if (evaluation.comment.replys == null || evaluation.comment.replys.size() == 0) {
                        activity.findViewById(R.id.layout_evaluate_reply).setVisibility(View.GONE);
                    }
                    // Contact is optional; without it the phone text keeps its layout value.
                    if (evaluation.contact != null) {
                        ((TextView) activity.findViewById(R.id.tv_evaluator_phone)).setText(evaluation.contact.phone);
                    }
                    ((RatingBar) activity.findViewById(R.id.ratingbar_score)).setRating(evaluation.comment.score);
                    ((TextView) activity.findViewById(R.id.tv_evaluate_service_info))
                            .setText(String.format("%1$s        服务：%2$s", evaluation.comment.commentTime, evaluation.name));
                    ((TextView) activity.findViewById(R.id.tv_evaluate_content)).setText(evaluation.comment.userComment);

                    // Images go into a three-column grid, one square item per URL.
                    if (!ListUtils.isNullOrEmpty(evaluation.comment.imgs)) {
                        evaluateImages.setLayoutManager(new GridLayoutManager(activity, 3));
                        // Each item view is the ImageView itself, loaded from the URL at that
                        // position.
                        final RecyclerAdapterBase<String> images = new RecyclerAdapterBase<String>(activity,
                                R.layout.square_image, evaluation.comment.imgs) {
                            @Override
                            protected void bindItem(ItemHolder holder, String data, int index) {
                                ImageView imageView = (ImageView) holder.itemView;
                                ImageLoaderUtils.loadEmptyImage(activity, data, imageView);
                            }
                        };
                        evaluateImages.setAdapter(images);

                        // A tap opens the gallery with every image URL under "_images" and the
                        // tapped index under "_position".
                        images.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Bundle bundle = new Bundle(2);
                                // The array is sized from the adapter's item count, so it holds
                                // every URL in adapter order.
                                String[] items = images.getItems().toArray(new String[images.getItemCount()]);
                                bundle.putStringArray("_images", items);
                                bundle.putInt("_position", position);

                                // Uses BaseFragment's openActivity to start the gallery with this
                                // bundle.
                                openActivity(ImageGalleryActivity.class, bundle);
                            }
                        });
                    }
                    // The origin label is filled only when a contact is present.
                    if (evaluation.contact != null) {
                        ((TextView) activity.findViewById(R.id.tv_evaluate_address)).setText(String.format("来自于：%1$s", evaluation.contact.address));
                    }
                    // Builds one line per reply as key, a full-width colon, then value, with a
                    // newline before each key after the first; e.g.
                    // [{key:A,value:x},{key:B,value:y}] gives "A：x\nB：y", and a reply with a value
                    // but no key extends the previous line.
                    if (evaluation.comment.replys != null && evaluation.comment.replys.size() > 0) {
                        TextView tvReply = (TextView) activity.findViewById(R.id.tv_evaluate_reply);
                        StringBuilder sb = new StringBuilder();
                        int replySize = evaluation.comment.replys.size();
                        for (int i = 0; i < replySize; i++) {
                            JsonObject commentInfo = evaluation.comment.replys.get(i).getAsJsonObject();

                            if (commentInfo.has("key")) {
                                if (sb.length() > 0) {
                                    sb.append("\n");
                                }
                                sb.append(commentInfo.get("key").getAsString()).append("：");
                            }

                            if (commentInfo.has("value")) {
                                sb.append(commentInfo.get("value").getAsString());
                            }
                        }
                        tvReply.setText(sb);
                    }
                } else {
                    // Hidden when the parsed evaluation has no comment.
                    layoutEvaluate.setVisibility(View.GONE);
                }
            } else {
                // Hidden when orderComment is absent or not an object.
                layoutEvaluate.setVisibility(View.GONE);
            }
            // Stays null when "time" is absent or JSON null, and is passed to the time view as is.
            BookTime.TimePoint defTime = null;
            if (detail.has("dayArray") && detail.get("dayArray").isJsonArray()) {
                JsonArray dayArray = detail.get("dayArray").getAsJsonArray();
                // A non-empty day list gives the row a white background and is parsed into
                // BookTime objects.
                if (dayArray.size() > 0) {
                    llDaoJiaAllTime.setBackgroundResource(R.color.background_white);
                    List<BookTime> dayArrayList = (List<BookTime>) GsonUtils.fromJsonElementWithType(
                            dayArray, new TypeToken<List<BookTime>>() {
                            }.getType());

                    // The time view is filled only when "time" is present and cutTimePoint is
                    // non-zero; otherwise the row shows but the view receives no data.
                    if (detail.has("time")) {
                        JsonElement time = detail.get("time");
                        if (!time.isJsonNull()) {
                            defTime = GsonUtils.fromJson(time, BookTime.TimePoint.class);
                        }
                        if (detail.has("cutTimePoint")) {
                            int cutTimePoint = detail.get("cutTimePoint").getAsInt();
                            if (bookTimeView != null && cutTimePoint != 0) {
                                bookTimeView.setBookTimes(cutTimePoint, defTime, dayArrayList);
                            }
                        }
                    }
                } else {
                    // An empty day array hides the time row.
                    llDaoJiaAllTime.setVisibility(View.GONE);
                }
            } else {
                // A missing or non-array dayArray also hides the time row.
                llDaoJiaAllTime.setVisibility(View.GONE);
            }
        }
    }
}
