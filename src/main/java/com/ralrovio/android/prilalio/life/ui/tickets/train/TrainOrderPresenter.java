/*
 * Drives the train order screen through RxJava requests against the train API and reports each
 * outcome back to the view. start fetches insurance options and queryPromotions loads discounts.
 * Both store their coupon and activity choices in the shared promotionParams. placeOrder copies
 * those choices into the view's TrainOrder, submits it, and retries through a token refresh when
 * the server reports an expired login. Each subscription is handed to the view, and every result
 * is delivered on the main thread.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class TrainOrderPresenter extends OrderPresenter implements TrainOrderContract.Presenter {

    /**
     * The one view this presenter reports to. It is checked for non-null in the constructor and is
     * never replaced.
     */
    private TrainOrderContract.View mOrderView;

    /**
     * The view gets this presenter through setPresenter immediately, before promotionParams is
     * filled. The order type, channel and current user id are fixed here for every later promotion
     * query.
     */
    TrainOrderPresenter(@NonNull TrainOrderContract.View view) {
        mOrderView = AndroidUtils.checkNotNull(view, "TrainOrderView can not be null");
        mOrderView.setPresenter(this);
        promotionParams.orderType = "huoche";
        promotionParams.channel = "tieyou";
        promotionParams.userId = AppContext.getCurrentUser().getId();
    }

    @Override
    public void start() {
        // Results are switched to the main thread because the callbacks touch the view. A failure
        // is only logged, so the screen simply shows no insurance.
        Subscription mSubscription = BlmRetrofit.get().getTrainApi()
                .queryInsurance()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        // Insurance is shown only on code 0 with a non-empty array. An empty array
                        // or a non-zero code is silently ignored.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            mOrderView.showInsurance(result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                });
        mOrderView.setSubscriptions(mSubscription);
    }

    @Override
    public void queryPromotions() {
        mOrderView.showProgress();
        // The progress indicator is hidden on both paths, so it never stays up after this request
        // ends.
        Subscription subscription = findPromotions().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions result) {
                        mOrderView.hideProgress();
                        mOrderView.showPromotions(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mOrderView.hideProgress();
                        // A NullPointerException is treated as a sign that the user must log in
                        // again, and its message is passed to reLogin. Any other failure shows a
                        // fixed error message.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.onError("获取优惠失败,请重试");
                            // Clearing the coupon and activity ids stops a later placeOrder from
                            // sending a selection that was never confirmed. placeOrder reads both
                            // fields from promotionParams.
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
        mOrderView.setSubscriptions(subscription);
    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public Promotions getPromotions() {
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        mOrderView.placeOrderStart();
        TrainOrder trainOrder = mOrderView.getTrainOrder();

        // Both null and "-1" mean no coupon. For example, a couponId of "-1" sends null, while a
        // couponId of "25" is sent as "25".
        if (promotionParams.couponId == null || TextUtils.equals(promotionParams.couponId, "-1")) {
            trainOrder.couponId = null;
        } else {
            trainOrder.couponId = promotionParams.couponId;
        }
        // The activity id is copied without any check, so a null value here is sent as null.
        trainOrder.activityId = promotionParams.activityId;

        Subscription subscription = BlmRetrofit.get().getTrainApi()
                .placeOrder(trainOrder)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        // A 401 result is converted into an error so that retryWhen sees it. A 401
                        // therefore never reaches onNext.
                        return (401 == result.code)
                                ? Observable.error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // NetworkFactory.refreshToken decides from the error stream whether to
                        // resubscribe. Resubscribing sends placeOrder(trainOrder) again with the
                        // same order object.
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderResult>>() {

                    @Override
                    public void onCompleted() {
                        // The progress indicator is hidden only on completion. The error path
                        // below reports through placeOrderError or reLogin instead.
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in queryPromotions, a NullPointerException leads to re-login. Other
                        // errors are reported with code -1 and the message parsed by
                        // NetworkFactory.
                        if (e instanceof NullPointerException) {
                            mOrderView.reLogin(e.getMessage());
                        } else {
                            mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(e));
                        }
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        // Success needs both code 0 and non-null data. Code 0 with null data is
                        // reported as an error carrying the server's own code and message.
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSuccess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.code, result.message);
                        }
                    }
                });
        // Handing the subscription to the view lets the view manage its lifetime.
        mOrderView.setSubscriptions(subscription);
    }

}
