/*
 * Runs the order page: start() fetches the user's contact address, queryDeliveryFee() estimates
 * shipping for the chosen quantity and county, loadPromotions() fetches discounts, and
 * placeOrder() submits the order. Promotion choices live in the inherited params, which the
 * constructor seeds with the user id and order type and placeOrder reads back for the activity and
 * coupon ids. The address, promotion and order requests are handed to the view. Only the
 * delivery-fee request is kept here, so a new fee query or stop() cancels the previous one.
 */
package com.prilalio.piaowu;

import android.support.v4.util.ArrayMap;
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

import com.prilalio.piaowu.api.PiaowuApi;
import com.prilalio.piaowu.model.PiaowuInfo;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 下单页内的 Presenter
 */

class PlaceOrderPresenter extends BaseOrderPresenter implements PlaceOrderContract.OrderPresenter {

    private final PlaceOrderContract.OrderView view;
    private PiaowuApi service;
    /**
     * Holds only the delivery-fee request.
     */
    private Subscription subscription;

    PlaceOrderPresenter(PlaceOrderContract.OrderView orderView) {
        this.view = Preconditions.checkNotNull(orderView);
        this.view.onSuccess(this);
        this.service = ApiClient.of().createService(PiaowuApi.class);
        // Requires a logged-in user, since getCurrentUser() is dereferenced directly.
        params.userId = BaseApplication.getCurrentUser().getId();
        // Seeds the inherited params once; afterwards, in this class, only loadPromotions' error
        // path changes them.
        params.orderType = "piaowu";
    }

    @Override
    public void start() {
        view.showProgress();
        view.addSubscription(ApiClient.of().createService(UserApi.class).getContact(BaseApplication.getCurrentUser().getId(), 0.0, 0.0)
                .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<Address> addressResult) {
                        // A 401 arrives as an ordinary result, so it is turned into an error here
                        // so that retryWhen below can see it.
                        return 401 == addressResult.code ? Observable.<Result<Address>>error(new IllegalArgumentException("Token expired!")) : Observable.just(addressResult);
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // Whether and how often to retry is left to ErrorHelper.handleErrorRetry.
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> addressResult) {
                        handleResult(addressResult);
                    }

                    void handleResult(Result<Address> addressResult) {
                        view.hideProgress();
                        // An address counts only with code 0 and a non-empty id; a success code
                        // whose data lacks an id still shows the address error.
                        if (addressResult.code == 0 && addressResult.data != null && !TextUtils.isEmpty(addressResult.data.id))
                            view.showAddress(addressResult.data);
                        else view.showAddressError();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        // A NullPointerException shows its own message; any other failure shows
                        // the address error.
                        if (throwable instanceof NullPointerException) view.showError(throwable.getMessage());
                        else view.showAddressError();
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void queryDeliveryFee() {
        // Cancels a fee query still in flight, so only the newest quantity-and-address estimate
        // reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.showDeliveryLoading();
        // view.getAddress() must be non-null here; its countyId and the info's channel key the
        // estimate.
        subscription = service.estimateShippingFee(view.getQuantity(), view.getAddress().countyId, view.getInfo().channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Object>>() {
                    @Override
                    public void call(Result<Object> objectResult) {
                        handleResult(objectResult);
                    }

                    void handleResult(Result<Object> objectResult) {
                        // The whole result, code included, is passed on, and the view decides what
                        // a non-zero code means.
                        view.showDeliveryFee(objectResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Fee failures use the generic onError with a fixed retry message.
                        view.onError("查询配送费失败，请重试");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public Promotions.Params getParams() {
        // Returns the same params object that placeOrder reads, not a copy.
        return params;
    }

    @Override
    public void loadPromotions() {
        view.showPromotionLoading();
        view.addSubscription(queryPromotions().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        handlePromotions(promotions);
                    }

                    void handlePromotions(Promotions promotions) {
                        view.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On any failure other than a NullPointerException, the coupon and
                        // activity ids are cleared, so the next placeOrder sends neither.
                        if (throwable instanceof NullPointerException) view.showError(throwable.getMessage());
                        else {
                            view.showPromotionError("获取优惠失败,请重试");
                            params.couponId = null;
                            params.activityId = null;
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void placeOrder() {
        view.showOrderLoading();
        PiaowuInfo info = view.getInfo();

        // Capacity 11 covers the eight fixed keys, plus contactId or contact, plus the two
        // optional promotion ids.
        ArrayMap<String, Object> body = new ArrayMap<>(11);
        body.put("customerUserId", BaseApplication.getCurrentUser().getId());
        body.put("userPhone", BaseApplication.getCurrentUser().getPhone());
        body.put("channel", info.channel);
        body.put("ticketId", info.ticketId);
        body.put("quantity", info.quantity);
        body.put("activityCode", info.activityCode);
        body.put("eventId", info.eventId);
        body.put("dispatchWay", info.dispatchWay);
        // dispatchWay 1 sends the saved address id; any other value sends the receiver's name and
        // phone as a contact object, and getAddress is not read.
        if (1 == info.dispatchWay) body.put("contactId", view.getAddress().id);
        else {
            ArrayMap<String, String> contact = new ArrayMap<>(2);
            contact.put("name", info.receiverName);
            contact.put("phone", info.receiverPhone);
            body.put("contact", contact);
        }
        if (params.activityId != null) body.put("activityId", params.activityId);
        // A coupon id of "-1" is left out of the body, the same as having no coupon.
        if (params.couponId != null && !TextUtils.equals(params.couponId, "-1"))
            body.put("couponId", params.couponId);

        view.addSubscription(service.saveOrder(body).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultResult) {
                        handleResult(orderResultResult);
                    }

                    void handleResult(Result<OrderResult> orderResultResult) {
                        // Success needs both code 0 and data; otherwise the server's code and
                        // message go to showOrderError.
                        if (orderResultResult.code == 0 && orderResultResult.data != null)
                            view.showOrderSuccess(orderResultResult.data);
                        else view.showOrderError(orderResultResult.code, orderResultResult.message);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof NullPointerException) view.showError(throwable.getMessage());
                        else view.showOrderError(-1, ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void stop() {
        // Cancels only the delivery-fee request; the other requests belong to the view.
        if (subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
