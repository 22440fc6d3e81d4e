package com.ralrovio.android.prilalio.life.ui.main.home;

import com.prilalio.greendao.BlmOrder;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderStatus;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

import rx.Observable;

/**
 * Contract between the order list screen and its presenter. The view only receives results, while
 * the presenter does the database, network and threading work and reports back through these
 * callbacks.
 */
interface OrderListContract {

    /**
     * Every callback is invoked on the main thread by the presenter, so implementations may touch
     * widgets directly.
     */
    interface View extends BaseView<Presenter> {
        /**
         * 显示订单列表
         *
         * @param orders data
         */
        void showOrders(List<BlmOrder> orders);

        /**
         * 显示筛选后的订单列表
         *
         * @param orders data
         */
        void showFilterOrders(List<BlmOrder> orders);

        /**
         * 没有数据
         */
        void noData();

        /**
         * 错误信息
         *
         * @param msg message
         */
        void loadError(String msg);

        /**
         * 更新订单状态
         *
         * @param datas data
         */
        void updateOrderStatus(List<OrderStatus> datas);

        /**
         * 显示Loading Dialog
         */
        void showLoadingDialog();

        /**
         * 隐藏Loading Dialog
         */
        void hideLoadingDialog();

        /**
         * 删除成功
         *
         * @param position index
         */
        void deleteSuccess(int position);

        /**
         * 美食再来一份
         *
         * @param data info
         */
        void loadFoodResult(JsonObject data);
    }

    /**
     * Work started here is handed to the view through setSubscriptions so the view can cancel it.
     * filterOrder treats a null array as "no filter" and returns all cached orders.
     * queryOrderStatus may emit a null result when no order needs checking.
     */
    interface Presenter extends BasePresenter {
        /**
         * 更新订单状态
         *
         * @param userId id
         * @param orders 过滤掉 已完物关订单 batch
         */
        void updateOrder(String userId, List<BlmOrder> orders);

        /**
         * 从DB中查找所有订单
         *
         * @return order list
         */
        List<BlmOrder> findOrderDB();

        /**
         * 查询订单
         *
         * @param userId  id
         * @param orderId last order id
         * @return order list
         */
        Observable<Result<List<BlmOrder>>> queryOrders(String userId, String orderId);

        /**
         * 查询订单状态
         *
         * @param orders 过滤掉 已完物关订单 batch
         * @return order-status pair list
         */
        Observable<Result<List<OrderStatus>>> queryOrderStatus(List<BlmOrder> orders);

        /**
         * 刷新订单状态
         *
         * @param orders batch
         */
        void refreshOrderStatus(List<BlmOrder> orders);

        /**
         * 将查询的订单批量插入数据库中
         *
         * @param orders batch
         */
        void insertOrderDB(List<BlmOrder> orders);

        /**
         * 更新订单状态
         *
         * @param orderStatuses status
         */
        void updateOrderStatusDB(List<OrderStatus> orderStatuses);

        /**
         * 删除订单
         *
         * @param order    Order info
         * @param position index
         */
        void deleteOrder(BlmOrder order, int position);

        /**
         * 订单筛选
         *
         * @param orderStatus status
         */
        void filterOrder(Object[] orderStatus);

        /**
         * 美食再来一份
         *
         * @param orderId id
         */
        void againFood(String orderId);
    }
}
