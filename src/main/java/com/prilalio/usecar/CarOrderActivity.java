/*
 * Shows one ride order. initView either builds a cancelled view straight from intent extras or
 * fetches the order detail; showOrderDetail then appends to main_content a cancellation notice, or
 * a price card plus a driver rating panel for the shenzhou channel. The first rating change
 * inflates the tag-and-comment widget, and each change refills the five tags for the chosen level.
 * The activity toggles tag selection, and the submit button joins the selected tags and the
 * comment for submitEvaluate. The fetched OrderDetail is kept as main_content's tag so that
 * submitEvaluate can read it later.
 */
package com.prilalio.usecar;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.activity.PriceDetailActivity;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.model.Driver;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderDetail;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.usecar.api.UsecarApi;
import com.joooonho.SelectableRoundedImageView;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity's own OnClickListener serves only the evaluation tags; every other view gets an
 * anonymous listener.
 */
@Route(path = "/zhuanche/order")
public class CarOrderActivity extends SwipeBackActivity implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.main_content_car_order)
    LinearLayout main_content;
    @BindView(R.id.tv_car_order_state)
    TextView tvOrderState;
    /**
     * Read from the intent only when cancel_car_state is 0, and sent with the order-detail
     * request.
     */
    private String orderId, orderType;
    /**
     * Assigned only when the shenzhou rating panel is built; submitEvaluate reads its rating, so
     * evaluation depends on that panel existing.
     */
    private RatingBar mRatingBar;
    /**
     * Null until showEvaluateWidget fills it with five tag views; updateRatingTags returns early
     * while it is null.
     */
    TextView[] tagViews;

    @Override
    protected int getLayoutId() {
        return R.layout.act_car_order;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        Intent intent = getIntent();

        // A missing extra defaults to 0, which takes the load-from-server path; any other value
        // builds the cancelled view from the extras alone and makes no request.
        int cancel_car_state = intent.getIntExtra("cancel_car_state", 0);
        if (cancel_car_state == 0) {
            // Hidden but still taking space until showOrderDetail learns whether a driver is
            // assigned.
            findViewById(R.id.layout_car_driver).setVisibility(View.INVISIBLE);
            orderId = intent.getStringExtra("order_id");
            orderType = intent.getStringExtra("order_type");
            loadOrderDetail();
        } else {
            // Expects a Parcelable Driver under car_driver; showDriver hides the driver card if it
            // is null.
            Driver driver = intent.getParcelableExtra("car_driver");
            showDriver(driver);
            tvOrderState.setText("已取消");
            TextView textView = new TextView(this);
            textView.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setCompoundDrawablePadding(40);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_oh_my_god, 0, 0);
            // Values 1 and 3 get their own messages; every other non-zero value gets the generic
            // cancelled message.
            if (cancel_car_state == 1) {
                textView.setText("您取消了订单");
            } else if (cancel_car_state == 3) {// 无人接单
                textView.setText("无人接单，订单已取消");
            } else {
                textView.setText("订单已取消");
            }
            // Appended at the end of main_content, centred horizontally, with the icon drawn above
            // the text.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            main_content.addView(textView, layoutParams);
        }
    }

    /**
     * Requests the detail for orderId and orderType and handles the reply on the main thread. A
     * non-zero code, null data or a thrown error shows an indefinite snackbar whose action calls
     * this method again, so a retry repeats the whole request.
     */
    private void loadOrderDetail() {
        addSubscription(ApiClient.getInstance().getOrderApi()
                .getOrderDetail(orderId, orderType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderDetail>>() {
                    @Override
                    public void onNext(Result<OrderDetail> result) {
                        // Success needs both a zero code and non-null data; otherwise the snackbar
                        // shows result.message.
                        if (result.code == 0 && result.data != null) {
                            showOrderDetail(result.data);
                        } else {
                            showSnackbar(toolbar, result.message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadOrderDetail();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showSnackbar(toolbar, ErrorHelper.getErrorMessage(e), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadOrderDetail();
                            }
                        });
                    }
                }));
    }

    private void showOrderDetail(final OrderDetail orderDetail) {
        // Stored here so that submitEvaluate can read partnerId later without another request.
        main_content.setTag(orderDetail);
        if (orderDetail.driver != null) {
            findViewById(R.id.layout_car_driver).setVisibility(View.VISIBLE);
        }
        // Called even when driver is null, in which case showDriver hides the driver card again.
        showDriver(orderDetail.driver);
        tvOrderState.setText(orderDetail.displayStatus);

        // Statuses 8, 5, 6, 7 and -1 take the cancellation branch. It is checked before the price
        // branch, so such an order never shows prices, even when partnerStatusCode is 6.
        if (orderDetail.status == 8 || orderDetail.status == 5 || orderDetail.status == 6
                || orderDetail.status == 7 || orderDetail.status == -1) {
            TextView textView = new TextView(this);
            textView.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setCompoundDrawablePadding(40);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_oh_my_god, 0, 0);
            // The wording depends only on whether a driver was assigned.
            if (orderDetail.driver != null) {
                textView.setText("您取消了订单");
            } else {
                textView.setText("订单已取消");
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            main_content.addView(textView, layoutParams);
        } else if (orderDetail.status == 4 || orderDetail.partnerStatusCode == 6) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated with main_content as the parent for layout params, but not attached until
            // the addView call further down.
            View priceLayout = layoutInflater.inflate(R.layout.layout_car_order_price, main_content, false);
            TextView tv_car_order_price = (TextView) priceLayout.findViewById(R.id.tv_car_order_price);
            // 显示两种费用
            if (TextUtils.equals(orderDetail.channel, "shenzhou")) {
                tv_car_order_price.setText(FormatUtils.trimFloatZeros(orderDetail.orderPrice));
                TextView tv_car_prepay_price = (TextView) priceLayout.findViewById(R.id.tv_car_prepay_price);
                tv_car_prepay_price.setText(FormatUtils.trimFloatZeros(orderDetail.price));
                // When the two floats are exactly equal, the difference row is hidden.
                if (orderDetail.orderPrice == orderDetail.price) {
                    priceLayout.findViewById(R.id.layout_two_price).setVisibility(View.GONE);
                } else if (orderDetail.orderPrice > orderDetail.price) {
                    TextView textView = (TextView) priceLayout.findViewById(R.id.tv_car_order_two_price_label);
                    textView.setText("追加金额");
                    TextView tvOrderTwoPrice = (TextView) priceLayout.findViewById(R.id.tv_car_order_two_price);
                    tvOrderTwoPrice.setText(FormatUtils.trimFloatZeros(orderDetail.orderPrice - orderDetail.price));
                } else {
                    TextView tvOrderTwoPrice = (TextView) priceLayout.findViewById(R.id.tv_car_order_two_price);
                    tvOrderTwoPrice.setText(FormatUtils.trimFloatZeros(orderDetail.price - orderDetail.orderPrice));
                }
            } else {
                // Other channels show only price and hide the prepay, difference and invoice rows.
                tv_car_order_price.setText(FormatUtils.trimFloatZeros(orderDetail.price));
                priceLayout.findViewById(R.id.layout_prepay_price).setVisibility(View.GONE);
                priceLayout.findViewById(R.id.layout_two_price).setVisibility(View.GONE);
                priceLayout.findViewById(R.id.tv_car_order_invoice).setVisibility(View.GONE);
            }
            TextView tv_car_order_price_detail = (TextView) priceLayout.findViewById(R.id.tv_car_order_price_detail);
            // Without priceDetail, the link stays in the layout but is invisible, so it still
            // takes space.
            if (orderDetail.priceDetail != null) {
                tv_car_order_price_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeat taps that isFastDoubleClick flags as too quick do nothing.
                        if (!DisplayUtils.isFastDoubleClick()) {
                            orderDetail.priceDetail.title = "  车费详情  ";
                            // EventBus keeps a sticky event for subscribers that register after it
                            // is posted, so it is posted before the detail screen starts. The
                            // title is written onto the shared priceDetail object on each tap.
                            EventBus.getDefault().postSticky(orderDetail.priceDetail);
                            PriceDetailActivity.start(CarOrderActivity.this);
                        }
                    }
                });
            } else {
                tv_car_order_price_detail.setVisibility(View.INVISIBLE);
            }
            main_content.addView(priceLayout);

            // The rating panel is added only for the shenzhou channel and after the price card, so
            // it sits below the card.
            if (TextUtils.equals("shenzhou", orderDetail.channel)) {
                final LinearLayout evaluateView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_evaluate_driver, main_content, false);
                main_content.addView(evaluateView);
                mRatingBar = (RatingBar) evaluateView.findViewById(R.id.ratingbar_evaluate_driver);
                final TextView evaluateText = (TextView) evaluateView.findViewById(R.id.tv_evaluate_driver);

                // An order already commented on shows driver.level on a read-only bar and gets no
                // listener, so showEvaluateWidget and submitEvaluate are never reached from it.
                if (1 == orderDetail.isCommented) {// 1代表已经评论过
                    mRatingBar.setIsIndicator(true);
                    mRatingBar.setRating(orderDetail.driver.level);
                    evaluateText.setText("您的评价让我们做的更好");
                } else {
                    mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // tagViews is null only until the widget has been added, so the
                            // widget is added on the first rating change only.
                            if (tagViews == null) {
                                showEvaluateWidget(evaluateView);
                            }
                            // The float rating is truncated, so 2.5 stars counts as 2. Ratings 0
                            // and 1 both map to tag level 0, and ratings 2 to 5 map to the star
                            // count minus one; that level picks the tag string array.
                            switch ((int) rating) {
                                case 0:
                                    evaluateText.setText("非常不满意，各方面都很差");
                                    updateRatingTags(0);
                                    break;
                                case 1:
                                    evaluateText.setText("非常不满意，各方面都很差");
                                    updateRatingTags(0);
                                    break;
                                case 2:
                                    evaluateText.setText("不满意，比较差");
                                    updateRatingTags(1);
                                    break;
                                case 3:
                                    evaluateText.setText("一般，需要改善");
                                    updateRatingTags(2);
                                    break;
                                case 4:
                                    evaluateText.setText("较满意，但仍可改善");
                                    updateRatingTags(3);
                                    break;
                                case 5:
                                    evaluateText.setText("非常满意，无可挑剔");
                                    updateRatingTags(4);
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Refills the tags from the string array named evaluate_driver_array_ plus level, which is
     * looked up by name at run time. Tags are indexed by array position, so each array must hold
     * no more entries than tagViews. Every tag is deselected, so changing the rating clears
     * earlier picks.
     */
    private void updateRatingTags(int level) {
        if (tagViews == null) return;
        // One colour state list tints every tag icon.
        ColorStateList colorStateList = ContextCompat.getColorStateList(CarOrderActivity.this, R.color.color_gray_orange);

        String[] arrays = getResources().getStringArray(getResources().getIdentifier(
                "evaluate_driver_array_" + level, "array", getPackageName()));
        for (int i = 0, length = arrays.length; i < length; i++) {
            TextView tag = tagViews[i];
            tag.setText(arrays[i]);
            // 1,2,3星级的好菜样式都一样
            if (level == 0 || level == 1 || level == 2) {
                tag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_cai, 0);
            } else if (level == 3) {
                if (i == 4) {
                    tag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_cai, 0);
                } else {
                    tag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_zan, 0);
                }
            } else {
                tag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_zan, 0);
            }
            // Compound drawable tint lists exist only from API 23. Older versions tint the
            // right-hand drawable directly, which is index 2 of getCompoundDrawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tag.setCompoundDrawableTintList(colorStateList);
            } else {
                DrawableCompat.setTintList(tag.getCompoundDrawables()[2], colorStateList);
            }
            tag.setSelected(false);
        }
    }

    /**
     * Adds the tag-and-comment widget under the rating bar and slides the whole evaluation panel
     * up over 300 ms. It creates tagViews, so it must run before updateRatingTags can do anything.
     */
    private void showEvaluateWidget(final LinearLayout evaluateView) {
        View childView = getLayoutInflater().inflate(R.layout.layout_evaluate_driver_widget, evaluateView, false);
        evaluateView.addView(childView);

        final EditText commentInput = (EditText) childView.findViewById(R.id.et_evaluate_driver);

        // The tag views are found by the names tv_evaluate_driver_0 to tv_evaluate_driver_4,
        // resolved at run time, and each one toggles its selection through this activity's
        // onClick.
        tagViews = new TextView[5];
        for (int i = 0; i < 5; i++) {
            TextView tag = (TextView) childView.findViewById(getResources().getIdentifier(
                    "tv_evaluate_driver_" + i, "id", getPackageName()));
            tagViews[i] = tag;
            tag.setOnClickListener(this);
        }

        childView.findViewById(R.id.btn_submit_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each selected tag is followed by a comma, then the comment is added. For
                // example, tags A and B with comment C give A,B,C and tags alone give A,B,; with
                // nothing selected or typed, a toast is shown and nothing is submitted.
                StringBuilder sb = new StringBuilder();
                for (TextView tag : tagViews) {
                    if (tag.isSelected()) {
                        sb.append(tag.getText()).append(",");
                    }
                }

                if (commentInput.length() > 0) {
                    sb.append(commentInput.getText());
                }

                if (sb.length() > 0) {
                    submitEvaluate(sb.toString());
                } else {
                    UiHelper.showToast("请至少选择一个评价标语~");
                }
            }
        });

        // Uses the height of layout_order_price_content, found anywhere in the activity, at the
        // moment of the first rating change, plus the dimen_24dp dimension.
        int offset = findViewById(R.id.layout_order_price_content).getHeight() +
                getResources().getDimensionPixelOffset(R.dimen.dimen_24dp);
        // translationY moves only where the panel is drawn, not its layout slot; withLayer draws
        // the movement on a hardware layer while it runs.
        ViewCompat.animate(evaluateView)
                .translationY(-offset)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withLayer()
                .start();
    }

    /**
     * A null driver hides the driver card. Otherwise the method fills in the photo, the name with
     * the plate, the car name and the level, and binds the call button to the phone number
     * captured by the listener.
     */
    private void showDriver(final Driver driver) {
        if (driver == null) {
            findViewById(R.id.layout_car_driver).setVisibility(View.INVISIBLE);
        } else {
            SelectableRoundedImageView iv_driver_photo = (SelectableRoundedImageView) ButterKnife.findById(this, R.id.iv_driver_photo);
            ImageLoaderUtils.loadImageWithPlaceholder(this, driver.avatar, R.mipmap.img_user_default, iv_driver_photo);
            TextView tv_driver_name = (TextView) ButterKnife.findById(this, R.id.tv_driver_name);
            // The name and the car number are separated by two spaces.
            tv_driver_name.setText(String.format("%1$s  %2$s", driver.name, driver.carNo));
            TextView tv_driver_car_info = (TextView) ButterKnife.findById(this, R.id.tv_driver_car_info);
            tv_driver_car_info.setText(driver.carName);
            RatingBar ratingBar_driver = (RatingBar) ButterKnife.findById(this, R.id.ratingbar_driver);
            ratingBar_driver.setRating(driver.level);
            ImageButton iv_btn_call_driver = (ImageButton) ButterKnife.findById(this, R.id.iv_btn_call_driver);
            iv_btn_call_driver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserLauncher.callPhone(CarOrderActivity.this, driver.phone);
                }
            });
        }
    }

    // 评价标签监听回调
    @Override
    public void onClick(View view) {
        // Each tap flips the tag's selected state. Submit collects the tags selected at that
        // moment, and updateRatingTags clears all selections.
        view.setSelected(!view.isSelected());
    }

    /**
     * 提交评价
     *
     * @param evaluateText 评价标语
     */
    private void submitEvaluate(final String evaluateText) {
        // The loading dialog is dismissed in onCompleted and in onError, so whichever ends the
        // request closes it.
        showLoadingDialog();
        // Depends on showOrderDetail having stored the detail as this tag.
        OrderDetail orderDetail = (OrderDetail) main_content.getTag();
        // The rating is truncated to an int, so 4.5 stars is sent as 4, along with partnerId and
        // the joined text.
        addSubscription(ApiClient.getInstance().create(UsecarApi.class)
                .evaluateDriver(orderDetail.partnerId, (int) mRatingBar.getRating(), evaluateText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onNext(Result result) {
                        // Only a zero code counts as success and closes the screen; other codes
                        // leave the panel open for another try.
                        if (result.code == 0) {
                            UiHelper.showToast("评价成功，感谢您的评价～");
                            finish();
                        } else {
                            UiHelper.showToast("评价失败，请重试或忽略本次评价～");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        UiHelper.showToast("评价失败，请重试或忽略本次评价～");
                        // Errors are also logged with their message.
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }
}
