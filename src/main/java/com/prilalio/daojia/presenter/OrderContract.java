/*
 * Contract for the order confirmation screen. The presenter loads the contact address, personality
 * tags and promotions, then submits the address and the order. The view shows each result and
 * supplies the OrderModel that the presenter reads for the service id, quantity and other order
 * fields.
 */
package com.prilalio.daojia.presenter;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.daojia.model.OrderModel;
import com.prilalio.daojia.model.PersonalityModel;

import java.util.List;
import java.util.Map;

public interface OrderContract {

    interface OrderView extends LoadDataView<OrderPresenter> {
        void showAddress(Address address);

        void showPromotions(Promotions promotions);

        void showNoAddress();

        void showSubmitLoading();

        void showPromotionsLoading();

        void onAddressSubmitted(Result address);

        /**
         * The presenter reads this during start and at each submit, so the model must already be
         * available when start is called.
         */
        OrderModel getOrderModel();

        void showPersonality(List<PersonalityModel> models);

        void onOrderSuccess(OrderResult order);

        /**
         * errorCode is the server's code for rejected orders and 0 for failed requests, as
         * OrderPresenterImpl sends them.
         */
        void showOrderError(int errorCode, String message);
    }

    interface OrderPresenter extends Startable {
        Promotions getPromotions();

        void loadPromotions();

        Promotions.Params getParams();

        void submitAddress();

        void submitOrder(List<Map<String, Object>> personalities);

        Address getAddress();

        /**
         * Replaces the address that submitAddress and submitOrder will send.
         */
        void setAddress(Address address);
    }
}
