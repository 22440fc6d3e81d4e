/*
 * Pairs the attraction ticket order presenter with its view: the presenter adds stop and a shared
 * params map, and the view receives promotions, re-login prompts and order results.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

/**
 * 景区门票订单
 */
interface AttractionsOrderContract {
    interface Presenter extends IOrderPresenter {
        void stop();

        /**
         * Gives the mutable request map that placeOrder sends.
         */
        ArrayMap<String, Object> getParams();
    }

    interface View extends BaseView<Presenter> {
        float getOrderPrice();

        void reLogin(String message);
        void showPromotions(Promotions promotions);
        void placeOrderStart();
        /**
         * Receives the server's code and message, or -1 with a parsed message when the request
         * itself failed.
         */
        void placeOrderError(int code, String message);
        void placeOrderSuccess(OrderResult orderResult);
    }
}
