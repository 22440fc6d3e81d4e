/*
 * Defines the contract between the aircraft order screen and its presenter: the View supplies the
 * AircraftOrder to submit and receives progress, order results, re-login requests, promotions and
 * insurance data. Presenter adds nothing to IOrderPresenter.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.AircraftOrder;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

interface AircraftOrderContact {
    interface View extends BaseView<Presenter> {

        AircraftOrder getAircraftOrder();

        void placeOrderStart();

        /**
         * code is the server result code, or -1 when the request itself failed.
         */
        void placeOrderError(int code, String message);

        void placeOrderSuccess(OrderResult result);

        void reLogin(String message);

        void showPromotions(Promotions promotions);
        void showInsurance(JsonArray data);
    }

    interface Presenter extends IOrderPresenter {
    }
}
