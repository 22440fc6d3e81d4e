/*
 * Shows a payment panel along the bottom of the screen for a special-car order and lets the user
 * pick a coupon before paying the fare. The order arrives as a sticky EventBus OrderDetail. It
 * fills the price fields and starts a coupon query through the presenter, which calls back with
 * showCoupon, progress, error and payment results. Coupon choice goes out to PayCouponActivity as
 * a sticky list and comes back through onActivityResult under request code 33. The chosen coupon's
 * id is stored on the presenter, and placeOrder sends it with the order id when the pay button is
 * tapped.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.order.Coupon;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.coupon.PayCouponActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class PaySpecialCarActivity extends SwipeBackActivity implements PaySpecialCarContract.View {

    @BindView(R.id.tv_order_detail)
    TextView tvDetail;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.layout_pay_tips)
    View viewPayTips;
    @BindView(R.id.tv_pay_tips)
    TextView tvPayTips;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;

    @BindString(R.string.coupon_reduce)
    String couponReduceStr;

    /**
     * Set only by the sticky OrderDetail event; showCoupon, the coupon-clear path and paySuccess
     * all read it, so they depend on that event having arrived first.
     */
    private OrderDetail mOrderDetail;
    /**
     * Filled by setPresenter, which the presenter's constructor calls back from afterViews;
     * nothing else in this class assigns it.
     */
    private PaySpecialCarContract.Presenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call precedes
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Modify the dialog layout properties
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width, content height and bottom gravity make the window sit along the bottom edge
        // of the screen like a sheet.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_order_detail;
    }

    @Override
    protected void afterViews() {
        ((TextView) ButterKnife.findById(this, R.id.tv_dialog_order_title)).setText("支付车费");
        btnPlaceOrder.setText("支付车费");
        // The instance is not stored here; the presenter's constructor hands itself back through
        // setPresenter.
        new PaySpecialCarPresenter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 33 is the same request code that onChoiceCoupon passes to startForResult.
        if (requestCode == 33) {
            if (resultCode == RESULT_OK) {
                // Every coupon is unchecked first so that only the one picked ends up marked,
                // since showCoupon sets isChecked on it.
                for (Coupon temp : mPresenter.getCouponList()) {
                    temp.isChecked = false;
                }
                // The position indexes the same presenter list that was posted to the picker; a
                // missing extra falls back to the first coupon.
                int position = data.getIntExtra("select_coupon_position", 0);
                showCoupon(mPresenter.getCouponList().get(position));
            } else if (resultCode == -2) {
                mPresenter.setCouponId("");
                for (Coupon coupon : mPresenter.getCouponList()) {
                    coupon.isChecked = false;
                }
                String price = StringUtils.formatPrice(new DecimalFormat("0.00").format(mOrderDetail.price));
                tvNeedPay.setText(price);
                tvPayTips.setText(getString(R.string.coupon_num, mPresenter.getCouponCount()));
                tvCouponReduce.setText("-￥0");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers any pending sticky OrderDetail right away; the unregister in onStop
        // pairs with it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setPresenter(@NonNull PaySpecialCarContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @OnClick(R.id.iv_btn_close_dialog)
    void close() {
        onBackPressed();
    }

    @Override
    public void showProgress() {
        // The coupon row is hidden and disabled while coupons load, so onChoiceCoupon cannot fire
        // in the middle of a query.
        viewPayTips.setEnabled(false);
        viewPayTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
        viewPayTips.setVisibility(View.VISIBLE);
        viewPayTips.setEnabled(true);
    }

    @Override
    public void onError(String error) {
        // Shows the row again with the error text and re-enables it. The presenter resets its
        // coupon list to null on failure, so the next tap on the row queries again.
        viewPayTips.setVisibility(View.VISIBLE);
        tvPayTips.setText(error);
        viewPayTips.setEnabled(true);
    }

    @Subscribe(sticky = true)
    public void onEvent(OrderDetail event) {
        mOrderDetail = event;
        // Removing the sticky event after use stops a later onStart from delivering the same order
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        tvDetail.setText(mOrderDetail.name);
        String price = StringUtils.formatPrice(mOrderDetail.price);
        tvOrderPrice.setText(price);
        tvNeedPay.setText(price);
        // The pay button is enabled only once an order is present, since placeOrder reads its id;
        // the coupon query below relies on mPresenter already being set.
        btnPlaceOrder.setEnabled(true);
        mPresenter.queryCoupon();
    }

    @Override
    public OrderDetail getOrderDetail() {
        return mOrderDetail;
    }

    @Override
    public void noCoupon() {

    }

    @Override
    public void showCoupon(Coupon coupon) {
        coupon.isChecked = true;
        // Type 1 subtracts the coupon's fixed value: price 30 with value 5 leaves 25.00 to pay and
        // shows 5.00 reduced. A coupon of any type other than 1 or 2 is marked checked, but it
        // neither sets a coupon id nor changes the fields.
        if (coupon.type == 1) {
            mPresenter.setCouponId(coupon.id);
            if (mOrderDetail.price > coupon.value) {
                float tempPrice = (float) Arith.round(Arith.sub(mOrderDetail.price, coupon.value), 2);
                tvNeedPay.setText(StringUtils.formatPrice(tempPrice));
                String priceStr = StringUtils.formatPrice(new DecimalFormat("0.00").format(coupon.value));
                tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + priceStr + "</font>"));
                tvCouponReduce.setText("-" + priceStr);
            } else {
                tvNeedPay.setText("￥0.01");
                String priceStr = StringUtils.formatPrice((float) Arith.round(Arith.sub(mOrderDetail.price, 0.01), 2));
                tvCouponReduce.setText("-" + priceStr);
                tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + priceStr + "</font>"));
            }
        } else if (coupon.type == 2) {
            mPresenter.setCouponId(coupon.id);
            float money = (float) (Arith.round(Arith.mul(mOrderDetail.price, (1 - coupon.discount)), 2));
            if (money > coupon.value) {
                money = coupon.value;
            }
            tvNeedPay.setText(StringUtils.formatPrice(Arith.round(Arith.sub(mOrderDetail.price, money), 2)));

            String priceStr = StringUtils.formatPrice(money);
            tvPayTips.setText(Html.fromHtml(couponReduceStr + "<font color=\"#FF6666\">" + priceStr + "</font>"));
            tvCouponReduce.setText("-" + priceStr);
        }
    }

    @Override
    public void reLogin(String error) {
        UIHelper.showToast(error);
        // The error is shown as a toast and login opens on top; this panel is not finished.
        start(LoginActivity.class);
    }

    @Override
    public void payStart() {
        showProgressDialog();
    }

    @Override
    public void payError(String error) {
        dismissProgressDialog();
        UIHelper.showToast(error);
    }

    @Override
    public void paySuccess() {
        dismissProgressDialog();
        // A capacity of 3 matches the three entries put below.
        Bundle bundle = new Bundle(3);
        bundle.putString("order_id", mOrderDetail.id);
        bundle.putString("order_type", mOrderDetail.orderType);
        // Order id, order type and a false redirect flag are passed as arguments to
        // PayOrderActivity.
        bundle.putBoolean("is_redirect_to", false);
        start(PayOrderActivity.class, bundle);
        // The order screen is closed through AppManager, and this panel closes via onBackPressed,
        // leaving PayOrderActivity in front.
        AppManager.getInstance().finishActivity(SpecialCarOrderActivity.class);
        onBackPressed();
    }

    @OnClick(R.id.layout_pay_tips)
    void onChoiceCoupon() {
        // A null list, as left by a failed query, triggers a new query. An empty list does
        // nothing. Otherwise the list is posted sticky for PayCouponActivity to choose from.
        if (mPresenter.getCouponList() == null) {
            mPresenter.queryCoupon();
        } else if (ListUtils.getSize(mPresenter.getCouponList()) > 0) {
            EventBus.getDefault().postSticky(mPresenter.getCouponList());
            startForResult(PayCouponActivity.class, 33);
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void goToPay() {
        // Taps that ViewUtils.isFastDoubleClick flags are dropped, on top of the binding's
        // debounce, so rapid repeats do not send several pay requests.
        if (!ViewUtils.isFastDoubleClick()) {
            mPresenter.placeOrder();
        }
    }
}
