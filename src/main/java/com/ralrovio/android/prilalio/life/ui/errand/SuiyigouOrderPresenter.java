/*
 * Drives an order screen: it loads delivery time slots and the user's first saved address, prices
 * delivery from a chosen sender place to the receiver address, looks up coupons for the entered
 * total, and submits the order. Each network call is an RxJava chain whose results arrive on the
 * Android main thread and are pushed to the view. Most subscriptions are handed to the view
 * through setSubscriptions; only the coupon lookup is kept here. Calls share state:
 * queryDeliverFee fills the fee and distance and clears coupon state, and placeOrder later sends
 * those values with receiveAddress, remark and couponId, so a coupon must be chosen after the fee
 * query.
 */
package com.ralrovio.android.prilalio.life.ui.errand;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.SuiyigouApi;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.factory.TokenFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.Coupon;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description:随意购
 */

public class SuiyigouOrderPresenter extends OrderPresenter implements SuiyigouOrderContract.Presenter {
    /**
     * View this presenter reports to. It is checked non-null in the constructor, so no callback
     * here guards against a null view.
     */
    private final SuiyigouOrderContract.View mOrderView;
    private UserApi userApi;
    private SuiyigouApi suiyigouApi;
    /**
     * Receiver address. start sets it from the first saved address, or the view sets it.
     * queryDeliverFee does nothing while it is null, and placeOrder reads it without a check.
     */
    private Address receiveAddress;
    /**
     * Starts empty so that placeOrder leaves out the comment parameter until a non-empty remark is
     * set.
     */
    private String remark = "";
    /**
     * Fee and distance from the last successful queryDeliverFee. Each fee query first resets both
     * to 0, so placeOrder sends 0 for them if no fee answer has arrived since.
     */
    private float deliverFee;
    private float deliverDistance;
    /**
     * Holds only the coupon lookup, so queryCoupon can cancel a request still in flight and stop
     * can cancel it too. Other requests are owned by the view.
     */
    private Subscription subscription;
    /**
     * Last delivery-time list. It is null until a request returns a non-empty list. In start it is
     * also overwritten with null when the answer is empty.
     */
    private JsonArray deliverTimes;
    /**
     * Coupon sent with the order. queryDeliverFee resets it to an empty string, so a coupon chosen
     * before a fee query is dropped.
     */
    private String couponId;

    /**
     * Binds this presenter to the view, creates both Retrofit APIs, and seeds the inherited coupon
     * parameters with the current user id and a fixed order type. The current user must exist,
     * because its id is read here.
     */
    public SuiyigouOrderPresenter(@NonNull SuiyigouOrderContract.View orderView) {
        mOrderView = AndroidUtils.checkNotNull(orderView);
        mOrderView.setPresenter(this);
        userApi = BlmRetrofit.get().create(UserApi.class);
        suiyigouApi = BlmRetrofit.get().create(SuiyigouApi.class);
        couponParams.setUserId(AppContext.getCurrentUser().getId());
        couponParams.setOrderType("paotui");
    }

    @Override
    public void start() {
        // Runs the delivery-time request and the first-address request in sequence under one
        // progress indicator. The address request starts only after the delivery times have been
        // emitted.
        mOrderView.showProgress();
        mOrderView.setSubscriptions(
                queryDeliverTimeObservable().observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<JsonArray>() {
                            @Override
                            public void call(JsonArray jsonArray) {
                                // Stores the result even when it is null. An empty or failed
                                // answer then shows an error but still lets the chain go on to the
                                // address lookup.
                                deliverTimes = jsonArray;
                                if (jsonArray == null) {
                                    mOrderView.onError("失败,请重试~");
                                } else {
                                    mOrderView.showDeliverTime(deliverTimes);
                                }
                            }
                        })
                        .flatMap(new Func1<JsonArray, Observable<Result<Address>>>() {
                            @Override
                            public Observable<Result<Address>> call(JsonArray jsonArray) {
                                // With no location fix, longitude and latitude fall back to 0, 0
                                // and are still sent to the address query.
                                BDLocation last_bdLocation = LocationService.getInstance().getLocation();
                                double longitude = last_bdLocation == null ? 0 : last_bdLocation.getLongitude();
                                double latitude = last_bdLocation == null ? 0 : last_bdLocation.getLatitude();
                                return userApi.queryFirstAddress(AppContext.getCurrentUser().getId(), longitude, latitude);
                            }
                        })
                        .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                            @Override
                            public Observable<Result<Address>> call(Result<Address> result) {
                                // A result code of 401 is turned into an error so that retryWhen
                                // below can react to it. Any other code passes through to the
                                // subscriber.
                                if (401 == result.code) {
                                    return Observable.error(new IllegalArgumentException("Token expired!"));
                                }
                                return Observable.just(result);
                            }
                        })
                        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                            @Override
                            public Observable<?> call(Observable<? extends Throwable> observable) {
                                // TokenFactory.refreshToken decides from the error stream whether
                                // to retry. Under retryWhen, each item it emits resubscribes the
                                // whole chain above. That reruns the delivery-time request too,
                                // not just the address query.
                                return TokenFactory.refreshToken(observable);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Result<Address>>() {
                            @Override
                            public void call(Result<Address> result) {
                                mOrderView.hideProgress();
                                // An address is shown only when the call succeeded and the address
                                // has a non-empty id. Otherwise the screen keeps whatever
                                // receiveAddress it had, with no message.
                                if (result.code == 0 && result.data != null) {
                                    if (!TextUtils.isEmpty(result.data.getId())) {
                                        receiveAddress = result.data;
                                        mOrderView.showAddress(receiveAddress);
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                L.e(throwable, throwable.getMessage());
                                mOrderView.hideProgress();
                                // A NullPointerException is routed to the view's re-login flow
                                // with its message instead of the generic error.
                                if (throwable instanceof NullPointerException) {
                                    mOrderView.reLogin(throwable.getMessage());
                                } else {
                                    // The generic error is shown only if no delivery times were
                                    // stored. This covers a failure of the time request itself.
                                    // When the times loaded, an address failure stays silent.
                                    if (deliverTimes == null) {
                                        mOrderView.onError("失败,请重试~");
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Fetches delivery times with type "3" and maps the result to its data array. A non-zero code,
     * missing data or an empty array becomes null, which callers treat as failure.
     */
    private Observable<JsonArray> queryDeliverTimeObservable() {
        return suiyigouApi.queryDeliverTime("3").map(new Func1<Result<JsonArray>, JsonArray>() {
            @Override
            public JsonArray call(Result<JsonArray> result) {
                if (result.code == 0 && result.data != null && result.data.size() > 0) {
                    return result.data;
                }
                return null;
            }
        });
    }

    /**
     * 获取配送时间
     */
    @Override
    public void queryDeliverTime() {
        // Reloads delivery times on their own. Unlike start, a null result here keeps the previous
        // deliverTimes instead of clearing it.
        mOrderView.showProgress();
        mOrderView.setSubscriptions(
                queryDeliverTimeObservable().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JsonArray>() {
                            @Override
                            public void onCompleted() {
                                // Progress is hidden on completion or error, not in onNext, so it
                                // stays visible until the stream ends.
                                mOrderView.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mOrderView.hideProgress();
                                mOrderView.onError("失败,请重试~");
                                L.e(e, e.getMessage());
                            }

                            @Override
                            public void onNext(JsonArray result) {
                                if (result == null) {
                                    mOrderView.onError("失败,请重试~");
                                } else {
                                    deliverTimes = result;
                                    mOrderView.showDeliverTime(deliverTimes);
                                }
                            }
                        })
        );

    }

    @Override
    public JsonArray getDeliverTimes() {
        return deliverTimes;
    }

    /**
     * 获取配送费
     */
    @Override
    public void queryDeliverFee() {
        // Without a receiver address the call is a silent no-op and leaves the previous fee and
        // coupon state as they were.
        if (receiveAddress != null) {
            // Clears the coupon choice and the cached coupon list and count, then zeroes fee and
            // distance. A coupon picked for an earlier fee does not carry over, and a failed query
            // leaves fee and distance at 0.
            couponId = "";
            couponList = null;
            couponCount = 0;
            deliverFee = 0;
            deliverDistance = 0;
            mOrderView.queryDeliverFeeStart();
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("type", 3);
            // Sent with coordtype 1, while placeOrder sends coordtype 3 for the same address
            // fields.
            params.put("coordtype", 1);
            params.put("deliverTime", mOrderView.getDeliverTime());
            params.put("receiverAddress", receiveAddress.getAddress());
            params.put("receiverLatitude", receiveAddress.getLatitude());
            params.put("receiverLongitude", receiveAddress.getLongitude());
            PoiInfo poiInfo = mOrderView.getPoiInfo();
            // Sender fields are added only when the view has a selected place. Without it, the
            // request carries only receiver data.
            if (poiInfo != null) {
                params.put("senderAddress", poiInfo.address);
                params.put("senderLatitude", poiInfo.location.latitude);
                params.put("senderLongitude", poiInfo.location.longitude);
            }
            mOrderView.setSubscriptions(
                    suiyigouApi.queryDeliverFee(params)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Result<JsonObject>>() {
                                @Override
                                public void call(Result<JsonObject> result) {
                                    // Only the presence of deliverFee is checked. deliverDistance
                                    // is read from the same object when the code is 0.
                                    if (result.code == 0 && result.data != null && result.data.has("deliverFee")) {
                                        deliverFee = result.data.get("deliverFee").getAsFloat();
                                        deliverDistance = result.data.get("deliverDistance").getAsFloat();
                                        mOrderView.showDeliverFee(deliverFee, deliverDistance);
                                    } else {
                                        mOrderView.queryDeliverFeeFail("获取失败,请重试~");
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    mOrderView.queryDeliverFeeFail("获取失败,请重试~");
                                    L.e(throwable, throwable.getMessage());
                                }
                            })
            );
        }
    }

    @Override
    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    @Override
    public Coupon.Params getCouponParams() {
        return couponParams;
    }

    @Override
    public void queryCoupon() {
        // Skips the lookup when the total is zero or negative, so no coupon request is made before
        // a price is entered.
        if (mOrderView.getTotalPrice() <= 0) {
            return;
        }
        // Cancels a lookup still running, so only the newest total's answer reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mOrderView.queryCouponStart();
        // The inherited coupon parameters get the current total. getCoupon then builds its request
        // from these parameters.
        couponParams.setAmount(mOrderView.getTotalPrice());
        subscription = getCoupon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Coupon>() {
                    @Override
                    public void call(Coupon coupon) {
                        // A null coupon means none applies and is shown as "no coupon", not as an
                        // error.
                        if (coupon == null) {
                            mOrderView.noCoupon();
                        } else {
                            mOrderView.showCoupon(coupon);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.queryCouponError("获取失败,请重试");
                            // On a non-login failure, the cached coupon list and count are cleared
                            // so the getters return no stale coupons.
                            couponList = null;
                            couponCount = 0;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void stop() {
        // Cancels only the coupon lookup. Requests given to the view via setSubscriptions are left
        // to the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public List<Coupon> getCouponList() {
        return couponList;
    }

    @Override
    public int getCouponCount() {
        return couponCount;
    }

    /**
     * 下单
     */
    @Override
    public void placeOrder() {
        // Builds the order from view input and from state gathered earlier: fee and distance from
        // queryDeliverFee, the receiver address, the remark and the coupon id. receiveAddress must
        // be set before this call.
        mOrderView.placeOrderStart();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", 3);
        params.put("coordtype", 3);
        // Tip, fee and distance are sent as they are. With no successful fee query since the last
        // reset, fee and distance go out as 0.
        params.put("tipFee", mOrderView.getTipFee());
        params.put("deliverDistance", deliverDistance);
        params.put("deliverFee", deliverFee);
        params.put("receiverName", mOrderView.getReceiverName());
        params.put("receiverPhone", mOrderView.getReceiverPhone());
        params.put("receiverAddress", receiveAddress.getAddress());
        params.put("receiverLatitude", receiveAddress.getLatitude());
        params.put("receiverLongitude", receiveAddress.getLongitude());
        PoiInfo poiInfo = mOrderView.getPoiInfo();
        if (mOrderView.getPoiInfo() != null) {
            // The sender address is the selected place's address followed directly by the view's
            // detail text, with no separator added.
            params.put("senderAddress", poiInfo.address + mOrderView.getBuyAddressDetail());
            params.put("senderLatitude", poiInfo.location.latitude);
            params.put("senderLongitude", poiInfo.location.longitude);
        }
        params.put("deliverTime", mOrderView.getDeliverTime());
        if (!TextUtils.isEmpty(remark)) {
            params.put("comment", remark);
        }
        ArrayMap<String, String> orderItem = new ArrayMap<>();
        orderItem.put("productName", mOrderView.getProductName());
        // The product name is sent as a single-element item array.
        params.put("orderItem", new Object[]{orderItem});
        params.put("userId", couponParams.getUserId());
        // couponId is empty after a fee query unless setCouponId was called since, and null if
        // neither has run.
        params.put("couponId", couponId);
        mOrderView.setSubscriptions(suiyigouApi.placeOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
                        // As in start, code 401 becomes an error so that TokenFactory.refreshToken
                        // can decide whether to resubmit. On a retry, the same params map is
                        // posted again.
                        if (401 == orderResultResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(orderResultResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return TokenFactory.refreshToken(observable);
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
                        if (e instanceof NullPointerException) {
                            mOrderView.reLogin(e.getMessage());
                        } else {
                            mOrderView.placeOrderError("下单失败，请重试~");
                        }
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        // Success requires code 0 and non-null data. Any other answer passes the
                        // server's message to the view's order-error handler.
                        mOrderView.hideProgress();
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSucess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.message);
                        }
                    }
                })
        );
    }

    @Override
    public Address getReceiveAddress() {
        return receiveAddress;
    }

    @Override
    public void setReceiveAddress(Address receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    @Override
    public float getDeliverFee() {
        return deliverFee;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
