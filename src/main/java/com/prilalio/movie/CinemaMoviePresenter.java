/*
 * Drives one cinema's schedule screen. start() fetches films and cinema details in one JSON
 * response, keeps the parsed Cinema for getCinema() and passes the film list to the view.
 * selectDate() fetches date tabs for the view's film. Callbacks run on the Android main thread and
 * report progress and errors to the view. stop() cancels only the selectDate request and the
 * refresh timer, because the start() request is handed to the view's addSubscription.
 */
package com.prilalio.movie;

import android.os.CountDownTimer;

import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.support.ErrorHelper;

import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.MoviePlan;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

class CinemaMoviePresenter implements MoviePlanContract.Presenter {
    /**
     * Set as a side effect of start()'s mapping. It stays null until a response with code 0 and
     * non-null data arrives, and is never null after that.
     */
    private Cinema cinema;
    private CountDownTimer countDownTimer;
    /**
     * Holds only the selectDate() request, so stop() or a new selection can cancel it.
     */
    private Subscription subscription;
    private final MoviePlanContract.View2 view;
    private MovieApi api;

    CinemaMoviePresenter(MoviePlanContract.View2 view) {
        this.view = Preconditions.checkNotNull(view, "CinemaMovieView can not be null");
        this.view.setPresenter(this);
        this.api = ApiClient.of().createService(MovieApi.class);
    }

    @Override
    public void start() {
        this.view.showProgress();
        // The mapper runs before observeOn, so it executes on the API observable's thread. A
        // non-zero result.code yields a null list instead of an error, so that case reaches
        // onNext, not onError.
        this.view.addSubscription(this.api.getCinemaFilms(this.view.getCinemaId(), this.view.getSupplier()).map(new Func1<Result<JsonObject>, List<MoviePlan>>() {
            @Override
            public List<MoviePlan> call(Result<JsonObject> result) {
                List<MoviePlan> moviePlans;
                if (result.code == 0 && (moviePlans = toMoviePlans(result)) != null) {
                    return moviePlans;
                }
                return null;
            }

            public List<MoviePlan> toMoviePlans(Result<JsonObject> result) {
                if (result.data != null) {
                    // cinema is replaced only when cinemaInfo is present. Otherwise an earlier
                    // Cinema is kept, and the null check below supplies an empty one on the first
                    // load.
                    if (result.data.has("cinemaInfo")) {
                        CinemaMoviePresenter.this.cinema = GsonUtils.fromJson(result.data.get("cinemaInfo"), Cinema.class);
                    }
                    if (CinemaMoviePresenter.this.cinema == null) {
                        CinemaMoviePresenter.this.cinema = new Cinema();
                    }
                    if (result.data.has("films")) {
                        return (List) GsonUtils.fromJsonType(result.data.get("films"), new TypeToken<ArrayList<MoviePlan>>() {
                        }.getType());
                    }
                    return null;
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<MoviePlan>>() {
            @Override
            public void onCompleted() {
                CinemaMoviePresenter.this.view.hideProgress();
            }

            @Override
            public void onError(Throwable error) {
                CinemaMoviePresenter.this.view.hideProgress();
                CinemaMoviePresenter.this.view.onError(ErrorHelper.getErrorMessage(error));
                ErrorLogger.log(error, error.getMessage());
            }

            @Override
            public void onNext(List<MoviePlan> list) {
                handleMovies(list);
            }

            public void handleMovies(List<MoviePlan> result) {
                if (ListUtils.isEmpty(result)) {
                    CinemaMoviePresenter.this.view.showEmpty();
                } else {
                    CinemaMoviePresenter.this.view.showMovies(result);
                }
            }
        }));
    }

    @Override
    public void stop() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    @Override
    public void selectDate(final int position) {
        // Drops a still-running date request so its late result cannot replace the newer
        // selection's dates.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        this.view.showProgress();
        // position is not sent to the API; the closure echoes it to view.showDates along with the
        // fetched dates.
        this.subscription = this.api.getMoviePlans(this.view.getCinemaId(), this.view.getFilmId(), this.view.getSupplier()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<List<MoviePlan.MovieDate>>>() {
            @Override
            public void onCompleted() {
                CinemaMoviePresenter.this.view.hideProgress();
            }

            @Override
            public void onError(Throwable error) {
                CinemaMoviePresenter.this.view.hideProgress();
                CinemaMoviePresenter.this.view.onError(ErrorHelper.getErrorMessage(error));
                ErrorLogger.log(error, error.getMessage());
            }

            @Override
            public void onNext(Result<List<MoviePlan.MovieDate>> data) {
                handleDates(data);
            }

            // result.data is forwarded whatever result.code is, so a failed response can reach
            // showDates with null data.
            public void handleDates(Result<List<MoviePlan.MovieDate>> result) {
                CinemaMoviePresenter.this.view.showDates(result.data, position);
            }
        });
    }

    @Override
    public void scheduleRefresh() {
        // Repeated calls debounce: a running timer is cancelled and restarted, so only the last
        // call within 400 ms fires. For example, calls at 0 ms and 300 ms give one
        // view.scheduleRefresh() near 700 ms.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        } else {
            this.countDownTimer = new CountDownTimer(400, 400) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    CinemaMoviePresenter.this.view.scheduleRefresh();
                }
            };
        }
        this.countDownTimer.start();
    }

    @Override
    public Cinema getCinema() {
        return this.cinema;
    }
}
