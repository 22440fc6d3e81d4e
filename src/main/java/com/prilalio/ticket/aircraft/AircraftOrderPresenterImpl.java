/*
 * Drives the flight order screen through RxJava requests, each added to the view's subscriptions
 * and delivered on the Android main thread. The constructor binds to the view, builds the flight
 * service and seeds the shared promotionParams with the current user and an order type.
 * loadPromotions later fills amount, count and channel from the view's order, and placeOrder
 * copies the chosen coupon and activity back onto that order. Contact and order requests turn a
 * 401 code into an error so the shared retry helper sees it. Every failure is logged, and every
 * handler except start's also tells the view.
 */
package com.prilalio.ticket.aircraft;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.BaseOrderPresenter;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.ticket.aircraft.api.FlightApi;
import com.prilalio.ticket.model.AircraftOrder;
import com.google.gson.JsonArray;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * promotionParams, promotions and fetchPromotions are inherited from BaseOrderPresenter and shared
 * by all methods here.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
class AircraftOrderPresenterImpl extends BaseOrderPresenter implements AircraftOrderContract.AircraftOrderPresenter {

    /**
     * Checked non-null in the constructor; every callback writes to it on the main thread.
     */
    private final AircraftOrderContract.AircraftOrderView view;
    private FlightApi api;

    /**
     * onSuccess(this) hands this presenter to the view before any request is made. A current user
     * must exist, since its id is read here.
     */
    AircraftOrderPresenterImpl(AircraftOrderContract.AircraftOrderView view) {
        this.view = Preconditions.checkNotNull(view, "AircraftView can not be null");
        this.view.onSuccess(this);
        api = ApiClient.of().createService(FlightApi.class);
        // This userId is reused by loadAddress as the contact owner, so it must be set before that
        // call.
        promotionParams.userId = BaseApplication.getCurrentUser().getId();
        promotionParams.orderType = "jipiao";
    }

    @Override
    public void start() {
        // The insurance list is used as filter options; an error only gets logged and the view is
        // left unchanged.
        view.addSubscription(api.queryInsurance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> jsonArrayResult) {
                        if (jsonArrayResult.code == 0) {
                            // A code of 0 with a null or empty array shows nothing, so the view
                            // keeps whatever options it had.
                            if (jsonArrayResult.data != null && jsonArrayResult.data.size() > 0) {
                                view.showFilterOptions(jsonArrayResult.data);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * 加载联系人
     */
    @Override
    public void loadAddress() {
        // Both numeric arguments to getContact are passed as 0.0.
        view.addSubscription(ApiClient.of().createService(UserApi.class)
                .getContact(promotionParams.userId, 0.0, 0.0).flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<Address> addressResult) {
                        return checkTokenExpired(addressResult);
                    }

                    Observable<Result<Address>> checkTokenExpired(Result<Address> addressResult) {
                        // A 401 code becomes an error so that retryWhen below can react to it; any
                        // other code passes through unchanged as a normal item.
                        return 401 == addressResult.code ? Observable.<Result<Address>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(addressResult);
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // ErrorHelper decides whether and when the request is resubscribed; errors
                        // it does not retry reach the error callback below.
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> addressResult) {
                        onAddressLoaded(addressResult);
                    }

                    void onAddressLoaded(Result<Address> addressResult) {
                        // The data is shown whatever the code, so a non-zero code with null data
                        // reaches the view as a null address.
                        view.showAddress(addressResult.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Shows null on failure, the same value the view receives when no contact
                        // is returned.
                        view.showAddress(null);
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                })
        );
    }

    @Override
    public Promotions.Params getParams() {
        // Returns the shared mutable object itself, so callers that change it change what the next
        // fetch and placeOrder use.
        return promotionParams;
    }

    @Override
    public void loadPromotions() {
        view.showProgress();

        AircraftOrder order = view.getOrder();
        // Copied from the current order just before the fetch so the promotion request matches
        // what the user is ordering.
        promotionParams.amount = order.price;
        promotionParams.count = order.count;
        promotionParams.channel = order.channel;

        view.addSubscription(fetchPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        onPromotionsLoaded(promotions);
                    }

                    void onPromotionsLoaded(Promotions promotions) {
                        view.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        // A NullPointerException's own message goes to the view as is; other
                        // failures get a generic retry message.
                        if (throwable instanceof NullPointerException) {
                            view.showErrorMessage(throwable.getMessage());
                        } else {
                            view.onError("获取优惠失败,请重试");
                            // Clearing these stops placeOrder from sending a coupon or activity
                            // chosen under promotions that failed to load.
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                })
        );
    }

    @Override
    public Promotions getPromotions() {
        // Returns the inherited promotions field.
        return promotions;
    }

    @Override
    public void placeOrder() {
        view.showLoading();
        AircraftOrder order = view.getOrder();
        // A null coupon or the value "-1" both leave the order with no coupon; e.g. "-1" sets
        // order.couponId to null.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            order.couponId = promotionParams.couponId;
        } else {
            order.couponId = null;
        }
        // Copied as is, so a null activityId clears any activity already on the order.
        order.activityId = promotionParams.activityId;

        view.addSubscription(api.createOrder(order)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResult) {
                        return checkTokenExpired(orderResult);
                    }

                    Observable<Result<OrderResult>> checkTokenExpired(Result<OrderResult> orderResult) {
                        return 401 == orderResult.code ? Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(orderResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderResult>>() {
                    @Override
                    public void onNext(Result<OrderResult> orderResult) {
                        onOrderResult(orderResult);
                    }

                    void onOrderResult(Result<OrderResult> orderResult) {
                        // Success needs both code 0 and non-null data; otherwise the server's code
                        // and message go to showOrderError.
                        if (orderResult.code == 0 && orderResult.data != null) {
                            view.showOrderResult(orderResult.data);
                        } else {
                            view.showOrderError(orderResult.code, orderResult.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Progress is hidden only on completion; the error path reports the
                        // failure without calling hideProgress.
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NullPointerException) {
                            view.showErrorMessage(e.getMessage());
                        } else {
                            // -1 marks a failure that never produced a server result, as opposed
                            // to the server codes passed in onOrderResult.
                            view.showOrderError(-1, ErrorHelper.getErrorMessage(e));
                        }
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));

    }
}
