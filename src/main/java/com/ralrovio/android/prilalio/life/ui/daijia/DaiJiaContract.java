/*
 * Pairs the screen with its presenter. The presenter queries channels, drivers and any in-progress
 * order, places orders, and holds the chosen channel. It reports back through the view's start,
 * success and error callbacks and through reLogin. The view supplies the from point as a PoiInfo
 * through getFromPoiInfo.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

interface DaiJiaContract {

  interface Presenter extends BasePresenter {

    void queryChannels();

    void placeOrder(User user, String cardListJson);

    void queryDrivers();

    void queryIngOrder(User user);

    void setChoiceChannel(String choiceChannel);

    String getChoiceChannel();

    void stop();
  }

  interface View extends BaseView<Presenter> {
    void showChannels(List<LifeModel> channels);

    void showDrivers(JsonObject drivers);

    void queryChannelsStart();

    void queryChannelsError(String msg);

    void placeOrderStart();

    void placeOrderSuccess(OrderResult orderResult);

    void placeOrderError(String msg);

    void reLogin(String msg);

    PoiInfo getFromPoiInfo();

    void isIngOrder(OrderResult result);

  }
}
