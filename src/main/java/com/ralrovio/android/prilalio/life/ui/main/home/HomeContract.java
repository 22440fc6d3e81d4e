package com.ralrovio.android.prilalio.life.ui.main.home;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.greendao.BlmOrder;
import prilalio.common.model.order.OrderStatus;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Contract for the order list screen, linking the order presenter and the order view.
 */
interface HomeContract {

    /**
     * Despite its name, this interface receives display callbacks such as orders, badges and the
     * empty state, and so acts as the view side.
     */
    interface OrderPresenter extends LoadDataView<OrderView> {

        void showToast(String msg);

        void showOrders(List<BlmOrder> orders);

        void showStatuses(List<OrderStatus> statuses);

        void showOrderList(List<BlmOrder> orderList);

        void showBadge(int size);

        void showResult(JsonObject result);

        void showEmpty();

        void showLoading();

        void hideLoading();
    }

    /**
     * Despite its name, this interface is startable and receives user actions, and so acts as the
     * presenter side.
     */
    interface OrderView extends Startable {

        void onOrdersLoaded(List<BlmOrder> orders);

        void onFailed(String message);

        void onItemsSelected(Object[] items);

        void onOrderAction(BlmOrder order, int action);
    }
}
