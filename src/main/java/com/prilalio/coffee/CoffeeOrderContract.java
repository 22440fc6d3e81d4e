/*
 * Defines the view and presenter contract for placing a coffee order. The presenter queries the
 * delivery fee and supplies delivery times. The view shows fees, promotions, errors and the order
 * result, and hands back the user's delivery date, remark and tip.
 */
package com.prilalio.coffee;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.google.gson.JsonArray;

interface CoffeeOrderContract {

    /**
     * Extends the shared order-promotion contract with delivery fee and delivery time queries.
     */
    interface Presenter extends OrderPromotion {

        void queryDeliverFee();

        //获取可选的送达时间
        JsonArray getDeliverTimes();

        //获取配送费
        float getDeliverFee();
    }

    /**
     * User input reaches the presenter through getDeliverDate, getRemark and getTipsFee. Payment is
     * driven by resetPromotion and onPlacingOrder.
     */
    interface View extends LoadDataView<Presenter> {

        /**
         * 配送费查询中
         */
        void resetOrderView();

        /**
         * 更新配送费
         */
        void showDeliverFee(float fee, float distance);

        /**
         * 显示优惠信息
         */
        void showPromotions(Promotions promotion);

        /**
         * 显示可选的送达时间
         */
        void showDeliverTime(JsonArray deliverTimes);

        /**
         * 未登录
         */
        void onNotLoggedIn(String errMsg);

        /**
         * 显示优惠错误信息
         */
        void showPromotionError(String message);

        /**
         * 显示下单错误信息
         */
        void showOrderError(String message);

        /**
         * 显示订单结果
         */
        void onOrderSuccess(OrderResult order);

        /**
         * 显示获取配送费的错误
         */
        void showErrorDialog(int errorType, String message);

        /**
         * 隐藏进度条提示
         */
        void hideLoading();

        /**
         * These three getters let the presenter pull the user's current input from the view when
         * it needs it.
         */
        String getDeliverDate();

        String getRemark();

        float getTipsFee();

        //重置优惠
        void resetPromotion();

        //下单中
        void onPlacingOrder();
    }

}
