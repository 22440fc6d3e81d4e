/*
 * Shows one order loaded by id and type, lets the user pick a coupon, and starts payment.
 * afterViews attaches an OrderPresenter and queries the order; a successful load then triggers a
 * coupon-count query. A pay click calls getCharge, and payOrder hands the returned charge string
 * to a payment screen under request code 10. The coupon picker uses request code 3, and
 * onActivityResult tells the two apart. The presenter keeps the order, the amount and the chosen
 * coupon, and it is detached in onDestroy.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.BaseActivity;
import com.ralrovio.android.prilalio.life.model.Order;
import com.ralrovio.android.prilalio.life.presenter.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_show_order)
public class ShowOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, IOrderView {

    /**
     * Both extras come from the launching intent, as TrafficFragment sets them after saving an
     * order, and they are reused for every reload and coupon query.
     */
    @Extra("order_type")
    String orderType;
    @Extra("order_id")
    String orderId;

    @ViewById
    Toolbar toolbar;

    @ViewById
    SwipeRefreshLayout mSwiperefresh;

    @ViewById(R.id.tv_order_type)
    TextView tvOrderType;
    @ViewById(R.id.tv_order_name)
    TextView tvOrderName;
    @ViewById(R.id.tv_order_price)
    TextView tvOrderPrice;
    @ViewById(R.id.tv_need_pay)
    TextView tvPay;

    @ViewById(R.id.layout_my_coupon)
    View viewCoupon;
    /**
     * setOrder enables this button; requestStart disables it until a failed request or an
     * unsuccessful payment result enables it again.
     */
    @ViewById(R.id.btn_pay)
    AppCompatButton btnPay;
    @ViewById(R.id.tv_coupon_count)
    TextView tvCoupon;
    @ViewById(R.id.iv_alipay_arrow_right)
    ImageView ivAlipay;

    private OrderPresenter mPresenter;

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSwiperefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwiperefresh.setOnRefreshListener(this);
        // Attached before the first query so its callbacks reach this activity.
        mPresenter = new OrderPresenter();
        mPresenter.attachView(this);
        mPresenter.queryOrder(orderId, orderType);
    }

    @Override
    public void onLoadStrat() {
        UIHelper.setRefreshing(mSwiperefresh, true);
    }

    @Override
    public void onSuccess() {
        UIHelper.setRefreshing(mSwiperefresh, false);
        // Coupons are only looked up when the user has a mobile number; otherwise the coupon row
        // keeps the visibility it has in the layout.
        String mobile = AppContext_.getInstance().getUser().getMobilePhoneNumber();
        if (!TextUtils.isEmpty(mobile))
            mPresenter.getCoupon(orderType, mobile);
    }

    @Override
    public void onError() {
        UIHelper.setRefreshing(mSwiperefresh, false);
        UIHelper.showToast("加载失败，请下拉重试~");
    }

    @Override
    public void setOrder(Order orderInfo) {
        tvOrderType.setText(orderInfo.getDisplayTitle());
        tvOrderName.setText(orderInfo.getDisplayName());
        tvOrderPrice.setText(orderInfo.getDisplayPrice());
        // The payable amount starts at the full order price; a chosen coupon replaces it in
        // onActivityResult.
        tvPay.setText(String.valueOf(orderInfo.getPrice()));
        btnPay.setEnabled(true);
    }

    @Override
    public void setCoupon(String couponCount) {
        viewCoupon.setVisibility(View.VISIBLE);
        tvCoupon.setText(String.format(getString(R.string.coupon_count_tips), couponCount));
    }

    @Override
    public void requestStart() {
        btnPay.setEnabled(false);
        // The button is disabled first so repeated taps cannot start a second charge request while
        // the dialog shows.
        showProgressDialog();
    }

    @Override
    public void requestSuccess() {
        // The pay button stays disabled here; onActivityResult enables it again if the payment
        // returns without success.
        dismissProgressDialog();
    }

    @Override
    public void requestFail() {
        btnPay.setEnabled(true);
        UIHelper.showToast("请求失败，请重试~");
        dismissProgressDialog();
    }

    @Override
    public void payOrder(String result) {
        // Targets an activity by its explicit class name in this app's wxapi package and passes
        // the charge under a fixed extra key; request code 10 must match the check in
        // onActivityResult.
        String pkgName = AppContext_.getInstance().getPackageName();
        ComponentName componetName = new ComponentName(
                pkgName, pkgName + ".wxapi.WXPayEntryActivity");
        Intent intent = new Intent();
        intent.setComponent(componetName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);

        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (resultCode == Activity.RESULT_OK) {
            // Code 10 is the payment screen started by payOrder.
            if (requestCode == 10) {
                String result = data.getExtras().getString("pay_result");
                LogUtils.e("支付结果：" + result);
                // Only the exact string "success" counts as paid; any other result enables the pay
                // button again so the user can retry.
                if ("success".equals(result)) {
                    Order.OrderInfo orderInfo = Order.getOrderInfo(mPresenter.getOrder());
                    orderInfo.setPayWay("支付宝");
                    // getAmount is divided by 100, so it is held in hundredths: 2500 is shown as
                    // "25.0元".
                    orderInfo.setPrice(mPresenter.getAmount() / 100.0 + "元");
                    PaySuccessActivity_.intent(this).orderInfo(orderInfo).start();
                    // Finished so that back from the success screen does not return to the paid
                    // order.
                    finish();
                } else {
                    btnPay.setEnabled(true);
                }
            } else if (requestCode == 3) {
                // Code 3 is the coupon picker opened by selectCoupon; a missing or zero coupon
                // price leaves the order unchanged.
                float price = data.getFloatExtra("coupon_price", 0);
                if (price > 0) {
                    viewCoupon.setVisibility(View.VISIBLE);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.ebpay_red));
                    tvCoupon.setText("-" + price);

                    // 减掉优惠券后需要支付的金额
                    float needPay = mPresenter.getOrder().getPrice() - price;
                    // Example: a price of 30 with a coupon of 5 gives 25, shown as "25.00" and
                    // stored as 2500.
                    tvPay.setText(new DecimalFormat("0.00").format(needPay));
                    // 保存优惠券id和支付金额
                    mPresenter.setCouponInfo(data.getStringExtra("coupon_id"), (int) Math.round(needPay * 100));
                }
            }
        } else if (requestCode == 10) {
            // A cancelled payment screen enables the pay button again; a cancelled coupon pick is
            // ignored.
            btnPay.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: confirm leaves without paying, and the other button starts
        // payment through onPayClick instead.
        new AlertDialog.Builder(this)
                .setTitle(R.string.warm_tips)
                .setMessage(R.string.cancle_pay_tips)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.pay_now, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPayClick();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // detachView before super.onDestroy pairs with the attachView call in afterViews.
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only after a failed load; an order that loaded is not fetched
        // again, and only the spinner is stopped.
        if (mPresenter.isLoadError())
            mPresenter.queryOrder(orderId, orderType);
        else
            UIHelper.setRefreshing(mSwiperefresh, false);
    }

    @Click(R.id.btn_recharge_calls)
    void onPayClick() {
        // Requests a charge for the fixed "alipay" channel; the button stays disabled while
        // requestStart holds it.
        mPresenter.getCharge("alipay");
    }

    @Click(R.id.layout_my_coupon)
    void selectCoupon() {
        // Opens the coupon picker with the order type and the current order price; request code 3
        // routes its result into onActivityResult.
        PayCouponActivity_.intent(this)
                .orderType(orderType)
                .price(mPresenter.getOrder().getPrice())
                .startForResult(3);
    }

    @Click(R.id.btn_pay_way)
    void selectPayWay() {

    }
}
