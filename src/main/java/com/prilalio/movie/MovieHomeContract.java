/*
 * Declares the movie home screen contract: four view roles and one shared Presenter. The Presenter
 * exposes supplier and city ids, loads coming films, hot films and cinemas, and takes location
 * updates.
 */
package com.prilalio.movie;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.LifeModel;

import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.ComingFilmModel;
import com.prilalio.movie.model.Movie;

import java.util.List;

interface MovieHomeContract {
    interface ComingFilmView extends LoadDataView<Presenter> {
        void showComingFilms(ComingFilmModel comingFilmModel);

        void showLoading();

        void showFilmError(String message);
    }

    interface HotFilmView extends LoadDataView<Presenter> {
        void showHotFilms(List<Movie> list);

        void showLoading();

        void showFilmError(String message);
    }

    interface CinemaListView extends LoadDataView<Presenter> {
        void showLoading();

        void showCinemas(List<Cinema> list);

        void showLocation(String location);

        void showCity(String city);
    }

    /**
     * Unlike the other three views, this one does not extend LoadDataView, so it declares onError
     * itself and gets no setPresenter binding.
     */
    interface LifeServiceView {
        void showLifeServices(List<LifeModel> list);

        void showLifeLoadFailed();

        void onError(String message);
    }

    interface Presenter extends Startable {
        String getSupplier();

        String getCityId();

        void loadComingFilms();

        void loadHotFilms();

        void updateLocation(String location, String city);

        void loadCinemas();

        void stop();
    }
}
