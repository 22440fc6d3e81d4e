/*
 * Drives the movie order screen: it fetches promotions and then submits the order, reporting
 * progress, results and errors back to one view. The view is bound in the constructor. Both
 * requests use the inherited promotionParams: placeOrder copies its couponId and activityId onto
 * the MovieOrder it gets from the view, and a failed promotion query clears them. Each
 * subscription is handed to the view through setSubscriptions, and results are observed on the
 * Android main thread so that every view call runs there.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.MovieOrder;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class MovieOrderPresenter extends OrderPresenter implements MovieOrderContract.Presenter {

    private final MovieOrderContract.View movieOrderView;

    /**
     * The presenter registers itself with the view right after the null check. The order type tag
     * "dianying" is the same key that MoviePresenter passes when it loads suppliers.
     */
    MovieOrderPresenter(@NonNull MovieOrderContract.View movieOrderView) {
        this.movieOrderView = AndroidUtils.checkNotNull(movieOrderView, "MovieOrderView can not be null");
        this.movieOrderView.setPresenter(this);
        promotionParams.orderType = "dianying";
    }

    /**
     * Nothing loads on start; promotions are fetched only when queryPromotions is called.
     */
    @Override
    public void start() {

    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        movieOrderView.showProgress();
        movieOrderView.setSubscriptions(findPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        movieOrderView.hideProgress();
                        movieOrderView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is routed to reLogin with its message. Any other
                        // failure clears both the coupon id and the activity id, so the next
                        // placeOrder sends neither.
                        if (throwable instanceof NullPointerException) {
                            movieOrderView.reLogin(throwable.getMessage());
                        } else {
                            movieOrderView.onError("获取优惠失败,请重试");
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions getPromotions() {
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        movieOrderView.placeOrderStart();
        MovieOrder movieOrder = movieOrderView.getMovieOrder();
        movieOrder.activityId = promotionParams.activityId;
        // A couponId of "-1" is sent as null, and any other value, including null, is copied as
        // is. Example: "-1" gives movieOrder.couponId == null, while "123" stays "123".
        if (!TextUtils.equals(promotionParams.couponId, "-1")) {
            movieOrder.couponId = promotionParams.couponId;
        } else {
            movieOrder.couponId = null;
        }
        Subscription subscription = BlmRetrofit.get().getMovieApi()
                .placeOrder(movieOrder)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> getTicketsResult) {
                        // A 401 code in the response body is turned into an error, so retryWhen
                        // below handles it the same way as a transport failure.
                        return 401 == getTicketsResult.code ? Observable
                                .<Result<OrderResult>>error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(getTicketsResult);
                    }
                }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // retryWhen passes the stream of errors to NetworkFactory.refreshToken.
                        // The order request is resubscribed each time the returned observable
                        // emits, and the chain ends when that observable errors or completes.
                        return NetworkFactory.refreshToken(observable);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> orderResultResult) {
                        // Success needs both code 0 and non-null data. A code-0 reply without data
                        // is reported through placeOrderError with code 0.
                        if (orderResultResult.code == 0 && orderResultResult.data != null) {
                            movieOrderView.placeOrderSuccess(orderResultResult.data);
                        } else {
                            movieOrderView.placeOrderError(orderResultResult.code, orderResultResult.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof NullPointerException) {
                            movieOrderView.reLogin(throwable.getMessage());
                        } else {
                            // Transport and retry failures carry no server code, so -1 is passed
                            // along with the message parsed from the throwable.
                            movieOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable));
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
        movieOrderView.setSubscriptions(subscription);
    }
}
