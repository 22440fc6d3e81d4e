/*
 * Declares the presenter and view contracts for the fresh home screen. The presenter loads
 * categories, commodities and cart-item status for an area id. The view receives categories,
 * commodity lists or an empty state, plus status callbacks keyed by offset.
 */
package com.prilalio.fresh;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.City;

import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.FreshCategory;

import java.util.List;

interface FreshHomeContract {

    interface FreshHomePresenter extends Startable {
        void loadCommodities(String[] categoryIds);
        void setCity(City city);
        void loadCommodityStatus(int offset);
        void stop();
        String getAreaId();
    }
    interface FreshHomeView extends LoadDataView<FreshHomePresenter> {
        void showCategories(List<FreshCategory> categories);
        void showCommodities(List<Commodity> commodities);
        void onCommodityStatusLoaded(int offset);
        int getOffset();
        void showEmptyCommodities();
    }
}
