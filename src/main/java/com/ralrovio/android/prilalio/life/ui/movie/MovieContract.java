/*
 * Declares the contract between the movie screen's presenter and its three views: the main
 * activity (suppliers and errors), the hot-film list and the cinema list. The presenter exposes
 * the chosen supplier, city id and district list, offers Rx Observables for districts and cinemas,
 * and provides query and change methods that the views call. The views get results through the
 * show methods, a message string through noMovie or noCinema, and an onChange callback.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

import rx.Observable;

/**
 * Package-private, so only classes in this package can implement it.
 */
interface MovieContract {

    interface Presenter extends BasePresenter {
        String getSupplier();

        Observable<List<District>> getDistricts();

        Observable<Result<List<Cinema>>> getCinemas();

        String getCityId();

        void changeSupplier(String supplier);

        void changeCity(City city);

        void stop();

        void queryDistricts();

        void queryData();

        void queryCinemas();

        List<District> getDistrictList();

        void changeDistrict(String id);
    }

    interface HotFilmView extends BaseView<Presenter> {

        void onChange();

        void showMovies(List<Movie> movies);

        void noMovie(String e);
    }

    interface CinemaView extends BaseView<Presenter> {

        void onChange();

        void showCinemas(List<Cinema> cinemas);

        void noCinema(String e);
    }

    interface MainView {

        void showSuppliers(List<LifeModel> models);

        void onError(String e);
    }
}
