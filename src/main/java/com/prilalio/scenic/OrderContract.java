/*
 * Pairs the order screen's view with its presenter. The presenter loads promotions and places the
 * order, then reports back through the view's show methods. The view reads the presenter's
 * promotions, its order parameters and its request parameter map.
 */
package com.prilalio.scenic;

import android.support.v4.util.ArrayMap;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.app.Startable;

interface OrderContract {

    //View
    interface OrderView extends LoadDataView<OrderPresenter> {

        void showMessage(String msg);

        void showPromotions(Promotions promotions);

        void showOrderProgress();

        void showOrderError(int code, String msg);

        void showOrderResult(OrderResult orderResult);
    }

    //Presenter
    interface OrderPresenter extends Startable {

        void loadPromotions();

        void placeOrder();

        Promotions getPromotions();

        Promotions.Params getOrderParams();

        void stop();

        ArrayMap<String, Object> getParams();
    }
}
