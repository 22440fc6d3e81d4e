/*
 * Declares the interfaces for the ticket listing: a category view for categories, banners and
 * errors, a paged list view, and a presenter whose setters change the filters, channel or city.
 * The list view's getCount supplies the paging offset. clear() is called before a reload with new
 * filters.
 */
package com.prilalio.piaowu;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.City;
import prilalio.common.model.LifeModel;

import com.prilalio.piaowu.model.PiaowuModel;
import com.google.gson.JsonArray;

import rx.Subscription;

import java.util.List;

interface PiaowuContract {

    interface PiaowuCategoryView {

        void showCategories(List<LifeModel> categories);

        void addSubscription(Subscription... subscriptions);

        void showError(String error);

        String getCityName();

        void showBanners(JsonArray banners);
    }

    interface PiaowuView extends LoadDataView<PiaowuPresenter> {

        void showTickets(List<PiaowuModel> tickets);

        void clear();

        int getCount();
    }

    interface PiaowuPresenter extends Startable {

        void setCategory(String category);

        void setSort(String sort);

        void setTimeRange(String timeRange);

        void setChannel(String channel);

        void onCitySelected(City city);

        String getCityName();

        void stop();

        String getChannel();

        String getCityId();

        void loadTickets();

        void loadBanners();
    }
}
