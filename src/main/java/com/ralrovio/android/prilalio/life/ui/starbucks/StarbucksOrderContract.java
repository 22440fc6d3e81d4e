/*
 * Defines the exchange between the coffee order screen and its presenter. View receives delivery
 * times, fees, promotions and order outcomes, and supplies the user's choices. Presenter adds fee
 * querying, cached values and stop to the shared order presenter.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

import java.util.ArrayList;

interface StarbucksOrderContract {

    interface View extends BaseView<Presenter> {
        /**
         * Receives the non-empty time array loaded by start.
         */
        void showDeliverTime(JsonArray times);

        /**
         * 显示配送费用
         *
         * @param deliverFee      配送费
         * @param deliverDistance 配送距离
         */
        void showDeliverFee(float deliverFee, float deliverDistance);

        /**
         * Called before a fee request is sent, after fee and distance are reset to zero.
         */
        void queryDeliverFeeStart();

        /**
         * 配送费计算失败
         */
        void queryDeliverFeeFail(int code, String msg);

        /**
         * 获取配送时间
         *
         * @return 配送时间
         */
        String getDeliverTime();

        /**
         * 获取打赏金额
         *
         * @return 打赏金额
         */
        float getTipFee();

        /**
         * 获取显示订单商品列表
         *
         * @return 返回订单商品列表
         */
        ArrayList<CoffeeCar> getOrderItems();

        /**
         * 返回备注信息
         *
         * @return 备注信息
         */
        String getRemark();

        /**
         * 下单失败
         *
         * @param msg 失败信息
         */
        void placeOrderError(String msg);

        /**
         * 下单开始
         */
        void placeOrderStart();

        /**
         * 下单成功
         *
         * @param result 下单结果信息
         */
        void placeOrderSuccess(OrderResult result);

        /**
         * Receives the promotions loaded by queryPromotions.
         */
        void showPromotions(Promotions promotions);

        /**
         * Called with the exception message when a promotion or order request fails with
         * NullPointerException.
         */
        void reLogin(String string);

        void queryCouponStart();

        /**
         * Receives a fixed message when a promotion request fails for any other reason.
         */
        void queryCouponError(String string);
    }

    interface Presenter extends IOrderPresenter {
        void queryDeliverFee();

        /**
         * Zero before any successful fee query and after each reset.
         */
        float getDeliverFee();

        /**
         * Cancels only the running promotion request.
         */
        void stop();

        /**
         * Null until start has loaded a non-empty array.
         */
        JsonArray getDeliverTimes();
    }
}
