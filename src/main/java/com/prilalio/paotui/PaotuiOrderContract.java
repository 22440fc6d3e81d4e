/*
 * Declares the contract between the errand order screen and its presenter. Presenter adds goods,
 * receiver-address and delivery-fee handling on top of OrderPromotion. View2 extends LoadDataView
 * and serves two roles. It exposes display callbacks that the presenter drives after each request,
 * and getters the presenter reads when it builds the delivery-fee and order requests.
 */
package com.prilalio.paotui;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonArray;

interface PaotuiOrderContract {
  interface Presenter extends OrderPromotion {
    void loadGoods();

    JsonArray getGoods();

    Address getReceiverAddress();

    void setReceiverAddress(Address address);

    float getDeliverFee();

    /**
     * Results arrive asynchronously through showDeliverFee or showDeliverFeeError rather than as a
     * return value.
     */
    void calculateDeliverFee();

    void stop();
  }
  interface View2 extends LoadDataView<Presenter> {
    void showGoods(JsonArray list);

    void showMessage(String message);

    void onOrderPlaced(OrderResult orderResult);

    void showDeliverFee(float deliverFee, float deliverDistance);

    void showDeliverFeeLoading();

    void showDeliverFeeError(int code, String message);

    void showPromotionLoading();

    void showPromotionError(String message);

    void showPromotions(Promotions list);

    void showPlaceOrderLoading();

    void showPlaceOrderError(String message);

    void showReceiverAddress(Address address);

    /**
     * A null POI makes the presenter leave out all sender fields from its requests.
     */
    PoiInfo getSenderPoi();

    String getSenderDetail();

    String getReceiverName();

    String getReceiverPhone();

    String getProductName();

    Object getPhotoUrl();

    String getComment();

    Object getDeliverTime();

    /**
     * Read once, when the order parameters are built.
     */
    float getTipFee();
  }
}
