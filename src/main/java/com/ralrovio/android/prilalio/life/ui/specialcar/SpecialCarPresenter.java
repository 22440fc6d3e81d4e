/*
 * Presenter for a car-hailing booking screen that loads the car types each channel offers in a
 * city, prices them for a from/to trip, counts nearby cars, fetches coupons and places an order.
 * queryCityCars fills cityCarList and cityId, and once both trip points are set it chains into
 * queryCityCarsPrice; that method writes prices into the list entries and into choicedCar, which
 * the view sets. countCars, queryPromotions and placeOrder then read choicedCar, so a car should
 * be chosen, and priced where an amount matters, before they run. hasCheckdIng is shared by start
 * and placeOrder so the check for an unfinished order normally runs only once. All results are
 * observed on the Android main thread before the view is touched.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.special.CityCar;
import com.ralrovio.android.prilalio.life.model.special.PriceDetail;
import prilalio.common.model.User;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class SpecialCarPresenter implements SpecialCarContract.Presenter {

    /**
     * Receives every result and error; the constructor registers this presenter with it, and most
     * request subscriptions are handed to it through setSubscriptions.
     */
    private final SpecialCarContract.View mSpecialCarView;
    private SpecialCarApi specialCarApi;
    /**
     * Nearby-car count request, kept here so countCars, resetCars and stop can cancel it.
     */
    private Subscription carsSubscription;
    /**
     * Promotions request, cancelled by stop and replaced on each queryPromotions call.
     */
    private Subscription subscription;
    /**
     * Created only for a logged-in user; while it is null, start skips the unfinished-order check
     * and queryPromotions does nothing.
     */
    private Promotions.Params couponParams;

    /**
     * Taken from the "didi" entry of the car list and sent with both the price query and the
     * order; it stays null if no such entry arrives.
     */
    private String cityId;
    private List<CityCar> cityCarList;
    private CityCar.Type choicedCar;
    /**
     * Null means the price query sends no date; a non-empty value also marks the order as a
     * booking.
     */
    private String leaveTime;
    /**
     * Nearby-car count from the last successful countCars; reset to 0 whenever a new count starts
     * or resetCars runs.
     */
    private int cars = 0;
    /**
     * Re-entry guard for queryCityCars, cleared in onNext or onError; countCars and
     * queryCityCarsPrice also check it.
     */
    private boolean isQueryCityCarsIng = false;
    /**
     * Set once an unfinished-order check has returned, whatever its answer, so placeOrder can skip
     * a second check.
     */
    private boolean hasCheckdIng = false;


    /**
     * The coupon parameters get the user id and the fixed order type "zhuanche" here; channel and
     * amount are filled later by queryPromotions.
     */
    SpecialCarPresenter(@NonNull SpecialCarContract.View view) {
        mSpecialCarView = Preconditions.checkNotNull(view, "SpecialCarView can not be null");
        mSpecialCarView.setPresenter(this);
        specialCarApi = BlmRetrofit.get().create(SpecialCarApi.class);
        User u = AppContext.getCurrentUser();
        if (u.isLogin()) {
            couponParams = new Promotions.Params();
            couponParams.userId = u.getId();
            couponParams.orderType = "zhuanche";
        }
    }

    @Override
    public void start() {
        // Asks the server for an unfinished order of the logged-in user and sends the view to
        // payment when the reply carries a non-null "id". On an error only a log is written and
        // hasCheckdIng stays false, so placeOrder will run the check itself.
        if (null != couponParams) {
            mSpecialCarView.setSubscriptions(specialCarApi.queryIng(couponParams.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Result<JsonObject>>() {
                        @Override
                        public void call(Result<JsonObject> result) {
                            hasCheckdIng = true;
                            if (result.code == 0 && null != result.data && result.data.has("id") && !result.data.get("id").isJsonNull()) {
                                mSpecialCarView.goToPay(result.data.get("id").getAsString());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }));
        }
    }

    @Override
    public void stop() {
        // Cancels only the promotions and nearby-car requests; subscriptions passed to the view
        // through setSubscriptions are left to the view.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (null != carsSubscription && !carsSubscription.isUnsubscribed()) {
            carsSubscription.unsubscribe();
            carsSubscription = null;
        }
    }

    @Override
    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    @Override
    public List<CityCar> getCityCarList() {
        return cityCarList;
    }

    @Override
    public CityCar.Type getChoicedCar() {
        return choicedCar;
    }

    @Override
    public void setChoicedCar(CityCar.Type car) {
        this.choicedCar = car;
    }

    @Override
    public void resetCars() {
        if (null != carsSubscription && !carsSubscription.isUnsubscribed()) {
            carsSubscription.unsubscribe();
            carsSubscription = null;
        }
        cars = 0;
    }

    @Override
    public int getCars() {
        return cars;
    }

    @Override
    public void queryCityCars(String cityName) {
        // A second call while a car query is pending returns at once, so repeated taps cannot
        // start parallel loads.
        if (isQueryCityCarsIng) return;
        isQueryCityCarsIng = true;
        mSpecialCarView.showCityCarLoading();
        // The map step returns null when the code is non-zero, the list is empty, or no entry has
        // car types. Otherwise it copies each entry's channel, channelName and shortPinyin into
        // its types, so a chosen type carries what pricing and ordering need. Example: a "didi"
        // entry without types plus a "yidao" entry with two types gives cityId from "didi" and
        // returns the list, because "yidao" has types.
        Subscription cityCarsSubs = specialCarApi.queryCityCars(cityName)
                .map(new Func1<Result<List<CityCar>>, List<CityCar>>() {
                    @Override
                    public List<CityCar> call(Result<List<CityCar>> result) {
                        if (result.code != 0 || ListUtils.isEmpty(result.data)) return null;
                        boolean isUsefull = false;
                        for (CityCar _car : result.data) {
                            if (TextUtils.equals("didi", _car.channel)) {
                                cityId = _car.cityId;
                            }
                            if (ListUtils.isEmpty(_car.carType)) continue;
                            isUsefull = true;
                            for (CityCar.Type _type : _car.carType) {
                                _type.channel = _car.channel;
                                _type.channelName = _car.channelName;
                                _type.shortPinyin = _car.shortPinyin;
                            }
                        }
                        return isUsefull ? result.data : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CityCar>>() {
                    @Override
                    public void onCompleted() {
                        // Runs only after a successful onNext; it goes on to pricing only when
                        // both trip points are chosen and the list is non-empty.
                        if (null == mSpecialCarView.getFromPoiInfo() || null == mSpecialCarView.getToPoiInfo())
                            return;
                        // an unsupported city would otherwise trigger the car query again and again
                        if (ListUtils.isEmpty(cityCarList))
                            return;
                        queryCityCarsPrice();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag here lets a later call retry after a network failure.
                        isQueryCityCarsIng = false;
                        mSpecialCarView.getCityCarError(NetworkFactory.parseErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<CityCar> cityCars) {
                        // A null list from the map step shows "city not supported" instead of the
                        // car list.
                        isQueryCityCarsIng = false;
                        cityCarList = cityCars;
                        if (ListUtils.isEmpty(cityCarList)) {
                            mSpecialCarView.dontSupportCity();
                        } else {
                            mSpecialCarView.showCityCars(cityCarList);
                        }
                    }
                });
        mSpecialCarView.setSubscriptions(cityCarsSubs);
    }

    @Override
    public void queryCityCarsPrice() {
        // With no car list yet, this starts a car query for the from-point's city and returns;
        // that query's onCompleted calls back here once the list and both trip points are present.
        mSpecialCarView.startCountPrice();
        if (ListUtils.isEmpty(cityCarList)) {
            if (!isQueryCityCarsIng) {
                queryCityCars(mSpecialCarView.getFromPoiInfo().city);
            }
            return;
        }
        // Each channel key maps to an array of its type ids; for example a "didi" entry with types
        // "a" and "b" becomes "didi" -> ["a","b"]. Entries without types are left out, and "short"
        // is taken from the first "yidao" entry only.
        ArrayMap<String, Object> params = new ArrayMap<>();
        for (CityCar _car : cityCarList) {
            if (ListUtils.isEmpty(_car.carType)) continue;
            String[] types = new String[_car.carType.size()];
            for (int i = 0, len = types.length; i < len; ++i) {
                types[i] = _car.carType.get(i).getId();
            }
            params.put(_car.channel, types);
            if (TextUtils.equals("yidao", _car.channel) && !params.containsKey("short"))
                params.put("short", _car.shortPinyin);
        }
        if (null != leaveTime)
            params.put("date", leaveTime);
        LatLng _from = mSpecialCarView.getFromPoiInfo().location;
        params.put("lat", _from.latitude);
        params.put("lng", _from.longitude);
        LatLng _to = mSpecialCarView.getToPoiInfo().location;
        params.put("tlat", _to.latitude);
        params.put("tlng", _to.longitude);
        params.put("city_id", cityId);

        // Replies with a non-zero code or no data are dropped by the filter, so the view then gets
        // neither showPrice nor countPriceError.
        Subscription priceSubscription = specialCarApi.queryCityCarsPrice(params)
                .filter(new Func1<Result<JsonObject>, Boolean>() {
                    @Override
                    public Boolean call(Result<JsonObject> jsonArrayResult) {
                        return jsonArrayResult.code == 0 && null != jsonArrayResult.data;
                    }
                })
                .doOnNext(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        // The reply data holds one JSON array of PriceDetail per channel key. Each
                        // type takes the price fields of the first detail with its type id.
                        // choicedCar is matched by its own channel and id rather than by being one
                        // of the list entries, so it gets the price even when it is a separate
                        // object.
                        Type listType = new TypeToken<List<PriceDetail>>() {
                        }.getType();
                        for (CityCar _car : cityCarList) {
                            List<PriceDetail> details = GsonUtils.fromJsonArray(result.data.get(_car.channel), listType);
                            if (ListUtils.isEmpty(details) || ListUtils.isEmpty(_car.carType)) continue;
                            for (CityCar.Type _type : _car.carType) {
                                for (PriceDetail _detail : details) {
                                    if (TextUtils.equals(choicedCar.channel, _car.channel) && TextUtils.equals(choicedCar.id, _detail.typeId)) {
                                        choicedCar.price = _detail.price;
                                        choicedCar.partnerPrice = _detail.partnerPrice;
                                        choicedCar.detail = _detail.detail;
                                    }
                                    if (TextUtils.equals(_type.getId(), _detail.typeId)) {
                                        _type.price = _detail.price;
                                        _type.partnerPrice = _detail.partnerPrice;
                                        _type.detail = _detail.detail;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        // Shows the chosen car's price after every list entry has been updated in
                        // doOnNext.
                        mSpecialCarView.showPrice(choicedCar.price, choicedCar.partnerPrice);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mSpecialCarView.countPriceError(NetworkFactory.parseErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        mSpecialCarView.setSubscriptions(priceSubscription);
    }

    @Override
    public void countCars() {
        // Any earlier count is cancelled and cars reset before the guard, so a stale count is
        // never shown, even when no new count is started.
        if (null != carsSubscription && !carsSubscription.isUnsubscribed()) {
            carsSubscription.unsubscribe();
        }
        cars = 0;
        // Counting waits for the car list to finish loading and for a chosen car, since the
        // request uses the chosen car's channel and the from-point location.
        if (isQueryCityCarsIng || null == choicedCar) return;
        mSpecialCarView.showProgress();
        LatLng _from = mSpecialCarView.getFromPoiInfo().location;
        carsSubscription = specialCarApi.nearbyCars(choicedCar.channel, _from.longitude, _from.latitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Integer>>() {
                    @Override
                    public void call(Result<Integer> result) {
                        // The count comes straight from result.data without checking the result
                        // code.
                        cars = result.data;
                        mSpecialCarView.hideProgress();
                        mSpecialCarView.showCars(cars);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mSpecialCarView.hideProgress();
                        mSpecialCarView.onError("获取附近车辆失败~");
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void queryPromotions() {
        // Channel and amount come from choicedCar, so the coupons match the chosen car's current
        // price from the last price query.
        if (null == couponParams) return;
        mSpecialCarView.startQueryCoupon();
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        couponParams.channel = choicedCar.channel;
        couponParams.amount = choicedCar.price;
        subscription = BlmRetrofit.get().getOrderApi().queryPromotions(couponParams)
                .flatMap(new Func1<Result<Promotions>, Observable<Result<Promotions>>>() {
                    @Override
                    public Observable<Result<Promotions>> call(Result<Promotions> promotionsResult) {
                        return 401 == promotionsResult.code
                                ? Observable.error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(promotionsResult);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Promotions>>() {
                    @Override
                    public void call(Result<Promotions> result) {
                        mSpecialCarView.showPromotions(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException reaching here prompts the view to log in again
                        // with its message; every error is logged.
                        if (throwable instanceof NullPointerException) {
                            mSpecialCarView.reLogin(throwable.getMessage());
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void placeOrder(final User user) {
        mSpecialCarView.placeOrderStart();
        // The chain starts from a single null item so the unfinished-order check can be skipped or
        // run inside the same stream as the order request.
        mSpecialCarView.setSubscriptions(Observable.just(null)
                .flatMap(new Func1<Object, Observable<Result<JsonObject>>>() {
                    @Override
                    public Observable<Result<JsonObject>> call(Object o) {
                        // When a check has already returned, a null result is emitted, which the
                        // map step treats as "no order in progress".
                        return hasCheckdIng ? Observable.<Result<JsonObject>>just(null) : specialCarApi.queryIng(user.getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Result<JsonObject>, Boolean>() {
                    @Override
                    public Boolean call(Result<JsonObject> result) {
                        // Finding an unfinished order sends the view to payment and yields false;
                        // the filter below then ends the chain without placing an order or calling
                        // placeOrderSuccess or placeOrderError.
                        hasCheckdIng = true;
                        boolean noOrderInProgress = true;
                        if (null != result && result.code == 0 && null != result.data && result.data.has("id") && !result.data.get("id").isJsonNull()) {
                            mSpecialCarView.goToPay(result.data.get("id").getAsString());
                            noOrderInProgress = false;
                        }
                        return noOrderInProgress;
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Boolean aBoolean) {
                        // "date" is always put, even when null, while "isBooking" is added only
                        // for a non-empty leaveTime; the trip points are read from the view when
                        // this runs.
                        ArrayMap<String, Object> creatParams = new ArrayMap<>(17);
                        creatParams.put("carTypeId", choicedCar.getId());
                        creatParams.put("channel", choicedCar.channel);
                        creatParams.put("city_id", cityId);
                        creatParams.put("shortPinyin", choicedCar.shortPinyin);
                        creatParams.put("date", leaveTime);
                        if (!TextUtils.isEmpty(leaveTime)) {
                            creatParams.put("isBooking", 1);
                        }
                        PoiInfo fromPoi = mSpecialCarView.getFromPoiInfo();
                        creatParams.put("address", fromPoi.name);
                        creatParams.put("lat", fromPoi.location.latitude);
                        creatParams.put("lng", fromPoi.location.longitude);
                        PoiInfo toPoi = mSpecialCarView.getToPoiInfo();
                        creatParams.put("toAddress", toPoi.name);
                        creatParams.put("tlat", toPoi.location.latitude);
                        creatParams.put("tlng", toPoi.location.longitude);
                        creatParams.put("userId", user.getId());
                        // The display name falls back to the phone number when the nickname is
                        // empty.
                        creatParams.put("name", TextUtils.isEmpty(user.getNickname()) ? user.getPhone() : user.getNickname());
                        creatParams.put("phone", user.getPhone());
                        creatParams.put("userPhone", user.getPhone());
                        return specialCarApi.placeOrder(creatParams);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // A zero code with data counts as success; any other reply shows the
                        // server's message through placeOrderError.
                        if (result.code == 0 && null != result.data) {
                            mSpecialCarView.placeOrderSuccess(result.data);
                        } else {
                            mSpecialCarView.placeOrderError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mSpecialCarView.placeOrderError(NetworkFactory.parseErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                })
        );
    }
}
