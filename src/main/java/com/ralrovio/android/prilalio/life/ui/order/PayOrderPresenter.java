/*
 * Runs the pay-order screen's network requests and payment countdown, reporting every result to
 * the View given at construction. start, queryPayOrder and getCharge share one RxJava pipeline: a
 * response with code 401 is turned into an error so retryWhen can hand it to
 * NetworkFactory.refreshToken. Results are delivered on the main thread; code 0 with non-null data
 * goes to a success callback and anything else to an error callback. Each subscription is handed
 * to the view through setSubscriptions. The only mutable state is the CountDownTimer, created by
 * startCountPayTime and cancelled by stop.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import java.util.Locale;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Presenter class for {@link PayOrderContract.Presenter}
 */

class PayOrderPresenter implements PayOrderContract.Presenter {

    /**
     * Set once in the constructor; every callback reports here, on the main thread because of
     * observeOn.
     */
    private final PayOrderContract.View mPayOrderView;

    private CountDownTimer mTimer;

    /**
     * Rejects a null view through checkNotNull and registers itself with the view, so the view can
     * call back into this presenter once construction returns.
     */
    PayOrderPresenter(@NonNull PayOrderContract.View view) {
        mPayOrderView = AndroidUtils.checkNotNull(view);
        mPayOrderView.setPresenter(this);
    }

    @Override
    public void start() {
        mPayOrderView.showProgress();
        // Loads the current user's balance; progress is hidden on both completion and error, and a
        // non-zero code or missing data reports the server message through balanceError.
        Subscription subscription = BlmRetrofit.get().getMainApi().queryBalance(AppContext.getCurrentUser().getId())
                .flatMap(new Func1<Result<JsonObject>, Observable<Result<JsonObject>>>() {
                    @Override
                    public Observable<Result<JsonObject>> call(Result<JsonObject> result) {
                        // Turning code 401 into an error is what lets retryWhen see it; otherwise
                        // a 401 result would reach onNext as an ordinary failure.
                        return (401 == result.code) ?
                                Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        mPayOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mPayOrderView.hideProgress();
                        mPayOrderView.balanceError("获取余额失败~");
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            // Expects data to hold an integer "balance" entry.
                            mPayOrderView.showBalance(result.data.get("balance").getAsInt());
                        } else {
                            mPayOrderView.balanceError(result.message);
                        }
                    }
                });
        mPayOrderView.setSubscriptions(subscription);
    }

    @Override
    public void stop() {
        // stop only touches the timer; network subscriptions are handed to the view and are not
        // cancelled here.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void queryPayOrder(String id, String orderType) {
        mPayOrderView.showProgress();
        // Unlike start, this path does not call hideProgress on success; it only calls
        // showPayOrder.
        Subscription subscription = BlmRetrofit.get().getOrderApi().queryPayOrder(id, orderType)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        return (401 == result.code) ?
                                Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        if (result.code == 0 && result.data != null) {
                            mPayOrderView.showPayOrder(result.data);
                        } else {
                            mPayOrderView.hideProgress();
                            mPayOrderView.onError("获取付款信息失败，请重试~");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mPayOrderView.hideProgress();
                        // A NullPointerException from the chain is routed to reLogin with its
                        // message; any other error shows a generic retry message instead.
                        if(throwable instanceof NullPointerException) {
                            mPayOrderView.reLogin(throwable.getMessage());
                        }else {
                            mPayOrderView.onError("获取付款信息失败，请重试~");

                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
        mPayOrderView.setSubscriptions(subscription);
    }

    @Override
    public void getCharge(String payChannel, int amount) {
        mPayOrderView.payStart();
        // The order held by the view must be non-null, because its id, orderType and name are read
        // to build the request.
        OrderResult orderResult = mPayOrderView.getPayOrder();
        // Capacity 6 matches the six parameters put below; the order name is sent as both subject
        // and body.
        ArrayMap<String, Object> params = new ArrayMap<>(6);
        params.put("id", orderResult.id);
        params.put("orderType", orderResult.orderType);
        params.put("subject", orderResult.name);
        params.put("body", orderResult.name);
        params.put("amount", amount);
        params.put("channel", payChannel);

        Subscription subscription = BlmRetrofit.get().getOrderApi().queryCharge(params)
                .flatMap(new Func1<Result<JsonObject>, Observable<Result<JsonObject>>>() {
                    @Override
                    public Observable<Result<JsonObject>> call(Result<JsonObject> result) {
                        return (401 == result.code) ?
                                Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            // The charge data is passed unchanged to payOrder.
                            mPayOrderView.payOrder(result.data);
                        } else {
                            mPayOrderView.payError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors show a fixed message rather than the throwable's text, which is
                        // only logged.
                        mPayOrderView.payError("付款失败，请重试~");
                        L.e(throwable, throwable.getMessage());
                    }
                });
        mPayOrderView.setSubscriptions(subscription);
    }

    @Override
    public void startCountPayTime(long time) {
        // Counts down from time milliseconds with a tick every 1000 ms; the instance is kept in
        // mTimer so stop can cancel it.
        mTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into minutes and seconds: for 125500 ms,
                // minutes = 2 and seconds = (125500 - 120000) / 1000 = 5, shown as "02 : 05".
                int minutes = (int) (millisUntilFinished / (60 * 1000));
                int seconds = (int) ((millisUntilFinished - minutes * 60 * 1000) / 1000);
                // %02d pads each part to two digits, and Locale.CHINA fixes the locale used for
                // formatting.
                mPayOrderView.showCountTime(String.format(Locale.CHINA, "%1$02d : %2$02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                // Runs when the time runs out, unless stop cancelled the timer first.
                mPayOrderView.payTimeout();
            }
        }.start();
    }
}
