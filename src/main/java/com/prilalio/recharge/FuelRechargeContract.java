/*
 * Declares the two sides of the fuel-card recharge screen. The presenter loads categories, the
 * default card and past records, and places an order. The view supplies the current category, card
 * and recharge choice and receives each result.
 */
package com.prilalio.recharge;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;

import com.prilalio.recharge.model.FuelCard;
import com.prilalio.recharge.model.FuelRecharge;
import com.google.gson.JsonArray;

import java.util.List;

interface FuelRechargeContract {

    interface View2 extends LoadDataView<Presenter> {

        void showCardList(Result<JsonArray> data);

        void showDefaultCard(FuelCard fuelCard);

        /**
         * The category the presenter sends with both the card request and the record request.
         */
        String getCardCategory();

        FuelCard getSelectedCard();

        FuelRecharge getSelectedRecharge();

        void showSubmitProgress();

        void showOrderSuccess(OrderResult orderResult);

        void showRecords(List<FuelRecharge> records);

        void showOrderError(int code, String message);

        void showMessage(String message);
    }

    interface Presenter extends Startable {
        void loadDefaultCard();

        void loadRecords();

        void placeOrder(User user);
    }
}
