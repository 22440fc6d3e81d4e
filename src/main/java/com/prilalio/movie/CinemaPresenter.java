package com.prilalio.movie;

import prilalio.common.model.District;
import prilalio.common.model.Result;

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

import e.c.b_2;
import e.c.f;
import e.k;
import e.l;

import java.util.List;

/**
 * Loads the cinema list and the district filter for the view's date, city and sort type.
 */
class CinemaPresenter implements CinemaPlanContract.Presenter {
    private String districtId;
    private MovieApi api;
    private final CinemaPlanContract.View2 view;
    private l subscription;

    CinemaPresenter(CinemaPlanContract.View2 view) {
        this.view = Preconditions.checkNotNull(view, "CinemaView can not be null");
        this.view.onSuccess(this);
        this.api = ApiClient.of().createService(MovieApi.class);
    }

    /**
     * Cinemas and districts are fetched independently, and only the cinema request is tracked for
     * cancellation.
     */
    @Override
    public void start() {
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

    /**
     * Uses the current districtId, so call setDistrictId first to filter. A still-running earlier
     * load is dropped so only the latest filter's results reach the view.
     */
    @Override
    public void loadCinemas() {
        Double lat;
        Double lng;
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        this.view.showProgress();
        BDLocation location = LocationHelper.getInstance().getLocation();
        // Without a location fix, lat and lng are both sent as null, leaving the server to fall
        // back to other ordering.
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
        this.subscription = this.api.getCinemas(this.view.getDate(), this.view.getCityId(), this.view.getSortType(), this.districtId, lat, lng, BaseApplication.getUser().getId()).b(e.a.b.a_2.KB()).b(new k<Result<List<CinemaPlan>>>() {
            @Override
            public void nw() {
                CinemaPresenter.this.view.hideProgress();
            }

            @Override
            public void f(Throwable error) {
                CinemaPresenter.this.view.hideProgress();
                CinemaPresenter.this.view.onError(ErrorHelper.getErrorMessage(error));
                ErrorLogger.log(error, error.getMessage());
            }

            @Override
            public void aK(Result<List<CinemaPlan>> result) {
                handleCinemas(result);
            }

            public void handleCinemas(Result<List<CinemaPlan>> result) {
                // A nonzero code or an empty list both show the failure state.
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
        // The district subscription is owned by the view, not by stop.
        this.view.addSubscription(this.api.getDistricts(this.view.getCityId(), this.view.getSortType()).c(new f<Result<List<District>>, List<District>>() {
            @Override
            public List<District> call(Result<List<District>> result) {
                // Prepends an entry named "全部" with no id, so choosing it clears the district
                // filter. It is only added when the server returned at least one district.
                if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                    District item = new District();
                    item.setName("全部");
                    result.data.add(0, item);
                }
                return result.data;
            }
        }).b(e.a.b.a_2.KB()).a(new b_2<List<District>>() {
            @Override
            public void call(List<District> districts) {
                handleDistricts(districts);
            }

            // If the list is empty, the districts are not shown. Errors are only logged, and the
            // screen stays usable without the filter.
            public void handleDistricts(List<District> districts) {
                if (!ListUtils.isEmpty(districts)) {
                    CinemaPresenter.this.view.showDistricts(districts);
                }
            }
        }, new b_2<Throwable>() {
            @Override
            public void call(Throwable error) {
                ErrorLogger.log(error, error.getMessage());
            }
        }));
    }

    @Override
    public void setDistrictId(String id) {
        this.districtId = id;
    }
}
