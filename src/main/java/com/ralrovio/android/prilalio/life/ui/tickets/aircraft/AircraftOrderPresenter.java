/*
 * Drives the aircraft order screen: loads insurance options on start, queries promotions for the
 * current order price and count, and submits the order with the chosen coupon and activity. All
 * results are observed on the main thread and delivered through the view, and every subscription
 * is handed to the view via setSubscriptions. The inherited promotionParams is shared state: the
 * constructor fixes user, type and channel, queryPromotions writes amount and count and may clear
 * the coupon and activity, and placeOrder copies coupon and activity into the outgoing order.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.AircraftOrder;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class AircraftOrderPresenter extends OrderPresenter implements AircraftOrderContact.Presenter {

    private final AircraftOrderContact.View mOrderView;

    /**
     * Registers itself as the view's presenter. The user id is read once here, so promotion
     * queries keep using the user that was current at construction.
     */
    AircraftOrderPresenter(@NonNull AircraftOrderContact.View view) {
        this.mOrderView = AndroidUtils.checkNotNull(view, "AircraftView can not be null");
        this.mOrderView.setPresenter(this);
        promotionParams.userId = AppContext.getCurrentUser().getId();
        promotionParams.orderType = "jipiao";
        promotionParams.channel = "zhenlv";
    }

    @Override
    public void start() {
       mOrderView.setSubscriptions(BlmRetrofit.get().getAircraftApi().queryInsurance()
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Action1<Result<JsonArray>>() {
                   @Override
                   public void call(Result<JsonArray> result) {
                       // Insurance is shown only for code 0 with a non-empty array; any other
                       // result leaves the view unchanged, and failures are only logged.
                       if (result.code == 0&&result.data!=null&&result.data.size()>0) {
                           mOrderView.showInsurance(result.data);
                       }
                   }
               }, new Action1<Throwable>() {
                   @Override
                   public void call(Throwable throwable) {
                       L.e(throwable,throwable.getMessage());
                   }
               }));
    }



    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        mOrderView.showProgress();
        // Amount and count are re-read from the view's order on every call, so each query reflects
        // the current passenger count and price.
        promotionParams.amount = mOrderView.getAircraftOrder().price;
        promotionParams.count = mOrderView.getAircraftOrder().count;
        mOrderView.setSubscriptions(findPromotions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Promotions>() {
                    @Override
                    public void call(Promotions promotions) {
                        mOrderView.hideProgress();
                        mOrderView.showPromotions(promotions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mOrderView.hideProgress();
                        // A NullPointerException from this chain is treated as a lost session and
                        // sent to reLogin; every other failure is shown as an error.
                        if (throwable instanceof NullPointerException) {
                            mOrderView.reLogin(throwable.getMessage());
                        } else {
                            mOrderView.onError("获取优惠失败,请重试");

                            // Clearing the selection means a later placeOrder sends neither a
                            // coupon nor an activity after a failed promotion lookup.
                            promotionParams.couponId = null;
                            promotionParams.activityId = null;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public Promotions getPromotions() {
        // Returns the inherited mPromotions, which this class never assigns itself.
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        // Notifies the view before the order is built and sent, so the start state is shown even
        // if building the order fails.
        mOrderView.placeOrderStart();
        AircraftOrder aircraftOrder = mOrderView.getAircraftOrder();
        // A couponId of "-1" is treated like no coupon: "-1" or null sends a null couponId, while
        // a value such as "12" is copied as is.
        if (promotionParams.couponId != null && !TextUtils.equals(promotionParams.couponId, "-1")) {
            aircraftOrder.couponId = promotionParams.couponId;
        } else {
            aircraftOrder.couponId = null;
        }
        // activityId is copied even when null, which clears any activity left on the order from an
        // earlier attempt.
        aircraftOrder.activityId = promotionParams.activityId;

        mOrderView.setSubscriptions(BlmRetrofit.get().getAircraftApi().placeOrder(aircraftOrder)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        // A 401 result is turned into an error so retryWhen can refresh the token
                        return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // NetworkFactory.refreshToken decides from the error stream whether to
                        // retry. Each retry resubscribes placeOrder with the same aircraftOrder
                        // object.
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<OrderResult>>() {
                    @Override
                    public void onCompleted() {
                        mOrderView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Matches the promotion path: a NullPointerException means re-login, and
                        // other errors are reported with code -1 and a parsed message.
                        if (e instanceof NullPointerException) {
                            mOrderView.reLogin(e.getMessage());
                        } else {
                            mOrderView.placeOrderError(-1, NetworkFactory.parseErrorMessage(e));
                        }
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<OrderResult> result) {
                        // Success needs both code 0 and non-null data; code 0 with null data is
                        // reported as an error carrying the server's message.
                        if (result.code == 0 && result.data != null) {
                            mOrderView.placeOrderSuccess(result.data);
                        } else {
                            mOrderView.placeOrderError(result.code, result.message);
                        }
                    }
                }));
    }
}
