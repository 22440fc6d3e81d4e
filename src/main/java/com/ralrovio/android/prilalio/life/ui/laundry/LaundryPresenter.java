/*
 * Drives the laundry screen: start() loads the suppliers of the "xihu" category and hands them to
 * the view, and queryCityGoods() looks up the chosen supplier's city code in suppliersMap and
 * loads that supplier's goods with it. changeSupplier and changeCity update mSupplier or
 * suppliersMap and then run the goods query again. Each new query first cancels the previous one
 * through stop(), so only the newest request can reach the view. All results are observed on the
 * main thread and each one ends in a single view call: goods, no goods, no supplier, or an error
 * message.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.LaundryApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.laundry.LaundryGood;

import java.util.List;

import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Loads the laundry suppliers, then the goods of the chosen supplier for the city code the
 * supplier map gives it (the current city's "xihu" entry, or the default of tidy).
 */
class LaundryPresenter implements LaundryContract.Presenter {

    private final LaundryContract.View mView;
    private final LaundryApi laundryApi;

    /**
     * The supplier whose goods are queried; changeSupplier replaces it and getSupplier reports it.
     */
    private String mSupplier = "tidy";
    /**
     * Maps a supplier to the city code sent with the goods query. It is non-null from the
     * constructor on, but changeCity can leave it empty.
     */
    private ArrayMap<String, String> suppliersMap;
    /**
     * The goods query in flight, if any; the supplier query from start() is never stored here, so
     * stop() does not cancel it.
     */
    private Subscription subscription;

    LaundryPresenter(@NonNull LaundryContract.View view) {
        mView = Preconditions.checkNotNull(view, "LaundryView can not be null");
        // The view gets the presenter before laundryApi and suppliersMap are set, so setPresenter
        // must not start a goods query.
        mView.setPresenter(this);
        laundryApi = BlmRetrofit.get().create(LaundryApi.class);

        City current = LocationHelper.getCurrentCity();
        if (current != null && current.supplier != null && current.supplier.has("xihu")) {
            // Takes the "xihu" object of the current city's supplier JSON, such as {"tidy":"35"},
            // as the supplier-to-code map.
            suppliersMap = GsonUtils.fromJson(current.supplier.get("xihu"), ArrayMap.class);
        }
        // A city with no "xihu" entry (or none at all) falls back to {"tidy":"35"}, so the default
        // supplier "tidy" still resolves to "35".
        if (suppliersMap == null || suppliersMap.isEmpty()) {
            suppliersMap = new ArrayMap<>(1);
            suppliersMap.put("tidy", "35");
        }
    }

    @Override
    public void start() {
        mView.showProgress();
        // The view holds this subscription, and it is not tracked in the subscription field.
        mView.setSubscriptions(NetworkFactory.querySuppliers("xihu")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> listResult) {
                        // A non-zero code and an empty list are both shown as "no supplier" with
                        // the server's message; only the failure paths hide the progress here.
                        if (listResult.code != 0 || ListUtils.isEmpty(listResult.data)) {
                            mView.hideProgress();
                            mView.noSupplier(listResult.message);
                        } else {
                            mView.showSuppliers(listResult.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.hideProgress();
                        mView.noSupplier(NetworkFactory.parseErrorMessage(throwable));
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void changeSupplier(String supplier) {
        mSupplier = supplier;
        queryCityGoods();
    }

    @Override
    public String getSupplier() {
        return mSupplier;
    }

    @Override
    public void changeCity(City city) {
        // city must be non-null. Unlike the constructor, an empty supplierJson gives an empty map
        // with no "tidy" default, so the query that follows reports no goods.
        if (!TextUtils.isEmpty(city.supplierJson)) {
            suppliersMap = GsonUtils.fromJson(city.supplierJson, ArrayMap.class);
        } else {
            suppliersMap = null;
        }
        if (suppliersMap == null) {
            suppliersMap = new ArrayMap<>(0);
        }
        queryCityGoods();
    }

    @Override
    public void queryCityGoods() {
        // Cancel the previous query first so its late results cannot overwrite the new supplier's
        // goods.
        stop();
        String cityCode = suppliersMap.get(mSupplier);
        // If mSupplier has no code for this city, no request is sent; e.g. supplier "tidy" after
        // changeCity to a city without it ends in noCityGoods.
        if (TextUtils.isEmpty(cityCode)) {
            mView.hideProgress();
            mView.noCityGoods();
            return;
        }
        mView.showProgress();
        subscription = laundryApi.queryCityGoods(cityCode, mSupplier)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<LaundryGood>>>() {
                    @Override
                    public void onCompleted() {
                        // Progress is hidden on completion or error, not in onNext.
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        mView.onError(NetworkFactory.parseErrorMessage(e));
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<LaundryGood>> result) {
                        // A non-zero code shows the server message; a success with an empty list
                        // shows the empty state instead.
                        if (result.code != 0) {
                            mView.onError(result.message);
                        } else if (ListUtils.isEmpty(result.data)) {
                            mView.noCityGoods();
                        } else {
                            mView.showCityGoods(result.data);
                        }
                    }
                });
        // The view also keeps this subscription; a later stop() unsubscribes it here as well, and
        // a second unsubscribe does nothing.
        mView.setSubscriptions(subscription);
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Cleared even when already unsubscribed, so a non-null field always means a query was
        // started and not stopped here.
        subscription = null;
    }
}
