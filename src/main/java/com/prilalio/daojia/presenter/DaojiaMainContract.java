/*
 * Pairs the main screen's view with its presenter. The presenter loads categories, brands,
 * services and service times, and hands each list to the matching show method on the view.
 * getParams exposes the request map so the view can change filters before it calls a load method.
 */
package com.prilalio.daojia.presenter;

import android.support.v4.util.ArrayMap;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.IndustryCategory;
import com.prilalio.daojia.model.ServiceModel;
import com.prilalio.daojia.model.ServiceTime;

import java.util.List;

public interface DaojiaMainContract {

    interface DaojiaView extends LoadDataView<DaojiaPresenter> {
        void showIndustryCategories(List<IndustryCategory> industryCategories);

        void showBrands(List<BusinessModel> businessModels);

        void showServices(List<ServiceModel> serviceModels);

        void showServiceTimes(List<ServiceTime> serviceTimes);

    }

    interface DaojiaPresenter extends Startable {
        void loadServiceTimes();

        /**
         * Returns the live map that every load sends, so edits made through it affect all later
         * requests.
         */
        ArrayMap<String, Object> getParams();

        void loadServices();

        void loadBrands();

        void loadIndustryCategories();
    }

}
