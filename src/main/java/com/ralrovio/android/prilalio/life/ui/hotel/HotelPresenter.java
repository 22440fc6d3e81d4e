/*
 * Builds a hotel search request map and passes the resulting hotel list to the view. The
 * constructor seeds a page size of 20. setParams fills the map off the main thread from a
 * HotelParams object, looking up a missing city id in a bundled asset list, then runs the search.
 * queryHotels reruns the search with whatever the map holds, for example for another page. Each
 * request records the view's current page index in the map, and results arrive on the main thread.
 * stop cancels the tracked request and drops the map, so it must be the last call.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.Hotel;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Retrieves hotel data and updates the hotel view as required.
 */
class HotelPresenter implements HotelContract.Presenter {

    private final HotelContract.View mHotelView;
    /**
     * Request map shared by every search. setParams only adds or overwrites keys, so a key set by
     * an earlier call, such as CityId or lat, stays in place when a later call does not supply it.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Holds only the request started by queryHotels. The request started by setParams is handed to
     * the view instead.
     */
    private Subscription subscription;

    HotelPresenter(@NonNull HotelContract.View hotelView) {
        mHotelView = hotelView;
        mHotelView.setPresenter(this);
        params.put("PageSize", 20);
    }

    @Override
    public void start() {
        mHotelView.showProgress();
        queryHotels();
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        params.clear();
        // After this, getParams returns null, so the presenter must not be started or queried
        // again.
        params = null;
    }

    @Override
    public void setParams(final HotelParams hotelParams) {
        mHotelView.showProgress();
        // The callable fills in defaults and the map on an io thread before any request is built.
        // The whole subscription is handed to the view to manage.
        mHotelView.setSubscriptions(Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (TextUtils.isEmpty(hotelParams.cityName)) {
                    // An empty city name falls back to the city reported by the location service,
                    // and an empty channel falls back to "elong".
                    hotelParams.cityName = LocationService.getInstance().getLocationCity();
                }
                if (TextUtils.isEmpty(hotelParams.channel)) {
                    hotelParams.channel = "elong";
                }
                // Runs only when no id was supplied. The isInternational flag picks the channel's
                // asset file, and the file is scanned for an exact name match. The first match
                // supplies the id; with no match, cityId stays empty.
                if (TextUtils.isEmpty(hotelParams.cityId)) {
                    String fileName;
                    if (hotelParams.isInternational) {
                        fileName = "hotel/" + hotelParams.channel + "_guoji";
                    } else {
                        fileName = "hotel/" + hotelParams.channel + "_geo";
                    }
                    ArrayList<City> cities = (ArrayList) GsonUtils.fromArray(ResourceUtils.readFileFromAssets(AppContext.getInstance(), fileName), new TypeToken<ArrayList<City>>() {}.getType());
                    if (!ListUtils.isEmpty(cities)) {
                        for (int i = 0, size = cities.size(); i < size; i++) {
                            City city = cities.get(i);
                            if (TextUtils.equals(hotelParams.cityName, city.name)) {
                                hotelParams.cityId = city.id;
                                break;
                            }
                        }
                    }
                }
                params.put("ArrivalDate", hotelParams.arrivalDate);
                params.put("DepartureDate", hotelParams.departureDate);
                params.put("channel", hotelParams.channel);
                if (!TextUtils.isEmpty(hotelParams.cityId)) {
                    params.put("CityId", hotelParams.cityId);
                }
                // Without a location the map gets DistanceType 1. With a location it gets lat, lng
                // and DistanceType 0.
                if (hotelParams.bdLocation == null) {
                    params.put("DistanceType", 1);
                } else {
                    params.put("lat", hotelParams.bdLocation.getLatitude());
                    params.put("lng", hotelParams.bdLocation.getLongitude());
                    params.put("DistanceType", 0);
                }
                if (!TextUtils.isEmpty(hotelParams.keywords)) {
                    params.put("QueryText", hotelParams.keywords);
                }
                if (!TextUtils.isEmpty(hotelParams.starRate)) {
                    params.put("StarRate", hotelParams.starRate);
                }
                // A price range is sent only when lowRate is above zero. highRate is then sent as
                // given, even if it is zero.
                if (hotelParams.lowRate > 0) {
                    params.put("LowRate", hotelParams.lowRate);
                    params.put("HighRate", hotelParams.highRate);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).flatMapObservable(new Func1<Object, Observable<List<Hotel>>>() {
            @Override
            public Observable<List<Hotel>> call(Object o) {
                // With neither a location nor a resolved city id, no request is made. A single
                // null list is emitted instead, so onNext shows the no-data message.
                return hotelParams.bdLocation == null && TextUtils.isEmpty(hotelParams.cityId) ? Observable.<List<Hotel>>just(null) : queryHotelsObservable();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Hotel>>() {
            @Override
            public void onCompleted() {
                mHotelView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                mHotelView.hideProgress();
                // The same check as in onNext separates an unsupported city from a request
                // failure; only a failure is reported through onError.
                if (hotelParams.bdLocation == null && TextUtils.isEmpty(hotelParams.cityId)) {
                    mHotelView.showNoData("\u4f9b\u5e94\u5546\u4e0d\u652f\u6301\u5f53\u524d\u6240\u9009\u57ce\u5e02\n\u8bf7\u5207\u6362\u4f9b\u5e94\u5546/\u57ce\u5e02\u91cd\u8bd5~");
                } else {
                    mHotelView.onError(NetworkFactory.parseErrorMessage(e));
                }
                L.e(e, e.getMessage());
            }

            @Override
            public void onNext(List<Hotel> hotels) {
                if (hotelParams.bdLocation == null && TextUtils.isEmpty(hotelParams.cityId)) {
                    mHotelView.showNoData("\u4f9b\u5e94\u5546\u4e0d\u652f\u6301\u5f53\u524d\u6240\u9009\u57ce\u5e02\n\u8bf7\u5207\u6362\u4f9b\u5e94\u5546/\u57ce\u5e02\u91cd\u8bd5~");
                } else {
                    mHotelView.showHotels(hotels);
                }
            }
        }));
    }

    @Override
    public ArrayMap<String, Object> getParams() {
        return this.params;
    }

    @Override
    public void queryHotels() {
        // Cancels the previous request first, so a response for an older page cannot arrive after
        // a newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = queryHotelsObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Hotel>>() {
            @Override
            public void onCompleted() {
                mHotelView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                mHotelView.hideProgress();
                mHotelView.onError(NetworkFactory.parseErrorMessage(e));
                L.e(e, e.getMessage());
            }

            @Override
            public void onNext(List<Hotel> hotels) {
                if (ListUtils.isEmpty(hotels)) {
                    // An empty result with neither CityId nor lat in the map means no city or
                    // location was sent, so the no-data message is shown. Otherwise the empty list
                    // goes to the view as a normal result.
                    if (!params.containsKey("CityId") && !params.containsKey("lat")) {
                        mHotelView.showNoData("\u4f9b\u5e94\u5546\u4e0d\u652f\u6301\u5f53\u524d\u6240\u9009\u57ce\u5e02\n\u8bf7\u5207\u6362\u4f9b\u5e94\u5546/\u57ce\u5e02\u91cd\u8bd5~");
                    } else {
                        mHotelView.showHotels(hotels);
                    }
                } else {
                    mHotelView.showHotels(hotels);
                }
            }
        });
    }

    private Observable<List<Hotel>> queryHotelsObservable() {
        // The page index is read from the view each time the request is built, so every call sends
        // the view's current page.
        params.put("PageIndex", mHotelView.getPageIndex());
        return BlmRetrofit.get().getHotelApi().queryHotels(params).map(new Func1<Result<JsonObject>, List<Hotel>>() {
            @Override
            public List<Hotel> call(Result<JsonObject> result) {
                // Only a result with code 0 and non-null data gives a list, parsed from its
                // "hotels" member. Any other result emits null rather than an error.
                return (result.code == 0 && result.data != null) ? (List) GsonUtils.fromArray(result.data.get("hotels"), new TypeToken<ArrayList<Hotel>>() {}.getType()) : null;
            }
        });
    }

}
