package com.prilalio.movie;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import com.ralrovio.android.prilalio.life.model.District;

import com.prilalio.movie.model.CinemaPlan;

import java.util.List;

/**
 * Contract between the cinema list screen and its presenter. The view supplies the query inputs
 * (film, supplier, city) and the presenter pushes results back.
 */
interface CinemaPlanContract {
    interface View2 extends LoadDataView<Presenter> {
        String getFilmId();

        String getSupplier();

        void showCinemas(List<CinemaPlan> cinemas);

        void showDistricts(List<District> districts);

        void showLoadFailed();

        String getCityId();
    }

    interface Presenter extends Startable {
        void loadCinemas();

        void loadDistricts();

        void stop();

        void setDistrictId(String id);
    }
}
