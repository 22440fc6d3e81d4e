/*
 * Declares the order-page view and presenter. The view shows the address, delivery fee, promotions
 * and order outcome, each with its own loading and error calls. It also supplies the quantity,
 * ticket info and chosen address that the presenter reads when building requests. The presenter
 * adds stop and a delivery-fee lookup to the promotion contract.
 */
package com.prilalio.piaowu;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.prilalio.piaowu.model.PiaowuInfo;

interface PlaceOrderContract {

    interface OrderView extends LoadDataView<OrderPresenter> {

        void showPromotions(Promotions promotions);

        void showError(String error);

        void showPromotionError(String error);

        void showOrderSuccess(OrderResult result);

        void showAddress(Address address);

        void showOrderError(int code, String error);

        void showAddressError();

        void showDeliveryFee(Result<Object> result);

        void showPromotionLoading();

        void showOrderLoading();

        void showDeliveryLoading();

        int getQuantity();

        PiaowuInfo getInfo();

        Address getAddress();
    }

    interface OrderPresenter extends OrderPromotion {
        void stop();

        void queryDeliveryFee();
    }
}
