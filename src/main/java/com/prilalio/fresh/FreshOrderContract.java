/*
 * Declares the presenter and view contracts for the fresh order screen. The presenter adds stop
 * and a freight query to OrderPromotion. The view supplies the address, commodity lines, delivery
 * date and invoice name that the presenter reads. It receives the address, promotions, payment fee
 * and order outcome, each with its own loading and failure callback.
 */
package com.prilalio.fresh;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.prilalio.fresh.model.CommodityOrderModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;

interface FreshOrderContract {
    interface FreshOrderPresenter extends OrderPromotion{
        void stop();
        void queryPaymentFee();
    }

    interface FreshOrderView extends LoadDataView<FreshOrderPresenter> {
        void showPromotions(Promotions promotions);
        void showError(String message);
        void onOrderPlaced(OrderResult data);
        void showAddress(Address address);
        Address getAddress();
        void onPlaceOrderFailed(int code, String message);
        void showPaymentFee(JsonObject data);
        void onPaymentFeeFailed(int code, String message);
        void showNoAddress();
        void showPromotionLoading();
        void showOrderLoading();
        ArrayList<CommodityOrderModel> getCommodityOrders();
        void showFeeLoading();
        String getDeliveryDate();
        String getInvoiceName();
    }
}
