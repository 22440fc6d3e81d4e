/*
 * Serves the film's cinema list with an optional district filter. start() issues both requests,
 * and the district list gets a leading entry. setDistrictId only records the choice, so
 * loadCinemas() must run again to apply it. The cinema request is held in subscription and
 * cancelled by stop() or a reload, while the district request is owned by the view through
 * addSubscription.
 */
package com.prilalio.movie;

import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.Result;

import com.baidu.location.BDLocation;
import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.CinemaPlan;

import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.api.ApiClient;
import prilalio.common.util.Preconditions;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.support.ErrorHelper;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.List;

/**
 * Loads the cinema list and the district filter for the view's film, supplier and city.
 */
class CinemaPresenter implements CinemaPlanContract.Presenter {
    /**
     * Null until setDistrictId is called; each loadCinemas() passes it to getFilmCinemas as it
     * stands.
     */
    private String districtId;
    private MovieApi api;
    private final CinemaPlanContract.View2 view;
    private Subscription subscription;

    CinemaPresenter(CinemaPlanContract.View2 view) {
        this.view = Preconditions.checkNotNull(view, "CinemaView can not be null");
        this.view.setPresenter(this);
        this.api = ApiClient.of().createService(MovieApi.class);
    }

    @Override
    public void start() {
        // Both requests start at once, and neither waits for the other.
        loadCinemas();
        loadDistricts();
    }

    @Override
    public void stop() {
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    @Override
    public void loadCinemas() {
        Double lat;
        Double lng;
        // Cancels an in-flight cinema request so an earlier, slower district query cannot
        // overwrite the newer list.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        this.view.showProgress();
        // Without a location fix both coordinates go to the API as null; otherwise both come from
        // the same BDLocation.
        BDLocation location = LocationHelper.getInstance().getLocation();
        if (location == null) {
            lat = null;
        } else {
            lat = Double.valueOf(location.getLatitude());
        }
        if (location == null) {
            lng = null;
        } else {
            lng = Double.valueOf(location.getLongitude());
        }
        this.subscription = this.api.getFilmCinemas(this.view.getFilmId(), this.view.getSupplier(), this.view.getCityId(), this.districtId, lat, lng, BaseApplication.getCurrentUser().getId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Result<List<CinemaPlan>>>() {
            @Override
            public void onCompleted() {
                CinemaPresenter.this.view.hideProgress();
            }

            @Override
            public void onError(Throwable error) {
                CinemaPresenter.this.view.hideProgress();
                CinemaPresenter.this.view.onError(ErrorHelper.getErrorMessage(error));
                ErrorLogger.log(error, error.getMessage());
            }

            @Override
            public void onNext(Result<List<CinemaPlan>> result) {
                handleCinemas(result);
            }

            public void handleCinemas(Result<List<CinemaPlan>> result) {
                // A successful response with an empty list is shown as a load failure, the same as
                // a non-zero code.
                if (result.code != 0 || ListUtils.isEmpty(result.data)) {
                    CinemaPresenter.this.view.showLoadFailed();
                } else {
                    CinemaPresenter.this.view.showCinemas(result.data);
                }
            }
        });
    }

    @Override
    public void loadDistricts() {
        this.view.addSubscription(this.api.getRegions(this.view.getSupplier(), this.view.getCityId()).map(new Func1<Result<List<District>>, List<District>>() {
            @Override
            public List<District> call(Result<List<District>> result) {
                // The leading entry has only its name set. It is added only on code 0 with a
                // non-empty list, by inserting into result.data in place. On a non-zero code the
                // raw data is still returned and is shown, without that entry, if it is non-empty.
                if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                    District item = new District();
                    item.setName("全部");
                    result.data.add(0, item);
                }
                return result.data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<District>>() {
            @Override
            public void call(List<District> districts) {
                handleDistricts(districts);
            }

            public void handleDistricts(List<District> districts) {
                if (!ListUtils.isEmpty(districts)) {
                    CinemaPresenter.this.view.showDistricts(districts);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // District errors are only logged; the view gets no error message and no progress
                // change.
                ErrorLogger.log(error, error.getMessage());
            }
        }));
    }

    @Override
    public void setDistrictId(String id) {
        this.districtId = id;
    }
}
