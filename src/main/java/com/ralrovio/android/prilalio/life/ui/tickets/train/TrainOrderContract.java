/*
 * Declares, package-private, what the train order screen and its presenter may call on each other.
 * The presenter adds nothing to IOrderPresenter, and the view adds callbacks for showing
 * insurance, promotions, order progress, results and re-login.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

interface TrainOrderContract {

    interface Presenter extends IOrderPresenter {
    }

    /**
     * getTrainOrder is how the presenter obtains the order to submit. The remaining methods are
     * calls back from the presenter.
     */
    interface View extends BaseView<Presenter> {

        void showInsurance(JsonArray data);

        void placeOrderStart();

        void placeOrderSuccess(OrderResult data);

        void placeOrderError(int code, String message);

        TrainOrder getTrainOrder();

        void showPromotions(Promotions promotions);

        void reLogin(String message);
    }
}
