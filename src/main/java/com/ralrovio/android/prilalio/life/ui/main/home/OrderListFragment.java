/*
 * Displays the signed-in user's orders in a swipe-to-refresh list and acts as the order view that
 * a HomeContract.OrderPresenter drives. initViews builds the list, adapter and load-more footer
 * once, creates the presenter if none exists, and then either starts it or shows a sign-in prompt
 * before registering for EventBus events. Pull-to-refresh, UpdateEvent and login strings decide
 * whether the presenter reloads everything through start() or only refreshes the rows already
 * shown through onOrdersLoaded(). Toolbar filters clear the adapter and pass a set of status codes
 * to the presenter. Item clicks route to detail screens by order type.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import prilalio.common.fragment.BaseFragment;
import com.prilalio.greendao.BlmOrder;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.listener.LoadMoreView;
import prilalio.common.listener.OnItemDataListener;
import prilalio.common.listener.OnViewLongClickListener;
import com.ralrovio.android.prilalio.life.model.order.OrderStatus;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.LoadingDialog;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.food.service.FoodService;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.OrderListAdapter;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Order list tab of the home screen. It shows the whole list when the adapter is empty, and
 * otherwise merges into the rows already shown. The presenter is created lazily and hands itself
 * back through setPresenter.
 */
public class OrderListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        Toolbar.OnMenuItemClickListener, OnItemDataListener, ItemClickListener, OnViewLongClickListener,
        SuperRecyclerView.OnReloadListener, HomeContract.OrderView {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.rv_order)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * Menu item id of the active filter. It is reset to action_all whenever a full list fills an
     * empty adapter, and showOrderList compares it with action_all to choose which empty message
     * to show.
     */
    private int selectedFilterId;
    private HomeContract.OrderPresenter presenter;
    private OrderListAdapter orderAdapter;
    private LoadMoreView loadMoreView;
    /**
     * True after onError shows an error on an empty list, false after an empty-orders message.
     * onReload uses it to choose between retrying start() and posting go_home.
     */
    private boolean showingError;
    /**
     * Created on the first showLoading and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    /**
     * Called from the presenter's constructor inside initViews, so presenter is non-null before
     * start() is called there.
     */
    @Override
    public void setPresenter(HomeContract.OrderPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_order;
    }

    @Override
    protected void initViews() {
        // Below KitKat the status bar placeholder view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getView().findViewById(R.id.status_bar_view).setVisibility(View.GONE);
        }
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        // Load-more paging is turned off for this list.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        final Context context = getContext();
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Guarded so that a view recreated later keeps the existing presenter.
        if (presenter == null) {
            // the presenter hands itself back through setPresenter
            new OrderPresenterImpl(this);
        }
        // The adapter and load-more view outlive view recreation, so their listeners are attached
        // only once, while the new recycler view is given them again each time.
        if (orderAdapter == null) {
            orderAdapter = new OrderListAdapter(context);
            orderAdapter.setOnButtonClickListener(this);
            orderAdapter.setOnItemClickListener(this);
            orderAdapter.setOnItemLongClickListener(this);
        }
        mSuperRecyclerView.setAdapter(orderAdapter);
        mSuperRecyclerView.setOnReloadListener(this);
        if (loadMoreView == null) {
            loadMoreView = new LoadMoreView(context);
        }
        mSuperRecyclerView.setLoadMoreView(loadMoreView);
        // Logged-out users get a sign-in prompt instead of a request, and onReload handles its
        // button.
        if (AppContext.getCurrentUser().isLogin()) {
            presenter.start();
        } else {
            mSuperRecyclerView.showMessage(R.mipmap.icon_load_error, "\u4eb2\u7231\u7684\u7528\u6237\uff0c\u60a8\u5c1a\u672a\u767b\u5f55", "\u53bb\u767b\u5f55");
        }
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // Showing progress also hides any error or empty message, so the refresh spinner shows
        // over the list.
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        mSuperRecyclerView.showContent();
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        // An error replaces the list only when there is nothing to show. With rows present, the
        // rows stay and the message is not displayed.
        if (orderAdapter.isEmpty()) {
            mSuperRecyclerView.showError(0, msg);
            showingError = true;
        }
    }

    @Override
    public void showEmpty() {
        if (orderAdapter.isEmpty()) {
            mSuperRecyclerView.showMessage(R.mipmap.icon_load_error, "\u60a8\u6ca1\u6709\u76f8\u5173\u8ba2\u5355~~", "\u53bb\u4e0b\u5355");
            showingError = false;
        }
    }

    @Override
    public void showOrders(List<BlmOrder> orders) {
        if (orderAdapter.isEmpty()) {
            orderAdapter.addAll(orders);
            selectedFilterId = R.id.action_all;
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_order_category);
            toolbar.setOnMenuItemClickListener(this);
        } else {
            orderAdapter.prependAll(orders);
            mSuperRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Updates rows in place by matching each status id against the shown orders. The first match
     * gets the new status and display status, takes a price only when it is positive, and is
     * redrawn; for example, a status with price 0 keeps the order's old price. Ids with no shown
     * order are ignored.
     */
    @Override
    public void showStatuses(List<OrderStatus> status) {
        ArrayList<BlmOrder> orders = orderAdapter.getOrders();
        int listSize = orders.size();
        for (OrderStatus each : status) {
            for (int idx = 0; idx < listSize; idx++) {
                BlmOrder order = orders.get(idx);
                if (TextUtils.equals(each.id, order.getId())) {
                    order.setStatus(each.status);
                    order.setDisplayStatus(each.displayStatus);
                    if (each.price > 0) {
                        order.setPrice(each.price);
                    }
                    orderAdapter.notifyItemChanged(idx);
                    break;
                }
            }
        }
    }

    /**
     * After the last row is removed, the empty-filter message is shown.
     */
    @Override
    public void onOrderDeleted(int position) {
        orderAdapter.remove(position);
        if (orderAdapter.isEmpty()) {
            mSuperRecyclerView.showEmpty(0, "\u60a8\u6ca1\u6709\u6b64\u7c7b\u8ba2\u5355");
        }
    }

    /**
     * An empty page means there are no orders for the current filter. The all filter shows the
     * place-order prompt and clears showingError, while any other filter shows a plain empty
     * message.
     */
    @Override
    public void showOrderList(List<BlmOrder> orders) {
        if (ListUtils.isEmpty(orders)) {
            //no more data to load
            if (selectedFilterId == R.id.action_all) {
                mSuperRecyclerView.showMessage(R.mipmap.icon_load_error, "\u60a8\u6ca1\u6709\u76f8\u5173\u8ba2\u5355~~", "\u53bb\u4e0b\u5355");
                showingError = false;
            } else {
                mSuperRecyclerView.showEmpty(0, "\u60a8\u6ca1\u6709\u6b64\u7c7b\u8ba2\u5355");
            }
        } else {
            mSuperRecyclerView.showContent();
            orderAdapter.addAll(orders);
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), getString(R.string.plase_wait), true);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        UiHelper.showToast(msg);
    }

    @Override
    public void showResult(JsonObject args) {
        ((FoodService) ARouter.getInstance().build("/waimai/service")
                .navigation(getContext())).againFood(args);
    }

    /**
     * Refreshing while logged out only stops the spinner. With no rows it reloads everything;
     * otherwise it asks the presenter to refresh the rows already shown.
     */
    @Override
    public void onRefresh() {
        if (!AppContext.getCurrentUser().isLogin()) {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
            return;
        }
        if (orderAdapter.isEmpty()) {
            presenter.start();
        } else {
            presenter.onOrdersLoaded(orderAdapter.getOrders());
        }
    }

    /**
     * Acts only when an unchecked item is picked: the old item is unchecked, the adapter is
     * cleared, and the presenter gets that filter's status codes, or null for all. Returns true
     * only for a known filter; for example, action_cancel sends {5, 8}.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean requestMore = false;
        if (!item.isChecked()) {
            // selectedFilterId must name an item of the inflated menu, and showOrders sets it to
            // action_all when it inflates the menu.
            toolbar.getMenu().findItem(selectedFilterId).setChecked(false);
            item.setChecked(true);
            selectedFilterId = item.getItemId();
            switch (selectedFilterId) {
                case R.id.action_all:
                    orderAdapter.clear();
                    presenter.onItemsSelected(null);
                    requestMore = true;
                    break;
                case R.id.action_completed:
                    orderAdapter.clear();
                    presenter.onItemsSelected(new Object[]{4});
                    requestMore = true;
                    break;
                case R.id.action_cancel:
                    orderAdapter.clear();
                    presenter.onItemsSelected(new Object[]{5, 8});
                    requestMore = true;
                    break;
                case R.id.action_tui:
                    orderAdapter.clear();
                    presenter.onItemsSelected(new Object[]{6, 7, 11});
                    requestMore = true;
                    break;
                default:
                    break;
            }
        }
        return requestMore;
    }

    /**
     * The reload button retries start() after an error, posts go_home after an empty-orders
     * message, and opens login when the user is signed out.
     */
    @Override
    public void onReload(View view) {
        if (AppContext.getCurrentUser().isLogin()) {
            if (showingError) {
                presenter.start();
            } else {
                EventBus.getDefault().post("go_home");
            }
        } else {
            Router.login();
            mSuperRecyclerView.showMessage(R.mipmap.icon_load_error, "\u4eb2\u7231\u7684\u7528\u6237\uff0c\u60a8\u5c1a\u672a\u767b\u5f55", "\u53bb\u767b\u5f55");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Fast repeated taps are ignored, so one tap opens only one screen.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        final BlmOrder currOrder = orderAdapter.getOrder(position);
        // A zhuanche order opens the order screen for statuses 8, 5, 6, 7, -1 and 4, and the
        // stroke screen for any other status. daijia orders open their own order screen, and every
        // other type opens the order's URL.
        if (TextUtils.equals("zhuanche", currOrder.getOrderType())) {
            if (currOrder.getStatus() == 8 || currOrder.getStatus() == 5
                    || currOrder.getStatus() == 6 || currOrder.getStatus() == 7 ||
                    currOrder.getStatus() == -1 || currOrder.getStatus() == 4) {
                ARouter.getInstance().build("/zhuanche/order")
                        .withString("order_id", currOrder.getId())
                        .withString("order_type", currOrder.getOrderType())
                        .navigation();
            } else {
                ARouter.getInstance().build("/zhuanche/stroke")
                        .withString("order_id", currOrder.getId())
                        .withString("order_type", currOrder.getOrderType())
                        .navigation();
            }
        } else if (TextUtils.equals("daijia", currOrder.getOrderType())) {
            ARouter.getInstance().build("/daijia/order")
                    .withString("order_id", currOrder.getId())
                    .withString("order_type", currOrder.getOrderType())
                    .navigation();
        } else {
            Router.openUrl(currOrder.getUrl());
        }
    }

    @Override
    public boolean onViewLongClick(View view, final int position) {
        final BlmOrder order = orderAdapter.getOrder(position);
        // Deletion is offered only for status 8. The event is consumed by returning true even when
        // no dialog appears.
        if (order.getStatus() == 8) {
            new AlertDialog.Builder(getContext())
                    .setTitle("删除订单")
                    .setMessage("要删除吗？删除后不可恢复哦~")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the position captured when the long press happened.
                            presenter.onOrderAction(order, position);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        return true;
    }

    /**
     * Ignores the passed orderID and sends the id of the order at the given position instead.
     */
    @Override
    public void onItemData(int position, Object orderID) {
        presenter.onChildClick(orderAdapter.getOrder(position).getId());
    }

    /**
     * Unregisters from EventBus before the views are torn down and clears the listeners, so the
     * released views are not called back.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        orderAdapter.clear();
        mSuperRecyclerView.release();
        mSuperRecyclerView.setOnReloadListener(null);
        mSwipeRefresh.setOnRefreshListener(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateEvent updateEvent) {
        // Only events with update set do anything: the spinner starts at once, and 600 ms later
        // the shown rows are refreshed through onOrdersLoaded if any remain.
        if (updateEvent.update) {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
            mSuperRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderAdapter == null) {
                        return;
                    }
                    if (!orderAdapter.isEmpty()) {
                        presenter.onOrdersLoaded(orderAdapter.getOrders());
                    }
                }
            }, 600);
        }
    }

    /**
     * Handles three plain-string events and ignores any other string. login_success reloads from
     * scratch, user_logout clears subscriptions, empties the list and shows the sign-in prompt,
     * and order_back clears and reloads when the views still exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(String login) {
        if ("login_success".equals(login)) {
            // When the list is empty, any prompt is replaced by the content view. Otherwise the
            // old rows are cleared, so start() fills an empty adapter and takes the full-list path
            // of showOrders.
            if (orderAdapter.isEmpty()) {
                mSuperRecyclerView.showContent();
            } else {
                orderAdapter.clear();
            }
            if (presenter != null) {
                presenter.start();
            }
        } else if ("user_logout".equals(login)) {
            if (subscriptions != null) {
                subscriptions.clear();
            }
            orderAdapter.clear();
            mSuperRecyclerView.showMessage(R.mipmap.icon_load_error, "\u4eb2\u7231\u7684\u7528\u6237\uff0c\u60a8\u5c1a\u672a\u767b\u5f55", "\u53bb\u767b\u5f55");
        } else if ("order_back".equals(login)) {
            if (orderAdapter != null && mSuperRecyclerView != null) {
                orderAdapter.clear();
                mSuperRecyclerView.showContent();
                presenter.start();
            }
        }
    }
}
