/*
 * Declares the two sides of the home-service order screen: the view reports address, schedule,
 * promotion and order results to the user, and the presenter loads that data and keeps the chosen
 * receive address. The view also supplies the launch Bundle whose keys the presenter reads when
 * building requests.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

interface HomeServiceOrderContract {
  interface View extends BaseView<Presenter> {
    /**
     * Called when no usable saved address exists or the address lookup fails.
     */
    void noAddress();

    void showAddress(Address address);

    /**
     * May receive null when the schedule lookup returned no dates or the order type does not
     * require an area check.
     */
    void serviceArea(Result<JsonObject> result);

    void showDateTime(JsonArray dateArray);

    void queryCouponStart();

    void showPromotions(Promotions promotions);

    void queryCouponError(String message);

    void placeOrderStart();

    void placeOrderSuccess(OrderResult orderResult);

    void placeOrderError(int code, String message);

    Bundle getBundle();

    void reLogin(String message);
  }

  /**
   * Extends the shared order presenter with address handling and a cancel hook for the promotion
   * lookup.
   */
  interface Presenter extends IOrderPresenter {
    void stop();

    Address getReceiveAddress();

    void setReceiveAddress(Address address);

    void queryDeliverInfo();
  }
}
