/*
 * Declares how the fresh category screens and their presenter talk to each other. MainView
 * receives subscriptions and either a supplier list or a no-supplier message. View shows, counts
 * and clears the category grid. Presenter holds the supplier, city and area, and starts the
 * category query.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

import rx.Subscription;

public interface FreshContract {

    interface MainView {

        void setSubscriptions(Subscription... subscriptions);

        void noSupplier(String msg);

        void showSuppliers(List<LifeModel> services);

    }

    interface View extends BaseView<Presenter> {
        void showCategory(List<FreshCategory> categories);

        int getCount();

        void clear();
    }

    interface Presenter extends BasePresenter {

        void changeSupplier(String oldSupplier);

        void changeCity(City city);

        String getAreaId();

        String getSupplier();

        void setSupplier(String supplier);

        void queryCategory();
    }

}
