/*
 * Declares the view and presenter pair for a cinema plan screen. The presenter queries districts
 * and cinema plans, and the view gets the results through setDistricts, showCinemaPlans or
 * noCinemas.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.movie.CinemaPlan;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

interface CinemaContract {

    interface View extends BaseView<Presenter> {
        void setDistricts(List<District> districts);

        void showCinemaPlans(List<CinemaPlan> cinemaPlans);

        void noCinemas();

        /**
         * The view supplies the movie, city and supplier identifiers that the presenter's queries
         * are built from.
         */
        String getMovieId();

        String getCityId();

        String getSupplier();
    }

    interface Presenter extends BasePresenter {
        void stop();

        void queryCinemaPlans();

        void queryDistricts();

        /**
         * Narrows the following cinema plan queries to one district.
         */
        void setDistrictId(String districtId);
    }
}
