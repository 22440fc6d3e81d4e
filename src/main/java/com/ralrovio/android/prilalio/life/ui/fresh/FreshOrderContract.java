/*
 * Declares the two sides of the fresh-order screen's view–presenter pair. The presenter calls View
 * to report progress and the results of the address, delivery-fee, promotion and order requests,
 * and calls back into it to read the user's choices: checked commodities, invoice name and
 * delivery date. Presenter adds stop, the delivery-fee query, and access to the receiving address
 * to what IOrderPresenter already requires.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.fresh.CheckedCommodity;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

import java.util.ArrayList;

interface FreshOrderContract {
  interface View extends BaseView<Presenter> {

    void showAddress(Address address);

    void showDeliverInfo(JsonObject deliverInfo);

    void queryDeliverStart();

    /**
     * The presenter passes the server's code and message, or -1 with a fixed text when the request
     * itself failed.
     */
    void queryDeliverFail(int code, String msg);

    void placeOrderStart();

    ArrayList<CheckedCommodity> getCheckedCommodity();

    String getInvoice();

    String getDeliveryDate();

    void showPromotions(Promotions mPromotions);

    void noAddress();

    void queryCouponStart();

    void queryCouponError(String message);

    void placeOrderError(int code, String msg);

    void placeOrderSuccess(OrderResult model);

    /**
     * FreshOrderPresenter calls this when a request fails with a NullPointerException, passing
     * that exception's message.
     */
    void reLogin(String message);
  }

  interface Presenter extends IOrderPresenter {

    void stop();

    void queryDeliverFee();

    Address getReceiveAddress();

    void setReceiveAddress(Address address);
  }
}
