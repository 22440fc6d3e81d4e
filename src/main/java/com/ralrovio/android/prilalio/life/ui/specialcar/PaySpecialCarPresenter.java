/*
 * Drives the fare payment panel: it queries a coupon for the view's order, keeps the chosen coupon
 * id and settles the payment through SpecialCarApi. Coupon state (couponParams, couponList,
 * couponCount and getCoupon) is inherited from OrderPresenter, and the activity reads it through
 * the getters below. Both requests report back to the view on the main thread, and each
 * subscription is handed to the view through setSubscriptions.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.support.annotation.NonNull;

import com.prilalio.greendao.BlmOrder;
import com.prilalio.greendao.BlmOrderDao;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.factory.TokenFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.Coupon;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PaySpecialCarPresenter extends OrderPresenter implements PaySpecialCarContract.Presenter {

    private SpecialCarApi specialCarApi;
    private PaySpecialCarContract.View mPayView;
    /**
     * Empty means no coupon. placeOrder sends this value unchanged with the order id, and the
     * activity sets it back to empty when a coupon is cleared.
     */
    private String couponId = "";//当前使用的红包id

    public PaySpecialCarPresenter(@NonNull PaySpecialCarContract.View view) {
        // The view must be non-null, because the presenter registers itself on it at once through
        // setPresenter; checkNotNull is given the message used for a null view.
        mPayView = AndroidUtils.checkNotNull(view, "PaySpecialCarView can not be null");
        mPayView.setPresenter(this);
        specialCarApi = BlmRetrofit.get().create(SpecialCarApi.class);
    }

    @Override
    public void start() {

    }

    @Override
    public void queryCoupon() {
        // The progress call hides the coupon row until a result or an error arrives.
        mPayView.showProgress();
        // The parameters come from the current user and the view's order, so the order event must
        // have arrived before this is called.
        couponParams.setUserId(AppContext.getCurrentUser().getId());
        couponParams.setOrderType(mPayView.getOrderDetail().orderType);
        couponParams.setAmount(mPayView.getOrderDetail().price);

        Subscription subscription = getCoupon()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Coupon>() {
                    @Override
                    public void call(Coupon coupon) {
                        // A null coupon goes to noCoupon without hideProgress; a non-null one
                        // restores the row and is shown as the selection.
                        if (coupon == null) {
                            mPayView.noCoupon();
                        } else {
                            mPayView.hideProgress();
                            mPayView.showCoupon(coupon);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A NullPointerException is treated as a lost session and sends the user
                        // to login. Any other failure shows the retry text and resets couponList
                        // to null and couponCount to 0, so the next tap on the coupon row queries
                        // again.
                        if (throwable instanceof NullPointerException) {
                            mPayView.reLogin(throwable.getMessage());
                        } else {
                            mPayView.onError("红包失败 重试");
                            couponList = null;
                            couponCount = 0;
                        }
                        L.e(throwable, throwable.getMessage());
                    }
                });
        mPayView.setSubscriptions(subscription);
    }

    @Override
    public Coupon.Params getCouponParams() {
        return couponParams;
    }

    @Override
    public List<Coupon> getCouponList() {
        return couponList;
    }

    @Override
    public int getCouponCount() {
        return couponCount;
    }

    @Override
    public void setCouponId(String id) {
        this.couponId = id;
    }

    @Override
    public String getCouponId() {
        return couponId;
    }

    @Override
    public void placeOrder() {
        mPayView.payStart();
        // The order id and the current couponId go to paySettle; an empty couponId is sent as is.
        mPayView.setSubscriptions(specialCarApi.paySettle(mPayView.getOrderDetail().getId(), this.couponId)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                    @Override
                    public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
                        // A 401 code is turned into an error so that retryWhen sees it.
                        // TokenFactory.refreshToken receives the error stream, and the observable
                        // it returns decides whether paySettle is subscribed again.
                        return 401 == result.code ?
                                Observable.<Result<OrderResult>>error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return TokenFactory.refreshToken(observable);
                    }
                })
                .doOnNext(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // This runs before observeOn, so the database write is not made on the
                        // main-thread scheduler used below. Only a successful result with data
                        // updates the stored order, and only the first row matching the returned
                        // id gets the new price; if no row matches, nothing is written.
                        if (result.code == 0 && result.data != null) {
                            BlmOrderDao orderDao = AppContext.getDaoSession().getBlmOrderDao();
                            List<BlmOrder> blmOrderList = orderDao.queryBuilder().where(BlmOrderDao.Properties.Id.eq(result.data.id)).list();
                            if (blmOrderList.size() > 0) {
                                BlmOrder order = blmOrderList.get(0);
                                order.setPrice(result.data.price);
                                orderDao.update(order);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<OrderResult>>() {
                    @Override
                    public void call(Result<OrderResult> result) {
                        // Code 0 means the payment went through; any other code shows the server's
                        // message.
                        if (result.code == 0) {
                            mPayView.paySuccess();
                        } else {
                            mPayView.payError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors that reach this point after the retry step gives up are handled
                        // here: a NullPointerException sends the user to login, and anything else
                        // shows a generic retry message.
                        if (throwable instanceof NullPointerException) {
                            mPayView.reLogin(throwable.getMessage());
                        } else {
                            mPayView.payError("请求失败，请重试");
                        }

                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }
}
