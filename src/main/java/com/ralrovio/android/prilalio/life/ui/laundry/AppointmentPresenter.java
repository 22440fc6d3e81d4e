/*
 * Drives the laundry appointment screen with RxJava. start loads the user's first saved address,
 * queryDate checks that this address is served and then loads bookable times, and placeOrder posts
 * the order. The chosen address lives in receiveAddress, set by start or setReceiveAddress;
 * queryDate and placeOrder both read it, so it must be set before they run. Results are delivered
 * to the View on the main thread. The start and placeOrder subscriptions are handed to the View
 * through setSubscriptions, while the date query is held here and cancelled by stop.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.LaundryApi;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import prilalio.common.util.Preconditions;

import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class AppointmentPresenter implements AppointmentContract.Presenter{

    private final AppointmentContract.View mOrderView;

    private LaundryApi laundryApi;

    private Address receiveAddress;
    /**
     * Holds only the date query's subscription; it doubles as an in-flight guard, so queryDate
     * starts no second request while one is still running.
     */
    private Subscription subscription;

    AppointmentPresenter(@NonNull AppointmentContract.View orderView) {
        this.mOrderView = Preconditions.checkNotNull(orderView,"AppointmentView can not be null");
        // Hands this presenter to the view, which is how the view gets its presenter reference.
        mOrderView.setPresenter(this);
        this.laundryApi = BlmRetrofit.get().create(LaundryApi.class);
    }

    @Override public void start() {
        mOrderView.showProgress();
        // Latitude and longitude are sent as 0.0 rather than a real location.
        mOrderView.setSubscriptions(BlmRetrofit.get()
                .create(UserApi.class)
                .queryFirstAddress(AppContext.getCurrentUser().getId(), 0.0, 0.0)
                .flatMap(new Func1<Result<Address>, Observable<Result<Address>>>() {
                    @Override public Observable<Result<Address>> call(Result<Address> result) {
                        // A 401 result is turned into an error so that retryWhen sees it.
                        // NetworkFactory.refreshToken receives the error stream, and the address
                        // query is resubscribed each time the observable it returns emits.
                        return 401 == result.code ?
                                Observable.<Result<Address>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override public Observable<?> call(
                            Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Address>>() {
                    @Override public void call(Result<Address> result) {
                        // An address counts only with code 0, non-null data and a non-empty id;
                        // for example, code 0 with an empty id falls through to the no-address
                        // branch.
                        if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.id)) {
                            receiveAddress = result.data;
                            mOrderView.showAddress(receiveAddress);
                        } else {
                            //提示用户选择收货地址
                            mOrderView.hideProgress();
                            mOrderView.noAddress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        mOrderView.hideProgress();
                        // A NullPointerException is treated as a lost session and sends the user
                        // to log in again; any other failure is shown as no address.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        }else {
                            mOrderView.noAddress();
                        }

                        ErrorLogger.e(throwable,throwable.getMessage());
                    }
                }));
    }

    @Override
    public Address getReceiveAddress() {
        return receiveAddress;
    }

    @Override
    public void setReceiveAddress(Address receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    @Override public void queryDate() {
        // Skips the call while a previous date query is still subscribed; after it completes,
        // errors or is stopped, a new query may start. receiveAddress must already be set, because
        // its fields are read here without a null check.
        if (subscription == null || subscription.isUnsubscribed()) {
            mOrderView.showProgress();
            ArrayMap<String,Object> params = new ArrayMap<>(6);
            // cityCode is filled from countyId, the same value that is later passed to
            // queryCityTime.
            params.put("cityCode",receiveAddress.countyId);
            params.put("cityName",receiveAddress.city);
            params.put("address",receiveAddress.address);
            params.put("latitude",receiveAddress.latitude);
            params.put("longitude",receiveAddress.longitude);
            params.put("channel","tidy");

            subscription = laundryApi.checkService(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Result<JsonObject>, Boolean>() {
                        @Override
                        public Boolean call(Result<JsonObject> result) {
                            boolean success = false;
                            // Service is confirmed only when code is 0 and data carries a true
                            // success flag; a missing flag counts as not served.
                            if(result.code == 0 && result.data != null && result.data.has("success") && result.data.get("success").getAsBoolean()){
                                success = true;
                            }else {
                                mOrderView.checkServiceError("您选择的城市不在服务范围内，换个地址试试吧。");
                            }

                            return success;
                        }
                    })
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean aBoolean) {
                            return aBoolean;
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<Result<JsonArray>>>() {
                        @Override
                        public Observable<Result<JsonArray>> call(Boolean aBoolean) {
                            return laundryApi.queryCityTime(receiveAddress.countyId, "tidy");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Result<JsonArray>>() {

                        @Override public void onCompleted() {
                            mOrderView.hideProgress();
                        }

                        @Override public void onError(Throwable e) {
                            // Network or parsing failures show a message extracted by
                            // NetworkFactory and are logged.
                            mOrderView.onError(NetworkFactory.parseErrorMessage(e));
                            ErrorLogger.e(e, e.getMessage());
                        }

                        @Override public void onNext(Result<JsonArray> result) {
                            // A non-zero code or null data shows the server's message instead of
                            // the times.
                            if (result.code == 0 && result.data != null) {
                                mOrderView.showDateTime(result.data);
                            } else {
                                mOrderView.onError(result.message);
                            }
                        }
                    });
        }
    }

    @Override public void stop() {
        // Only the date query is cancelled; nulling the field also lets the guard in queryDate
        // pass on the next call.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override public void placeOrder() {
        // The view is told first, before the request parameters are built.
        mOrderView.placeOrderStart();
        ArrayMap<String,Object> params = new ArrayMap<>(6);
        params.put("channel","tidy");
        params.put("userId", AppContext.getCurrentUser().getId());
        params.put("userPhone", AppContext.getCurrentUser().getPhone());
        // contact carries the whole Address object, and appointDatetime carries the view's date
        // string; both are read at the moment of the call.
        params.put("contact",receiveAddress);
        params.put("appointDatetime",mOrderView.getDate());
        String remark = mOrderView.getRemark();
        // message is sent only for a non-empty remark; a null or empty remark leaves the key out.
        if(!TextUtils.isEmpty(remark)){
            params.put("message",remark);
        }
        mOrderView.setSubscriptions(laundryApi.createOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        // This is the same 401-to-error step as in start, so an expired token goes
                        // through refreshToken and the createOrder request is resubscribed.
                        return 401 == result.code ?
                                Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override public Observable<?> call(
                            Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override public void call(Result<OrderResult> result) {
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSuccess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.code,result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        // A NullPointerException again leads to reLogin; other failures report
                        // code -1 with a message parsed from the throwable.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        }else {
                            mOrderView.placeOrderError(-1,NetworkFactory.parseErrorMessage(throwable));
                        }

                        ErrorLogger.e(throwable,throwable.getMessage());
                    }
                }));
    }
}
