package prilalio.common.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.api.LaundryApi;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import prilalio.common.activity.BaseActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.ContentLoadingProgressBar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.common.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 查询可用优惠券: the discounts for an order placed on its web page (order_id, order_type,
 * supplier, order_price). Paying settles the chosen coupon and activity with the service (special
 * car, laundry) and goes on to the pay screen.
 */
public class ChosePromotionsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOrderPrice;
    private TextView tvCouponReduce;
    private TextView tvActivityPrice;
    private View layoutCoupon;
    private View layoutPromotions;
    private TextView tvPromotionsTitle;
    private TextView tvPromotionsTips;
    private AppCompatRadioButton radioCheckState;
    private ContentLoadingProgressBar mContentLoadingProgressBar;
    private TextView tvCoupon;
    private TextView tvNeedPay;
    private Button btnPayOrder;

    private final PromotionsPresenter presenter = new PromotionsPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_chose_promotions;
    }

    @Override
    protected void initView() {
        tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
        tvCouponReduce = (TextView) findViewById(R.id.tv_coupon_reduce);
        tvActivityPrice = (TextView) findViewById(R.id.tv_activity_price);
        layoutCoupon = findViewById(R.id.layout_my_coupon);
        layoutPromotions = findViewById(R.id.layout_promotions);
        tvPromotionsTitle = (TextView) findViewById(R.id.tv_promotions_title);
        tvPromotionsTips = (TextView) findViewById(R.id.tv_promotions_tips);
        radioCheckState = (AppCompatRadioButton) findViewById(R.id.radio_check_state);
        mContentLoadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.mContentLoadingProgressBar);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
        btnPayOrder = (Button) findViewById(R.id.btn_pay_order);
        findViewById(R.id.iv_btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseCoupon();
            }
        });
        btnPayOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isFastDoubleClick()) {
                    presenter.placeOrder();
                }
            }
        });

        Promotions.Params params = presenter.getPromotionParams();
        Intent intent = getIntent();
        params.userId = BaseApplication.getCurrentUser().getId();
        params.orderType = intent.getStringExtra("order_type");
        params.channel = intent.getStringExtra("supplier");
        params.amount = intent.getFloatExtra("order_price", 0);
        // Activity promotions are hidden for "zhuanche" orders.
        if (TextUtils.equals("zhuanche", params.orderType)) {
            findViewById(R.id.layout_activity).setVisibility(View.GONE);
        }
        String orderPrice = FormatUtils.formatYuan(params.amount);
        tvOrderPrice.setText(orderPrice);
        tvNeedPay.setText(orderPrice);
        presenter.loadPromotions();
    }

    private void showPromotionLoading() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvActivityPrice.setText("-￥0");
        tvNeedPay.setText(tvOrderPrice.getText());
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tvPromotionsTips.getVisibility() == View.VISIBLE) {
            tvPromotionsTips.setVisibility(View.GONE);
        }
        layoutPromotions.setOnClickListener(null);
    }

    private void hidePromotionLoading() {
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);
    }

    public void onError(String message) {
        tvCoupon.setText(message);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
            String couponId = data.getStringExtra("coupon_id");
            // An empty id means no coupon: "-1" tells the query to apply none, null lets the
            // server choose.
            presenter.getPromotionParams().couponId = TextUtils.isEmpty(couponId) ? "-1" : couponId;
            presenter.loadPromotions();
        }
    }

    private void payStart() {
        btnPayOrder.setEnabled(false);
        showProgressDialog();
    }

    private void payError(String message) {
        dismissProgressDialog();
        UiHelper.showToast(message);
        btnPayOrder.setEnabled(true);
    }

    private void paySuccess() {
        dismissProgressDialog();
        ARouter.getInstance().build("/pay/order")
                .withString("order_id", getIntent().getStringExtra("order_id"))
                .withString("order_type", getIntent().getStringExtra("order_type"))
                .navigation();
        finish();
    }

    private void reLogin(String message) {
        dismissProgressDialog();
        UiHelper.showToast(message);
        btnPayOrder.setEnabled(true);
        Router.login();
    }

    /**
     * target names what the server applied: nothing, the platform activity, a coupon, or both.
     */
    private void showPromotions(Promotions promotions) {
        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
            return;
        }
        Promotions.Value activity = promotions.activities == null || promotions.activities.isEmpty() ? null : promotions.activities.get(0);
        Promotions.Value coupon = promotions.coupons == null || promotions.coupons.isEmpty() ? null : promotions.coupons.get(0);
        if (activity != null) {
            if (layoutPromotions.getVisibility() != View.VISIBLE) {
                layoutPromotions.setVisibility(View.VISIBLE);
            }
            tvPromotionsTitle.setText(activity.title);
            tvPromotionsTitle.setFocusable(true);
            tvPromotionsTitle.requestFocus();
        }
        if ("unavailable".equals(promotions.target)) {
            showCouponCount(promotions.couponNum);
            if (layoutPromotions.getVisibility() == View.VISIBLE) {
                tvPromotionsTips.setText(R.string.not_enough);
                tvPromotionsTips.setVisibility(View.VISIBLE);
            }
        } else if ("platform".equals(promotions.target)) {
            // A mutex of 0 lets coupons still be offered alongside the activity.
            if (activity.mutex == 0) {
                showCouponCount(promotions.couponNum);
            } else {
                tvCoupon.setText(R.string.not_use_coupon);
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
            }
            tvActivityPrice.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
            radioCheckState.setVisibility(View.VISIBLE);
            radioCheckState.setChecked(true);
            tvNeedPay.setText(FormatUtils.formatYuan(promotions.payPrice));
            presenter.getPromotionParams().activityId = activity.id;
        } else if ("coupon".equals(promotions.target)) {
            tvCoupon.setText(FormatUtils.formatYuan(coupon.deductionPrice));
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
            tvCouponReduce.setText("-" + tvCoupon.getText());
            if (layoutPromotions.getVisibility() == View.VISIBLE) {
                if (coupon.mutex == 0) {
                    tvPromotionsTips.setText(R.string.not_enough);
                    tvPromotionsTips.setVisibility(View.VISIBLE);
                } else {
                    tvPromotionsTips.setText(R.string.not_use_promotions);
                    tvPromotionsTips.setVisibility(View.VISIBLE);
                    radioCheckState.setVisibility(View.VISIBLE);
                    radioCheckState.setChecked(false);
                    layoutPromotions.setOnClickListener(this);
                }
            }
            tvNeedPay.setText(FormatUtils.formatYuan(promotions.payPrice));
            presenter.getPromotionParams().couponId = coupon.id;
        } else if ("mixed".equals(promotions.target)) {
            tvActivityPrice.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
            radioCheckState.setVisibility(View.VISIBLE);
            radioCheckState.setChecked(true);
            tvNeedPay.setText(FormatUtils.formatYuan(promotions.payPrice));
            presenter.getPromotionParams().activityId = activity.id;
            tvCoupon.setText(FormatUtils.formatYuan(coupon.deductionPrice));
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
            tvCouponReduce.setText("-" + tvCoupon.getText());
            presenter.getPromotionParams().couponId = coupon.id;
        }
    }

    private void showCouponCount(int couponNum) {
        if (couponNum > 0) {
            tvCoupon.setText(getString(R.string.coupon_num, couponNum));
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
        } else {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        }
    }

    private void choseCoupon() {
        if (!DisplayUtils.isFastDoubleClick()) {
            // With no answer yet the tap retries the query instead of opening the picker.
            if (presenter.getPromotions() == null) {
                presenter.loadPromotions();
            } else {
                UiHelper.startCouponPayActivity(this, presenter.getPromotionParams());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!DisplayUtils.isFastDoubleClick()) {
            // 清除已选优惠券,重新查询优惠
            presenter.getPromotionParams().couponId = null;
            presenter.loadPromotions();
        }
    }

    /**
     * Queries the discounts and settles the chosen ones with the order's service.
     */
    private class PromotionsPresenter extends BaseOrderPresenter {

        Promotions.Params getPromotionParams() {
            return promotionParams;
        }

        Promotions getPromotions() {
            return promotions;
        }

        void loadPromotions() {
            showPromotionLoading();
            addSubscription(queryPromotions()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Promotions>() {
                        @Override
                        public void call(Promotions promotions) {
                            hidePromotionLoading();
                            showPromotions(promotions);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hidePromotionLoading();
                            if (throwable instanceof NullPointerException) {
                                reLogin(throwable.getMessage());
                            } else {
                                onError("获取优惠失败,请重试");
                                promotionParams.couponId = null;
                                promotionParams.activityId = null;
                            }
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }));
        }

        void placeOrder() {
            payStart();
            String couponId = promotionParams.couponId == null || TextUtils.equals(promotionParams.couponId, "-1") ? null : promotionParams.couponId;
            String orderId = getIntent().getStringExtra("order_id");
            Observable<Result<OrderResult>> observable = null;
            // Only the special car and laundry orders are settled here.
            if (TextUtils.equals("zhuanche", promotionParams.orderType)) {
                observable = ApiClient.getInstance().create(SpecialCarApi.class).paySettle(orderId, couponId);
            } else if (TextUtils.equals("xihu", promotionParams.orderType)) {
                observable = ApiClient.getInstance().create(LaundryApi.class).beforePay(orderId, couponId, promotionParams.activityId);
            }
            if (observable == null) {
                payError("请求失败，请重试");
                return;
            }
            addSubscription(observable
                    .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                        @Override
                        public Observable<Result<OrderResult>> call(Result<OrderResult> data) {
                            return 401 == data.code ? Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!")) : Observable.just(data);
                        }
                    })
                    .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        @Override
                        public Observable<?> call(Observable<? extends Throwable> errors) {
                            return ErrorHelper.handleErrorRetry(errors);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<OrderResult>>() {
                        @Override
                        public void call(Result<OrderResult> result) {
                            if (result.code == 0 && result.data != null) {
                                paySuccess();
                            } else {
                                payError(result.message);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable instanceof NullPointerException) {
                                reLogin(throwable.getMessage());
                            } else {
                                payError("请求失败，请重试");
                            }
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }));
        }
    }
}
