/*
 * Loads the screening schedule for one cinema and movie and hands it to the view. It also
 * debounces item-selection changes. start and queryMovieDate each fetch plans through the movie
 * API. They prune expired showtimes in doOnNext before observeOn moves delivery to the main
 * thread, then report progress, data or errors to the view. Each subscription goes to the view
 * through setSubscriptions. The only state held here is the debounce timer, which stop cancels.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.MoviePlan;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.Iterator;
import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class CinemaMoviePresenter implements CinemaMovieContract.Presenter {

    private final CinemaMovieContract.View mCinemaMovieView;
    /**
     * Pending debounce timer for onItemSelectChange; it is null when nothing is pending, and both
     * onFinish and stop reset it to null.
     */
    private CountDownTimer mTimer;

    @SuppressWarnings("all")
    CinemaMoviePresenter(@NonNull CinemaMovieContract.View cinemaMovieView) {
        mCinemaMovieView = AndroidUtils.checkNotNull(cinemaMovieView, "CinemaMovieView can not be null");
        // Registers itself with the view as soon as it is built, so the view can call start
        // without further wiring.
        mCinemaMovieView.setPresenter(this);
    }

    @Override
    public void start() {
        mCinemaMovieView.showProgress();
        final String movieId = mCinemaMovieView.getMovieId();
        // The request depends on the view's supplier, its cinema's id and endbuyDate, and the
        // movie id, all read once when start is called.
        Subscription subscription = BlmRetrofit.get().getMovieApi()
                .queryCinemaFilm(mCinemaMovieView.getSupplier(), mCinemaMovieView.getCinema().getId(),
                        mCinemaMovieView.getCinema().endbuyDate, movieId)
                .doOnNext(
                        new Action1<Result<List<MoviePlan>>>() {
                            @Override
                            public void call(Result<List<MoviePlan>> data) {
                                // This runs before observeOn, and it edits the received lists in
                                // place, so onNext gets the already-pruned data.
                                if (data.data != null && !ListUtils.isEmpty(data.data)) {
                                    MoviePlan plan = null;
                                    // With a movie id, the plan whose id matches is used; if none
                                    // matches, plan stays null and nothing is pruned. Without an
                                    // id, the first plan is taken.
                                    if (!TextUtils.isEmpty(movieId)) {
                                        for (MoviePlan moviePlan : data.data) {
                                            if (TextUtils.equals(movieId, moviePlan.id)) {
                                                plan = moviePlan;
                                                break;
                                            }
                                        }
                                    } else {
                                        plan = data.data.get(0);
                                    }
                                    if (plan != null && !ListUtils.isEmpty(plan.movieDate)) {
                                        // Only the first MovieDate of the chosen plan is pruned;
                                        // later dates and other plans are passed on unchanged.
                                        MoviePlan.MovieDate date = plan.movieDate.get(0);
                                        List<MoviePlan.Plan> plans = date.plan;
                                        final int size = ListUtils.getSize(plans);
                                        if (size > 0) {
                                            // drop expired plans, but always keep the last three
                                            int index = 0;
                                            for (Iterator<MoviePlan.Plan> it = plans.iterator(); it.hasNext(); ) {
                                                MoviePlan.Plan plan1 = it.next();
                                                // Because index is incremented before the test, only
                                                // the first size - 4 entries are ever examined. For
                                                // size 10, entries 1 to 6 are checked and the loop
                                                // stops at the seventh, so the final four are never
                                                // removed. For size 4 or less, it breaks at once.
                                                if (++index < size - 3) {
                                                    if (plan1.isExpire) {
                                                        // Removing through the iterator is required, since
                                                        // removing from plans directly during the loop would
                                                        // fail the iteration.
                                                        it.remove();
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<List<MoviePlan>>>() {
                    @Override
                    public void onCompleted() {
                        mCinemaMovieView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError ends the stream without onCompleted, so the progress indicator
                        // has to be hidden here as well.
                        mCinemaMovieView.hideProgress();
                        mCinemaMovieView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<MoviePlan>> plans) {
                        if (!ListUtils.isEmpty(plans.data)) {
                            mCinemaMovieView.showCinemaMovie(plans.data);
                        } else {
                            // An empty or null data list goes to noData instead of
                            // showCinemaMovie.
                            mCinemaMovieView.noData();
                        }
                    }
                });
        // The subscription is not stored in this presenter; the view holds it, and stop does not
        // unsubscribe it.
        mCinemaMovieView.setSubscriptions(subscription);
    }

    @Override
    public void stop() {
        // Cancelling here keeps a pending debounce from calling the view after the presenter is
        // stopped.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The index is not sent to the server; it only passes through to showMovieDate so the view
     * knows which slot the dates belong to.
     */
    @Override
    public void queryMovieDate(final int index) {
        mCinemaMovieView.showProgress();
        Subscription subscription = BlmRetrofit.get().getMovieApi()
                .queryMoiveDate(mCinemaMovieView.getSupplier(), mCinemaMovieView.getCinema().getId(), mCinemaMovieView.getCinema().endbuyDate, mCinemaMovieView.getMovieId())
                .doOnNext(new Action1<Result<List<MoviePlan.MovieDate>>>() {
                    @Override
                    public void call(Result<List<MoviePlan.MovieDate>> data) {
                        if (data.data != null && !ListUtils.isEmpty(data.data)) {
                            // Only the first returned date has expired plans pruned, using the
                            // same count rule as start, so the last four or more entries are kept.
                            List<MoviePlan.Plan> plans = data.data.get(0).plan;
                            final int size = ListUtils.getSize(plans);
                            if (size > 0) {
                                int index = 0;
                                for (Iterator<MoviePlan.Plan> it = plans.iterator(); it.hasNext(); ) {
                                    MoviePlan.Plan plan1 = it.next();
                                    if (++index < size - 3) {
                                        if (plan1.isExpire) {
                                            it.remove();
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<MoviePlan.MovieDate>>>() {
                    @Override
                    public void onCompleted() {
                        mCinemaMovieView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCinemaMovieView.hideProgress();
                        mCinemaMovieView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<MoviePlan.MovieDate>> plans) {
                        if (ListUtils.isEmpty(plans.data)) {
                            // An empty result is reported as an error carrying a fixed message
                            // that the movie has no screenings, not as an empty state.
                            mCinemaMovieView.onError("该电影暂无排片");
                        } else {
                            mCinemaMovieView.showMovieDate(plans.data, index);
                        }
                    }
                });
        mCinemaMovieView.setSubscriptions(subscription);
    }

    @Override
    public void onItemSelectChange() {
        // Debounce: every call within 400 ms restarts the same timer. A burst of selections
        // therefore produces a single view callback, 400 ms after the last one.
        if (mTimer == null) {
            mTimer = new CountDownTimer(400, 400) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The field is cleared before the view is notified, so a call made from inside
                    // the view callback creates a fresh timer.
                    mTimer = null;
                    mCinemaMovieView.onItemSelectChange();
                }
            };
        } else {
            mTimer.cancel();
        }
        mTimer.start();
    }

}
