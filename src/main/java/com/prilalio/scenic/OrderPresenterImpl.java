/*
 * Drives the order screen. loadPromotions fetches promotions through the inherited
 * requestPromotions and shows them. placeOrder copies the amount, coupon and activity from the
 * inherited orderParams into a reused parameter map and submits it through ScenicApi.saveOrder.
 * Both deliver results on the Android main thread. The promotions request is kept in a field, so
 * each new one cancels the last, while the order request is handed to the view's addSubscription.
 * stop cancels the promotions request and drops the map.
 */
package com.prilalio.scenic;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.support.ErrorHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.api.ApiClient;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.scenic.api.ScenicApi;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class OrderPresenterImpl extends BaseOrderPresenter implements OrderContract.OrderPresenter {

    private final OrderContract.OrderView orderView;
    private ScenicApi scenicApi;

    private Subscription subscription;
    /**
     * Request body for saveOrder. It is kept across calls, so placeOrder must put or remove every
     * optional key each time. stop sets it to null.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    OrderPresenterImpl(OrderContract.OrderView orderView) {
        this.orderView = Preconditions.requireNonNull(orderView, "AttractionsOrderView can not be null");
        // Passes this presenter to the view through onSuccess, then creates the ScenicApi service
        // from the shared ApiClient.
        this.orderView.onSuccess(this);
        scenicApi = ApiClient.of().createService(ScenicApi.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Cancels an unfinished promotions request so its result cannot reach the view after stop.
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

    @Override
    public Promotions.Params getOrderParams() {
        return orderParams;
    }

    @Override
    public void loadPromotions() {
        // Only one promotions request is live at a time. A previous one still running is
        // cancelled, so a stale reply cannot overwrite the newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        orderView.showProgress();
        subscription = requestPromotions().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPromotions((Promotions) o);
                    }

                    public void onPromotions(Promotions promotions) {
                        orderView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException shows its own message. Any other failure shows a
                        // fixed retry message and clears couponId and activityId, so the next
                        // placeOrder sends neither key.
                        if (throwable instanceof NullPointerException) {
                            orderView.showMessage(throwable.getMessage());
                        } else {
                            orderView.onError("获取优惠失败,请重试");
                            orderParams.couponId = null;
                            orderParams.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void placeOrder() {
        orderView.showOrderProgress();
        // Because the map is reused, each optional key below is either set or removed. Otherwise a
        // coupon chosen for an earlier order would still be sent.
        params.put("price", orderParams.amount);
        // "-1" counts as no coupon: couponId "-1" removes the key just as null does.
        if (orderParams.couponId != null && !TextUtils.equals(orderParams.couponId, "-1")) {
            params.put("couponId", orderParams.couponId);
        } else {
            params.remove("couponId");
        }
        if (orderParams.activityId == null) {
            params.remove("activityId");
        } else {
            params.put("activityId", orderParams.activityId);
        }
        orderView.addSubscription(scenicApi.saveOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        return toOrderResult(result);
                    }

                    public Observable<Result<OrderResult>> toOrderResult(Result<OrderResult> result) {
                        // A 401 result code is turned into an error so it reaches retryWhen
                        // instead of the success handler. Every other code passes on unchanged.
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return retryOnError(observable);
                    }

                    public Observable<?> retryOnError(Observable<? extends Throwable> observable) {
                        // ErrorHelper.retryWhenError decides whether and when the failed save is
                        // retried.
                        return ErrorHelper.retryWhenError(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onOrderResult((Result<OrderResult>) o);
                    }

                    public void onOrderResult(Result<OrderResult> result) {
                        // Success needs both code 0 and non-null data. Code 0 with null data still
                        // goes to showOrderError with that code and message.
                        if (result.code == 0 && result.data != null) {
                            orderView.showOrderResult(result.data);
                        } else {
                            orderView.showOrderError(result.code, result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof NullPointerException) {
                            orderView.showMessage(throwable.getMessage());
                        } else {
                            // Failures that never produced a result are reported with code -1 and
                            // a message from ErrorHelper.getErrorMessage.
                            orderView.showOrderError(-1, ErrorHelper.getErrorMessage(throwable));
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

}
