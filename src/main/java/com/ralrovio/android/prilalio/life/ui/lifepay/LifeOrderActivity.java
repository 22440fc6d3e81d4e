/*
 * Order and payment screen for a single utility bill. initView fills the labels from the routed
 * extras bundle, creates the presenter and asks it for promotions priced on the bill amount. The
 * presenter answers through the LifePayContract.View callbacks below, which update the discount
 * labels, the amount to pay and whether the order button is enabled. The presenter's Params object
 * holds the order description and the coupon and activity ids this screen writes into it.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.helper.ImageLoader;
import prilalio.common.helper.Navigator;
import prilalio.common.helper.PromotionHelper;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.UiHelper;
import prilalio.common.util.StringUtils;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;

import rx.Subscription;

/**
 * 生活缴费
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/shenghuojiaofei/order", extras = 1)
public class LifeOrderActivity extends BaseActivity implements View.OnClickListener, LifePayContract.View {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.iv_supplier) ImageView ivSupplier;
    @BindView(R.id.tv_supplier) TextView tvSupplier;
    @BindView(R.id.tv_type) TextView tvType;
    @BindView(R.id.tv_date) TextView tvDate;
    @BindView(R.id.tv_price) TextView tvPrice;
    @BindView(R.id.tv_number_label) TextView tvNumberLabel;
    @BindView(R.id.tv_number) TextView tvNumber;
    @BindView(R.id.tv_agency) TextView tvAgency;
    @BindView(R.id.tv_code) TextView tvCode;
    @BindView(R.id.placeOrderLayout) PlaceOrderLayout placeOrderLayout;

    @BindView(R.id.layout_promotion) PromotionLayout mPromotionLayout;

    @BindView(R.id.tv_coupon_reduce) TextView tvCouponReduce;
    @BindView(R.id.tv_promotion_reduce) TextView tvPromotionReduce;
    @BindView(R.id.tv_total_price) TextView tvTotalPrice;
    /**
     * Routed from the bill list; getBundle exposes this same object through the view contract.
     */
    private Bundle extras;
    /**
     * Assigned only in setPresenter, which passes it through Preconditions.checkNotNull first.
     */
    private LifePayContract.Presenter presenter;

    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((LifePayContract.Presenter) presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_life_order;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        extras = getIntent().getExtras();
        tvType.setText(extras.getString("productName"));
        tvDate.setText(extras.getString("date"));
        tvPrice.setText(FormatUtils.formatPriceText(extras.getString("price")));
        tvNumberLabel.setText(extras.getString("typeName"));
        tvNumber.setText(extras.getString("billNo"));
        String barcode = extras.getString("barcode");
        if (TextUtils.isEmpty(barcode)) {
            tvCode.setText("暂无");
        } else {
            tvCode.setText(barcode);
        }
        tvAgency.setText(extras.getString("fullName"));
        tvSupplier.setText(extras.getString("supplierName") + "为您服务");
        ImageLoader.loadImage(this, extras.getString("supplierIcon"), ivSupplier);

        placeOrderLayout.setButtonText(R.string.now_payment);

        // The bill price is parsed once. The same value becomes the shown total, the amount to pay
        // before promotions, and the amount in the promotion query.
        float price = StringUtils.toFloat(extras.getString("price"));
        tvTotalPrice.setText(FormatUtils.formatYuan(price));
        placeOrderLayout.setNeedPay(price);
        mPromotionLayout.setOnClickListener(this);
        // presenter is assigned only through attachPresenter or setPresenter and is used on the
        // next lines, so constructing LifeOrderPresenter must lead to one of those calls.
        new LifeOrderPresenter(this);

        // 优惠活动
        Promotions.Params params = presenter.getParams();
        // Describes the order for pricing: one item at the bill price, through the supplier's
        // channel, for the current user, under orderType "shenghuojiaofei".
        params.count = 1;
        params.amount = price;
        params.channel = extras.getString("supplier");
        params.userId = AppContext.getCurrentUser().getId();
        params.orderType = "shenghuojiaofei";
        presenter.queryPromotions();

        placeOrderLayout.setEnabled(true);
    }

    public void setPresenter(LifePayContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override public void registerSubscriptions(Subscription... subscription) {
        addSubscription(subscription);
    }

    @Override public void showLoading() {
        showProgress();
    }

    @Override public void hideLoading() {
        hideProgress();
    }

    /**
     * Re-enables the button and keeps an indefinite snackbar whose action calls
     * presenter.placeOrder directly.
     */
    @Override public void onError(String msg) {
        hideProgress();
        placeOrderLayout.setEnabled(true);
        showSnackbar(toolbar, msg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override public void onClick(View view) {
                presenter.placeOrder();
            }
        });
    }

    @Override public void onLoginRequired(String message) {
        hideProgress();
        UiHelper.showToast(message);
        placeOrderLayout.setEnabled(true);
        Navigator.login();
    }

    @Override public Bundle getBundle() {
        return extras;
    }

    /**
     * Returns the screen to its undiscounted state: both reductions read zero, and the amount to
     * pay goes back to the parsed bill price.
     */
    @Override public void clearPromotions() {
        mPromotionLayout.reset();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        placeOrderLayout.setNeedPay(StringUtils.toFloat(extras.getString("price")));
    }

    @Override public void showPromotionMessage(String msg) {
        mPromotionLayout.showMessage(msg);
    }

    /**
     * The target type selects which discounts apply. 3 uses the first coupon and the first
     * activity, 2 only the first activity, and 1 only the first coupon. In each case the amount to
     * pay is the server's payPrice, not computed here. Any other value only updates
     * mPromotionLayout.
     */
    @Override public void showPromotions(Promotions promotions) {
        mPromotionLayout.setPromotions(promotions);
        if (promotions != null) {
            switch (PromotionHelper.getTargetType(promotions.target)) {
                case 3:
                    Promotions.Value coupon = promotions.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
                    Promotions.Value activity = promotions.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));

                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    presenter.getParams().couponId = coupon.id;
                    presenter.getParams().activityId = activity.id;
                    break;
                case 2:

                    Promotions.Value activity0 = promotions.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity0.deductionPrice));

                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    presenter.getParams().activityId = activity0.id;
                    break;
                case 1:

                    Promotions.Value coupon0 = promotions.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon0.deductionPrice));

                    placeOrderLayout.setNeedPay(promotions.payPrice);
                    presenter.getParams().couponId = coupon0.id;
                    break;
            }
        }
    }

    /**
     * The button stays disabled while an order is in flight; onError, onLoginRequired and
     * onOrderFailed each enable it again.
     */
    @Override public void onPlacingOrder() {
        showProgress();
        placeOrderLayout.setEnabled(false);
    }

    /**
     * Saves the supplier before leaving, then opens the placed order's detail and finishes this
     * screen.
     */
    @Override public void onOrderPlaced(OrderResult result) {
        DeviceIdStore.saveLastSupplier(extras.getString("supplier"));
        hideProgress();
        Navigator.openOrderDetail(result.id, result.orderType);
        finish();
    }

    @Override public void onOrderFailed(int errorCode, String errorMessage) {
        hideProgress();
        placeOrderLayout.setEnabled(true);
        // Error code 10003 gets a dialog. Any other failure gets a snackbar whose action retries
        // through placeOrder, so the fast-click check still applies.
        if (10003 == errorCode) {
            UiHelper.showErrorDialog(this, errorMessage);
        } else {
            showSnackbar(toolbar, errorMessage, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override public void onClick(View view) {
                    placeOrder();
                }
            });
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 33 is handled. An empty coupon_id is stored as "-1"
        // rather than left empty, then promotions are queried again with that choice.
        if (resultCode == RESULT_OK && requestCode == 33) {
            String couponId = data.getStringExtra("coupon_id");
            if (TextUtils.isEmpty(couponId)) {
                presenter.getParams().couponId = "-1";
            } else {
                presenter.getParams().couponId = couponId;
            }
            presenter.queryPromotions();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps in quick succession are dropped before either branch runs.
        if (DisplayUtils.isFastDoubleClick()) return;
        if (view.getId() == R.id.layout_coupon) {
            // When no promotions are loaded yet, a coupon tap fetches them instead of opening the
            // picker.
            if (presenter.getPromotions() == null) {
                presenter.queryPromotions();
            } else {
                UiHelper.startCouponActivity(this, presenter.getParams());
            }
        } else if (view.getId() == R.id.layout_promotion) {
            // Drops any chosen coupon before querying promotions again.
            presenter.getParams().couponId = null;
            presenter.queryPromotions();
        }
    }

    @OnClick(R.id.btn_place_order) void placeOrder() {
        if (DisplayUtils.isFastDoubleClick()) return;
        presenter.placeOrder();
    }
}
