/*
 * Loads promotions and places the violation-payment order for an OrderView. The constructor
 * registers the presenter with the view and builds the Retrofit service. loadPromotions works
 * through the inherited params and promotions state, and placeOrder copies the chosen activity and
 * coupon from params into the view's ViolatePayModel before posting it. Both requests observe on
 * the Android main thread and are handed to the view through addSubscription.
 */
package com.prilalio.violatepay.presenter;

import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.violatepay.model.ViolatePayModel;

import prilalio.common.api.ApiClient;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.violatepay.api.ViolatePayApi;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class OrderPresenterImpl extends BaseOrderPresenter implements OrderContract.OrderPresenter {
    private OrderContract.OrderView view;
    private ViolatePayApi api;

    /**
     * onSuccess runs before api is assigned, so placeOrder must not be triggered from inside that
     * callback.
     */
    public OrderPresenterImpl(OrderContract.OrderView view) {
        this.view = Preconditions.checkNotNull(view, "View must not be Null");
        this.view.onSuccess(this);
        api = ApiClient.of().createService(ViolatePayApi.class);
    }

    /**
     * Nothing loads on start; promotions load only when loadPromotions is called.
     */
    @Override
    public void start() {

    }

    /**
     * Shows promotion loading and subscribes to the inherited fetchPromotions; a successful result
     * goes straight to showPromotions.
     */
    @Override
    public void loadPromotions() {
        view.showPromotionLoading();
        view.addSubscription(fetchPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Promotions>() {
                            @Override
                            public void call(Promotions promotions) {
                                applyPromotions(promotions);
                            }

                            private void applyPromotions(Promotions promotions) {
                                view.showPromotions(promotions);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.showPromotionError("获取优惠失败,请重试");
                                // Clearing the coupon and activity on failure means a later
                                // placeOrder sends neither.
                                params.couponId = null;
                                params.activityId = null;
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Returns the inherited params object itself, so a caller that edits it changes what
     * placeOrder sends.
     */
    @Override
    public Promotions.Params getParams() {
        return params;
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    /**
     * activityId is copied unchanged, but a couponId of null or "-1" is sent as no coupon. For
     * example, "-1" gives model.couponId null, while any other value passes through.
     */
    @Override
    public void placeOrder() {
        view.showOrderLoading();
        ViolatePayModel model = view.getViolatePayModel();
        model.activityId = params.activityId;
        if (params.couponId == null || TextUtils.equals(params.couponId, "-1")) {
            model.couponId = null;
        } else {
            model.couponId = params.couponId;
        }
        view.addSubscription(api.createOrder(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Result<OrderResult>>() {
                            @Override
                            public void call(Result<OrderResult> orderResultResult) {
                                handleResult(orderResultResult);
                            }

                            private void handleResult(Result<OrderResult> result) {
                                // Progress is hidden for both outcomes, and a nonzero code or
                                // missing data counts as failure; code 0 with null data still ends
                                // in showOrderError with the server message.
                                view.hideProgress();
                                if (result.code != 0 || result.data == null) {
                                    view.showOrderError(result.message);
                                } else {
                                    view.showOrderResult(result.data);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A thrown error, such as a network or parse failure, is shown as
                                // the message ErrorHelper derives from it and is also logged.
                                view.hideProgress();
                                view.showOrderError(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        })
        );
    }
}
