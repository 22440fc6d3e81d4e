/*
 * Shows a life-pay bill as an order, loads the promotions that apply to it through a presenter,
 * and places the order. The bill arrives as a sticky LifePayOrderModel event once onStart
 * registers with EventBus. The first such event fills the bill views, seeds the presenter's shared
 * promotion params and calls loadPromotions. The presenter then reports back through
 * showPromotionLoading, showPromotions or showPromotionError, and showPromotions writes the chosen
 * coupon and activity ids into those same params. Placing an order goes through prepareOrder and
 * ends in showOrderResult or showOrderError.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.lifepay.mvp.OrderContract;
import com.prilalio.lifepay.mvp.PlaceOrderPresenter;
import com.prilalio.lifepay.model.LifePayOrderModel;
import com.prilalio.lifepay.util.LifePayBillUtils;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The route path is the same string that start() builds, so the two must change together.
 */
@Route(path = "/shenghuojiaofei/order")
public class LifePayOrderActivity extends SwipeBackActivity implements View.OnClickListener, OrderContract.OrderView {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.mPromotionLayout) PromotionLayout mPromotionLayout;
    @BindView(R.id.tv_coupon_reduce) TextView tvCouponReduce;
    @BindView(R.id.tv_activity_promotion_reduce) TextView tvPromotionReduce;
    @BindView(R.id.layout_place_order) PlaceOrderLayout mPlaceOrderLayout;
    @BindView(R.id.tv_show_fft) TextView tvShowFft;
    private OrderContract.OrderPresenter presenter;
    private LifePayOrderModel orderModel;

    /**
     * Navigation carries no extras; the order data has to be posted as a sticky LifePayOrderModel
     * before this is called, and onEvent picks it up.
     */
    public static void start() {
        ARouter.getInstance().build("/shenghuojiaofei/order").navigation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_lifepay_order;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        mPlaceOrderLayout.setButtonText(R.string.now_payment);
        mPromotionLayout.setOnClickListener(this);

        // The new presenter is not stored here; the presenter field is assigned only in
        // setPresenter, and every later presenter call depends on that assignment.
        new PlaceOrderPresenter(this);
    }

    @Override
    public void setPresenter(OrderContract.OrderPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter, "Presenter must not be Null");
    }

    @Override
    public void addSubscriptions(Subscription... subscriptions) {
        bindSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public LifePayOrderModel getOrderModel() {
        return orderModel;
    }

    /**
     * While promotions reload, both reductions are shown as zero and the amount due is reset to
     * the full params amount, so discounts from an earlier load are not left on screen.
     */
    @Override
    public void showPromotionLoading() {
        mPromotionLayout.showLoading();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");

        mPlaceOrderLayout.setNeedPay(presenter.getParams().amount);
        mPlaceOrderLayout.setReduce(0F);
    }

    @Override
    public void showPromotionError(String msg) {
        mPromotionLayout.showError(msg);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        // The layout is given the promotions even when they are null, before the early return
        // below.
        mPromotionLayout.setPromotions(promotions);

        if (promotions == null) return;
        Promotions.Value cp;
        Promotions.Value at;
        // 1: coupon only, 2: activity only, 3: coupon and activity
        switch (CouponTypes.getCouponType(promotions.target)) {
            case 1:
                // Only the first coupon is applied, and the list is assumed non-empty for this
                // type. Its id goes into the shared params, so a later placeOrder or coupon picker
                // sees it.
                cp = promotions.coupons.get(0);
                tvCouponReduce.setText("-" + FormatUtils.formatYuan(cp.deductionPrice));
                mPlaceOrderLayout.setNeedPay(promotions.payPrice);
                presenter.getParams().couponId = cp.id;
                break;
            case 2:
                at = promotions.activities.get(0);
                tvPromotionReduce.setText("-" + FormatUtils.formatYuan(at.deductionPrice));
                mPlaceOrderLayout.setNeedPay(promotions.payPrice);
                presenter.getParams().activityId = at.id;
                break;
            case 3:
                cp = promotions.coupons.get(0);
                tvCouponReduce.setText("-" + FormatUtils.formatYuan(cp.deductionPrice));
                // A type code outside 1 to 3 matches no case, so the zero reductions and full
                // amount set in showPromotionLoading stay on screen.
                at = promotions.activities.get(0);
                tvPromotionReduce.setText("-" + FormatUtils.formatYuan(at.deductionPrice));

                mPlaceOrderLayout.setNeedPay(promotions.payPrice);
                presenter.getParams().couponId = cp.id;
                presenter.getParams().activityId = at.id;
                break;
        }

    }

    @Override
    public void prepareOrder() {
        showLoading();
        // The button stays disabled until showOrderError re-enables it, which blocks a second
        // submission while one is pending.
        mPlaceOrderLayout.setEnabled(false);
    }

    @Override
    public void showOrderResult(OrderResult result) {
        // The result is posted sticky so that the pay-order screen, opened next, can still receive
        // it after this activity has finished.
        EventBus.getDefault().postSticky(result);

        Router.openPayOrder();
        finish();
    }

    @Override
    public void showOrderError(String msg) {
        UiHelper.showToast(msg);
        mPlaceOrderLayout.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (DisplayUtils.isFastDoubleClick()) return;
        int vId = v.getId();

        if (vId == R.id.layout_coupon) {
            // If no promotions are loaded yet, for example after a load error, a tap retries the
            // load instead of opening the coupon picker.
            if (presenter.getPromotions() == null) {
                presenter.loadPromotions();
            } else {
                UiHelper.startCouponPayActivity(this, presenter.getParams());
            }
        } else if (vId == R.id.layout_promotion) {
            // The selected coupon is cleared before reloading, so the promotions are worked out
            // again with no coupon chosen.
            presenter.getParams().couponId = null;
            presenter.loadPromotions();
        }
    }

    @OnClick(R.id.btn_place_order)
    void placeOrder() {
        presenter.placeOrder();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers any pending sticky LifePayOrderModel straight away;
        // onStop unregisters, so no events arrive while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Requires orderModel to be non-null; it is called only from onEvent, after the field has been
     * assigned.
     */
    private void fillBillInfo() {
        TextView billOrgName = (TextView) findViewById(R.id.tv_category_label);
        billOrgName.setText(orderModel.categoryName);
        billOrgName.setCompoundDrawablesWithIntrinsicBounds(LifePayBillUtils.getCategoryIcon(orderModel.categoryId), 0, 0, 0);

        TextView tvBillDate = (TextView) findViewById(R.id.tv_bill_date);
        tvBillDate.setText(LifePayBillUtils.formatBillMonth(orderModel.date));

        TextView tvPrice = (TextView) findViewById(R.id.tv_bill_price);
        // The price string is shown unchanged with a 元 suffix, for example "120.5" becomes
        // "120.5元".
        tvPrice.setText(String.format("%1$s元", orderModel.price));

        TextView tvOrg = (TextView) findViewById(R.id.tv_bill_org);
        tvOrg.setText(orderModel.orgName);

        TextView tvPayType = (TextView) findViewById(R.id.tv_pay_type_label);
        TextView tvNum = (TextView) findViewById(R.id.tv_pay_type_num);

        // For type "2", the fixed account-number label and billNo are shown when billNo is
        // present; otherwise queryName and barcode are shown. Other types always show queryName
        // with billNo.
        if (TextUtils.equals(orderModel.type, "2")) {
            if (TextUtils.isEmpty(orderModel.billNo)) {
                tvPayType.setText(orderModel.queryName);
                tvNum.setText(orderModel.barcode);
            } else {
                tvPayType.setText("缴费户号");
                tvNum.setText(orderModel.billNo);
            }
        } else {
            tvPayType.setText(orderModel.queryName);
            tvNum.setText(orderModel.billNo);
        }

        // Every channel except "chinaums" shows the FFT service line with its icon; for "chinaums"
        // the view keeps its layout text.
        if (!TextUtils.equals(orderModel.channel, "chinaums")) {
            tvShowFft.setText("付费通  提供服务");
            tvShowFft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lifepay_fft, 0, 0, 0);
        }

        TextView tvAmount = (TextView) findViewById(R.id.tv_order_amount);
        tvAmount.setText(tvPrice.getText());

        // The order button is enabled only once the bill info is on screen.
        mPlaceOrderLayout.setEnabled(true);
    }

    @Subscribe(sticky = true)
    public void onEvent(LifePayOrderModel model) {
        // Only the first event is taken. Removing it as a sticky event stops it from being
        // delivered again when onStart registers again after onStop.
        if (orderModel == null) {
            orderModel = model;
            EventBus.getDefault().removeStickyEvent(model);

            fillBillInfo();

            Promotions.Params params = presenter.getParams();
            // The amount is parsed from the price string, so "120.5" becomes 120.5F. The count is
            // fixed at one bill per order.
            params.amount = FormatUtils.parseFloat(this.orderModel.price);
            params.count = 1;
            params.userId = this.orderModel.userId;
            params.channel = orderModel.channel;
            params.orderType = "shenghuojiaofei";
            presenter.loadPromotions();
        }
    }
}
