package com.ralrovio.android.prilalio.life.ui.laundry;

import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.laundry.LaundryGood;

import java.util.List;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.City;
import rx.Subscription;

/**
 * Contract between the laundry screen and its presenter: the suppliers of the service, then the
 * goods and prices of the chosen supplier in the current city.
 */
interface LaundryContract {

    interface View extends LoadDataView<Presenter> {
        void setSubscriptions(Subscription... subscriptions);

        /**
         * Gets the suppliers to show. noSupplier() is the path taken when there are none, and it
         * carries a message.
         */
        void showSuppliers(List<LifeModel> lifeModels);

        void noSupplier(String message);

        void showCityGoods(List<LaundryGood> laundryGoods);

        /**
         * Unlike noSupplier(), this takes no message.
         */
        void noCityGoods();
    }

    interface Presenter extends Startable {
        void queryCityGoods();

        /**
         * The supplier is passed as a String, and getSupplier() returns one of the same type.
         */
        void changeSupplier(String supplier);

        String getSupplier();

        void changeCity(City city);

        void stop();
    }
}
