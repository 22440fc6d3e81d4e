/*
 * Pairs the order screen's presenter, which takes its promotion handling from OrderPromotion, with
 * a view that shows promotions and order outcomes and supplies the order model.
 */
package com.prilalio.lifepay.mvp;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.prilalio.lifepay.model.LifePayOrderModel;

public interface OrderContract {


    interface OrderPresenter extends OrderPromotion {

    }

    interface OrderView extends LoadDataView<OrderPresenter> {
        void showPromotions(Promotions promotions);


        void showPromotionError(String msg);

        void showOrderError(String message);

        void showOrderResult(OrderResult orderResult);

        void showPromotionLoading();

        LifePayOrderModel getOrderModel();

        /**
         * The presenter calls this just before getOrderModel, so the view can fill the model
         * first.
         */
        void prepareOrder();
    }
}
