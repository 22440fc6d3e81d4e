/*
 * Defines the two sides the cinema screen talks through: the view supplies the cinema, supplier
 * and film id and renders films and dates, while the presenter loads them and reloads dates when
 * the selection changes.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.movie.MoviePlan;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

interface CinemaMovieContract {

    interface View extends BaseView<Presenter> {
        String getMovieId();

        String getSupplier();

        Cinema getCinema();

        void showCinemaMovie(List<MoviePlan> moviePlanList);

        void noData();

        /**
         * moviePlanPosition is either a gallery index the dates are cached under or the activity's
         * sentinel for dates already cached.
         */
        void showMovieDate(List<MoviePlan.MovieDate> movieDateList, int moviePlanPosition);

        void onItemSelectChange();
    }

    interface Presenter extends BasePresenter {
        void onItemSelectChange();

        void queryMovieDate(int moviePlanPosition);

        void stop();
    }
}
