/*
 * Declares how the attractions screen splits its work. The main view handles suppliers, themes and
 * subscriptions, and the list view shows, clears and counts attractions. The presenter loads data,
 * switches supplier or city, and filters using a parameter map that the views edit directly.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

import rx.Subscription;

interface AttractionsContract {
    interface MainView {
        void setSubscriptions(Subscription... subscriptions);

        void showSuppliers(List<LifeModel> products);

        void noSupplier(String message);

        void showThemes(List<String> themes);
    }

    interface View extends BaseView<Presenter> {
        void showAttractions(List<Attraction> attractions);

        void clear();

        int getItemCount();
    }

    interface Presenter extends BasePresenter {
        void changeSupplier(String supplier);

        void querySuppliers();

        void queryThemes();

        void queryAttractions();

        void stop();

        String getSupplier();

        void filter();


        void changeCity(String province, String city);

        /**
         * The activity edits this map directly: it puts or removes theme, level and sort, and
         * reads prov and city, before calling filter.
         */
        ArrayMap<String, Object> getParams();

    }
}
