/*
 * Loads the movie screen's data from the movie API and pushes each result to one of four views:
 * life-service entries, showing movies, upcoming movies, cinemas and districts. loadHotFilms runs
 * the whole sequence, showing movies then upcoming movies then cinemas then districts, while
 * loadComingFilms, loadCinemas and loadDistricts each reload one list. All requests share the
 * supplierKey, cityId and districtId state. Successful lists go into four per-supplier caches,
 * which setSupplierKey reads to skip requests. stop, onCityChanged and updateLocation cancel work
 * or empty caches so stale data is not shown.
 */
package com.prilalio.movie;

import static prilalio.common.util.Preconditions.checkNotNull;
import static prilalio.common.util.log.ErrorLogger.logError;
import static rx.android.schedulers.AndroidSchedulers.mainThread;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.District;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;

import com.baidu.location.BDLocation;
import com.prilalio.movie.MovieHomeContract.CinemaListView;
import com.prilalio.movie.MovieHomeContract.ComingFilmView;
import com.prilalio.movie.MovieHomeContract.HotFilmView;
import com.prilalio.movie.MovieHomeContract.LifeServiceView;
import com.prilalio.movie.MovieHomeContract.Presenter;
import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.ComingFilmModel;
import com.prilalio.movie.model.Movie;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Each view except mainView is handed this instance as its presenter. Only the start and chained
 * hot-film subscriptions are held here; the single-list reloads hand theirs to the view through
 * addSubscription.
 */
class MoviePresenterImpl implements Presenter {
    private final LifeServiceView mainView;
    private final HotFilmView hotFilmView;
    private final ComingFilmView comingFilmView;
    private final CinemaListView cinemaView;
    /**
     * Subscription of start(); stop() cancels it.
     */
    private Subscription startSubscription;
    /**
     * Subscription of the full chain built in loadHotFilms; setSupplierKey, onCityChanged and a
     * repeated loadHotFilms cancel it before starting over.
     */
    private Subscription hotFilmSubscription;
    private MovieApi movieApi;
    /**
     * City id as the current supplier knows it, and every request sends it. It is null after
     * onCityChanged until the city's supplier map yields an id; an empty or null value makes
     * setSupplierKey and onCityChanged show the not-available message instead of loading.
     */
    private String cityId;
    /**
     * Supplier the requests go to and the key of every cache below. It starts at "kou", and only
     * setSupplierKey changes it.
     */
    private String supplierKey = "kou";
    /**
     * The four caches are keyed by supplier only, not by city, which is why a city change must
     * empty them all through clear().
     */
    private ArrayMap<String, List<Movie>> hotFilmsCache = new ArrayMap<>(2);
    private ArrayMap<String, ComingFilmModel> comingFilmsCache = new ArrayMap<>(2);
    private ArrayMap<String, List<Cinema>> cinemasCache = new ArrayMap<>(2);
    private ArrayMap<String, List<District>> districtsCache = new ArrayMap<>(2);
    // 地区Id
    private String districtId = null;

    /**
     * Every view argument is checked for null before use, so a missing view fails here rather than
     * inside a later callback.
     */
    MoviePresenterImpl(LifeServiceView mainView, HotFilmView hotFilmView, ComingFilmView comingFilmView, CinemaListView cinemaView) {
        this.mainView = checkNotNull(mainView, "MainView can not be null");
        this.hotFilmView = checkNotNull(hotFilmView, "HotFilmView can not be null");
        this.hotFilmView.setPresenter(this);
        this.comingFilmView = checkNotNull(comingFilmView, "ComingFilmView can not be null");
        this.comingFilmView.setPresenter(this);
        this.cinemaView = checkNotNull(cinemaView, "CinemaView can not be null");
        this.cinemaView.setPresenter(this);
        movieApi = ApiClient.getInstance().createService(MovieApi.class);
    }

    @Override
    public void start() {
        // 显示电影的 loading
        hotFilmView.showProgress();
        // On success the hot-film progress is left showing; only the failure paths hide it here.
        startSubscription = ErrorHelper.fetchLifeModels("dianying")
                .observeOn(mainThread()).subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        handleLifeResult(result);
                    }

                    public void handleLifeResult(Result<List<LifeModel>> result) {
                        // A non-zero code and an empty or null list are handled the same way, by
                        // reporting result.message.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mainView.showLifeServices(result.data);
                        } else {
                            hotFilmView.hideProgress();
                            mainView.onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hotFilmView.hideProgress();
                        mainView.onError(ErrorHelper.getErrorMessage(throwable));
                        // Logging comes after the view update, so the user sees the message even
                        // if logging is slow.
                        logError(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void stop() {
        // Each subscription is cancelled only if still live, then nulled, so calling stop twice is
        // harmless.
        if (startSubscription != null && !startSubscription.isUnsubscribed()) {
            startSubscription.unsubscribe();
            startSubscription = null;
        }
        if (hotFilmSubscription != null && !hotFilmSubscription.isUnsubscribed()) {
            hotFilmSubscription.unsubscribe();
            hotFilmSubscription = null;
        }
        // clear cache
        clear();
    }

    @Override
    public void loadHotFilms() {
        // Cancelling the previous chain keeps two runs from writing into the same views and
        // caches. The field still points at the old subscription until the assignment below.
        if (hotFilmSubscription != null && !hotFilmSubscription.isUnsubscribed()) {
            hotFilmSubscription.unsubscribe();
        }
        hotFilmView.showProgress();
        hotFilmSubscription = movieApi.getShowingMovies(supplierKey, cityId)
                .observeOn(mainThread())
                .doOnNext(new Action1<Result<List<Movie>>>() {
                    @Override
                    public void call(Result<List<Movie>> movieResult) {
                        // The upcoming-film request goes out once this callback has run, whatever
                        // the code or contents of this result.
                        handleHotFilms(movieResult);
                    }

                    public void handleHotFilms(Result<List<Movie>> movieResult) {
                        hotFilmView.hideProgress();
                        if (movieResult.code == 0) {
                            if (!ListUtils.isEmpty(movieResult.data)) {
                                // Only a successful, non-empty list is cached, so setSupplierKey
                                // treats an empty result as not cached and requests again.
                                hotFilmsCache.put(supplierKey, movieResult.data);
                                hotFilmView.showHotFilms(movieResult.data);
                            } else {
                                hotFilmView.showFilmError(movieResult.message);
                            }
                        } else {
                            hotFilmView.onError(movieResult.message);
                        }
                    }
                })
                // 捕获电影列表加载失败
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hotFilmView.hideProgress();
                        hotFilmView.onError(ErrorHelper.getErrorMessage(throwable));
                        logError(throwable, throwable.getMessage());
                    }
                })
                // 电影列表返回之后再请求即将上映列表
                .flatMap(new Func1<Result<List<Movie>>, Observable<ComingFilmModel>>() {
                    @Override
                    public Observable<ComingFilmModel> call(Result<List<Movie>> movieResult) {
                        // The movie result is ignored; the flatMap only sequences the
                        // upcoming-film request after the showing list.
                        return requestComingFilms(movieResult);
                    }

                    public Observable<ComingFilmModel> requestComingFilms(Result<List<Movie>> movieResult) {
                        return movieApi.getComingFilms(supplierKey, cityId)
                                .map(new Func1<Result<JsonObject>, ComingFilmModel>() {
                                    @Override
                                    public ComingFilmModel call(Result<JsonObject> jsonObjectResult) {
                                        return parseComingFilms(jsonObjectResult);
                                    }

                                    public ComingFilmModel parseComingFilms(Result<JsonObject> jsonObjectResult) {
                                        ComingFilmModel comingFilmModel = null;
                                        // A null model is returned when the code is non-zero, data
                                        // is missing or data is JSON null, and showComingResult
                                        // turns that into the not-available message.
                                        if (jsonObjectResult.code == 0 && jsonObjectResult.data != null && !jsonObjectResult.data.isJsonNull()) {
                                            comingFilmModel = new ComingFilmModel();
                                            // The TypeToken keeps the generic element type, which
                                            // a plain ArrayList class would erase, so Gson can
                                            // build ComingFilm objects.
                                            Type comingType = new TypeToken<ArrayList<ComingFilmModel.ComingFilm>>() {
                                            }.getType();
                                            // Either key may be absent and is then left at the
                                            // model's default. A model with neither group is still
                                            // cached, and setSupplierKey later shows it directly
                                            // rather than the error.
                                            if (jsonObjectResult.data.has("filmsGroupByMonth")) {
                                                comingFilmModel.filmsGroupByMonth = GsonUtils.fromJson(jsonObjectResult.data.get("filmsGroupByMonth"), comingType);
                                            }
                                            if (jsonObjectResult.data.has("filmsGroupByDate")) {
                                                comingFilmModel.filmsGroupByDate = GsonUtils.fromJson(jsonObjectResult.data.get("filmsGroupByDate"), comingType);
                                            }
                                            comingFilmsCache.put(supplierKey, comingFilmModel);
                                        }
                                        return comingFilmModel;
                                    }
                                });
                    }
                })
                .observeOn(mainThread())
                .doOnNext(new Action1<ComingFilmModel>() {
                    @Override
                    public void call(ComingFilmModel comingFilmModel) {
                        showComingResult(comingFilmModel);
                    }

                    public void showComingResult(ComingFilmModel comingFilmModel) {
                        // The message appears when the model is null or both groups are empty. One
                        // non-empty group, say three films by date and none by month, is enough to
                        // show the list.
                        if (comingFilmModel == null || (ListUtils.isEmpty(comingFilmModel.filmsGroupByMonth) && ListUtils.isEmpty(comingFilmModel.filmsGroupByDate))) {
                            comingFilmView.showFilmError("该城市暂未开通服务\n请更换服务商重试~");
                        } else {
                            comingFilmView.showComingFilms(comingFilmModel);
                        }
                    }
                })
                // 捕获即将上映列表加载失败
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors raised earlier in the chain also arrive here, so this view
                        // reports a showing-movie failure too.
                        comingFilmView.onError(ErrorHelper.getErrorMessage(throwable));
                        logError(throwable, throwable.getMessage());
                    }
                })
                // 即将上映列表返回之后再请求影院列表
                .flatMap(new Func1<ComingFilmModel, Observable<Result<List<Cinema>>>>() {
                    @Override
                    public Observable<Result<List<Cinema>>> call(ComingFilmModel comingFilmModel) {
                        // The upcoming model is not used; it only orders the cinema request after
                        // the upcoming list.
                        return requestCinemasAfterComing(comingFilmModel);
                    }

                    public Observable<Result<List<Cinema>>> requestCinemasAfterComing(ComingFilmModel comingFilmModel) {
                        // This runs on the main thread because of the observeOn above it, so
                        // touching the view here is allowed.
                        cinemaView.showProgress();
                        return requestCinemas();
                    }
                })
                .observeOn(mainThread())
                .doOnNext(new Action1<Result<List<Cinema>>>() {
                    @Override
                    public void call(Result<List<Cinema>> cinemaResult) {
                        handleCinemas(cinemaResult);
                    }

                    public void handleCinemas(Result<List<Cinema>> cinemaResult) {
                        cinemaView.hideProgress();
                        if (cinemaResult.code == 0) {
                            // A successful but empty list shows result.message through showCity
                            // instead of an error.
                            if (ListUtils.isEmpty(cinemaResult.data)) {
                                cinemaView.showCity(cinemaResult.message);
                            } else {
                                cinemasCache.put(supplierKey, cinemaResult.data);
                                cinemaView.showCinemas(cinemaResult.data);
                            }
                        } else {
                            cinemaView.onError(cinemaResult.message);
                        }
                    }
                })
                // 捕获影院列表加载失败
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // No logging here: the same throwable reaches the final subscriber, which
                        // logs it.
                        cinemaView.hideProgress();
                        cinemaView.onError(ErrorHelper.getErrorMessage(throwable));
                    }
                })
                .flatMap(new Func1<Result<List<Cinema>>, Observable<List<District>>>() {
                    @Override
                    public Observable<List<District>> call(Result<List<Cinema>> listResult) {
                        // The cinema result is not used; the district request always follows it.
                        return chainDistricts(listResult);
                    }

                    public Observable<List<District>> chainDistricts(Result<List<Cinema>> listResult) {
                        return requestDistricts();
                    }
                })
                .subscribe(new Action1<List<District>>() {
                    @Override
                    public void call(List<District> districtList) {
                        // Districts are only cached, not shown; getDistricts reads them later.
                        cacheDistricts(districtList);
                    }

                    public void cacheDistricts(List<District> districtList) {
                        districtsCache.put(supplierKey, districtList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Receives every error of the chain, whichever stage it came from.
                        logError(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void loadComingFilms() {
        comingFilmView.showProgress();
        // The view owns this subscription through addSubscription, so stop() does not cancel it.
        comingFilmView.addSubscription(movieApi.getComingFilms(supplierKey, cityId)
                .map(new Func1<Result<JsonObject>, ComingFilmModel>() {
                    @Override
                    public ComingFilmModel call(Result<JsonObject> jsonObjectResult) {
                        return parseComingFilms(jsonObjectResult);
                    }

                    // Same parsing as in the loadHotFilms chain: null for a failed response,
                    // otherwise a cached model holding whichever groups are present.
                    public ComingFilmModel parseComingFilms(Result<JsonObject> jsonObjectResult) {
                        ComingFilmModel comingFilmModel = null;
                        if (jsonObjectResult.code == 0 && jsonObjectResult.data != null && !jsonObjectResult.data.isJsonNull()) {
                            comingFilmModel = new ComingFilmModel();
                            Type comingType = new TypeToken<ArrayList<ComingFilmModel.ComingFilm>>() {
                            }.getType();
                            if (jsonObjectResult.data.has("filmsGroupByMonth")) {
                                comingFilmModel.filmsGroupByMonth = GsonUtils.fromJson(jsonObjectResult.data.get("filmsGroupByMonth"), comingType);
                            }
                            if (jsonObjectResult.data.has("filmsGroupByDate")) {
                                comingFilmModel.filmsGroupByDate = GsonUtils.fromJson(jsonObjectResult.data.get("filmsGroupByDate"), comingType);
                            }
                            comingFilmsCache.put(supplierKey, comingFilmModel);
                        }
                        return comingFilmModel;
                    }
                })
                .observeOn(mainThread())
                .subscribe(new Subscriber<ComingFilmModel>() {
                    @Override
                    public void onNext(ComingFilmModel comingFilmModel) {
                        showComingFilms(comingFilmModel);
                    }

                    @Override
                    public void onCompleted() {
                        // Progress is hidden on completion, after onNext has already shown the
                        // list or the message.
                        comingFilmView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        comingFilmView.onError(ErrorHelper.getErrorMessage(throwable));
                        logError(throwable, throwable.getMessage());
                    }

                    public void showComingFilms(ComingFilmModel comingFilmModel) {
                        // Same test as in the chained load, so both paths give the same message
                        // for a missing model or two empty groups.
                        if (comingFilmModel == null || (ListUtils.isEmpty(comingFilmModel.filmsGroupByMonth) && ListUtils.isEmpty(comingFilmModel.filmsGroupByDate))) {
                            comingFilmView.showFilmError("该城市暂未开通服务\n请更换服务商重试~");
                        } else {
                            comingFilmView.showComingFilms(comingFilmModel);
                        }
                    }
                }));
    }

    @Override
    public void loadCinemas() {
        // Cinemas are requested with the current districtId, so a district set by updateLocation
        // filters this reload.
        cinemaView.showProgress();
        // Reloads only the cinema list for the current city, district and location.
        cinemaView.addSubscription(requestCinemas()
                .observeOn(mainThread())
                .subscribe(new Subscriber<Result<List<Cinema>>>() {
                    @Override
                    public void onNext(Result<List<Cinema>> cinemaResult) {
                        showCinemas(cinemaResult);
                    }

                    @Override
                    public void onCompleted() {
                        cinemaView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Progress is hidden here as well as in onCompleted, because RxJava calls
                        // only one of the two.
                        cinemaView.hideProgress();
                        cinemaView.onError(ErrorHelper.getErrorMessage(throwable));
                        logError(throwable, throwable.getMessage());
                    }

                    public void showCinemas(Result<List<Cinema>> cinemaResult) {
                        // Same outcome rules as handleCinemas: a non-empty success is cached and
                        // shown, an empty one shows the server message, and any other code goes to
                        // onError.
                        if (cinemaResult.code == 0) {
                            if (ListUtils.isEmpty(cinemaResult.data)) {
                                cinemaView.showCity(cinemaResult.message);
                            } else {
                                cinemasCache.put(supplierKey, cinemaResult.data);
                                cinemaView.showCinemas(cinemaResult.data);
                            }
                        } else {
                            cinemaView.onError(cinemaResult.message);
                        }
                    }
                }));
    }

    /**
     * Refreshes the district cache for the current supplier without showing anything; failures are
     * only logged.
     */
    public void loadDistricts() {
        cinemaView.addSubscription(requestDistricts().subscribe(new Action1<List<District>>() {
            @Override
            public void call(List<District> districtList) {
                cacheDistricts(districtList);
            }

            public void cacheDistricts(List<District> districtList) {
                districtsCache.put(supplierKey, districtList);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                logError(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * Latitude and longitude are sent as null when there is no last location, so the request still
     * goes out without coordinates. BaseApplication.getCurrentUser() must return a user, or this line
     * throws before any request is built.
     */
    private Observable<Result<List<Cinema>>> requestCinemas() {
        // The last known location is read at call time, so each request sends the newest fix, if
        // there is one.
        BDLocation lastLocation = LocationHelper.getInstance().getLastLocation();
        return movieApi.getCinemas(supplierKey, cityId, districtId,
                lastLocation == null ? null : lastLocation.getLatitude(),
                lastLocation == null ? null : lastLocation.getLongitude(),
                null, null, BaseApplication.getCurrentUser().getId());
    }

    /**
     * Maps the region response to its bare list and prepends a "全部" entry with no id. For example,
     * [A, B] becomes [全部, A, B]. An empty list is returned unchanged, and a null list is passed on
     * as null.
     */
    private Observable<List<District>> requestDistricts() {
        return movieApi.getRegions(supplierKey, cityId)
                .map(new Func1<Result<List<District>>, List<District>>() {
                    @Override
                    public List<District> call(Result<List<District>> districtsResult) {
                        return addAllDistrictOption(districtsResult);
                    }

                    public List<District> addAllDistrictOption(Result<List<District>> districtsResult) {
                        if (!ListUtils.isEmpty(districtsResult.data)) {
                            District district = new District();
                            district.setName("全部");
                            // Inserting at index 0 changes the response's own list, so that list
                            // must accept additions.
                            districtsResult.data.add(0, district);
                        }
                        return districtsResult.data;
                    }
                });
    }

    @Override
    public String getSupplier() {
        // Returns the key for the current supplier, which is also the key used for every cache.
        return supplierKey;
    }

    /**
     * Switching supplier resets the district and looks up that supplier's city id. With a valid
     * id, it shows whatever is cached for the new key and requests only what is missing.
     */
    public void setSupplierKey(String supplierKey) {
        if (hotFilmSubscription != null && !hotFilmSubscription.isUnsubscribed()) {
            hotFilmSubscription.unsubscribe();
        }
        this.supplierKey = supplierKey;
        // District ids belong to one supplier, so the old one is dropped before the new supplier's
        // cinemas load.
        districtId = null;
        hotFilmView.showLoading();
        comingFilmView.showLoading();
        cinemaView.showLoading();
        cityId = LocationHelper.getSupplierId("dianying", this.supplierKey);
        if (TextUtils.isEmpty(cityId)) {
            hotFilmView.showFilmError("该城市暂未开通服务\n请更换服务商重试~");
            comingFilmView.showFilmError("该城市暂未开通服务\n请更换服务商重试~");
            cinemaView.showCity("该城市暂未开通服务\n请更换服务商重试~");
        } else {
            // Without cached showing movies the full chain runs and refills all four caches. With
            // them, upcoming films and cinemas are checked one by one.
            List<Movie> movies = hotFilmsCache.get(supplierKey);
            if (ListUtils.isEmpty(movies)) {
                loadHotFilms();
            } else {
                hotFilmView.showHotFilms(movies);
                ComingFilmModel comingFilmModel = comingFilmsCache.get(supplierKey);
                // Only a missing model triggers a request; a cached model with empty groups is
                // shown as it is.
                if (comingFilmModel == null) {
                    loadComingFilms();
                } else {
                    comingFilmView.showComingFilms(comingFilmModel);
                }
                List<Cinema> cinemas = cinemasCache.get(supplierKey);
                if (ListUtils.isEmpty(cinemas)) {
                    loadCinemas();
                } else {
                    cinemaView.showCinemas(cinemas);
                }
            }
        }
    }

    /**
     * Returns the supplier-specific city id.
     */
    @Override
    public String getCityId() {
        return cityId;
    }

    /**
     * Resets every cache and the district, then reads the current supplier's city id out of the
     * city's supplierJson.
     */
    public void onCityChanged(City city) {
        if (hotFilmSubscription != null && !hotFilmSubscription.isUnsubscribed()) {
            hotFilmSubscription.unsubscribe();
        }
        hotFilmView.showLoading();
        comingFilmView.showLoading();
        cinemaView.showLoading();
        // The caches are keyed by supplier only, so lists from the old city would otherwise show
        // up under the new one.
        clear();
        cityId = null;
        // 地区Id置空
        districtId = null;
        if (!TextUtils.isEmpty(city.supplierJson)) {
            // supplierJson must parse to a JSON object mapping supplier keys to city ids. For
            // example, {"kou":"110"} with supplierKey "kou" gives cityId "110". Text that does not
            // parse to an object makes this line throw.
            JsonObject jsonObject = new JsonParser().parse(city.supplierJson).getAsJsonObject();
            if (jsonObject.has(supplierKey)) {
                cityId = jsonObject.get(supplierKey).getAsString();
            }
        }
        if (TextUtils.isEmpty(cityId)) {
            hotFilmView.showFilmError("该城市暂未开通服务\n请更换服务商重试~");
            comingFilmView.showFilmError("该城市暂未开通服务\n请更换服务商重试~");
            cinemaView.showCity("该城市暂未开通服务\n请更换服务商重试~");
        } else {
            // Only the chained load is started, and it fetches upcoming films, cinemas and
            // districts in turn.
            loadHotFilms();
        }
    }

    /**
     * Null until a district request has succeeded for the current supplier, and null again after
     * stop or a city change.
     */
    public List<District> getDistricts() {
        return districtsCache.get(supplierKey);
    }

    /**
     * The new districtId is kept for every later cinema request until the supplier or city
     * changes.
     */
    @Override
    public void updateLocation(String districtId, String districtName) {
        // 改变 districtId
        this.districtId = districtId;
        // Emptying the cinema cache keeps setSupplierKey from showing lists that belonged to the
        // previous district.
        cinemasCache.clear();
        cinemaView.showLoading();
        cinemaView.showLocation(districtName);
        // A null name also tells the main view that loading failed, while the cinema reload below
        // still runs.
        if (districtName == null) {
            mainView.showLifeLoadFailed();
        }
        loadCinemas();
    }

    /**
     * Empties all four per-supplier caches; the subscriptions and the cityId or districtId fields
     * are not touched.
     */
    private void clear() {
        hotFilmsCache.clear();
        comingFilmsCache.clear();
        cinemasCache.clear();
        districtsCache.clear();
    }
}
