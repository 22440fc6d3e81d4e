/*
 * Drives the pay screen through OrderContract.View2. loadOrder fetches the order named in the
 * extras and hands it to the view. start then fetches the pay methods for the order the view
 * holds, and pay asks the server for the charge of the chosen channel. Each request goes through
 * checkToken, delivers on the main thread and is handed to view.manageSubscriptions. The countdown
 * timer is the only mutable state; startCountdown replaces it and stop cancels it.
 */
package prilalio.common.order;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.api.ApiClient;
import prilalio.common.api.OrderApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.PayMethodModel;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Presenter for {@link OrderContract.Presenter}: loads the order by order_id and order_type, the
 * pay methods with the balance, counts down the time left to pay and asks the server for the
 * charge of the chosen channel.
 */
class OrderPresenter implements OrderContract.Presenter {

    /**
     * Receives every result and error; the presenter keeps no copy of the order and reads it back
     * from here.
     */
    private final OrderContract.View2 view;
    private final OrderApi orderApi;
    /**
     * At most one countdown is kept; null before the first startCountdown and after stop.
     */
    private CountDownTimer timer;

    /**
     * A null view fails here at once. The presenter registers itself with the view before any
     * request is made.
     */
    OrderPresenter(OrderContract.View2 view) {
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        orderApi = ApiClient.getInstance().getOrderApi();
    }

    /**
     * A 401 answer becomes an error so that retryWhen renews the session and tries again.
     */
    private static <T> Observable<Result<T>> checkToken(Observable<Result<T>> observable) {
        // flatMap turns a 401 answer into an error. retryWhen then passes the error stream to
        // ErrorHelper.handleErrorRetry, and a resubscription sends the whole request again, not
        // just this check.
        return observable.flatMap(new Func1<Result<T>, Observable<Result<T>>>() {
            @Override
            public Observable<Result<T>> call(Result<T> result) {
                return 401 == result.code ? Observable.<Result<T>>error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
            }
        }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            @Override
            public Observable<?> call(Observable<? extends Throwable> errors) {
                return ErrorHelper.handleErrorRetry(errors);
            }
        });
    }

    @Override
    public void loadOrder(Bundle extras) {
        view.showLoading();
        // Both keys are read from the extras as they are; a missing key passes null to the
        // request.
        view.manageSubscriptions(checkToken(orderApi.getPayOrder(extras.getString("order_id"), extras.getString("order_type")))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // A code of 0 with no data is treated as a failure, the same as a nonzero
                        // code. On success the loading indicator is not hidden here.
                        if (result.code == 0 && result.data != null) {
                            view.showOrder(result.data);
                        } else {
                            view.hideLoading();
                            view.onError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideLoading();
                        // A NullPointerException is shown as a pay timeout with its own message,
                        // and any other error gets a fixed retry prompt. Both cases are logged.
                        if (throwable instanceof NullPointerException) {
                            view.showPayTimeout(throwable.getMessage());
                        } else {
                            view.onError("获取付款信息失败，请重试~");
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void start() {
        view.showLoading();
        // Needs the order that loadOrder gave the view; if getOrder returns null, the next line
        // throws before any request is sent.
        OrderResult order = view.getOrder();
        view.manageSubscriptions(checkToken(orderApi.getPayMethods(order.orderType, BaseApplication.getCurrentUser().getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<PayMethodModel>>() {
                    @Override
                    public void call(Result<PayMethodModel> result) {
                        view.hideLoading();
                        if (result.code == 0 && result.data != null) {
                            view.showPayMethods(result.data);
                        } else {
                            view.showNetworkError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideLoading();
                        if (throwable instanceof NullPointerException) {
                            view.showPayTimeout(throwable.getMessage());
                        } else {
                            // Unlike loadOrder, other errors show a network error whose text comes
                            // from ErrorHelper.getErrorMessage.
                            view.showNetworkError(ErrorHelper.getErrorMessage(throwable));
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * time is what is left of the time to pay, in milliseconds.
     */
    @Override
    public void startCountdown(long time) {
        // Cancels any running timer first, so two countdowns never update the view at once.
        stop();
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125500 ms left gives 2 minutes; 125500 - 120000 = 5500 ms gives 5
                // seconds, shown as "02 : 05". Seconds are truncated, not rounded.
                int minutes = (int) (millisUntilFinished / (60 * 1000));
                int seconds = (int) ((millisUntilFinished - minutes * 60 * 1000) / 1000);
                view.showPayTime(String.format(Locale.CHINA, "%1$02d : %2$02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                // Called once when the remaining time reaches zero; the field still holds the
                // finished timer until stop.
                view.showOrderTimeout();
            }
        }.start();
    }

    @Override
    public void pay(String channelCode) {
        view.onPaying();
        OrderResult order = view.getOrder();
        // A capacity of 5 matches the five keys put below.
        ArrayMap<String, String> params = new ArrayMap<>(5);
        params.put("orderId", order.id);
        params.put("serialNum", order.serialNum);
        params.put("appCode", "prilalio");
        params.put("channel", channelCode);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        // The payment is created against the order's id and serial number, for the chosen channel
        // and the current user's id.
        view.manageSubscriptions(checkToken(orderApi.createPayment(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            // The charge JSON is passed unchanged to the view, which starts the
                            // channel's payment with it.
                            view.launchPayment(result.data);
                        } else {
                            view.onPayFailed(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException reports both a failed payment and a pay timeout
                        // with its message; any other error only reports a fixed failure message.
                        if (throwable instanceof NullPointerException) {
                            view.onPayFailed(throwable.getMessage());
                            view.showPayTimeout(throwable.getMessage());
                        } else {
                            view.onPayFailed("付款失败，请重试~");
                        }
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void stop() {
        // Can be called when no timer runs; clearing the field lets the next startCountdown start
        // from a clean state.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
