package com.ralrovio.android.prilalio.life.ui.hospital;

import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.hospital.HospitalEvent;
import prilalio.common.app.Startable;
import prilalio.common.app.LoadDataView;

import java.util.List;

import rx.Subscription;

/**
 * Groups the MVP interfaces for hospital registration. MainView is the activity side that shows
 * supplier tabs and reports the city, View is the list side that shows hospital categories, and
 * Presenter connects them. HospitalActivity implements MainView and passes itself and
 * HospitalListFragment to HospitalPresenter.
 */
class HospitalContract {
    interface MainView {
        void setSubscriptions(Subscription... subscriptions);

        void showSuppliers(List<LifeModel> lifeModels);

        void noSupplier(String msg);

        /**
         * HospitalActivity returns the title text, which is the located or the last chosen city.
         */
        String getCityName();
    }

    interface View extends LoadDataView<HospitalContract.Presenter> {
        void setSubscriptions(Subscription... subscriptions);


        void showCategory(List<HospitalEvent> hospitalList);

        void showNoData(String msg);

        void clear();
    }

    interface Presenter extends Startable {
        void queryCategory();

        /**
         * HospitalActivity calls this with the tag of the selected supplier tab.
         */
        void changeSupplier(String supplier);

        String getSupplier();

        /**
         * HospitalActivity calls this only when the picked city differs from the shown title.
         */
        void changeCity(City city);

        void setSupplier(String supplier);
    }

}
