/*
 * Fills the upper half of a home-service detail page from a JSON payload passed in the fragment
 * arguments. initView reads the "JsonData" string and "ServiceId". bindServiceDetail copies values
 * from the parsed object into member state (brand, quantities, order type, spec list) and into the
 * views: price or price range, unit, a sample review with an image grid, and bookable times. The
 * click handler later reads that state to open routes or dialogs, and the spec listener uses it to
 * build an OrderModel for the order page. The host must be a DaoJiaServiceDetailActivity, cast in
 * onAttach.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.adapter.CommonAdapter;
import prilalio.common.adapter.ViewHolder;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.gallery.ImageGalleryActivity;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.user.UserManager;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.DisplayUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.daojia.model.BookTime;
import com.prilalio.daojia.model.Evaluation;
import com.prilalio.daojia.model.OrderModel;
import com.prilalio.daojia.model.SpecsModel;
import com.prilalio.daojia.widget.BookServiceTimeView;
import com.prilalio.daojia.widget.CustUpScrollView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DaoJiaServiceDetailUpFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.custup_scrollview)
    CustUpScrollView mCustUpView;

    @BindView(R.id.display_time_view)
    BookServiceTimeView bookTimeView;

    @BindView(R.id.ll_daojia_alltime)
    LinearLayout llDaoJiaAllTime;

    @BindView(R.id.tv_service_name)
    TextView tvServiceName;
    @BindView(R.id.tv_service_price_range)
    TextView tvServicePrice;
    @BindView(R.id.tv_orginal_price)
    TextView tvOrginalPrice;
    @BindView(R.id.tv_service_unit)
    TextView tvServiceUnit;
    @BindView(R.id.iv_service_detail)
    ImageView ivServiceDetail;
    @BindView(R.id.tv_btn_business)
    TextView tvBusiness;
    @BindView(R.id.tv_btn_spec)
    TextView tvSpec;
    @BindView(R.id.layout_evaluate)
    View layoutEvalute;
    @BindView(R.id.rl_business_talk_layout)
    RelativeLayout mRlBusinessTalkLayout;

    @BindView(R.id.tv_evaluate_count)
    TextView tvEvaluateCount;
    @BindView(R.id.tv_good_evaluate_count)
    TextView tvGoodEvaluateCount;
    @BindView(R.id.tv_evaluate_person_phone)
    TextView tvEvaluateUserId;
    @BindView(R.id.tv_evaluate_address)
    TextView tvEvaluateAddress;
    @BindView(R.id.tv_evaluate_service)
    TextView tvEvaluateService;
    @BindView(R.id.tv_evaluate_time)
    TextView tvEvaluateTime;
    @BindView(R.id.tv_evaluate_details)
    TextView tvEvaluateDetail;
    @BindView(R.id.tv_business_back_talk)
    TextView tvBusinessTalk;
    @BindView(R.id.gv_evaluate)
    GridView gvEvaluate;
    @BindView(R.id.ratingbar_score)
    RatingBar ratingBar;

    private ServiceTimeDialog allTimeDialog;
    private SpecsDialog specsDialog;

    /**
     * Spec options parsed from "specificationsList"; stays null when the key is missing or its
     * value is JSON null.
     */
    private List<SpecsModel> specsList;
    /**
     * Starts as an empty string, so an OrderModel built without a "remark" key still carries a
     * non-null remark.
     */
    private String reMark = "";

    private String brandCode;

    private String unitName;
    private String thumbnailUrl;
    private int brandId;
    /**
     * When true, each new order starts at minQuantity instead of 1.
     */
    private boolean checkNum;

    /**
     * Filled from the payload's "industryCode" key and copied into each OrderModel as its order
     * type.
     */
    private String orderType;

    private int minQuantity;
    private int maxQuantity;

    /**
     * Image URLs of the sample review; the grid adapter and onItemClick both read this list.
     */
    private List<String> commentImages;

    private String statusDescription = "";

    /**
     * Set in onAttach and used as the context for dialogs, navigation, image loading and
     * resources.
     */
    private DaoJiaServiceDetailActivity activity;

    /**
     * Built fresh on each spec selection; null until the first one.
     */
    public OrderModel orderModel = null;

    /**
     * Defaults to -1 when the arguments carry no "ServiceId".
     */
    private int serviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_service_detail_up;
    }

    @Override
    protected void initView() {
        // Uses the activity reference set in onAttach, so onAttach must have run first.
        mCustUpView.setOnCustUpScrollChangeListener(activity);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        String jsonData = bundle.getString("JsonData");
        serviceId = bundle.getInt("ServiceId", -1);
        // Any exception thrown while parsing or binding is only printed, so binding stops at that
        // point without ending the screen.
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                bindServiceDetail(GsonUtils.fromJson(jsonData, JsonObject.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // host.
        activity = (DaoJiaServiceDetailActivity) context;
    }

    /**
     * One handler serves four views, dispatching on the clicked view's id.
     */
    @OnClick({R.id.tv_btn_business, R.id.tv_btn_spec, R.id.ll_daojia_alltime, R.id.rl_show_all_evaluation})
    void ClickMenthod(View view) {
        int id = view.getId();
        if (id == R.id.ll_daojia_alltime) {
            // The time dialog is created once, with the serviceId known at that moment, and reused
            // on later clicks.
            if (allTimeDialog == null) {
                allTimeDialog = new ServiceTimeDialog(activity);
                allTimeDialog.setServiceId(serviceId);
            }
            allTimeDialog.show();
        } else if (id == R.id.tv_btn_business) {
            // Both the business route and the all-reviews route pass the brandId and brandCode
            // bound by bindServiceDetail; before binding these are 0 and null.
            ARouter.getInstance().build("/daojia/business")
                    .withInt("brandId", brandId)
                    .withString("brandCode", brandCode)
                    .navigation(activity);
        } else if (id == R.id.tv_btn_spec) {
            showSpecsDialog();
        } else if (id == R.id.rl_show_all_evaluation) {
            ARouter.getInstance().build("/daojia/evaluationlist")
                    .withString("brandCode", brandCode)
                    .withInt("brandId", brandId)
                    .navigation(activity);
        }
    }

    /**
     * Called by SpecsDialog when a spec is picked. It combines the page state with that spec into
     * a new OrderModel and updates the spec label. It then routes to login or to the order page.
     */
    SpecsDialog.SpecsSelectListener specsListener = new SpecsDialog.SpecsSelectListener() {

        @Override
        public void onSpecsSelected(SpecsModel specsModel) {
            orderModel = new OrderModel();
            orderModel.imageUrl = thumbnailUrl;
            orderModel.orderType = orderType;

            if (tvServiceName != null) {
                // Joins the displayed service name and the spec name, e.g. "Cleaning" and "2h"
                // give "Cleaning-2h"; left unset if the view is null.
                orderModel.productName = tvServiceName.getText().toString() + "-" + specsModel.commodityName;
            }
            orderModel.sellprice = specsModel.sellPrice;
            orderModel.serviceId = serviceId;
            orderModel.checkNum = checkNum;
            orderModel.minQuantity = minQuantity;
            orderModel.maxQuantity = maxQuantity;
            orderModel.reMark = reMark;
            orderModel.brandCode = brandCode;
            orderModel.specificationsId = specsModel.specificationsId;
            // Example: checkNum true with minQuantity 2 starts the order at 2; with checkNum false
            // it always starts at 1.
            orderModel.count = checkNum ? minQuantity : 1;

            tvSpec.setText(String.format("已选%1$s服务", specsModel.commodityName));

            boolean login = UserManager.getInstance().isLogin();
            if (!login) {
                // When not logged in the model is built and kept in orderModel but not sent
                // anywhere; only the login route opens.
                ARouter.getInstance().build("/user/login")
                        .navigation(getActivity());
            } else {
                ARouter.getInstance().build("/daojia/order")
                        .withObject("OrderModel", orderModel)
                        .navigation(activity);
            }
        }

    };

    public void showSpecsDialog() {
        // Built once from thumbnailUrl, unitName, statusDescription and specsList as they are at
        // the first click; a later bindServiceDetail does not change an existing dialog.
        if (specsDialog == null) {
            specsDialog = new SpecsDialog(activity, thumbnailUrl, unitName, statusDescription, specsList);
            specsDialog.setOnSpecsSelectListener(specsListener);
        }
        specsDialog.show();
    }

    public void bindServiceDetail(JsonObject obj) {
        // Each key below is read only when present, so a missing key leaves the previous value or
        // the field default in place.
        if (obj == null || obj.isJsonNull()) {
            return;
        }

        if (obj.has("remark")) {
            reMark = obj.get("remark").getAsString();
        }

        if (obj.has("statusDescription")) {
            statusDescription = obj.get("statusDescription").getAsString();
        }

        if (obj.has("industryCode")) {
            orderType = obj.get("industryCode").getAsString();
        }

        if (obj.has("brandId")) {
            brandId = obj.get("brandId").getAsInt();
        }
        if (obj.has("brandCode")) {
            brandCode = obj.get("brandCode").getAsString();
        }

        if (obj.has("serviceThumbnailImg")) {
            thumbnailUrl = obj.get("serviceThumbnailImg").getAsString();
        }

        if (obj.has("checkNum")) {
            checkNum = obj.get("checkNum").getAsBoolean();
        }

        if (obj.has("minQuantity")) {
            minQuantity = obj.get("minQuantity").getAsInt();
        }

        if (obj.has("maxQuantity")) {
            maxQuantity = obj.get("maxQuantity").getAsInt();
        }

        if (obj.has("serviceDetailsImg")) {
            String url = obj.get("serviceDetailsImg").getAsString();
            ImageLoaderUtils.loadDetail(activity, url, ivServiceDetail);
        }

        // Price text changes only when both sellPrice and maxSellPrice exist. Example: sell 50 and
        // max 80 show a "50 ~ 80" range and hide the original price. With max 0 only the sell
        // price is shown; then an originalPrice of 0 hides the original-price view, and any other
        // value shows it struck through.
        if (obj.has("sellPrice")) {
            double sell = obj.get("sellPrice").getAsDouble();
            if (obj.has("maxSellPrice")) {
                double max = obj.get("maxSellPrice").getAsDouble();
                if (max > 0) {
                    tvServicePrice.setText(String.format("%1$s ~ %2$s", FormatUtils.formatYuan((float) sell), FormatUtils.formatYuan((float) max)));
                    tvOrginalPrice.setVisibility(View.GONE);
                } else {
                    tvServicePrice.setText(String.format("%1$s", FormatUtils.formatYuan((float) sell)));
                    if (obj.has("originalPrice")) {
                        double original = obj.get("originalPrice").getAsDouble();
                        if (original == 0) {
                            tvOrginalPrice.setVisibility(View.GONE);
                        } else {
                            tvOrginalPrice.setText(FormatUtils.formatAmount(original));
                            tvOrginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        }
                    }
                }
            }
        }

        if (obj.has("unitName")) {
            unitName = obj.get("unitName").getAsString();
            // The unit is shown after a slash, so a unit of "hour" displays as "/hour".
            tvServiceUnit.setText(String.format("/%1$s", unitName));
        }

        if (obj.has("serviceName")) {
            tvServiceName.setText(obj.get("serviceName").getAsString());
        }


        if (obj.has("brandName")) {
            tvBusiness.setText(obj.get("brandName").getAsString());
        }

        if (obj.has("specificationsList")) {
            JsonElement array = obj.get("specificationsList");
            // A list that is present but JSON null hides the spec button the same way a missing
            // key does; otherwise the button is shown and specsList is replaced.
            if (array != null && !array.isJsonNull()) {
                tvSpec.setVisibility(View.VISIBLE);
                specsList = GsonUtils.fromJsonArray(array.getAsJsonArray(), new TypeToken<List<SpecsModel>>() {
                }.getType());
            } else {
                tvSpec.setVisibility(View.GONE);
            }
        } else {
            tvSpec.setVisibility(View.GONE);
        }

        // Review counts are only filled when "orderComment" is present; without a sample comment
        // (missing or null) the whole review block is hidden.
        if (obj.has("orderComment")) {
            if (obj.has("commentCount")) {
                tvEvaluateCount.setText(String.valueOf(obj.get("commentCount").getAsInt()));
            } else {
                tvEvaluateCount.setText("0");
            }

            if (obj.has("goodCommentCount")) {
                tvGoodEvaluateCount.setText(String.format("好评数：%1$s", obj.get("goodCommentCount").getAsInt()));
            } else {
                tvGoodEvaluateCount.setText(String.format("好评数：%1$s", 0));
            }

            JsonElement orderComment = obj.get("orderComment");
            if (orderComment != null && !orderComment.isJsonNull()) {
                layoutEvalute.setVisibility(View.VISIBLE);
                Evaluation orderCommentModel = GsonUtils.fromJson(orderComment.getAsJsonObject(), Evaluation.class);

                tvEvaluateUserId.setText(orderCommentModel.userId);
                // Without a contact object a fixed fallback text takes the place of the reviewer's
                // address.
                if (orderCommentModel.contact != null) {
                    tvEvaluateAddress.setText(String.format("来自于：%1$s", orderCommentModel.contact.address));
                } else {
                    tvEvaluateAddress.setText("未获取用户定位地址");
                }
                tvEvaluateService.setText(String.format("服务：%1$s", orderCommentModel.name));
                Evaluation.Comment comment = orderCommentModel.comment;
                if (comment != null) {
                    tvEvaluateTime.setText(comment.commentTime);
                    tvEvaluateDetail.setText(comment.userComment);
                    ratingBar.setRating(comment.score);
                    // A null or empty reply list hides the merchant reply block.
                    if (ListUtils.isEmpty(comment.replys)) {
                        mRlBusinessTalkLayout.setVisibility(View.GONE);
                    } else {
                        mRlBusinessTalkLayout.setVisibility(View.VISIBLE);
                        StringBuffer content = new StringBuffer();
                        // Replies are joined in order: each key gets a six-space prefix and its
                        // value follows directly, so {key "A", value "B"} becomes "      AB".
                        for (JsonObject o : comment.replys) {
                            if (o.has("key")) {
                                content.append("      " + o.get("key").getAsString());
                            }
                            if (o.has("value")) {
                                content.append(o.get("value").getAsString());
                            }
                        }
                        tvBusinessTalk.setText(content.toString());
                    }

                    // commentImages is replaced only when a comment object exists, and the grid is
                    // set up only when the list is non-empty.
                    commentImages = comment.imgs;
                    if (!ListUtils.isEmpty(commentImages)) {
                        int count = commentImages.size();
                        // Row count is the ceiling of count/3: 4 images give 4/3 + 1 = 2 rows,
                        // while 6 give exactly 2.
                        int line = count % 3 == 0 ? count / 3 : count / 3 + 1;

                        int mImageMarign = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
                        int mColumnSpacing = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
                        int mBorderHeight = activity.getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);

                        // three square thumbnails per row across the screen width
                        final int tempThumbnailSize = (DisplayUtils.getScreenWidth(activity) - mImageMarign * 2 - mColumnSpacing * 2) / 3;

                        // Example: a 1080px screen with 48px margins and 36px spacing gives (1080
                        // - 96 - 72) / 3 = 304px thumbnails. The grid height is then the border
                        // plus 2 * 304 plus one 36px gap for 2 rows, so every row shows without
                        // scrolling.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gvEvaluate.getLayoutParams();
                        params.height = mBorderHeight + tempThumbnailSize * line + (line - 1) * mColumnSpacing;
                        gvEvaluate.setLayoutParams(params);

                        gvEvaluate.setAdapter(new CommonAdapter<String>(activity, R.layout.image, commentImages) {
                            @Override
                            protected void convert(ViewHolder helper, String item, int position) {
                                // Each cell image is forced to the same square size so the rows
                                // match the height computed above.
                                ImageView img = helper.getView(R.id.mImageView);
                                AbsListView.LayoutParams params = (AbsListView.LayoutParams) img.getLayoutParams();
                                params.height = tempThumbnailSize;
                                params.width = tempThumbnailSize;
                                img.setLayoutParams(params);
                                ImageLoaderUtils.load(activity, item, img);
                            }
                        });
                        // The fragment itself handles taps on grid images.
                        gvEvaluate.setOnItemClickListener(this);
                    }
                }
            } else {
                layoutEvalute.setVisibility(View.GONE);
            }
        } else {
            layoutEvalute.setVisibility(View.GONE);
        }

        if (obj.has("dayArray")) {
            // The time strip background changes whenever "dayArray" is present, even when its
            // value is JSON null.
            llDaoJiaAllTime.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_light));
            JsonElement bookTime = obj.get("dayArray");
            if (bookTime != null && !bookTime.isJsonNull()) {
                List<BookTime> bookTimes = GsonUtils.fromJsonArray(bookTime.getAsJsonArray(), new TypeToken<List<BookTime>>() {
                }.getType());

                // The time view is filled only when "time" and a non-zero "cutTimePoint" are both
                // present. A JSON-null "time" passes a null time point along with the day list.
                if (obj.has("time")) {
                    BookTime.TimePoint timePoint = null;
                    JsonElement timeObj = obj.get("time");
                    if (!timeObj.isJsonNull()) {
                        timePoint = GsonUtils.fromJson(timeObj.getAsJsonObject(), BookTime.TimePoint.class);

                    }

                    if (obj.has("cutTimePoint")) {
                        int cutTimePoint = obj.get("cutTimePoint").getAsInt();
                        if (bookTimeView != null && cutTimePoint != 0) {
                            bookTimeView.setTimeData(cutTimePoint, timePoint, bookTimes);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole image list and the tapped position to the gallery, so it opens on that
        // image and can page through the rest.
        if (!ListUtils.isEmpty(commentImages)) {
            Bundle bundle = new Bundle(2);
            bundle.putStringArray("_images", commentImages.toArray(new String[commentImages.size()]));
            bundle.putInt("_position", position);
            Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }
}
