/*
 * Declares the presenter and view pair for the flight order screen: the presenter adds contact
 * loading to the promotion and order calls it inherits. The view shows promotions, contacts,
 * insurance options, results and errors.
 */
package com.prilalio.ticket.aircraft;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.prilalio.ticket.model.AircraftOrder;
import com.google.gson.JsonArray;

interface AircraftOrderContract {

    interface AircraftOrderPresenter extends OrderPromotion {

        void loadAddress();
    }

    interface AircraftOrderView extends LoadDataView<AircraftOrderPresenter> {

        void showPromotions(Promotions promotions);

        void showOrderError(int code, String message);

        void showOrderResult(OrderResult orderResult);

        /**
         * Read by the presenter before loading promotions and before placing an order; placeOrder
         * writes couponId and activityId into the returned object.
         */
        AircraftOrder getOrder();

        void showAddress(Address address);

        void showFilterOptions(JsonArray optionArray);

        void showErrorMessage(String message);

        void showLoading();
    }
}
