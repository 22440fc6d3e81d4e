/*
 * Drives the coffee order screen through network calls and hands each result to the view on the
 * main thread. start loads delivery times, queryDeliverFee prices delivery for the chosen time,
 * queryPromotions refreshes discounts, and placeOrder sends the order. These calls share the
 * cached times, the fee and distance from the last fee query, and the inherited promotionParams.
 * If placeOrder runs before any fee query has succeeded, it sends a fee and distance of zero.
 * Every request subscription except the promotion one is handed to the view through
 * setSubscriptions; the promotion one is kept here so that a new query or stop can cancel it.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.StarbucksApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class StarbucksOrderPresenter extends OrderPresenter implements StarbucksOrderContract.Presenter {
    /**
     * Never null; the constructor checks it.
     */
    private final StarbucksOrderContract.View mOrderView;

    /**
     * Holds only the promotion request, so a new query or stop can cancel it.
     */
    private Subscription subscription;
    private StarbucksApi starbucksApi;
    /**
     * Cached by start. queryDeliverFee reads the chosen time from the view instead of from this
     * array.
     */
    private JsonArray deliverTimes;
    /**
     * Both stay zero until a fee query succeeds, and both are reset to zero at the start of every
     * query.
     */
    private float deliverFee;
    private float deliverDistance;

    /**
     * The presenter registers itself on the view first, then fills in the fixed promotion
     * parameters. AppContext.getCurrentUser must return a user here, because getId is called on
     * it.
     */
    StarbucksOrderPresenter(@NonNull StarbucksOrderContract.View orderView) {
        mOrderView = AndroidUtils.checkNotNull(orderView);
        mOrderView.setPresenter(this);
        starbucksApi = BlmRetrofit.get().create(StarbucksApi.class);
        promotionParams.userId = AppContext.getCurrentUser().getId();
        promotionParams.orderType = "coffee";
        promotionParams.channel = "linqu";
    }


    @Override
    public void start() {
        // Progress is hidden by either onCompleted or onError, whichever ends the request.
        mOrderView.showProgress();
        Subscription s = starbucksApi.queryDeliverTime().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonArray>>() {
            @Override
            public void onCompleted() {
                mOrderView.hideProgress();
            }

            @Override
            public void onError(Throwable throwable) {
                mOrderView.hideProgress();
                mOrderView.onError(NetworkFactory.parseErrorMessage(throwable));
                L.e(throwable, throwable.getMessage());
            }

            @Override
            public void onNext(Result<JsonArray> jsonArrayResult) {
                // Success needs a zero code and a non-empty array. An empty array is reported like
                // a failure, using the server message.
                if (jsonArrayResult.code == 0 && jsonArrayResult.data != null && jsonArrayResult.data.size() > 0) {
                    deliverTimes = jsonArrayResult.data;
                    mOrderView.showDeliverTime(deliverTimes);
                } else {
                    mOrderView.onError(jsonArrayResult.message);
                }
            }
        });
        // The view owns the lifetime of this subscription.
        mOrderView.setSubscriptions(s);
    }


    @Override
    public void queryDeliverFee() {
        // Reset first, so a failed query leaves a fee and distance of zero instead of values
        // computed for another time or address.
        deliverFee = 0;
        deliverDistance = 0;
        mOrderView.queryDeliverFeeStart();
        ArrayMap<String, Object> params = new ArrayMap<>(9);
        params.put("coordtype", 3);
        // The receive address and the first selected item's merchant are read from static fields
        // of StarBucksActivity. An empty selection makes get(0) throw before any request is sent.
        params.put("rcvrAddr", StarBucksActivity.receiveAddress.address);
        params.put("rcvrLat", StarBucksActivity.receiveAddress.latitude);
        params.put("rcvrLng", StarBucksActivity.receiveAddress.longitude);
        params.put("time", mOrderView.getDeliverTime());
        JsonObject merchantInfo = StarBucksActivity.selectCoffee.get(0).merchant;
        params.put("merchId", merchantInfo.get("id"));
        params.put("merchAddr", merchantInfo.get("address"));
        params.put("merchLat", merchantInfo.get("lat"));
        params.put("merchLng", merchantInfo.get("lng"));
        Subscription s = starbucksApi.queryDeliverFee(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<JsonObject>>() {
            @Override
            public void call(Result<JsonObject> jsonObjectResult) {
                if (jsonObjectResult.code == 0 && jsonObjectResult.data != null) {
                    // Each field is applied only when it is present and not JSON null. For
                    // example, a response holding only deliverDistance 1.5 shows fee 0 and
                    // distance 1.5.
                    if (jsonObjectResult.data.has("deliverFee") && !jsonObjectResult.data.get("deliverFee").isJsonNull()) {
                        deliverFee = jsonObjectResult.data.get("deliverFee").getAsFloat();
                    }
                    if (jsonObjectResult.data.has("deliverDistance") && !jsonObjectResult.data.get("deliverDistance").isJsonNull()) {
                        deliverDistance = jsonObjectResult.data.get("deliverDistance").getAsFloat();
                    }
                    mOrderView.showDeliverFee(deliverFee, deliverDistance);
                } else {
                    // A server-side failure passes along the server's code and message.
                    mOrderView.queryDeliverFeeFail(jsonObjectResult.code, jsonObjectResult.message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The code -1 marks a failure that carries no server code, such as a transport
                // error.
                mOrderView.queryDeliverFeeFail(-1, NetworkFactory.parseErrorMessage(throwable));
                L.e(throwable, throwable.getMessage());
            }
        });
        mOrderView.setSubscriptions(s);
    }

    @Override
    public JsonArray getDeliverTimes() {
        return deliverTimes;
    }

    @Override
    public float getDeliverFee() {
        return deliverFee;
    }

    @Override
    public void stop() {
        // Unsubscribes only if a promotion request exists and is still running.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        // Cancels a promotion request that is still running, so an older response cannot arrive
        // after this one and overwrite it.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mOrderView.queryCouponStart();
        subscription = findPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        mOrderView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is shown as a prompt to log in again. Any other
                        // error clears couponId and activityId, so the next query and the order
                        // are sent without them.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.queryCouponError("获取优惠失败,请重试");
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
        ArrayMap<String, Object> params = new ArrayMap<>(14);
        params.put("userId", promotionParams.userId);
        params.put("userPhone", AppContext.getCurrentUser().getPhone());
        params.put("type", 3);
        params.put("coordtype", 3);
        // Fee and distance come from the last fee query, or are zero if none has succeeded.
        params.put("deliverDistance", deliverDistance);
        params.put("deliverFee", deliverFee);
        params.put("deliverTime", mOrderView.getDeliverTime());
        // The whole receive address object and merchant object are sent, not selected fields.
        params.put("contact", StarBucksActivity.receiveAddress);
        params.put("merchant", StarBucksActivity.selectCoffee.get(0).merchant);
        params.put("orderItem", mOrderView.getOrderItems());
        params.put("tipFee", mOrderView.getTipFee());
        String remark = mOrderView.getRemark();
        // The comment key is sent only for a non-empty remark.
        if (!TextUtils.isEmpty(remark)) {
            params.put("comment", remark);
        }
        if (promotionParams.activityId != null) {
            params.put("activityId", promotionParams.activityId);
        }
        // A couponId of "-1" is left out, the same as a null one.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            params.put("couponId", promotionParams.couponId);
        }
        Subscription s = starbucksApi.placeOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
                        // A 401 code arrives as a normal result, so it is turned into an error
                        // here. That error reaches retryWhen, which passes the error stream to
                        // NetworkFactory.refreshToken; the order is resubscribed, and so sent
                        // again, each time that stream emits.
                        if (401 == orderResultResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(orderResultResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<OrderResult>>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the same NullPointerException rule as the promotion query: that
                        // exception means log in again, and anything else is shown as an order
                        // error.
                        if (e instanceof NullPointerException) {
                            mOrderView.reLogin(e.getMessage());
                        } else {
                            mOrderView.placeOrderError(NetworkFactory.parseErrorMessage(e));
                        }
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> orderResultResult) {
                        // Progress is hidden as soon as the result arrives, before the outcome is
                        // checked; onCompleted hides it again.
                        mOrderView.hideProgress();
                        // Success needs a zero code and data; otherwise the server message is
                        // shown as the order error.
                        if (orderResultResult.code == 0 && orderResultResult.data != null) {
                            mOrderView.placeOrderSuccess(orderResultResult.data);
                        } else {
                            mOrderView.placeOrderError(orderResultResult.message);
                        }
                    }
                });
        mOrderView.setSubscriptions(s);
    }
}
