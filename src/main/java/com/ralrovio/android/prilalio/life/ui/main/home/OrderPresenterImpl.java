package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import prilalio.common.api.ApiClient;
import com.prilalio.greendao.BlmOrder;
import com.prilalio.greendao.BlmOrderDao;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderStatus;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.OrderApi;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Order list presenter: shows the cached orders first, refreshes the statuses of unfinished ones,
 * then fetches the orders newer than the newest cached one and stores them.
 */
class OrderPresenterImpl implements HomeContract.OrderPresenter {

    private final HomeContract.OrderView view;
    private final BlmOrderDao orderDao;
    private final OrderApi orderApi;
    // 第一条数据
    private String firstOrderId = "";

    OrderPresenterImpl(HomeContract.OrderView view) {
        this.view = Preconditions.checkNotNullWithMessage(view, "OrderView can not be null");
        this.view.setPresenter(this);
        orderDao = AppContext.getDaoSession().getBlmOrderDao();
        orderApi = ApiClient.of().createService(OrderApi.class);
    }

    @Override
    public void start() {
        view.showProgress();
        view.addSubscription(Observable.create(new Observable.OnSubscribe<List<BlmOrder>>() {
            @Override
            public void call(Subscriber<? super List<BlmOrder>> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(findOrderDB());
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<BlmOrder>>() {
                    @Override
                    public void call(List<BlmOrder> orders) {
                        if (!ListUtils.isEmpty(orders)) {
                            view.showOrders(orders);
                            firstOrderId = orders.get(0).getId();
                        } else {
                            firstOrderId = "";
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<List<BlmOrder>, Observable<Result<List<BlmOrder>>>>() {
                    @Override
                    public Observable<Result<List<BlmOrder>>> call(List<BlmOrder> orders) {
                        return refreshStatuses(orders, AppContext.getCurrentUser().getId(), firstOrderId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrdersObserver()));
    }

    @Override
    public void onOrdersLoaded(final List<BlmOrder> orders) {
        // Precondition: orders is not empty; element 0 is the newest order shown.
        view.addSubscription(refreshStatuses(orders, AppContext.getCurrentUser().getId(), orders.get(0).getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrdersObserver()));
    }

    @Override
    public void onItemsSelected(final Object[] orderStatus) {
        view.showProgress();
        view.addSubscription(Single.fromCallable(new Callable<List<BlmOrder>>() {
            @Override
            public List<BlmOrder> call() throws Exception {
                // null means no status filter
                if (orderStatus == null) {
                    return orderDao.queryBuilder().orderDesc(BlmOrderDao.Properties.Ts).list();
                } else {
                    return orderDao.queryBuilder().where(BlmOrderDao.Properties.Status.in(orderStatus))
                            .orderDesc(BlmOrderDao.Properties.Ts).list();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<BlmOrder>>() {
                    @Override
                    public void onSuccess(List<BlmOrder> orders) {
                        view.hideProgress();
                        view.showOrderList(orders);
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.hideProgress();
                        view.onError("订单获取失败，请重试");
                        ErrorLogger.log(error, error.getMessage());
                    }
                }));
    }

    /**
     * 删除订单
     */
    @Override
    public void onOrderAction(final BlmOrder order, final int position) {
        view.showLoading();
        view.addSubscription(orderApi
                .deleteOrder(order.getId())
                .doOnNext(new Action1<Result<Object>>() {
                    @Override
                    public void call(Result<Object> result) {
                        // The local row goes only after the server confirms.
                        if (result.code == 0) {
                            orderDao.delete(order);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Object>>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showToast("删除失败，请重试~");
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Object> result) {
                        if (result.code == 0) {
                            view.onOrderDeleted(position);
                        } else {
                            view.showToast("删除失败，请重试~");
                        }
                    }
                }));
    }

    /**
     * 美食再来一份
     */
    @Override
    public void onChildClick(String orderId) {
        view.showLoading();
        view.addSubscription(orderApi
                .againFood(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showToast("请求失败，请重试~");
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            view.showResult(result.data);
                        } else {
                            view.showToast(result.message);
                        }
                    }
                }));
    }

    /**
     * Queries the statuses of the given orders and stores them, shows them on the main thread,
     * then fetches the orders newer than orderId and stores them.
     */
    private Observable<Result<List<BlmOrder>>> refreshStatuses(List<BlmOrder> orders, final String userId,
                                                                final String orderId) {
        return queryOrderStatus(orders)
                .doOnNext(new Action1<Result<List<OrderStatus>>>() {
                    @Override
                    public void call(Result<List<OrderStatus>> result) {
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            updateOrderStatusDB(result.data);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<OrderStatus>>>() {
                    @Override
                    public void call(Result<List<OrderStatus>> result) {
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            view.showStatuses(result.data);
                        }
                    }
                })
                .flatMap(new Func1<Result<List<OrderStatus>>, Observable<Result<List<BlmOrder>>>>() {
                    @Override
                    public Observable<Result<List<BlmOrder>>> call(Result<List<OrderStatus>> result) {
                        return queryOrders(userId, orderId);
                    }
                })
                .doOnNext(new Action1<Result<List<BlmOrder>>>() {
                    @Override
                    public void call(Result<List<BlmOrder>> result) {
                        if (!ListUtils.isEmpty(result.data)) {
                            insertOrderDB(result.data);
                        }
                    }
                });
    }

    private List<BlmOrder> findOrderDB() {
        // Newest first by Ts
        return orderDao.queryBuilder().orderDesc(BlmOrderDao.Properties.Ts).list();
    }

    private Observable<Result<List<BlmOrder>>> queryOrders(String userId, String orderId) {
        return NetworkUtils.isNetworkAvailable(AppContext.getContext())
                ? orderApi.queryOrders(userId, orderId)
                : Observable.<Result<List<BlmOrder>>>error(new Throwable("您的网络好像不太给力，请稍后再试"));
    }

    /**
     * Emits null when there is no unfinished order to ask about.
     */
    private Observable<Result<List<OrderStatus>>> queryOrderStatus(List<BlmOrder> orders) {
        if (ListUtils.isEmpty(orders)) {
            return Observable.just(null);
        }
        StringBuilder sb = new StringBuilder();
        for (BlmOrder blmOrder : orders) {
            // 过滤 已完物关订单
            if (blmOrder.getStatus() != -1 && blmOrder.getStatus() != 0
                    && blmOrder.getStatus() != 4 && blmOrder.getStatus() != 7
                    && blmOrder.getStatus() != 8) {
                sb.append(blmOrder.getId()).append("|");
            }
        }
        if (sb.length() > 0) {
            return orderApi.queryOrderStatus(sb.substring(0, sb.length() - 1));
        }
        return Observable.just(null);
    }

    private void insertOrderDB(List<BlmOrder> orders) {
        try {
            orderDao.insertInTx(orders);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateOrderStatusDB(List<OrderStatus> orderStatuses) {
        // update BLM_ORDER set DISPLAY_STATUS=?, STATUS=? where ID=?
        SQLiteDatabase sqLiteDatabase = orderDao.getDatabase();
        try {
            ContentValues values = new ContentValues(3);
            sqLiteDatabase.beginTransaction();
            for (OrderStatus status : orderStatuses) {
                values.clear();
                values.put("STATUS", status.status);
                values.put("DISPLAY_STATUS", status.displayStatus);
                // A price of 0 or less leaves the stored price unchanged.
                if (status.price > 0.0f) {
                    values.put("PRICE", status.price);
                }
                sqLiteDatabase.update("BLM_ORDER", values, "ID=?", new String[]{status.id});
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Delivers the newly fetched orders to the view; an empty page means there is nothing new.
     */
    private class OrdersObserver implements Observer<Result<List<BlmOrder>>> {
        @Override
        public void onCompleted() {
            view.hideProgress();
        }

        @Override
        public void onError(Throwable e) {
            view.hideProgress();
            view.onError(ErrorHelper.getErrorMessage(e));
            ErrorLogger.log(e, e.getMessage());
        }

        @Override
        public void onNext(Result<List<BlmOrder>> result) {
            if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                view.showOrders(result.data);
            } else {
                view.showEmpty();
            }
        }
    }
}
