/*
 * Drives the order-booking screen on behalf of a DaiJiaView. The constructor registers the
 * presenter with the view, and start loads service types and, for a logged-in user, looks for an
 * ongoing order. The view supplies the chosen map point for driver lookups and order creation, and
 * the channel set by the view goes with both. Results come back on the main thread and go to the
 * view's show methods. Most subscriptions are handed to the view through addSubscription, while
 * the nearby-driver request is held here so a newer lookup or stop can cancel it.
 */
package com.prilalio.daijia;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.daijia.api.DaijiaApi;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.List;

class DaiJiaPresenterImpl implements DaiJiaContract.DaiJiaPresenter {

    private final DaiJiaContract.DaiJiaView view;

    /**
     * Holds only the nearby-driver request; other requests go to the view's subscriptions.
     */
    private Subscription subscription;

    /**
     * True while service types are loading; requestNearbyDrivers reads it to avoid starting a
     * second load.
     */
    private boolean loadingServices = false;
    private String channel;//代驾厂商id
    private DaijiaApi api;

    DaiJiaPresenterImpl(DaiJiaContract.DaiJiaView view) {
        this.view = Preconditions.checkNotNull(view, "DaiJiaView can not be null");
        // The presenter is passed to the view before the API service is created, so nothing the
        // view triggers during onSuccess may use api.
        this.view.onSuccess(this);
        api = ApiClient.getInstance().createService(DaijiaApi.class);
    }

    @Override
    public void start() {
        loadServiceTypes();
        User user = BaseApplication.getCurrentUser();
        // The ongoing-order check runs only for a logged-in user, since it queries by user id.
        if (user.isLogin()) {//判断有无正在进行中的订单
            checkOngoingOrder(user);
        }
    }

    @Override
    public void stop() {
        // Cancels only the pending nearby-driver request; requests registered through
        // view.addSubscription are left to the view.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void loadServiceTypes() {
        loadingServices = true;
        Subscription subscription = ErrorHelper.fetchLifeModels("daijia").
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        // An empty list counts as failure, so code 0 with zero items shows the
                        // error with the server message. The loading flag is cleared in both
                        // handlers so a later driver request can retry.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            view.showServiceTypes(result.data);
                        } else {
                            view.showServiceTypesError(result.message);
                        }
                        loadingServices = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        loadingServices = false;
                        view.showServiceTypesError(ErrorHelper.getErrorMessage(t));
                        ErrorLogger.log(t, t.getMessage());
                    }
                });
        view.addSubscription(subscription);

    }

    @Override
    public void requestNearbyDrivers() {
        // Progress shows first; when no channel is chosen and no load is running, the call reloads
        // service types instead and returns without querying drivers.
        view.showProgress();
        if (channel == null && !loadingServices) {
            loadServiceTypes();
            return;
        }
        // A previous lookup still in flight is cancelled so only the newest location's drivers
        // reach the view.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        final PoiInfo selectedPoi = view.getPoiInfo();
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Coordinates come from the view's selected point and are tagged as Baidu coordinates.
        params.put("latitude", selectedPoi.location.latitude);
        params.put("longitude", selectedPoi.location.longitude);
        params.put("channel", channel);
        params.put("gpsType", "baidu");
        subscription = api.getDrivers(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonObject>>() {
            @Override
            public void onCompleted() {
                // Progress hides on completion or error, not in onNext, so it stays visible until
                // the stream ends.
                view.hideProgress();
            }

            @Override
            public void onError(Throwable t) {
                view.hideProgress();
                view.onError("获取附近司机失败");
                ErrorLogger.log(t, t.getMessage());
            }

            @Override
            public void onNext(Result<JsonObject> result) {
                handleNearbyDrivers(result);
            }

            public void handleNearbyDrivers(Result<JsonObject> result) {
                // A non-zero code or missing data reports the server message through onError.
                if (result.code == 0 && result.data != null) {
                    view.showNearbyDrivers(result.data);
                } else {
                    view.onError(result.message);
                }
            }
        });
    }

    @Override
    public void createOrder(User user, String phone) {
        view.showOrderLoading();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        PoiInfo place = view.getPoiInfo();
        // The address sent is the place's address with its name appended directly, e.g. address "X
        // Road 1" and name "Mall" give "X Road 1Mall".
        params.put("address", place.address + place.name);
        params.put("latitude", place.location.latitude);
        params.put("longitude", place.location.longitude);
        params.put("channel", channel);
        params.put("customerUserId", user.getId());
        params.put("userPhone", user.getPhone());
        params.put("os", "android");
        params.put("udid", DeviceIdStore.getDeviceId());
        params.put("gpsType", "baidu");
        Subscription subscription = api.createOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(final Result<OrderResult> result) {
                        // A 401 result is turned into an error so the retryWhen below, through
                        // ErrorHelper.handleErrorRetry, receives it as a failure; other codes pass
                        // through unchanged.
                        if (401 == result.code) {
                            // Token 失效
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        } else {
                            return Observable.just(result);
                        }
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> errors) {
                        return ErrorHelper.handleErrorRetry(errors);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        handleOrderResult(result);
                    }

                    public void handleOrderResult(Result<OrderResult> result) {
                        // Code 0 with data shows the created order; any other result reports the
                        // server message.
                        if (result.code == 0 && result.data != null) {
                            view.showOrderCreated(result.data);
                        } else {
                            view.showOrderFailed(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // A NullPointerException shows its raw message through showErrorMessage;
                        // all other errors go to showOrderFailed with ErrorHelper's message.
                        if (t instanceof NullPointerException) {
                            view.showErrorMessage(t.getMessage());
                        } else {
                            view.showOrderFailed(ErrorHelper.getErrorMessage(t));
                        }
                    }
                });
        view.addSubscription(subscription);
    }

    public void checkOngoingOrder(User user) {
        Subscription subscription = api.getOngoingOrders(user.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        handleOngoingOrder(result);
                    }

                    public void handleOngoingOrder(Result<OrderResult> result) {
                        // Only a result with a non-empty order id is shown. No ongoing order
                        // leaves the screen as it was, and failures are only logged.
                        if (result.code == 0 && result.data != null
                                && !TextUtils.isEmpty(result.data.getId())) {
                            view.showOrderStatus(result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        ErrorLogger.log(t, t.getMessage());
                    }
                });
        view.addSubscription(subscription);
    }
}
