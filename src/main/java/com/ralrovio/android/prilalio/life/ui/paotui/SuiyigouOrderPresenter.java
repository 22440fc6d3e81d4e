/*
 * Drives an errand-order form: it loads delivery time slots, pre-fills a receiver address, prices
 * the delivery, fetches promotions and submits the order, pushing each result to the view. start()
 * loads the time slots first and then, only if no receiver address is set yet, looks up the user's
 * first address near the current location. The fee and distance from queryDeliverFee(), and the
 * coupon and activity ids left in the inherited promotionParams by the promotion flow, are read
 * back by placeOrder() when the request is built. Most subscriptions are handed to the view
 * through setSubscriptions; only the promotion subscription is held here.
 */
package com.ralrovio.android.prilalio.life.ui.paotui;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.PaotuiApi;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Address;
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
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

class SuiyigouOrderPresenter extends OrderPresenter implements SuiyigouOrderContract.Presenter {
    /**
     * Set once in the constructor; every result and progress change is reported through it.
     */
    private final SuiyigouOrderContract.View mOrderView;
    private UserApi userApi;
    private PaotuiApi paotuiApi;
    /**
     * Holds only the promotion request, so queryPromotions() can cancel a pending one and stop()
     * can release it.
     */
    private Subscription subscription;
    /**
     * Null until a slot list loads; start() can set it back to null when a load fails.
     */
    private JsonArray deliverTimes;
    private Address receiveAddress;
    /**
     * Both reset to 0 at the start of each fee query and set only on success, so placeOrder()
     * sends 0 after a failed or missing quote.
     */
    private float deliverFee;
    private float deliverDistance;

    /**
     * Registers itself with the view, then fills the fixed promotion fields (user id, order type,
     * channel) that the inherited promotion lookup uses.
     */
    SuiyigouOrderPresenter(@NonNull SuiyigouOrderContract.View orderView) {
        mOrderView = AndroidUtils.checkNotNull(orderView);
        mOrderView.setPresenter(this);
        userApi = BlmRetrofit.get().create(UserApi.class);
        paotuiApi = BlmRetrofit.get().create(PaotuiApi.class);
        promotionParams.userId = AppContext.getCurrentUser().getId();
        promotionParams.orderType = "paotui";
        promotionParams.channel = "linqu";
    }

    @Override
    public void start() {
        // Progress is hidden in the success, error or completion handler, whichever runs.
        mOrderView.showProgress();
        mOrderView.setSubscriptions(queryDeliverTimeObservable().observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<JsonArray>() {
                    @Override
                    public void call(JsonArray jsonArray) {
                        // Assigned before the null check, so a failed load clears any earlier
                        // list, unlike queryDeliverTime(), which keeps it.
                        deliverTimes = jsonArray;
                        if (deliverTimes == null) {
                            mOrderView.onError("失败,请重试~");
                        } else {
                            mOrderView.showDeliverTime(deliverTimes);
                        }
                    }
                })
                .filter(new Func1<JsonArray, Boolean>() {
                    @Override
                    public Boolean call(JsonArray jsonArray) {
                        // Skips the address lookup when the user already picked an address; the
                        // stream then completes with no item, and the completion handler hides the
                        // progress.
                        return receiveAddress == null;
                    }
                })
                .flatMap(new Func1<JsonArray, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(JsonArray jsonArray) {
                        // With no location fix yet, the lookup is sent with 0 for both longitude
                        // and latitude.
                        BDLocation location = LocationService.getInstance().getLocation();
                        return userApi.queryFirstAddress(AppContext.getCurrentUser().getId(),
                                location == null ? 0 : location.getLongitude(),
                                location == null ? 0 : location.getLatitude());
                    }
                }).flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override
                    public Observable<Result<Address>> call(Result<Address> result) {
                        // 401 means the token expired; emit an error so retryWhen refreshes it
                        return 401 == result.code ? Observable.<Result<Address>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(result);
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override
                    public void call(Result<Address> result) {
                        mOrderView.hideProgress();
                        // An address with an empty id is ignored and leaves the field unset, so
                        // queryDeliverFee() stays a no-op.
                        if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.getId())) {
                            receiveAddress = result.data;
                            mOrderView.showAddress(receiveAddress);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                        mOrderView.hideProgress();
                        // A NullPointerException is treated as a sign the session is gone and
                        // sends the user to log in again.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            // Once slots have loaded, a failed address lookup is only logged, so
                            // the form stays usable with the slots shown.
                            if (deliverTimes == null)
                                mOrderView.onError(NetworkFactory.parseErrorMessage(throwable));
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        mOrderView.hideProgress();
                    }
                }));
    }

    /**
     * Reduces each response to its slot array, or to null when the call fails at the service
     * level. For example, code 0 with an empty array gives null, the same as a non-zero code.
     */
    private Observable<JsonArray> queryDeliverTimeObservable() {
        return paotuiApi.queryDeliverTime("3")
                .map(new Func1<Result<JsonArray>, JsonArray>() {
                    @Override
                    public JsonArray call(Result<JsonArray> result) {
                        return result.code != 0 || result.data == null || result.data.size() <= 0 ? null : result.data;
                    }
                });
    }

    @Override
    public void queryDeliverTime() {
        mOrderView.showProgress();
        mOrderView.setSubscriptions(queryDeliverTimeObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonArray>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mOrderView.hideProgress();
                        mOrderView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(JsonArray result) {
                        if (result == null) {
                            mOrderView.onError("失败,请重试~");
                        } else {
                            deliverTimes = result;
                            mOrderView.showDeliverTime(result);
                        }
                    }
                }));
    }

    @Override
    public JsonArray getDeliverTimes() {
        return deliverTimes;
    }

    @Override
    public void queryDeliverFee() {
        if (receiveAddress != null) {
            deliverFee = 0;
            deliverDistance = 0;
            mOrderView.queryDeliverFeeStart();
            // Capacity 9 matches the most keys this map gets: six receiver and request fields plus
            // three sender fields when a pickup place is chosen.
            ArrayMap<String, Object> params = new ArrayMap<>(9);
            params.put("type", 3);
            params.put("coordtype", 1);
            params.put("deliverTime", mOrderView.getDeliverTime());
            // Street and detail are joined with no separator, the same way as in placeOrder().
            params.put("receiverAddress", receiveAddress.address + receiveAddress.detail);
            params.put("receiverLatitude", receiveAddress.latitude);
            params.put("receiverLongitude", receiveAddress.longitude);
            PoiInfo poiInfo = mOrderView.getPoiInfo();
            // Without a chosen pickup place the sender fields are left out and the quote is asked
            // for the receiver alone.
            if (poiInfo != null) {
                params.put("senderAddress", poiInfo.address);
                params.put("senderLatitude", poiInfo.location.latitude);
                params.put("senderLongitude", poiInfo.location.longitude);
            }
            mOrderView.setSubscriptions(paotuiApi.queryDeliverFee(params).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<JsonObject>>() {
                        @Override
                        public void call(Result<JsonObject> result) {
                            if (result.code == 0 && result.data != null && result.data.has("deliverFee")) {
                                deliverFee = result.data.get("deliverFee").getAsFloat();
                                // The fee also becomes the amount for promotion lookups, so
                                // promotions fetched after a fresh quote use the new price.
                                promotionParams.amount = deliverFee;
                                // Read without a has() check; only deliverFee is tested before
                                // both are read.
                                deliverDistance = result.data.get("deliverDistance").getAsFloat();
                                mOrderView.showDeliverFee(deliverFee, deliverDistance);
                            } else {
                                mOrderView.queryDeliverFeeFail(result.code, result.message);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Network and parse errors are reported with code -1, while service
                            // errors pass their own code and message.
                            mOrderView.queryDeliverFeeFail(-1, NetworkFactory.parseErrorMessage(throwable));
                            L.e(throwable, throwable.getMessage());
                        }
                    }));
        }
    }

    @Override
    public void stop() {
        // Releases only the promotion subscription; the others are held by the view.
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
        // A pending lookup is cancelled first, so only the newest response reaches the view.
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
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.queryCouponError("获取优惠失败,请重试");
                            // Clearing both ids after a failure keeps placeOrder() from sending a
                            // coupon or activity that was never confirmed.
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public Promotions getPromotions() {
        // mPromotions is inherited, and nothing in this class assigns it.
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        mOrderView.placeOrderStart();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", 3);
        // Uses coordtype 3, while the fee query sends 1 for the same coordinates.
        params.put("coordtype", 3);
        params.put("tipFee", mOrderView.getTipFee());
        params.put("deliverDistance", deliverDistance);
        params.put("deliverFee", deliverFee);
        params.put("receiverName", mOrderView.getReceiverName());
        params.put("receiverPhone", mOrderView.getReceiverPhone());
        params.put("receiverAddress", receiveAddress.address + receiveAddress.detail);
        params.put("receiverLatitude", receiveAddress.latitude);
        params.put("receiverLongitude", receiveAddress.longitude);
        PoiInfo poiInfo = mOrderView.getPoiInfo();
        if (mOrderView.getPoiInfo() != null) {
            // Unlike the fee query, the sender address here includes the buy-address detail the
            // user typed.
            params.put("senderAddress", poiInfo.address + mOrderView.getBuyAddressDetail());
            params.put("senderLatitude", poiInfo.location.latitude);
            params.put("senderLongitude", poiInfo.location.longitude);
        }
        params.put("deliverTime", mOrderView.getDeliverTime());
        String remark = mOrderView.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            // An empty remark is left out of the request instead of being sent as an empty
            // comment.
            params.put("comment", remark);
        }
        ArrayMap<String, String> orderItem = new ArrayMap<>();
        orderItem.put("productName", mOrderView.getProductName());
        // The single product name is sent as a one-element array of items.
        params.put("orderItem", new Object[]{orderItem});
        params.put("userId", promotionParams.userId);
        params.put("userPhone", AppContext.getCurrentUser().getPhone());
        if (promotionParams.activityId != null) {
            params.put("activityId", promotionParams.activityId);
        }
        if (promotionParams.couponId != null) {
            // A couponId equal to "-1" is never sent; any other non-null id is.
            if (!TextUtils.equals(promotionParams.couponId, "-1")) {
                params.put("couponId", promotionParams.couponId);
            }
        }
        mOrderView.setSubscriptions(paotuiApi.placeOrder(params).flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
            @Override
            public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                // The same 401 check as in start(), so the order request is sent again once
                // retryWhen lets it through.
                return 401 == result.code ? Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!"))
                        : Observable.just(result);
            }
        }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> observable) {
                return NetworkFactory.refreshToken(observable);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<OrderResult>>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof NullPointerException) {
                            mOrderView.reLogin(e.getMessage());
                        } else {
                            mOrderView.placeOrderError(NetworkFactory.parseErrorMessage(e));
                        }
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        // Any response that reaches this point hides the progress; a non-zero code
                        // or missing data is shown with the server's message.
                        mOrderView.hideProgress();
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSuccess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.message);
                        }
                    }
                }));
    }

    @Override
    public Address getReceiveAddress() {
        return receiveAddress;
    }

    @Override
    public void setReceiveAddress(Address receiveAddress) {
        // Only stores the address; the caller must call queryDeliverFee() to get a new quote. Once
        // it is set, a later start() skips the first-address lookup.
        this.receiveAddress = receiveAddress;
    }

    @Override
    public float getDeliverFee() {
        return deliverFee;
    }
}
