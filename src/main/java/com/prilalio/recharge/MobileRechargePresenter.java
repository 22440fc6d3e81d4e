/*
 * Drives the mobile recharge screen. Its state is one MobileRechargeOrder that several calls fill
 * in turn. onLogin copies the current user's id and phone into it, a successful queryPhoneInfo
 * adds phone, area and isp, and placeOrder sends the whole object with the view's order type. The
 * price query is tracked in its own field so a new query or stop() can cancel it. Other requests
 * are handed to view.addSubscription. Contact lookup reads the device contacts on an io thread and
 * shows the name on the main thread.
 */
package com.prilalio.recharge;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.io.IoUtils;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.recharge.api.MobileRechargeApi;
import com.prilalio.recharge.model.MobileRecharge;
import com.prilalio.recharge.model.MobileRechargeOrder;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class MobileRechargePresenter implements MobileRechargeContract.Presenter {
    private final MobileRechargeContract.View2 view;
    private final MobileRechargeApi api;
    /**
     * The one order that getOrder returns and placeOrder sends, so the caller's edits and this
     * class's updates land in the same object.
     */
    private final MobileRechargeOrder order;
    /**
     * Holds only the latest price query, so a new query or stop() can cancel it. Other requests
     * are not kept here.
     */
    private Subscription subscription;

    MobileRechargePresenter(MobileRechargeContract.View2 view) {
        this.order = new MobileRechargeOrder();
        this.view = Preconditions.checkNotNull(view, "RechargeView can not be null");
        this.view.onSuccess(this);
        this.api = ApiClient.of().createService(MobileRechargeApi.class);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Only the price query is cancelled. Contact and order requests live in the view's
        // subscriptions and are not touched.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void queryContactName(final ContentResolver resolver, final String contactUri) {
        // This local variable shadows the field, so the contact lookup goes to the view and stop()
        // does not cancel it.
        Subscription subscription = Single.create(new Single.OnSubscribe<String>() {
            @Override
            public void call(SingleSubscriber<? super String> subscriber) {
                subscribeContactName(subscriber);
            }

            public void subscribeContactName(SingleSubscriber<? super String> subscriber) {
                // findContactName is evaluated inside this check, so the contacts query runs only
                // while the subscriber is still subscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onSuccess(findContactName(resolver, contactUri));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String contact) {
                        // A null name means no contact matched; it is dropped without telling the
                        // view.
                        if (contact != null) {
                            view.showContactName(contact);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Lookup failures are only logged; the view shows nothing.
                        ErrorLogger.log(e, e.getMessage());
                    }
                });
        view.addSubscription(subscription);
    }

    @Override
    public void queryPhoneInfo(final String phone) {
        // Cancelling the earlier query keeps a slower, older response from overwriting
        // order.phone, area and isp with stale values.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view.showProgress();//显示进度条
        subscription = api.getMobilePrices(view.getOrderType(), phone).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<MobileRecharge>>() {
                    @Override
                    public void onNext(Result<MobileRecharge> mobileRechargeResult) {
                        handleResult(mobileRechargeResult);
                    }

                    @Override
                    public void onCompleted() {//没有错误,请求成功也失败都会走这里,显示隐藏进度条
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {//整个请求网络失败
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    public void handleResult(Result<MobileRecharge> result) {
                        // A valid answer needs code 0, non-null data and a non-empty product list.
                        // Anything else reaches onError with the server's message.
                        if (result.code == 0 && result.data != null && !ListUtils.isEmpty(result.data.list)) {
                            // The order is updated only on success, so a failed query leaves the
                            // previous phone, area and isp in place.
                            order.phone = phone;
                            order.area = result.data.area;
                            order.isp = result.data.isp;
                            view.showPhoneInfo(result.data);//显示话费流量产品
                        } else {
                            view.onError(result.message);
                        }
                    }
                });
    }

    @Override
    public MobileRechargeOrder getOrder() {
        return order;
    }

    @Override
    public void placeOrder() {
        view.showSubmitProgress();//显示加载进度条
        // The order must already hold the user fields from onLogin and the phone details from
        // queryPhoneInfo, since it is sent as it stands.
        view.addSubscription(api.createMobileOrder(view.getOrderType(), order)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
                        return validateResult(orderResultResult);
                    }

                    public Observable<Result<OrderResult>> validateResult(Result<OrderResult> result) {
                        // A 401 code becomes an error so retryWhen can resubscribe, which sends
                        // createMobileOrder again.
                        if (401 == result.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return retryOnError(observable);
                    }

                    public Observable<?> retryOnError(Observable<? extends Throwable> observable) {
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                })
                .doOnNext(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultResult) {
                        saveRecentPhone(orderResultResult);
                    }

                    public void saveRecentPhone(Result<OrderResult> result) {
                        if (result.code != 0) {
                            return;
                        }
                        // Recent phones are stored as one comma-separated string, newest first.
                        // Example: stored "111,222" and an order for "333" give "333,111,222". An
                        // order for "222" leaves the list unchanged.
                        final String phones = DeviceIdStore.getRecentPhones();
                        if (TextUtils.isEmpty(phones)) {
                            DeviceIdStore.saveRecentPhones(order.phone);
                        } else if (!phones.contains(order.phone)) {
                            DeviceIdStore.saveRecentPhones(order.phone + "," + phones);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultResult) {
                        handleResult(orderResultResult);
                    }

                    public void handleResult(Result<OrderResult> result) {
                        if (result.code == 0 && result.data != null) {
                            view.showOrderSuccess(result.data);//下单成功
                        } else {
                            view.showOrderError(result.code, result.message);//下单失败
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException's message is shown but not logged. Other errors
                        // become an order error with code -1 and are logged.
                        if (throwable instanceof NullPointerException) {
                            view.showMessage(throwable.getMessage());
                        } else {
                            view.showOrderError(-1, ErrorHelper.getErrorMessage(throwable));
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void onLogin() {//填写用户信息
        // Requires a logged-in user. It must run before placeOrder for customerUserId and
        // userPhone to be set on the order.
        final User user = BaseApplication.getCurrentUser();
        order.customerUserId = user.getId();
        order.userPhone = user.getPhone();
    }

    private String findContactName(ContentResolver resolver, String contactUri) {
        Cursor cursor = null;
        try {
            // The contactUri argument is matched exactly against the phone NUMBER column, and
            // DISPLAY_NAME is read from the first matching row.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                    new String[]{contactUri}, null);//读取联系人名称
            // A null cursor or no matching row both yield null, which the subscriber ignores.
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
            return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        } finally {
            // Runs on every path, including when the query or a read throws, so the cursor is
            // always released.
            IoUtils.closeQuietly(cursor);//关闭游标
        }
    }
}
