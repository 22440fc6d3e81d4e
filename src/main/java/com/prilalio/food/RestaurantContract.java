/*
 * Declares how the restaurant screens and their presenter work together. The home view receives
 * categories and banners, and it holds subscriptions. The list view receives restaurant pages and
 * top lists and can be cleared. The presenter takes location, point of interest, channel,
 * category, sort and filter changes and loads pages to match.
 */
package com.prilalio.food;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.LifeModel;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonArray;

import java.util.List;

import rx.Subscription;

interface RestaurantContract {
    interface HomeView {
        void showCategories(List<LifeModel> categories);

        void addSubscriptions(Subscription... subscriptions);

        void showError(String message);

        void showBanners(JsonArray jsonArray);
    }

    interface RestaurantView extends LoadDataView<RestaurantPresenter> {
        void showRestaurants(List<Restaurant> restaurants);

        void showTopList(JsonArray jsonArray);

        void clear();
    }

    interface RestaurantPresenter extends Startable {
        void loadCategories();

        void setChannel(String channel);

        String getChannel();

        void loadTopList();

        void refreshRestaurants();

        void setLocation(double lat, double lng);

        void setChannelAndCategory(String channel, int categoryId);

        PoiInfo getPoi();

        void setPoi(PoiInfo selectedPoi);

        void selectPoi(PoiInfo selectedPoi);

        void setCategory(int categoryId);

        void setOrderBy(int orderBy);

        /**
         * Each filter is an int flag. The presenter in this package treats 0 as not applied and
         * leaves that key out of the request.
         */
        void setFilters(int isOnlinePaid, int invoice, int isVipDelivery);

        void stop();
    }
}
