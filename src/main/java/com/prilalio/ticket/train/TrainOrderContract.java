/*
 * Pairs the train order screen with its presenter. The view supplies the order and shows insurance
 * items, promotions, order results, messages and errors. The presenter declares nothing beyond
 * OrderPromotion.
 */
package com.prilalio.ticket.train;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.prilalio.ticket.train.model.TrainOrder;
import com.google.gson.JsonArray;

interface TrainOrderContract {

    interface TrainOrderView extends LoadDataView<TrainOrderPresenter> {
        TrainOrder getOrder();

        void showOrderError(int code, String message);

        void showOrderResult(OrderResult result);

        void showPromotions(Promotions promotions);

        void showMessage(String message);

        void clearErrors();

        void showItems(JsonArray jsonArray);
    }

    interface TrainOrderPresenter extends OrderPromotion {
    }
}
