/*
 * Runs the movie checkout. loadPromotions() fetches offers through the inherited fetchPromotions()
 * using the shared params. placeOrder() copies the chosen activity and coupon from those params
 * into the view's MovieOrder and submits it. Both requests are handed to the view's
 * addSubscription and report back on the main thread.
 */
package com.prilalio.movie;

import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.MovieOrder;

import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.util.Preconditions;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class MovieOrderPresenterImpl extends BaseOrderPresenter implements MovieOrderContract.OrderPresenter {
    private MovieApi api;
    private final MovieOrderContract.MovieOrderView view;

    MovieOrderPresenterImpl(MovieOrderContract.MovieOrderView view) {
        this.view = Preconditions.checkNotNull(view, "MovieOrderView can not be null");
        this.view.setPresenter(this);
        this.api = ApiClient.of().createService(MovieApi.class);
        // Tags the inherited params with this order type before any promotion fetch uses them.
        this.params.orderType = "dianying";
    }

    /**
     * Nothing is loaded here; promotions are fetched only through loadPromotions().
     */
    @Override
    public void start() {
    }

    @Override
    public Promotions.Params getParams() {
        return this.params;
    }

    @Override
    public void loadPromotions() {
        this.view.showProgress();
        this.view.addSubscription(fetchPromotions().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Promotions>() {
            @Override
            public void call(Promotions promotions) {
                handlePromotions(promotions);
            }

            public void handlePromotions(Promotions promotions) {
                MovieOrderPresenterImpl.this.view.showPromotions(promotions);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A NullPointerException's own message is shown as it is. Any other failure shows
                // a generic retry message and clears couponId and activityId, so the next
                // placeOrder() sends neither.
                if (throwable instanceof NullPointerException) {
                    MovieOrderPresenterImpl.this.view.showMessage(throwable.getMessage());
                } else {
                    MovieOrderPresenterImpl.this.view.onError("获取优惠失败,请重试");
                    MovieOrderPresenterImpl.this.params.couponId = null;
                    MovieOrderPresenterImpl.this.params.activityId = null;
                }
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }

    @Override
    public Promotions getPromotions() {
        return this.promotions;
    }

    @Override
    public void placeOrder() {
        this.view.showSubmitting();
        MovieOrder order = this.view.getOrder();
        order.activityId = this.params.activityId;
        // A coupon id of -1 is turned into null, so that selection submits no coupon; any other
        // value, null included, is copied unchanged.
        if (!TextUtils.equals(this.params.couponId, "-1")) {
            order.couponId = this.params.couponId;
        } else {
            order.couponId = null;
        }
        // A 401 code is turned into an error so that retryWhen sees it. The observable from
        // ErrorHelper.handleErrorRetry then decides, per RxJava retryWhen, whether createOrder is
        // resubscribed, which resends the same order object, or whether the error reaches the
        // subscriber.
        this.view.addSubscription(this.api.createOrder(order).flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
            @Override
            public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                if (401 == result.code) {
                    return Observable.error(new IllegalArgumentException("Token expired!"));
                }
                return Observable.just(result);
            }
        }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                return ErrorHelper.handleErrorRetry(errors);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<OrderResult>>() {
            @Override
            public void call(Result<OrderResult> result) {
                handleOrderResult(result);
            }

            public void handleOrderResult(Result<OrderResult> result) {
                // Success needs both code 0 and non-null data; anything else passes the server's
                // code and message to showOrderError.
                if (result.code == 0 && result.data != null) {
                    MovieOrderPresenterImpl.this.view.showOrderSuccess(result.data);
                } else {
                    MovieOrderPresenterImpl.this.view.showOrderError(result.code, result.message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof NullPointerException) {
                    MovieOrderPresenterImpl.this.view.showMessage(throwable.getMessage());
                } else {
                    // -1 marks failures raised on the client, apart from the server codes passed
                    // on above.
                    MovieOrderPresenterImpl.this.view.showOrderError(-1, ErrorHelper.getErrorMessage(throwable));
                }
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }
}
