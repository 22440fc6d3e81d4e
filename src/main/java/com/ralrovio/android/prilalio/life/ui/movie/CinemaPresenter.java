/*
 * Drives a list of cinemas showing a movie, filtered by city and an optional district, and fills
 * the district picker. start fires both requests. queryCinemaPlans keeps its subscription in a
 * field so that each new query, and stop, cancels the previous one. setDistrictId only stores the
 * filter; it takes effect on the next queryCinemaPlans call.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.CinemaPlan;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class CinemaPresenter implements CinemaContract.Presenter {

    private final CinemaContract.View mCinemaView;
    /**
     * Only the cinema-plans request is tracked here; the district request is handed to the view
     * instead.
     */
    private Subscription subscription;
    /**
     * Current district filter. It stays null until setDistrictId is called and is sent as-is in
     * the request.
     */
    private String districtId;

    @SuppressWarnings("all")
    CinemaPresenter(@NonNull CinemaContract.View cinemaView) {
        mCinemaView = AndroidUtils.checkNotNull(cinemaView, "CinemaView can not be null");
        mCinemaView.setPresenter(this);
    }

    @Override
    public void start() {
        queryCinemaPlans();
        queryDistricts();
    }

    @Override
    public void stop() {
        // The field is set to null only when it was still subscribed; an already-finished
        // subscription stays referenced.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void queryCinemaPlans() {
        // Cancelling the earlier request keeps a slow response for an old district from
        // overwriting the newer list.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mCinemaView.showProgress();
        // Without a location fix, latitude and longitude are sent as null, so the query runs
        // without coordinates.
        final BDLocation location = LocationService.getInstance().getLocation();
        subscription = BlmRetrofit.get().getMovieApi()
                .queryCinemaPlans(mCinemaView.getSupplier(), mCinemaView.getCityId(), districtId,
                        location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude(), mCinemaView.getMovieId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<List<CinemaPlan>>>() {
                    @Override
                    public void onCompleted() {
                        mCinemaView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCinemaView.hideProgress();
                        mCinemaView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<CinemaPlan>> cinemaPlans) {
                        // A non-zero code is treated like an empty list, and both show noCinemas.
                        if (cinemaPlans.code == 0 && !ListUtils.isEmpty(cinemaPlans.data)) {
                            mCinemaView.showCinemaPlans(cinemaPlans.data);
                        } else {
                            mCinemaView.noCinemas();
                        }
                    }
                });
    }

    @Override
    public void queryDistricts() {
        // This local variable shadows the field, so the district request never cancels or is
        // cancelled by the plans request.
        Subscription subscription = BlmRetrofit.get().getMovieApi()
                .queryDistrict(mCinemaView.getSupplier(), mCinemaView.getCityId())
                .map(new Func1<Result<List<District>>, List<District>>() {

                    @Override
                    public List<District> call(Result<List<District>> result) {
                        // On success, a name-only "All" entry is inserted at position 0 of the
                        // server's own list. No id is set on it, so choosing it yields whatever
                        // District's default id is.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            District all = new District();
                            all.setName("全部");
                            result.data.add(0, all);
                        }
                        // On a non-zero code, data is returned unchanged; the subscriber then
                        // skips it if it is empty or null.
                        return result.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<District>>() {
                    @Override
                    public void call(final List<District> districtList) {
                        if (!ListUtils.isEmpty(districtList)) {
                            mCinemaView.setDistricts(districtList);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; the picker is left as it was, and no error
                        // reaches the view.
                        L.e(throwable, throwable.getMessage());
                    }
                });
        mCinemaView.setSubscriptions(subscription);
    }


    @Override
    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }


}
