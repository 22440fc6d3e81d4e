/*
 * Loads hotel lists for the list view and keeps one query map that every request shares.
 * searchHotels fills that map from a HotelParams, working out defaults and the city id off the
 * main thread, then fetches. reloadHotels refetches with whatever the map holds, and
 * fetchHotelList takes the page index from the view before each call. Results come back on the
 * main thread as hotels, an unsupported-city message or an error text. stop cancels the reload
 * request and drops the map, so the presenter is not used again after it.
 */
package com.prilalio.hotel;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.FileUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.app.BaseApplication;

import com.prilalio.hotel.api.HotelApi;
import com.prilalio.hotel.contract.HotelListPresenter;
import com.prilalio.hotel.contract.HotelListView;
import com.prilalio.hotel.model.Hotel;
import com.prilalio.hotel.model.HotelParams;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class HotelListPresenterImpl implements HotelListPresenter {

    private final HotelListView view;

    private HotelApi hotelApi;

    /**
     * Holds only the request started by reloadHotels; searchHotels hands its subscription to the
     * view instead.
     */
    private Subscription subscription;

    /**
     * Shared request parameters. PageSize 20 is set once in the constructor. Keys added by a
     * search are never removed except by stop, so later reloads and pages reuse the same filters.
     */
    private ArrayMap<String, Object> queryParams = new ArrayMap<>();

    HotelListPresenterImpl(HotelListView view) {
        this.view = view;
        this.view.setPresenter(this);
        hotelApi = ApiClient.of().createService(HotelApi.class);
        queryParams.put("PageSize", 20);
    }

    @Override
    public void start() {
        // On the first start the map holds only PageSize, plus the PageIndex that fetchHotelList
        // adds, so this load carries no city, date or location.
        view.showLoading();
        reloadHotels();
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        queryParams.clear();
        // After stop the map is null, so start, searchHotels and reloadHotels cannot run again on
        // this instance, and getQueryParams returns null.
        queryParams = null;
    }

    @Override
    public void searchHotels(final HotelParams params) {
        view.showLoading();

        // The callable runs on the io scheduler because it may read and parse a city list from the
        // app assets. It fills params and queryParams as side effects and emits null, which only
        // triggers the flatMap below.
        view.showItems(
                Single.fromCallable(new Callable<Object>() {    // 以抽离的形式拼装查询参数
                    @Override
                    public Object call() throws Exception {
                        // 如果城市名为空,取定位城市
                        if (TextUtils.isEmpty(params.cityName)) {
                            params.cityName = LocationHelper.getInstance().getCityName();
                        }
                        // 如果旅游渠道指定为空,定为携程
                        if (TextUtils.isEmpty(params.channel)) {
                            params.channel = "ctrip";
                        }
                        // 如果酒店查询参数不存在城市Id,从本地城市数据中按城市名查找
                        if (TextUtils.isEmpty(params.cityId)) {
                            // The asset name is the channel plus a suffix chosen by
                            // isInternational, so the default channel on a domestic search reads
                            // "ctrip_geo". The first city whose name equals cityName supplies
                            // cityId. With no match or an empty list, cityId stays empty.
                            String cacheKey = params.isInternational ? (params.channel + "_guoji") : (params.channel + "_geo");
                            String assetData = FileUtils.readAssetFile(BaseApplication.getInstance(), cacheKey);
                            ArrayList<City> citys = GsonUtils.fromJsonWithType(assetData, new TypeToken<ArrayList<City>>() {
                            }.getType());
                            if (!ListUtils.isNullOrEmpty(citys)) {
                                final int citySize = citys.size();
                                for (int i = 0; i < citySize; i++) {
                                    City city = citys.get(i);
                                    if (TextUtils.equals(params.cityName, city.name)) {
                                        params.cityId = city.id;
                                        break;
                                    }
                                }
                            }
                        }

                        queryParams.put("ArrivalDate", params.arrivalDate); //入住时间
                        queryParams.put("DepartureDate", params.departureDate);  //离店时间

                        queryParams.put("channel", params.channel); //查询渠道
                        // CityId is written even when it is still empty, so the key is present
                        // after any search.
                        queryParams.put("CityId", params.cityId);  //城市编号

                        // 实时定位数据
                        if (params.bdLocation == null) {
                            // DistanceType is 1 without a location and 0 with one, and lat and lng
                            // are added only in the second case.
                            queryParams.put("DistanceType", 1);
                        } else {
                            queryParams.put("lat", params.bdLocation.getLatitude());
                            queryParams.put("lng", params.bdLocation.getLongitude());
                            queryParams.put("DistanceType", 0);
                        }

                        // 搜索词
                        if (!TextUtils.isEmpty(params.keywords)) {
                            queryParams.put("QueryText", params.keywords);
                        }

                        // 星级筛选
                        if (!TextUtils.isEmpty(params.starRate)) {
                            queryParams.put("StarRate", params.starRate);
                        }
                        // 价格筛选
                        if (params.lowRate > 0) {
                            // HighRate is sent only together with a positive LowRate. A LowRate of
                            // 0 leaves both out, whatever HighRate holds.
                            queryParams.put("LowRate", params.lowRate);
                            queryParams.put("HighRate", params.highRate);
                        }
                        return null;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .flatMapObservable(new Func1<Object, Observable<List<Hotel>>>() {
                            // With neither a location nor a cityId no request is made. A null list
                            // is emitted instead, so onNext can show the unsupported-city message.
                            @Override
                            public Observable<List<Hotel>> call(Object obj) {
                                // 有定位或城市编号时才查询
                                return (params.bdLocation == null && TextUtils.isEmpty(params.cityId)) ?
                                        Observable.<List<Hotel>>just(null) : fetchHotelList();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<Hotel>>() {
                            @Override
                            public void onNext(List<Hotel> hotels) {
                                // 既无定位也无城市编号时,提示不支持当前所选城市
                                if (params.bdLocation == null && TextUtils.isEmpty(params.cityId)) {
                                    view.showEmptyMessage("供应商不支持当前所选城市\n请切换供应商/城市重试~");
                                } else {
                                    view.showHotels(hotels);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                view.hideLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                view.hideLoading();
                                // The same city check decides the error path, so a failure with no
                                // location and no cityId still shows the unsupported-city message
                                // rather than the error text.
                                if (params.bdLocation == null && TextUtils.isEmpty(params.cityId)) {
                                    view.showEmptyMessage("供应商不支持当前所选城市\n请切换供应商/城市重试~");
                                } else {
                                    view.onError(ErrorHelper.getErrorMessage(e));
                                }
                                ErrorLogger.log(e, e.getMessage());
                            }
                        }));
    }

    @Override
    public ArrayMap<String, Object> getQueryParams() {
        return queryParams;
    }

    @Override
    public void reloadHotels() {
        // A reload still in flight is cancelled so only the newest result reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = fetchHotelList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Hotel>>() {
                    @Override
                    public void onNext(List<Hotel> hotels) {
                        // 列表为空时,若既无城市编号也无定位信息,提示不支持当前所选城市
                        if (ListUtils.isNullOrEmpty(hotels)) {
                            // An empty or null result is shown as an empty list when the map has a
                            // CityId or lat key, and otherwise as the unsupported-city message.
                            // Only the presence of the key is checked, not its value.
                            if (queryParams.containsKey("CityId")
                                    || queryParams.containsKey("lat")) {
                                view.showHotels(hotels);
                            } else {
                                view.showEmptyMessage("供应商不支持当前所选城市\n请切换供应商/城市重试~");
                            }
                        } else {
                            view.showHotels(hotels);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                });
    }

    private Observable<List<Hotel>> fetchHotelList() {
        // The page index is read from the view on every call, so reloadHotels and searchHotels
        // both request whatever page the view reports next.
        queryParams.put("PageIndex", view.getNextPage());
        return hotelApi.queryHotels(queryParams)
                .map(new Func1<Result<JsonObject>, List<Hotel>>() {
                    @Override
                    public List<Hotel> call(Result<JsonObject> result) {
                        // A non-zero code or missing data becomes a null list rather than an
                        // error, so callers see it in onNext. Otherwise the "hotels" element is
                        // parsed into Hotel objects.
                        return result.code == 0 && result.data != null ?
                                GsonUtils.fromJsonElementWithType(result.data.get("hotels"), new TypeToken<ArrayList<Hotel>>() {
                                }.getType()) : null;
                    }
                });
    }
}
