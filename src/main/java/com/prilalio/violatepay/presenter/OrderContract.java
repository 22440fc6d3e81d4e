/*
 * Pairs the order presenter with its view. The view shows loading, promotion and order outcomes
 * and supplies the ViolatePayModel that placeOrder submits. The presenter adds nothing beyond
 * OrderPromotion.
 */
package com.prilalio.violatepay.presenter;

import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.violatepay.model.ViolatePayModel;

import prilalio.common.app.LoadDataView;
import prilalio.common.order.OrderPromotion;

public interface OrderContract {

    interface OrderPresenter extends OrderPromotion {

    }

    interface OrderView extends LoadDataView<OrderPresenter> {

        void showOrderError(String message);

        void showOrderResult(OrderResult data);

        void showPromotions(Promotions promotions);

        void showPromotionError(String message);

        void showPromotionLoading();

        void showOrderLoading();

        /**
         * placeOrder calls this and then writes activityId and couponId into the object it gets
         * back.
         */
        ViolatePayModel getViolatePayModel();
    }
}
