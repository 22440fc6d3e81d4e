package com.prilalio.movie;

import android.text.TextUtils;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.MovieOrder;

import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.util.Preconditions;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.log.ErrorLogger;

import e.c.b_2;
import e.c.f;

/**
 * Order presenter for movie tickets. The promotion state in params and promotions is inherited
 * from BaseOrderPresenter.
 */
class MovieOrderPresenterImpl extends BaseOrderPresenter implements MovieOrderContract.OrderPresenter {
    private MovieApi api;
    private final MovieOrderContract.MovieOrderView view;

    MovieOrderPresenterImpl(MovieOrderContract.MovieOrderView view) {
        this.view = Preconditions.checkNotNull(view, "MovieOrderView can not be null");
        this.view.onSuccess(this);
        this.api = ApiClient.of().createService(MovieApi.class);
        // Tags promotion lookups and orders as the movie business type.
        this.params.orderType = "dianying";
    }

    @Override
    public void start() {
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return this.params;
    }

    @Override
    public void loadPromotions() {
        this.view.showProgress();
        this.view.addSubscription(fetchPromotions().b(e.a.b.a_2.KB()).a(new b_2<Promotions>() {
            @Override
            public void call(Promotions promotions) {
                handlePromotions(promotions);
            }

            public void handlePromotions(Promotions promotions) {
                MovieOrderPresenterImpl.this.view.showPromotions(promotions);
            }
        }, new b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A NullPointerException carries a message meant for the user and is shown as-is.
                // Any other failure also clears the chosen coupon and activity, so a stale
                // promotion is not submitted.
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
        // A couponId of "-1" is sent as no coupon.
        if (!TextUtils.equals(this.params.couponId, "-1")) {
            order.couponId = this.params.couponId;
        } else {
            order.couponId = null;
        }
        this.view.addSubscription(this.api.createOrder(order).b(new f<Result<OrderResult>, e.e_2<Result<OrderResult>>>() {
            @Override
            public e.e_2<Result<OrderResult>> call(Result<OrderResult> result) {
                // A 401 result code is turned into an error so that handleErrorRetry can react to
                // it and possibly retry the request.
                if (401 == result.code) {
                    return e.e_2.t(new IllegalArgumentException("Token expired!"));
                }
                return e.e_2.bu(result);
            }
        }).d(new f<e.e_2<? extends Throwable>, e.e_2<?>>() {
            @Override
            public e.e_2<?> call(e.e_2<? extends Throwable> errors) {
                return ErrorHelper.handleErrorRetry(errors);
            }
        }).b(e.a.b.a_2.KB()).a(new b_2<Result<OrderResult>>() {
            @Override
            public void call(Result<OrderResult> result) {
                handleOrderResult(result);
            }

            public void handleOrderResult(Result<OrderResult> result) {
                // Success requires both code 0 and non-null data. Anything else is reported with
                // the server's code and message.
                if (result.code == 0 && result.data != null) {
                    MovieOrderPresenterImpl.this.view.showOrderSuccess(result.data);
                } else {
                    MovieOrderPresenterImpl.this.view.showOrderError(result.code, result.message);
                }
            }
        }, new b_2<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof NullPointerException) {
                    MovieOrderPresenterImpl.this.view.showMessage(throwable.getMessage());
                } else {
                    // -1 marks a client-side or network failure, with no server code.
                    MovieOrderPresenterImpl.this.view.showOrderError(-1, ErrorHelper.getErrorMessage(throwable));
                }
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));
    }
}
