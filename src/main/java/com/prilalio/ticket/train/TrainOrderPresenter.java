/*
 * Drives the train order screen on top of the shared order presenter. It fills the promotion
 * parameters once, shows insurance items on start, fetches promotions on request, and submits the
 * order the view builds. The promotion parameters inherited from the base class are shared state:
 * loadPromotions clears the chosen coupon and activity on some failures, and placeOrder copies
 * them into the order. Each request hands its subscription to the view through addSubscription,
 * and results are observed on the Android main thread before they reach the view.
 */
package com.prilalio.ticket.train;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.ticket.train.api.TrainApi;
import com.prilalio.ticket.train.model.TrainOrder;
import com.google.gson.JsonArray;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class TrainOrderPresenter extends BaseOrderPresenter implements TrainOrderContract.TrainOrderPresenter {

    private TrainOrderContract.TrainOrderView view;
    private TrainApi api;

    /**
     * Rejects a null view and hands the view this presenter through onSuccess. It then creates the
     * API service and sets the fixed promotion fields. The user id is read from the current user
     * at construction time.
     */
    TrainOrderPresenter(TrainOrderContract.TrainOrderView view) {
        this.view = Preconditions.checkNotNullWithMessage(view, "TrainOrderView can not be null");
        this.view.onSuccess(this);

        this.api = ApiClient.of().createService(TrainApi.class);

        // 优惠相关数据
        this.promotionParams.orderType = "huoche";
        this.promotionParams.channel = "tieyou";
        this.promotionParams.userId = BaseApplication.getCurrentUser().getId();
    }

    @Override
    public void start() {
        // Insurance items reach the view only when the code is 0, the data is non-null and it has
        // at least one entry. Any other result is dropped without a message, and a failure is only
        // logged.
        Subscription s = api.getInsurance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        if (result.code == 0 && result.data != null) {
                            if (result.data.size() > 0) {
                                view.showItems(result.data);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }

    @Override
    public void loadPromotions() {
        view.showProgress();
        Subscription s = fetchPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        handlePromotions(promotions);
                    }

                    private void handlePromotions(Promotions promotions) {
                        view.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // For a NullPointerException, its own message goes to the view and the
                        // chosen coupon and activity are kept. Any other failure shows the fixed
                        // retry message and clears both ids, so a later placeOrder sends neither.
                        if (throwable instanceof NullPointerException) {
                            view.showMessage(throwable.getMessage());
                        } else {
                            view.onError("获取优惠失败,请重试");
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }

    @Override
    public Promotions.Params getParams() {
        return promotionParams;
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void placeOrder() {
        view.clearErrors();

        final TrainOrder order = view.getOrder();
        // Null and "-1" both mean no coupon. For example, couponId "-1" gives order.couponId null,
        // while "12" is copied as is. The activity id is copied unchanged, null included.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            order.couponId = promotionParams.couponId;
        } else {
            order.couponId = null;
        }
        order.activityId = promotionParams.activityId;
        Subscription s = api.createOrder(order)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        return checkToken(result);
                    }

                    // A 401 result is turned into an error instead of a value, so the retryWhen
                    // handler below sees it. Every other code, failures included, passes through
                    // to onNext.
                    private Observable<Result<OrderResult>> checkToken(Result<OrderResult> result) {
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> errors) {
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderResult>>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that get past the retry handler end here. A NullPointerException
                        // shows its raw message. Any other error becomes an order error with code
                        // -1 and a message from ErrorHelper.
                        if (e instanceof NullPointerException) {
                            view.showMessage(e.getMessage());
                        } else {
                            view.showOrderError(-1, ErrorHelper.getErrorMessage(e));
                        }
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        handleOrderResult(result);
                    }

                    // Success needs code 0 and non-null data. Code 0 with null data is still
                    // passed to showOrderError, with code 0 and the server message.
                    private void handleOrderResult(Result<OrderResult> result) {
                        if (result.code == 0 && result.data != null) {
                            view.showOrderResult(result.data);
                        } else {
                            view.showOrderError(result.code, result.message);
                        }
                    }
                });

        view.addSubscription(s);
    }
}
