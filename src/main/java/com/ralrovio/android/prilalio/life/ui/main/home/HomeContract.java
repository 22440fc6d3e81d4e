package com.ralrovio.android.prilalio.life.ui.main.home;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import com.prilalio.greendao.BlmOrder;
import com.ralrovio.android.prilalio.life.model.order.OrderStatus;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Contract for the order list screen, linking the order presenter and the order view.
 */
interface HomeContract {

    /**
     * The view side: receives display callbacks such as orders, deletions and the empty state.
     */
    interface OrderView extends LoadDataView<OrderPresenter> {

        void showToast(String msg);

        void showOrders(List<BlmOrder> orders);

        void showStatuses(List<OrderStatus> statuses);

        void showOrderList(List<BlmOrder> orderList);

        void onOrderDeleted(int position);

        void showResult(JsonObject result);

        void showEmpty();

        void showLoading();

        void hideLoading();
    }

    /**
     * The presenter side: startable, and receives the user's actions.
     */
    interface OrderPresenter extends Startable {

        void onOrdersLoaded(List<BlmOrder> orders);

        void onChildClick(String orderId);

        void onItemsSelected(Object[] items);

        void onOrderAction(BlmOrder order, int action);
    }
}
