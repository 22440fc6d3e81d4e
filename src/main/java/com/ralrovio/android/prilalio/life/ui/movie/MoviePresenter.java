/*
 * Loads what the movie home screen shows for the chosen supplier: the supplier list, showing
 * films, cinemas and districts, and feeds them to three views. suppliersMap maps each supplier
 * code to the city id that supplier uses, and every request sends mSupplier together with that id.
 * Films, cinemas and districts are cached per supplier in three maps, so changeSupplier can redraw
 * from the cache and fetch only what is missing. changeCity and stop empty all caches, and
 * changeDistrict empties only the cinema cache. queryData chains the three fetches into one
 * subscription, while single cinema and district fetches hand their subscriptions to the cinema
 * view.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class MoviePresenter implements MovieContract.Presenter {

    private final MovieContract.MainView mainView;
    private final MovieContract.HotFilmView hotFilmView;
    private final MovieContract.CinemaView cinemaView;
    /**
     * mainSubscription is the supplier-list request from start, and querySubscription is the film,
     * cinema and district chain from queryData. stop cancels both.
     */
    private Subscription mainSubscription;
    private Subscription querySubscription;
    /**
     * This is the current supplier code. It keys the three caches and is looked up in suppliersMap
     * to get the city id.
     */
    private String mSupplier = "kou";
    private ArrayMap<String, List<Movie>> movieMap = new ArrayMap<>(2);
    private ArrayMap<String, List<Cinema>> cinemaMap = new ArrayMap<>(2);
    private ArrayMap<String, List<District>> districtMap = new ArrayMap<>(2);
    /**
     * Maps supplier code to city id for the current city. changeCity replaces it, and clear()
     * empties it in place.
     */
    private ArrayMap<String, String> suppliersMap;
    /**
     * This is the district filter for cinema queries. It is reset to null when the supplier or the
     * city changes and is set by changeDistrict.
     */
    private String districtId = null;

    MoviePresenter(@NonNull MovieContract.MainView mainView,
                   @NonNull MovieContract.HotFilmView hotFilmView,
                   @NonNull MovieContract.CinemaView cinemaView) {
        this.mainView = AndroidUtils.checkNotNull(mainView, "MainView can not be null");
        this.hotFilmView = AndroidUtils.checkNotNull(hotFilmView, "HotFilmView can not be null");
        this.hotFilmView.setPresenter(this);
        this.cinemaView = AndroidUtils.checkNotNull(cinemaView, "CinemaView can not be null");
        this.cinemaView.setPresenter(this);
        // The map starts from the suppliers that LocationService holds for "dianying", the same
        // key start() sends when it queries suppliers.
        suppliersMap = LocationService.getSuppliers("dianying");
    }

    @Override
    public void start() {
        hotFilmView.showProgress();
        // On success the supplier list goes to mainView and the film progress stays visible.
        // Progress is hidden only on failure, whether that is an empty or non-zero result or a
        // thrown error.
        mainSubscription = NetworkFactory.querySuppliers("dianying")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> listResult) {
                        if (listResult.code == 0 && !ListUtils.isEmpty(listResult.data)) {
                            mainView.showSuppliers(listResult.data);
                        } else {
                            hotFilmView.hideProgress();
                            mainView.onError(listResult.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hotFilmView.hideProgress();
                        mainView.onError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void stop() {
        // Both requests are cancelled and their fields nulled, then all caches and the supplier
        // map are emptied. Lookups by supplier return null until changeCity refills suppliersMap.
        if (mainSubscription != null && !mainSubscription.isUnsubscribed()) {
            mainSubscription.unsubscribe();
            mainSubscription = null;
        }
        if (querySubscription != null && !querySubscription.isUnsubscribed()) {
            querySubscription.unsubscribe();
            querySubscription = null;
        }
        clear();
    }

    @Override
    public void queryData() {
        // Any chain still running is cancelled, so two film chains never write the caches or the
        // views at the same time.
        if (querySubscription != null && !querySubscription.isUnsubscribed()) {
            querySubscription.unsubscribe();
        }
        hotFilmView.showProgress();
        // One chain loads films, then cinemas, then districts. mSupplier is read each time a step
        // runs; changeSupplier cancels the chain before switching supplier.
        querySubscription = BlmRetrofit.get().getMovieApi()
                .queryShowingFilms(mSupplier, suppliersMap.get(mSupplier))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<Movie>>>() {
                    @Override
                    public void call(Result<List<Movie>> listResult) {
                        // Films are cached only when the list is non-empty, keyed by the supplier
                        // that is current when the reply arrives. An empty list shows noMovie and
                        // leaves the cache untouched.
                        hotFilmView.hideProgress();
                        if (listResult.code == 0) {
                            if (ListUtils.isEmpty(listResult.data)) {
                                hotFilmView.noMovie(listResult.message);
                            } else {
                                movieMap.put(mSupplier, listResult.data);
                                hotFilmView.showMovies(listResult.data);
                            }
                        } else {
                            hotFilmView.onError(listResult.message);
                        }
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hotFilmView.hideProgress();
                        hotFilmView.onError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                }).flatMap(new Func1<Result<List<Movie>>, Observable<Result<List<Cinema>>>>() {
                    @Override
                    public Observable<Result<List<Cinema>>> call(Result<List<Movie>> listResult) {
                        // This step runs for any film reply, including a non-zero code or an empty
                        // list; only a thrown error skips it. Such an error also reaches the
                        // cinema doOnError below, so both views show it.
                        cinemaView.showProgress();
                        return getCinemas();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Result<List<Cinema>>>() {
                    // The second observeOn keeps cinema handling on the main thread, whatever
                    // thread getCinemas delivers on.
                    @Override
                    public void call(Result<List<Cinema>> listResult) {
                        cinemaView.hideProgress();
                        if (listResult.code == 0) {
                            if (ListUtils.isEmpty(listResult.data)) {
                                cinemaView.noCinema(listResult.message);
                            } else {
                                cinemaMap.put(mSupplier, listResult.data);
                                cinemaView.showCinemas(listResult.data);
                            }
                        } else {
                            cinemaView.onError(listResult.message);
                        }
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        cinemaView.hideProgress();
                        cinemaView.onError(NetworkFactory.parseErrorMessage(throwable));
                    }
                }).flatMap(new Func1<Result<List<Cinema>>, Observable<List<District>>>() {
                    @Override
                    public Observable<List<District>> call(Result<List<Cinema>> listResult) {
                        // Districts load after cinemas for any cinema reply. A district failure is
                        // only logged and never shown.
                        return getDistricts();
                    }
                }).subscribe(new Action1<List<District>>() {
                    @Override
                    public void call(List<District> districts) {
                        // districtMap is filled only here and in queryDistricts. The stored list
                        // is null when the reply had no data.
                        districtMap.put(mSupplier, districts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void queryCinemas() {
        // Unlike queryData, this fetch does not store cinemas in cinemaMap. After changeDistrict
        // the cache therefore stays empty, and a later changeSupplier fetches cinemas again.
        // Progress is hidden on completion or on error.
        cinemaView.showProgress();
        cinemaView.setSubscriptions(getCinemas()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Cinema>>>() {
                    @Override
                    public void onCompleted() {
                        cinemaView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cinemaView.hideProgress();
                        cinemaView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<Cinema>> cinemaListResult) {
                        if (cinemaListResult.code == 0) {
                            if (ListUtils.isEmpty(cinemaListResult.data)) {
                                cinemaView.noCinema(cinemaListResult.message);
                            } else {
                                cinemaView.showCinemas(cinemaListResult.data);
                            }
                        } else {
                            cinemaView.onError(cinemaListResult.message);
                        }
                    }
                }));

    }

    @Override
    public void queryDistricts() {
        // There is no observeOn here, because the callback only writes districtMap and never
        // touches a view.
        cinemaView.setSubscriptions(getDistricts().subscribe(new Action1<List<District>>() {
            @Override
            public void call(List<District> districts) {
                districtMap.put(mSupplier, districts);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                L.e(throwable, throwable.getMessage());
            }
        }));
    }

    @Override
    public Observable<Result<List<Cinema>>> getCinemas() {
        // The location is read at call time. Without a fix, latitude and longitude are sent as
        // null, and districtId is null after a supplier or city change.
        BDLocation location = LocationService.getInstance().getLocation();
        return BlmRetrofit.get().getMovieApi()
                .queryCinema(mSupplier, suppliersMap.get(mSupplier), districtId
                        , location == null ? null : location.getLatitude(), location == null ? null :
                                location.getLongitude(), null, null)
                ;
    }

    @Override
    public Observable<List<District>> getDistricts() {
        return BlmRetrofit.get().getMovieApi()
                .queryDistrict(mSupplier, suppliersMap.get(mSupplier))
                .map(new Func1<Result<List<District>>, List<District>>() {
                    @Override
                    public List<District> call(Result<List<District>> listResult) {
                        // For a non-empty list, a District with only a name set is inserted at
                        // index 0, changing the reply's list in place. Null or empty data is
                        // returned as is. Example: [A, B] becomes [that entry, A, B].
                        if (!ListUtils.isEmpty(listResult.data)) {
                            District district = new District();
                            district.setName("全部");
                            listResult.data.add(0, district);
                        }
                        return listResult.data;
                    }
                });
    }

    @Override
    public String getSupplier() {
        return mSupplier;
    }

    @Override
    public void changeSupplier(String channel) {
        // The running chain must be cancelled before mSupplier changes, because its callbacks key
        // the caches by mSupplier at the moment they run.
        if (querySubscription != null && !querySubscription.isUnsubscribed()) {
            querySubscription.unsubscribe();
        }
        mSupplier = channel;
        districtId = null;
        hotFilmView.onChange();
        cinemaView.onChange();
        String cityId = suppliersMap.get(channel);
        // A supplier without a city id shows the unavailable message in both views and fetches
        // nothing.
        if (TextUtils.isEmpty(cityId)) {
            hotFilmView.noMovie("该城市暂未开通服务\n请更换服务商重试~");
            cinemaView.noCinema("该城市暂未开通服务\n请更换服务商重试~");
        } else {
            // Cached films are shown directly, and cinemas are fetched only if none are cached;
            // with no cached films the full chain runs. Example: films cached for "zzw" with
            // cinemaMap emptied by changeDistrict leads to showMovies and then queryCinemas.
            List<Movie> movies = movieMap.get(channel);
            if (ListUtils.isEmpty(movies)) {
                queryData();
            } else {
                hotFilmView.showMovies(movies);
                List<Cinema> cinemas = cinemaMap.get(channel);
                if (ListUtils.isEmpty(cinemas)) {
                    queryCinemas();
                } else {
                    cinemaView.showCinemas(cinemas);
                }
            }
        }
    }

    @Override
    public String getCityId() {
        return suppliersMap.get(mSupplier);
    }

    @Override
    public void changeCity(City city) {
        // clear() empties suppliersMap in place. If city.supplierJson is empty, the map is still
        // empty below and the two default suppliers are used.
        clear();
        districtId = null;
        if (!TextUtils.isEmpty(city.supplierJson)) {
            // The JSON is parsed into a raw ArrayMap; a null or empty result also falls back to
            // the defaults.
            suppliersMap = GsonUtils.fromJson(city.supplierJson, ArrayMap.class);
        }
        if (suppliersMap == null || suppliersMap.isEmpty()) {
            suppliersMap = new ArrayMap<>(2);
            suppliersMap.put("kou", "53");
            suppliersMap.put("zzw", "shanghai");
        }
        hotFilmView.onChange();
        cinemaView.onChange();
        queryData();
    }

    @Override
    public List<District> getDistrictList() {
        // This is null until a district reply for the current supplier has arrived.
        return districtMap.get(mSupplier);
    }

    @Override
    public void changeDistrict(String districtId) {
        this.districtId = districtId;
        // Every supplier's cached cinemas are dropped, not just the current supplier's.
        cinemaMap.clear();
        cinemaView.onChange();
        queryCinemas();
    }

    /**
     * stop and changeCity call this. suppliersMap is emptied in place, not replaced.
     */
    private void clear() {
        movieMap.clear();
        cinemaMap.clear();
        districtMap.clear();
        if (suppliersMap != null) {
            suppliersMap.clear();
        }
    }
}
