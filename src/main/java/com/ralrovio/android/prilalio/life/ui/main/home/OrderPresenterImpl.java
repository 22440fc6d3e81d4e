/*
 * Loads, refreshes, filters and deletes the user's orders for an order list view, keeping a local
 * greenDAO table of orders in step with the server. start first shows the cached orders, asks the
 * server for the status of the ones still open, writes those statuses to the table and the view,
 * then fetches orders keyed by the newest cached order's id and inserts them. Each chain is handed
 * to the view through addSubscription, and results reach the view on the Android main thread. The
 * field firstOrderId carries the newest cached id from the first step of start to its last.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.prilalio.greendao.BlmOrder;
import com.prilalio.greendao.BlmOrderDao;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderStatus;
import prilalio.common.util.Preconditions;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;

import java.util.List;
import java.util.concurrent.Callable;

import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class OrderPresenterImpl implements HomeContract.OrderPresenter {

    private HomeContract.OrderView mOrderListView;

    private BlmOrderDao mOrderDao;

    // 第一条数据
    private String firstOrderId = "";

    OrderPresenterImpl(@NonNull HomeContract.OrderView view) {
        // The presenter registers itself with the view here, so the view holds it as soon as
        // construction ends.
        mOrderListView = Preconditions.checkNotNull(view, "OrderListView can not be null");
        //noinspection ConstantConditions
        mOrderListView.setPresenter(this);

        // The DAO comes from the app's shared DaoSession and is fetched once for the presenter's
        // lifetime.
        mOrderDao = AppContext.getDaoSession().getBlmOrderDao();
    }

    @Override
    public void start() {
        // 获取订单列表。先从数据库读最新的,然后查订单状态,
        // 查订单状态返回0时,更新[如果status=-1|0|4|7|8,不刷新状态]; 再刷新列表
        mOrderListView.showProgress();
        // The database read runs on the io scheduler because of subscribeOn; the isUnsubscribed
        // check keeps it from emitting to a subscriber that has already gone.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<BlmOrder>>() {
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
                        // findOrderDB sorts by Ts descending, so index 0 is the newest cached
                        // order. An empty table leaves firstOrderId as "", and that is what
                        // queryOrders later sends as the order id.
                        if (!ListUtils.isEmpty(orders)) {
                            mOrderListView.showOrders(orders);
                            firstOrderId = orders.get(0).getId();
                        } else {
                            firstOrderId = "";
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<List<BlmOrder>, Observable<Result<List<OrderStatus>>>>() {
                    @Override
                    public Observable<Result<List<OrderStatus>>> call(List<BlmOrder> orders) {
                        return queryOrderStatus(orders);
                    }
                })
                .doOnNext(new Action1<Result<List<OrderStatus>>>() {
                    @Override
                    public void call(Result<List<OrderStatus>> result) {
                        // queryOrderStatus emits null when no order needs a query, so only a
                        // non-null result with code 0 and some data is written to the table.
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
                            mOrderListView.showStatuses(result.data);
                        }
                    }
                })
                .flatMap(new Func1<Result<List<OrderStatus>>, Observable<Result<List<BlmOrder>>>>() {
                    @Override
                    public Observable<Result<List<BlmOrder>>> call(Result<List<OrderStatus>> result) {
                        // Runs whatever the status step produced, even a null result. It reads
                        // firstOrderId, which was set earlier in this same chain.
                        return queryOrders(AppContext.getCurrentUser().getId(), firstOrderId);
                    }
                })
                .doOnNext(new Action1<Result<List<BlmOrder>>>() {
                    @Override
                    public void call(Result<List<BlmOrder> > result ) {
                        // Returned orders are inserted without checking code. insertOrderDB
                        // swallows its own exceptions, so a failed insert does not end the chain.
                        if (!ListUtils.isEmpty(result.data)) {
                            insertOrderDB(result.data);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<BlmOrder>>>() {
                    @Override
                    public void onCompleted() {
                        mOrderListView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the chain ends up here, including the no-network error from
                        // queryOrders and a failed status request. Progress is hidden and the
                        // parsed message is shown.
                        mOrderListView.hideProgress();
                        mOrderListView.onError(NetworkFactory.parseErrorMessage(e));
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<BlmOrder> > result) {
                        // Only code 0 with data replaces the list; any other outcome calls
                        // showEmpty.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mOrderListView.showOrders(result.data);
                        } else {
                            mOrderListView.showEmpty();
                        }
                    }
                });

        // The subscription is handed to the view so the view can cancel it.
        mOrderListView.addSubscription(subscription);
    }

    /**
     * 更新订单状态
     */
    @Override
    public void onOrdersLoaded(final List<BlmOrder> orders) {
        // Repeats the later stages of start for orders the caller supplies: there is no database
        // read and no showProgress, and the first element's id keys the server query.
        mOrderListView.addSubscription(queryOrderStatus(orders)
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
                            mOrderListView.showStatuses(result.data);
                        }
                    }
                })
                .flatMap(new Func1<Result<List<OrderStatus>>, Observable<Result<List<BlmOrder>>>>() {
                    @Override
                    public Observable<Result<List<BlmOrder>>> call(Result<List<OrderStatus>> result) {
                        // orders is final so this callback can read it; its first element supplies
                        // the order id sent to the server.
                        return queryOrders(AppContext.getCurrentUser().getId(), orders.get(0).getId());
                    }
                })
                .doOnNext(new Action1<Result<List<BlmOrder> >>() {
                    @Override
                    public void call(Result<List<BlmOrder> > result ) {
                        if (!ListUtils.isEmpty(result.data)) {
                            insertOrderDB(result.data);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<BlmOrder> >>() {
                    @Override
                    public void onCompleted() {
                        mOrderListView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mOrderListView.hideProgress();
                        mOrderListView.onError(NetworkFactory.parseErrorMessage(e));
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<BlmOrder> > result ) {
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mOrderListView.showOrders(result.data);
                        } else {
                            mOrderListView.showEmpty();
                        }
                    }
                }));
    }

    /**
     * 查询数据库中的订单
     *
     * @return order list
     */
    public List<BlmOrder> findOrderDB() {
        // Reads every cached order, sorted by Ts descending. start calls it on the io scheduler.
        return mOrderDao.queryBuilder().orderDesc(BlmOrderDao.Properties.Ts).list();
    }

    /**
     * 查询订单
     *
     * @param userId  id
     * @param orderId last order id
     * @return order list
     */
    public Observable<Result<List<BlmOrder> > > queryOrders(String userId, String orderId) {
        // Without a network connection, the API is not called; an error carrying "无网络连接" is
        // emitted instead and reaches the subscriber's onError.
        return NetworkUtils.isNetworkConnected(AppContext.getInstance()) ? BlmRetrofit.get().getOrderApi()
                .queryOrders(userId, orderId) : Observable.<Result<List<BlmOrder> > >error(new Throwable("无网络连接"));
    }

    /**
     * 查询订单状态
     *
     * @param orders list
     * @return status-order pair
     */
    public Observable<Result<List<OrderStatus>>> queryOrderStatus(List<BlmOrder> orders) {
        Observable<Result<List<OrderStatus>>> observable;
        if (ListUtils.isEmpty(orders)) {
            // An empty or null list yields a single null emission rather than a request, and
            // callers check for that null.
            observable = Observable.just(null);
        } else {
            StringBuilder sb = new StringBuilder();
            int size = orders.size();
            // Orders whose status is -1, 0, 4, 7 or 8 are skipped, and the rest are joined with
            // "|". For ids A (status 1), B (status 4) and C (status 2), the builder holds "A|C|".
            for (int i = 0; i < size; i++) {
                BlmOrder blmOrder = orders.get(i);
                // 过滤 已完物关订单
                if (blmOrder.getStatus() != -1 && blmOrder.getStatus() != 0
                        && blmOrder.getStatus() != 4 && blmOrder.getStatus() != 7
                        && blmOrder.getStatus() != 8) {
                    sb.append(blmOrder.getId()).append("|");
                }
            }
            // An empty builder means every order was skipped, so no request is made and null is
            // emitted, as for an empty list.
            if (sb.length() > 0) {
                // Cutting the last character drops the trailing bar, so "A|C|" is sent as "A|C".
                observable = BlmRetrofit.get().getOrderApi().queryOrderStatus(sb.substring(0, sb.length() - 1));
            } else {
                observable = Observable.just(null);
            }
        }
        return observable;
    }

    /**
     * 刷新订单状态
     *
     * @param orders orders
     */
    public void refreshOrderStatus(List<BlmOrder> orders) {
        // Refreshes statuses only, with no list reload. Errors are logged and never shown to the
        // user.
        mOrderListView.showProgress();

        mOrderListView.addSubscription(queryOrderStatus(orders)
                .doOnNext(new Action1<Result<List<OrderStatus>>>() {
                    @Override
                    public void call(Result<List<OrderStatus>> result) {
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            updateOrderStatusDB(result.data);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<OrderStatus>>>() {

                    @Override
                    public void onCompleted() {
                        mOrderListView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mOrderListView.hideProgress();
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<OrderStatus>> result) {
                        // A null result, emitted when no order needed a query, simply completes
                        // without touching the view.
                        if (result != null && result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mOrderListView.showStatuses(result.data);
                        }
                    }
                }));
    }

    /**
     * 将查询的订单批量插入数据库中
     *
     * @param orders order list
     */
    public void insertOrderDB(List<BlmOrder> orders) {
        try {
            // insertInTx writes the whole batch at once. Any exception is printed and swallowed,
            // so callers never see it.
            mOrderDao.insertInTx(orders);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新订单状态
     *
     * @param orderStatuses status
     */
    public void updateOrderStatusDB(List<OrderStatus> orderStatuses) {
        // update BLM_ORDER set DISPLAY_STATUS=?, STATUS=? where ID=?

        SQLiteDatabase sqLiteDatabase = mOrderDao.getDatabase();
        try {
            // One ContentValues object is reused for every row of the batch.
            ContentValues values = new ContentValues(3);
            sqLiteDatabase.beginTransaction();
            for (OrderStatus status : orderStatuses) {
                // Clearing on each pass keeps a PRICE put for one status from being written to the
                // next row.
                values.clear();
                values.put("STATUS", status.status);
                values.put("DISPLAY_STATUS", status.displayStatus);
                // Price is written only when it is positive; a price of 0 leaves the stored PRICE
                // as it was.
                if (status.price > 0.0f) {
                    values.put("PRICE", status.price);
                }
                // Rows are matched by ID, and an id with no row in the table updates nothing.
                sqLiteDatabase.update("BLM_ORDER", values, "ID=?", new String[]{status.id});
            }
            // This line is reached only if every update succeeded. Otherwise endTransaction rolls
            // back, so one failure discards all updates of the batch.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * 删除订单
     *
     * @param order    Order info
     * @param position index
     */
    @Override
    public void onOrderAction(final BlmOrder order, final int position) {
        // Deletion uses showLoading and hideLoading rather than the list's progress indicator.
        mOrderListView.showLoading();
        mOrderListView.addSubscription(BlmRetrofit.get().getOrderApi()
                .deleteOrder(order.getId())
                .doOnNext(new Action1<Result<Object>>() {
                    @Override
                    public void call(Result<Object> result) {
                        // The local row is deleted only after the server reports code 0, before
                        // the view is told.
                        if (result.code == 0) {
                            mOrderDao.delete(order);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Object>>() {
                    @Override
                    public void onCompleted() {
                        mOrderListView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mOrderListView.hideLoading();
                        // A failed request and a non-zero code both show the same retry toast.
                        UIHelper.showToast("删除失败，请重试~");
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Object> result) {
                        if (result.code == 0) {
                            // position is handed back unchanged so the view can remove that row
                            // from its list.
                            mOrderListView.onOrderDeleted(position);
                        } else {
                            UIHelper.showToast("删除失败，请重试~");
                        }
                    }
                }));
    }

    /**
     * 订单筛选
     *
     * @param orderStatus status
     */
    @Override
    public void onItemsSelected(final Object[] orderStatus) {
        mOrderListView.showProgress();
        // The query runs as a Single on the io scheduler, and its outcome is delivered on the main
        // thread.
        mOrderListView.addSubscription(Single.fromCallable(new Callable<List<BlmOrder>>() {
            @Override
            public List<BlmOrder> call() throws Exception {
                // A null filter returns every cached order, newest first. Otherwise only orders
                // whose Status is one of the given values are returned; for example, [1, 2] keeps
                // statuses 1 and 2.
                if (orderStatus == null) {
                    return mOrderDao.queryBuilder().orderDesc(BlmOrderDao.Properties.Ts).list();
                } else {
                    return mOrderDao.queryBuilder().where(BlmOrderDao.Properties.Status.in(orderStatus))
                            .orderDesc(BlmOrderDao.Properties.Ts).list();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<BlmOrder>>() {
                    @Override
                    public void onSuccess(List<BlmOrder> orders) {
                        mOrderListView.hideProgress();
                        // showOrderList replaces the displayed list with the filtered result.
                        mOrderListView.showOrderList(orders);
                    }

                    @Override
                    public void onError(Throwable error) {
                        mOrderListView.hideProgress();
                        mOrderListView.onError("订单获取失败，请重试");
                        ErrorLogger.e(error, error.getMessage());
                    }
                }));
    }

    /**
     * 美食再来一份
     *
     * @param orderId id
     */
    @Override
    public void onChildClick(String orderId) {
        mOrderListView.showLoading();
        // Sends the order id to againFood and reports the outcome through loading, result or toast
        // calls on the view.
        mOrderListView.addSubscription(BlmRetrofit.get().getOrderApi()
                .againFood(orderId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        mOrderListView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mOrderListView.hideLoading();
                        mOrderListView.showToast("请求失败，请重试~");
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // Success needs both code 0 and non-null data. Anything else shows the
                        // server's message as a toast.
                        if (result.code == 0 && result.data != null) {
                            mOrderListView.showResult(result.data);

                        } else {
                            mOrderListView.showToast(result.message);
                        }
                    }
                }));
    }
}
