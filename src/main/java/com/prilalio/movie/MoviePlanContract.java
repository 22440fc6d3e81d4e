package com.prilalio.movie;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.MoviePlan;

import java.util.List;

/**
 * Contract for one cinema's schedule. The view supplies cinema, supplier and film, and receives films
 * and date tabs.
 */
interface MoviePlanContract {
    interface View2 extends LoadDataView<Presenter> {
        String getFilmId();

        String getCinemaId();

        String getSupplier();

        void showMovies(List<MoviePlan> plans);

        /**
         * The position is echoed back from selectDate so the view can mark the chosen date.
         */
        void showDates(List<MoviePlan.MovieDate> data, int position);

        void showEmpty();

        void scheduleRefresh();
    }

    interface Presenter extends Startable {
        void selectDate(int position);

        void stop();

        void scheduleRefresh();

        Cinema getCinema();
    }
}
