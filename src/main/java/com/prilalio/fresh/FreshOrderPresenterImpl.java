/*
 * Runs the fresh order screen: start loads the user's contact address near the current location,
 * queryPaymentFee asks FreshApi for freight and price, loadPromotions fetches promotions through
 * the inherited queryPromotions, and placeOrder submits everything. placeOrder reads the fee
 * object stored by the last successful queryPaymentFee and the choices kept in the inherited
 * promotionParams, so a fee query must succeed before an order is placed. The address and order
 * requests turn a 401 reply into an error and let ErrorHelper decide on a retry. Only the fee
 * query is kept in the subscription field; the other requests are registered with the view.
 */
package com.prilalio.fresh;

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
import prilalio.common.location.LocationHelper;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;
import com.prilalio.fresh.api.FreshApi;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class FreshOrderPresenterImpl extends BaseOrderPresenter implements FreshOrderContract.FreshOrderPresenter {
    private Subscription subscription;
    private final FreshOrderContract.FreshOrderView view;
    private FreshApi service;
    /**
     * Last successful freight reply; it always contains paymentFee, and placeOrder also reads
     * postFee from it. A failed query leaves the previous value in place.
     */
    private JsonObject paymentFee;

    FreshOrderPresenterImpl(FreshOrderContract.FreshOrderView view) {

        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        service = ApiClient.of().createService(FreshApi.class);
        // These promotion parameters are shared by the promotion query and placeOrder, which reads
        // userId, amount, couponId and activityId from them.
        promotionParams.userId = BaseApplication.getCurrentUser().getId();
        promotionParams.orderType = "shengxian";
        promotionParams.channel = "yiguo";
    }

    @Override
    public void start() {
        view.showProgress();
        BDLocation location = LocationHelper.getInstance().getLocation();
        // Without a location fix, the contact is requested with longitude and latitude 0.0.
        Subscription s = ApiClient.of().createService(UserApi.class).getContact(promotionParams.userId, location != null ? location.getLongitude() : 0.0, location != null ? location.getLatitude() : 0.0)
                .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<Address> result) {
                        // A 401 code arrives as a normal result, so it is turned into an error
                        // here to reach retryWhen.
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> errors) {
                        // ErrorHelper.handleErrorRetry receives the error stream and decides
                        // whether and when the request is resubscribed.
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> result) {
                        view.hideProgress();
                        // An address counts only when the call succeeded and the returned address
                        // has a non-empty id; anything else shows the no-address state.
                        if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.id)) {
                            view.showAddress(result.data);
                        } else {
                            view.showNoAddress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        // A NullPointerException is shown with its message; any other failure
                        // falls back to the no-address state.
                        if (throwable instanceof NullPointerException) {
                            view.showError(throwable.getMessage());
                        } else {
                            view.showNoAddress();
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void queryPaymentFee() {
        // A new fee query replaces any pending one, so only the latest request's fee reaches the
        // view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view.showFeeLoading();
        final ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("channel", "yiguo");
        params.put("customerUserId", promotionParams.userId);
        // Precondition: the view must already hold an address, since its id is read directly.
        params.put("contactId", view.getAddress().id);
        params.put("commodityList", view.getCommodityOrders());
        subscription = service.calculateFreight(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<JsonObject>>() {
            @Override
            public void call(Result<JsonObject> result) {
                // A reply without a paymentFee key is treated as a failure and does not overwrite
                // the stored fee.
                if (result.code == 0 && result.data != null && result.data.has("paymentFee")) {
                    paymentFee = result.data;
                    view.showPaymentFee(result.data);
                } else {
                    view.onPaymentFeeFailed(result.code, result.message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Stream errors report code -1 with a fixed message, apart from the server codes
                // passed through above.
                view.onPaymentFeeFailed(-1, "查询运费失败，请重试");
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });
    }

    @Override
    public Promotions.Params getParams() {
        return promotionParams;
    }

    @Override
    public void loadPromotions() {
        view.showPromotionLoading();
        Subscription s = queryPromotions().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Promotions>() {
            @Override
            public void call(Promotions result) {
                view.showPromotions(result);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof NullPointerException) {
                    view.showError(throwable.getMessage());
                } else {
                    view.onError("获取优惠失败,请重试");
                    // Clearing the coupon and activity ids after a failed promotion query means
                    // placeOrder sends neither of them.
                    promotionParams.couponId = null;
                    promotionParams.activityId = null;
                }
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });
        view.addSubscription(s);
    }

    @Override
    public Promotions getPromotions() {
        return promotions;
    }

    @Override
    public void placeOrder() {
        view.showOrderLoading();
        final ArrayMap<String, Object> params = new ArrayMap<>(12);
        params.put("channel", "yiguo");
        params.put("customerUserId", promotionParams.userId);
        params.put("userPhone", BaseApplication.getCurrentUser().getPhone());
        // Price and postFee are read as floats from the stored fee reply, so this depends on a
        // prior successful queryPaymentFee.
        params.put("price", paymentFee.get("paymentFee").getAsFloat());
        params.put("commodityAmount", promotionParams.amount);
        params.put("postFee", paymentFee.get("postFee").getAsFloat());
        params.put("contactId", view.getAddress().id);
        params.put("commodityList", view.getCommodityOrders());
        String invoiceName = view.getInvoiceName();
        // The invoice name is sent only when non-empty, so an empty name means no invoice field.
        if (!TextUtils.isEmpty(invoiceName)) {
            params.put("invoiceName", invoiceName);
        }
        params.put("deliveryDate", view.getDeliveryDate());
        if (promotionParams.activityId != null) {
            params.put("activityId", promotionParams.activityId);
        }
        // A couponId of "-1" is left out of the request in the same way as null.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            params.put("couponId", promotionParams.couponId);
        }
        Subscription s = service.createOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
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
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // Server-side failures pass their own code and message to
                        // onPlaceOrderFailed, while stream errors below use -1.
                        if (result.code == 0 && result.data != null) {
                            view.onOrderPlaced(result.data);
                        } else {
                            view.onPlaceOrderFailed(result.code, result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof NullPointerException) {
                            view.showError(throwable.getMessage());
                        } else {
                            view.onPlaceOrderFailed(-1, ErrorHelper.getErrorMessage(throwable));
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }
}
