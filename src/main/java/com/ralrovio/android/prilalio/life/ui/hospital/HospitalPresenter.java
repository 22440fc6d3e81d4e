/*
 * Loads the hospital list for the current city and the chosen supplier. start requests the
 * suppliers of the guahao category and passes them to the main view. queryCategory requests
 * hospitals with the city name, the area code that suppliersMap gives for mSupplier, and the
 * user's location when known. changeSupplier and changeCity update that shared state, clear the
 * list and query again.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hospital.HospitalEvent;
import prilalio.common.util.Preconditions;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;

import java.util.List;

import prilalio.common.util.log.ErrorLogger;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class HospitalPresenter implements HospitalContract.Presenter {

    private final HospitalContract.View mView;
    private final HospitalContract.MainView mainView;

    /**
     * Key into suppliersMap that selects the area code sent by queryCategory. setSupplier and
     * changeSupplier replace it.
     */
    private String mSupplier = "quyiyuan";

    HospitalPresenter(@NonNull HospitalContract.MainView mainView, @NonNull HospitalContract.View view) {
        this.mainView = Preconditions.checkNotNull(mainView, "HospitalView can not be null");
        mView = Preconditions.checkNotNull(view, "HospitalView can not be null");
        mView.setPresenter(this);

        // The supplier map is the current city's "guahao" entry until changeCity replaces it;
        // without one, the default area code of quyiyuan.
        City current = LocationHelper.getCurrentCity();
        if (current != null && current.supplier != null && current.supplier.has("guahao")) {
            suppliersMap = GsonUtils.fromJson(current.supplier.get("guahao"), ArrayMap.class);
        }
        if (suppliersMap == null || suppliersMap.isEmpty()) {
            suppliersMap = new ArrayMap<>(1);
            suppliersMap.put("quyiyuan", "310000");
        }
    }

    /**
     * Maps a supplier key to an area code. It is never null or empty once the constructor has run,
     * because both the constructor and changeCity fall back to a one-entry map.
     */
    private ArrayMap<String, String> suppliersMap;

    @Override
    public void start() {

        mView.showProgress();

        Subscription subscription = NetworkFactory.querySuppliers("guahao")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> listResult) {
                        // A non-zero code or an empty list hides progress and reports noSupplier
                        // with the server message. On success, progress is left shown and only
                        // showSuppliers is called.
                        if (listResult.code != 0 || ListUtils.isEmpty(listResult.data)) {
                            mView.hideProgress();
                            mainView.noSupplier(listResult.message);
                        } else {
                            mainView.showSuppliers(listResult.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.hideProgress();
                        mainView.noSupplier(NetworkFactory.parseErrorMessage(throwable));
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                });

        mainView.setSubscriptions(subscription);
    }

    @Override
    public void setSupplier(String supplier) {
        // Only records the supplier; unlike changeSupplier, it neither clears the view nor
        // queries.
        mSupplier = supplier;
    }

    @Override
    public String getSupplier() {
        return mSupplier;
    }

    @Override
    public void changeSupplier(String supplier) {
        mSupplier = supplier;
        mView.clear();
        queryCategory();
    }

    @Override
    public void changeCity(City city) {
        // An empty supplierJson keeps the previous map, so a city without supplier data reuses the
        // last city's area codes. The fallback below uses a different area code from the
        // constructor's.
        if (!TextUtils.isEmpty(city.supplierJson)) {
            suppliersMap = GsonUtils.fromJson(city.supplierJson, ArrayMap.class);
        }

        if (suppliersMap == null || suppliersMap.isEmpty()) {
            suppliersMap = new ArrayMap<>(1);
            suppliersMap.put("quyiyuan", "310104");
        }

        mView.clear();
        queryCategory();
    }

    @Override
    public void queryCategory() {
        mView.showProgress();

        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("cityName", mainView.getCityName());
        // get returns null when mSupplier is not a key of the map, and areaCode is then sent as
        // null.
        params.put("areaCode", suppliersMap.get(mSupplier));

        BDLocation location = LocationHelper.getInstance().getLocation();
        // The location is added only when one is known. Capacity 4 covers the city, the area code
        // and both coordinates.
        if (location != null) {
            params.put("userLat", location.getLatitude());
            params.put("userLng", location.getLongitude());
        }

        Subscription subscription = BlmRetrofit.get()
                .getHospitalApi()
                .queryHospitals(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<HospitalEvent>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {

                        mView.hideProgress();

                        mView.onError(NetworkFactory.parseErrorMessage(e));
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<HospitalEvent>> result) {
                        // Code 0 with no hospitals shows the no-data message instead of an empty
                        // list. Any other code reports the server message through onError.
                        if (result.code == 0) {
                            if (ListUtils.isEmpty(result.data)) {
                                mView.showNoData("当前城市尚未有医院入驻\n敬请期待");
                            } else {
                                mView.showCategory(result.data);
                            }
                        } else {
                            mView.onError(result.message);
                        }
                    }
                });

        mView.setSubscriptions(subscription);
    }

}
