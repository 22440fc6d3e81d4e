/*
 * Drives the attraction ticket order screen. The constructor registers this presenter with the
 * view and builds the API client. queryPromotions loads promotions for the view, and placeOrder
 * copies the chosen coupon and activity into the shared params map and sends it. A 401 reply is
 * turned into an error so the token-refresh retry can run, and results reach the view on the main
 * thread. stop cancels only the promotion request and then nulls the params map, so getParams and
 * placeOrder must be called before stop.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.api.AttractionApi;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 景区门票订单
 */

class AttractionsOrderPresenter extends OrderPresenter implements AttractionsOrderContract.Presenter {

    private final AttractionsOrderContract.View mOrderView;
    /**
     * Holds only the promotion query. The order request's subscription is handed to the view
     * instead.
     */
    private Subscription subscription;
    private AttractionApi attractionApi;
    /**
     * Filled by callers through getParams, and changed by placeOrder for the coupon and activity
     * keys.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    AttractionsOrderPresenter(AttractionsOrderContract.View orderView) {
        mOrderView = AndroidUtils.checkNotNull(orderView, "AttractionsOrderView can not be null");
        // The view gets its presenter right here, so it is usable as soon as construction ends.
        mOrderView.setPresenter(this);
        attractionApi = BlmRetrofit.get().create(AttractionApi.class);

    }

    @Override
    public void start() {
        // NOP
    }

    /**
     * Unsubscribes an active promotion query, then clears and nulls params. After this, getParams
     * returns null.
     */
    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        params.clear();
        params = null;
    }

    @Override
    public ArrayMap<String, Object> getParams() {
        return params;
    }

    /**
     * 优惠券的参数
     */
    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        // Cancels any earlier promotion query so that only the latest result reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mOrderView.showProgress();

        subscription = findPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        mOrderView.hideProgress();
                        mOrderView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mOrderView.hideProgress();
                        // A NullPointerException is treated as a sign the user must log in again.
                        // Any other error clears the chosen coupon and activity ids so the next
                        // order is sent without them.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.onError("获取优惠失败,请重试");
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public Promotions getPromotions() {
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        mOrderView.placeOrderStart();
        // A couponId of "-1" counts as no coupon. For example, "-1" or null removes the key, while
        // any other id is sent as couponId.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            params.put("couponId", promotionParams.couponId);
        } else {
            params.remove("couponId");
        }

        // The activityId key is present only when an activity is chosen, so a stale id from an
        // earlier order is removed.
        if (promotionParams.activityId == null) {
            params.remove("activityId");
        } else {
            params.put("activityId", promotionParams.activityId);
        }
        mOrderView.setSubscriptions(attractionApi.placeOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultReponse) {
                        // A 401 reply becomes an error so retryWhen can act on it. Any other code
                        // passes through to the subscriber.
                        return 401 == orderResultReponse.code ? Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(orderResultReponse);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // The error stream goes to NetworkFactory.refreshToken. The request is
                        // subscribed again each time that observable emits, and the error goes
                        // through once it ends with an error.
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultReponse) {
                        // Success needs both code 0 and non-null data. Any other reply reports its
                        // code and message as an order error.
                        if (orderResultReponse.code == 0 && orderResultReponse.data != null) {
                            mOrderView.placeOrderSuccess(orderResultReponse.data);
                        } else {
                            mOrderView.placeOrderError(orderResultReponse.code, orderResultReponse.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            // -1 marks a failure with no server reply code, using a message parsed
                            // from the throwable.
                            mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable));
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }


}
