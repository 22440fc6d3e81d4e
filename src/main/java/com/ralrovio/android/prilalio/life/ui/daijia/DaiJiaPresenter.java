/*
 * Drives the view for one service screen: it loads the "daijia" supplier list, fetches drivers
 * near the view's starting POI for the chosen channel, places orders, and checks whether a
 * logged-in user already has an order in progress. Every network result is observed on the Android
 * main thread before it touches the view. The chosen channel and the loading flag are shared
 * state, and queryDrivers reads both to decide whether to fetch channels or drivers. Channel,
 * order and in-progress requests are handed to the view, while the driver query is kept here.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.DaiJiaApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class DaiJiaPresenter implements DaiJiaContract.Presenter {
    private final DaiJiaContract.View mDaiJiaView;
    private DaiJiaApi daiJiaApi;
    /**
     * Holds only the driver query, so each new driver query can unsubscribe the previous one and
     * stop can cancel it.
     */
    private Subscription subscription;

    /**
     * Null until the view calls setChoiceChannel; placeOrder sends whatever value is here.
     */
    private String choicedChannel;

    /**
     * Fails fast on a null view, then registers itself with the view before any request can call
     * back into it.
     */
    DaiJiaPresenter(@NonNull DaiJiaContract.View daiJiaView) {
        mDaiJiaView = AndroidUtils.checkNotNull(daiJiaView, "DaiJiaView can not be null");
        mDaiJiaView.setPresenter(this);
        daiJiaApi = BlmRetrofit.get().create(DaiJiaApi.class);
    }

    /**
     * True while a channel request is in flight, so repeated queryDrivers calls do not start
     * duplicate channel requests; both the success and error paths reset it.
     */
    private boolean isLoading = false;

    @Override
    public void start() {
        // Channels are requested on every start; the in-progress order check runs only for a
        // logged-in user.
        queryChannels();
        User user = AppContext.getCurrentUser();
        if (user.isLogin()) {
            queryIngOrder(user);
        }
    }

    @Override
    public void stop() {
        // Cancels only the driver query and leaves requests passed to the view through
        // setSubscriptions alone. Clearing the field lets a later queryDrivers start fresh.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void setChoiceChannel(String channel) {
        this.choicedChannel = channel;
    }

    @Override
    public String getChoiceChannel() {
        return choicedChannel;
    }

    @Override
    public void queryChannels() {
        isLoading = true;
        mDaiJiaView.setSubscriptions(NetworkFactory.querySuppliers("daijia")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        // An empty list counts as failure, so code 0 with zero items goes to
                        // queryChannelsError with the server message instead of showing an empty
                        // list.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            mDaiJiaView.showChannels(result.data);
                        } else {
                            mDaiJiaView.queryChannelsError(result.message);
                        }
                        isLoading = false;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        isLoading = false;
                        mDaiJiaView.queryChannelsError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void queryDrivers() {
        mDaiJiaView.showProgress();
        // With no channel chosen and no channel request running, a channel request is started
        // instead of a driver query. The progress shown above is hidden only by the driver
        // observer, not on this path.
        if (choicedChannel == null && !isLoading) {
            queryChannels();
        } else {
            // Drops a still-running driver query, so only the newest location and channel produce
            // results.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            PoiInfo info = mDaiJiaView.getFromPoiInfo();
            ArrayMap<String, Object> parameters = new ArrayMap<>(3);
            parameters.put("lat", info.location.latitude);
            parameters.put("lng", info.location.longitude);
            parameters.put("channel", choicedChannel);
            subscription = daiJiaApi.queryDrivers(parameters)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Result<JsonObject>>() {
                        @Override
                        public void onCompleted() {
                            mDaiJiaView.hideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mDaiJiaView.hideProgress();
                            mDaiJiaView.onError("获取附近司机失败");
                            L.e(e, e.getMessage());
                        }

                        @Override
                        public void onNext(Result<JsonObject> result) {
                            // A nonzero code or missing data is shown with the server's message;
                            // transport failures use the fixed text in onError instead.
                            if (result.code == 0 && result.data != null) {
                                mDaiJiaView.showDrivers(result.data);
                            } else {
                                mDaiJiaView.onError(result.message);
                            }
                        }
                    });
        }
    }

    @Override
    public void placeOrder(User user, String phone) {
        mDaiJiaView.placeOrderStart();
        ArrayMap<String, Object> parameters = new ArrayMap<>(8);
        // Uses the phone number as the name when the nickname is null or empty.
        parameters.put("name", TextUtils.isEmpty(user.getNickname()) ? user.getPhone() : user.getNickname());
        parameters.put("phone", phone);
        PoiInfo info = mDaiJiaView.getFromPoiInfo();
        // Address and POI name are joined with no separator, e.g. "12 Main St" and "Plaza" become
        // "12 Main StPlaza".
        parameters.put("address", info.address + info.name);
        parameters.put("lat", info.location.latitude);
        parameters.put("lng", info.location.longitude);
        parameters.put("channel", choicedChannel);
        parameters.put("userId", user.getId());
        parameters.put("userPhone", user.getPhone());

        mDaiJiaView.setSubscriptions(daiJiaApi.placeOrder(parameters)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> orderResultResult) {
                        // A 401 arrives as a normal response, so it is turned into an error here
                        // so that it reaches retryWhen below.
                        if (401 == orderResultResult.code) {
                            return Observable.error(new IllegalArgumentException("Token expired!"));
                        }
                        return Observable.just(orderResultResult);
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
                    public void call(Result<OrderResult> orderResultResult) {
                        if (orderResultResult.code == 0 && orderResultResult.data != null) {
                            mDaiJiaView.placeOrderSuccess(orderResultResult.data);
                        } else {
                            mDaiJiaView.placeOrderError(orderResultResult.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException reaching here is treated as a lost login and
                        // passed to reLogin; every other error is shown as an order failure.
                        if (throwable instanceof NullPointerException) {
                            mDaiJiaView.reLogin(throwable.getMessage());
                        } else {
                            mDaiJiaView.placeOrderError(NetworkFactory.parseErrorMessage(throwable));
                        }
                    }
                }));
    }

    @Override
    public void queryIngOrder(User user) {
        mDaiJiaView.setSubscriptions(daiJiaApi.queryIng(user.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultResult) {
                        // Only a result with a non-empty order id counts as an order in progress.
                        // Anything else leaves the view unchanged, and errors are only logged.
                        if (orderResultResult.code == 0 && orderResultResult.data != null && !TextUtils.isEmpty(orderResultResult.data.getId())) {
                            mDaiJiaView.isIngOrder(orderResultResult.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }
}
