/*
 * Defines the contract between the appointment screen and its presenter: the View receives a
 * Presenter through setPresenter, and the Presenter reports loading, address, date and order
 * results back through the View's callbacks.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import com.google.gson.JsonArray;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import prilalio.common.app.Startable;
import prilalio.common.app.LoadDataView;

import rx.Subscription;

interface AppointmentContract {

    interface Presenter extends Startable{
        /**
         * 获取可预约日期
         */
        void queryDate();

        /**
         * 清除订阅
         */
        void stop();

        /**
         * 获取用户选择的收货地址
         * @return 收货地址
         */
        Address getReceiveAddress();

        /**
         * 设置收货地址
         * @param receiveAddress 收货地址
         */
        void setReceiveAddress(Address receiveAddress);

        /**
         * Submits the order built from the stored address and the View's date and remark.
         */
        void placeOrder();
    }

    interface View extends LoadDataView<Presenter> {
        void setSubscriptions(Subscription... subscriptions);

        /**
         * 显示选中的收货地址
         * @param receiveAddress 收货地址
         */
        void showAddress(Address receiveAddress);

        /**
         * @return 预约时间
         */
        String getDate();

        /**
         * 待加载上门可预约时间
         * @param arrayResult 返回预约的时间
         */
        void showDateTime(JsonArray arrayResult);

        /**
         * code is the server's result code, or -1 for a failure that produced no response.
         */
        void placeOrderError(int code,String message);

        void placeOrderStart();
        void placeOrderSuccess(OrderResult orderResult);

        String getRemark();
        void reLogin(String message);

        /**
         * 无收货地址
         */
        void noAddress();

        /**
         * Reports that the chosen address lies outside the service area.
         */
        void checkServiceError(String message);
    }
}
