/*
 * Declares the presenter and view pair for a driver-ordering screen. The view gives the presenter
 * its selected map point and receives service types, nearby drivers and order outcomes. The
 * presenter holds the chosen channel and issues the loads, with start coming from Startable.
 */
package com.prilalio.daijia;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.LifeModel;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;

import java.util.List;

interface DaiJiaContract {

    interface DaiJiaPresenter extends Startable {

        void setChannel(String channel);

        String getChannel();

        void loadServiceTypes();

        void requestNearbyDrivers();

        void createOrder(User user, String phone);

        void stop();
    }

    interface DaiJiaView extends LoadDataView<DaiJiaPresenter> {

        /**
         * The returned point's location and address are read for both driver lookups and new
         * orders.
         */
        PoiInfo getPoiInfo();

        void showErrorMessage(String message);

        void showOrderStatus(OrderResult order);

        void showOrderLoading();

        void showNearbyDrivers(JsonObject driverList);

        void showServiceTypes(List<LifeModel> typeList);

        void showServiceTypesError(String message);

        void showOrderCreated(OrderResult order);

        void showOrderFailed(String message);
    }
}
