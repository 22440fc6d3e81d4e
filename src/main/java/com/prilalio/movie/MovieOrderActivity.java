/*
 * Shows the order confirmation for a movie ticket and submits it. The seat screen's MovieOrder
 * reaches onEvent once initView registers with EventBus; onEvent fills the labels, writes channel,
 * count and amount into the presenter's params and asks for promotions. showPromotions or onError
 * then settle the amount due and the coupon and activity ids in those params. The confirm button
 * goes through placeOrder, and the presenter answers with showSubmitting and then one of
 * showOrderSuccess, showOrderError or showMessage, each of which hides the progress that
 * showSubmitting showed.
 */
package com.prilalio.movie;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.movie.model.MovieOrder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 确认订单: the show and seats picked on the seat screen, the promotions that apply and the sum to
 * pay. Confirming stores the order on the server and goes on to payment.
 */
@Route(path = "/dianying/order")
public class MovieOrderActivity extends SwipeBackActivity implements MovieOrderContract.MovieOrderView {

    private TextView tvMovieName;
    private TextView tvCinemaName;
    private TextView tvMovieInfo;
    private TextView tvSeats;
    private TextView tvPhone;
    private TextView tvTotalPrice;
    private TextView tvCouponReduce;
    private TextView tvPromotionReduce;
    private TextView tvNeedPay;
    private Button btnConfirm;

    /**
     * Assigned only in setPresenter. Its params object is where this screen writes the order's
     * channel, count and amount and the chosen coupon and activity ids.
     */
    private MovieOrderContract.OrderPresenter presenter;
    /**
     * Null until the MovieOrder event arrives. placeOrder ignores clicks while it is null, and the
     * default case of showPromotions reads its price.
     */
    private MovieOrder order;

    @Override
    protected int getLayoutId() {
        return R.layout.act_movie_order;
    }

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        tvMovieName = (TextView) findViewById(R.id.tv_movie_name);
        tvCinemaName = (TextView) findViewById(R.id.tv_cinema_name);
        tvMovieInfo = (TextView) findViewById(R.id.tv_movie_info);
        tvSeats = (TextView) findViewById(R.id.tv_selected_seats);
        tvPhone = (TextView) findViewById(R.id.tv_user_phone);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvCouponReduce = (TextView) findViewById(R.id.tv_coupon_reduce);
        tvPromotionReduce = (TextView) findViewById(R.id.tv_promotion_reduce);
        tvNeedPay = (TextView) findViewById(R.id.tv_need_pay);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_order);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        // The new presenter is not kept here, so the field is set only if setPresenter is called.
        // That must happen before the next line, because onEvent can run during register and it
        // dereferences presenter.
        new MovieOrderPresenterImpl(this);
        // The seat screen keeps the order as a sticky event, so it arrives on registering.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // After unregistering, later MovieOrder posts no longer reach this destroyed screen, and
        // EventBus drops its reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void onEvent(MovieOrder order) {
        this.order = order;
        tvMovieName.setText(order.movieName);
        tvCinemaName.setText(order.cinemaName);
        tvMovieInfo.setText(order.movieInfo);
        tvSeats.setText(order.selectedSeats);
        tvPhone.setText(order.userPhone);
        // The full price is shown as the amount due first. showPromotions later replaces it, or
        // keeps it if the result is null.
        tvTotalPrice.setText(FormatUtils.formatYuan(order.orderPrice));
        showNeedPay(order.orderPrice);

        // These writes come before loadPromotions, so the params hold this order's values when the
        // promotions request is made.
        presenter.getParams().channel = order.channel;
        presenter.getParams().count = order.count;
        presenter.getParams().amount = order.orderPrice;
        presenter.loadPromotions();
    }

    private void showNeedPay(float needPay) {
        tvNeedPay.setText(FormatUtils.formatYuan(needPay));
    }

    @Override
    public void setPresenter(MovieOrderContract.OrderPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public MovieOrder getOrder() {
        return order;
    }

    /**
     * Applies the promotions the server chose: type 1 a coupon, 2 an activity, 3 both. Their ids go
     * into the order when it is placed.
     */
    @Override
    public void showPromotions(Promotions promotions) {
        hideProgress();
        // Earlier reductions and ids are cleared first, so a reload from the retry Snackbar cannot
        // leave a stale coupon or activity id in the params. A null result keeps the amount due as
        // it was last shown.
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        presenter.getParams().couponId = null;
        presenter.getParams().activityId = null;
        if (promotions == null) {
            return;
        }
        // Each case uses only the first coupon or activity in its list. The amount due is taken
        // from payPrice as given, not computed here.
        switch (CouponTypes.getCouponType(promotions.target)) {
            case 1:
                Promotions.Value coupon = promotions.coupons.get(0);
                tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
                presenter.getParams().couponId = coupon.id;
                showNeedPay(promotions.payPrice);
                break;
            case 2:
                Promotions.Value activity = promotions.activities.get(0);
                tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
                presenter.getParams().activityId = activity.id;
                showNeedPay(promotions.payPrice);
                break;
            case 3:
                Promotions.Value cou = promotions.coupons.get(0);
                Promotions.Value act = promotions.activities.get(0);
                tvCouponReduce.setText("-" + FormatUtils.formatYuan(cou.deductionPrice));
                tvPromotionReduce.setText("-" + FormatUtils.formatYuan(act.deductionPrice));
                presenter.getParams().couponId = cou.id;
                presenter.getParams().activityId = act.id;
                showNeedPay(promotions.payPrice);
                break;
            default:
                // Any other type applies no promotion, so the amount due is the order price
                // rounded to two places by MathUtils.round.
                showNeedPay((float) MathUtils.round(order.orderPrice, 2));
        }
    }

    /**
     * The promotions could not be loaded; the order can still be placed without them.
     */
    @Override
    public void onError(String message) {
        hideProgress();
        // LENGTH_INDEFINITE keeps the message on screen until the user acts, and its action calls
        // loadPromotions again.
        showSnackbar(btnConfirm, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadPromotions();
            }
        });
    }

    /**
     * The session is gone: the message says so, and the user signs in again.
     */
    @Override
    public void showMessage(String message) {
        hideProgress();
        // The button that showSubmitting disabled is enabled again before routing to sign-in, so
        // the order can be confirmed again on return.
        btnConfirm.setEnabled(true);
        UiHelper.showToast(message);
        Router.login();
    }

    @Override
    public void showSubmitting() {
        showProgress();
        // Disabling the button blocks a second submission while one is pending. Every answer
        // except success enables it again, and success closes the screen.
        btnConfirm.setEnabled(false);
    }

    @Override
    public void showOrderSuccess(OrderResult orderResult) {
        hideProgress();
        // Posted sticky so the payment screen still receives the result if it registers after this
        // post.
        EventBus.getDefault().postSticky(orderResult);
        Router.openPayOrder();
        // The seat screen marks the ordered seats as taken.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showOrderError(int code, String message) {
        hideProgress();
        btnConfirm.setEnabled(true);
        // 10003: the show or the seats can no longer be had, so the user picks again.
        if (10003 == code) {
            UiHelper.showAlertAndFinish(this, message);
        } else {
            // For other codes the screen stays open. The Snackbar action retries through
            // placeOrder, so the click and null-order checks apply again.
            showSnackbar(btnConfirm, message, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    private void placeOrder() {
        // A click is dropped when DisplayUtils.isFastDoubleClick flags it, or when order is still
        // null because the seat screen's event has not arrived.
        if (!DisplayUtils.isFastDoubleClick() && order != null) {
            presenter.placeOrder();
        }
    }
}
