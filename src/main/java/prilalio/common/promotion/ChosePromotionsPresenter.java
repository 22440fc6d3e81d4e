/*
 * Drives a promotion-selection screen: it loads the promotions available for an order and then
 * submits the order's payment settlement with the chosen coupon. Both flows show progress on the
 * view, run an Rx chain, move to the main thread and report the outcome back through the view,
 * which also keeps the resulting subscription. The promotion parameters inherited from
 * OrderPresenter are shared state: the constructor fills in the user id, callers can reach them
 * through getPromotionParams, and placeOrder reads the coupon, activity and order type from them.
 */
package prilalio.common.promotion;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.LaundryApi;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import prilalio.common.util.Preconditions;

import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class ChosePromotionsPresenter extends OrderPresenter implements ChosePromotionsContract.Presenter {

    private final ChosePromotionsContract.View mView;

    ChosePromotionsPresenter(@NonNull ChosePromotionsContract.View view) {
        // The presenter registers itself with the view only after the view has passed the non-null
        // check.
        mView = Preconditions.checkNotNull(view, "PayLaundryView can not be null");
        mView.setPresenter(this);
        // A current user must exist when the presenter is built; a null user would throw a
        // NullPointerException here.
        promotionParams.userId = AppContext.getCurrentUser().getId();
    }

    @Override
    public void start() {

    }

    @Override
    public Promotions.Params getPromotionParams() {
        return promotionParams;
    }

    @Override
    public void queryPromotions() {
        // Both callbacks below hide the progress indicator, so it is cleared whether the lookup
        // succeeds or fails.
        mView.showProgress();
        mView.setSubscriptions(
                findPromotions()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Promotions>() {
                            @Override
                            public void call(Promotions promotions) {
                                mView.hideProgress();
                                mView.showPromotions(promotions);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                mView.hideProgress();
                              // A NullPointerException sends the user to re-login with its
                              // message. Any other error clears the coupon and activity ids, so a
                              // failed lookup leaves no stale selection for placeOrder to send.
                              if (throwable instanceof NullPointerException){
                                    mView.reLogin(throwable.getMessage());
                                }else{
                                  mView.onError("获取优惠失败,请重试");
                                  promotionParams.couponId = null;
                                  promotionParams.activityId = null;
                                }
                                ErrorLogger.e(throwable, throwable.getMessage());
                            }
                        }));
    }

    @Override
    public Promotions getPromotions() {

        // mPromotions is inherited, and nothing in this class assigns it.
        return mPromotions;
    }

    @Override
    public void placeOrder() {
        mView.payStart();
        String couponId = null;
        // Both null and "-1" mean no coupon. For example, couponId "-1" sends null, while "c42" is
        // sent unchanged.
        if (!(promotionParams.couponId == null || TextUtils.equals(promotionParams.couponId,"-1"))) couponId = promotionParams.couponId;
        Bundle values = mView.getBundle();
        Observable<Result<OrderResult>> observable = null;
        // The order type picks the endpoint, and only the "xihu" call also passes the activity id.
        // Any other order type leaves observable null, which the check below turns into an
        // immediate payError without sending a request.
        if (TextUtils.equals("zhuanche", promotionParams.orderType)) {
            observable = BlmRetrofit.get().create(SpecialCarApi.class).paySettle(
                    values.getString("order_id"), couponId
            );
        } else if (TextUtils.equals("xihu", promotionParams.orderType)) {
            observable = BlmRetrofit.get().create(LaundryApi.class).beforePay(
                    values.getString("order_id"), couponId, promotionParams.activityId
            );
        }
        if (observable == null) {
            mView.payError("请求失败，请重试");
        } else {
            Subscription sub = observable
                    .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
                        @Override
                        public Observable<Result<OrderResult>> call(Result<OrderResult> data) {
                            // a 401 code becomes an error so retryWhen can refresh the token
                            if (401 == data.code) {
                                return Observable.error(new IllegalArgumentException("Token expired!"));
                            }
                            return Observable.just(data);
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
                            // Success requires both code 0 and a non-null payload; any other
                            // result shows the server's own message.
                            if (result.code == 0 && result.data != null) {
                                mView.paySuccess(result.data);
                            } else {
                                mView.payError(result.message);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // This mirrors the lookup error handling: a NullPointerException leads
                            // to re-login, and every other failure shows a generic retry message.
                            if (throwable instanceof NullPointerException) {
                                mView.reLogin(throwable.getMessage());
                            } else mView.payError("请求失败，请重试");

                            ErrorLogger.e(throwable, throwable.getMessage());
                        }
                    });
            // The view holds the subscription, just as it does for the promotion lookup.
            mView.setSubscriptions(sub);
        }
    }
}
